package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.bravetro.healthmate.R;

import java.io.File;

/**
 * Binds a device to a card number by its QR code (the IMEI): the system camera takes a picture,
 * zxing reads the code from it and BindDeviceByHandActivity.bindDevice sends the request. The
 * IMEI can be typed instead in BindDeviceByHandActivity.
 */
public class MipCaptureActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_CODE_SCAN = 103;
	private String cardNo;
	private File photoFile;
	private TextView tvTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mip_capture);
		cardNo = getIntent().getStringExtra(BindDeviceByHandActivity.EXTRA_CARD_NO);
		photoFile = new File(getFilesDir(), "qrcode.jpg");
		tvTip = findViewById(R.id.tvTip);
		findViewById(R.id.txv_back).setOnClickListener(this);
		findViewById(R.id.btnScan).setOnClickListener(this);
		findViewById(R.id.btnByHand).setOnClickListener(this);
		if (savedInstanceState == null) {
			scan();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txv_back:
			finish();
			break;
		case R.id.btnScan:
			scan();
			break;
		case R.id.btnByHand:
			// The typing screen answers this screen's caller in its place.
			Intent intent = new Intent(this, BindDeviceByHandActivity.class);
			intent.putExtras(BindDeviceByHandActivity.newBundle(cardNo));
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
			break;
		}
	}

	private void scan() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the photo through the manifest's FileProvider.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile));
		startActivityForResult(intent, REQUEST_CODE_SCAN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_CODE_SCAN || resultCode != RESULT_OK) {
			return;
		}
		String imei = decode(photoFile.getAbsolutePath());
		if (imei == null) {
			tvTip.setText("未识别到二维码，请重新扫描");
			Toast.makeText(this, "二维码识别失败", Toast.LENGTH_SHORT).show();
			return;
		}
		tvTip.setText("设备IMEI号：" + imei);
		BindDeviceByHandActivity.bindDevice(this, cardNo, imei);
	}

	/**
	 * Reads the QR code's text from the photo; null when there is no photo or no code in it.
	 */
	private String decode(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binaryBitmap).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
