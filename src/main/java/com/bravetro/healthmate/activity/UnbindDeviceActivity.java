/*
 * Asks the server to unbind the device IMEI passed in the extras from the given card number, using
 * an OkHttp GET. The callback runs off the main thread, so it only posts a success or error code
 * to mHandler, which dismisses the progress dialog and shows the outcome. On success the activity
 * returns RESULT_OK to its caller and closes.
 */
package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.service.ConfigUtil;
import com.bravetro.healthmate.bean.BindDeviceResponse;
import com.bravetro.healthmate.util.DialogFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UnbindDeviceActivity extends Activity{

	private static final String EXTRA_CARD_NO = "extra_card_no";
	private static final String EXTRA_IMEI = "extra_imei";
	private Dialog mDialog = null;
	private static final int MSG_UNBIND_SUCCESS = 1;
	private static final int MSG_UNBIND_ERROR = 2;
	
	private String cardNo;
	private String imei;



	/**
	 * Builds the extras a caller must put on the Intent; onCreate reads back the same two keys.
	 */
	public static Bundle newBundle(String cardNo,String imei){
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CARD_NO, cardNo);
		bundle.putString(EXTRA_IMEI, imei);
		return bundle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_device);
		Bundle bundle = getIntent().getExtras();
		// The confirm button is wired only when extras were supplied, so without them the screen
		// can only be left.
		if(null != bundle){
			cardNo = bundle.getString(EXTRA_CARD_NO, "");
			imei = bundle.getString(EXTRA_IMEI, "");
			TextView sureTv = findViewById(R.id.txv_sure);
			TextView deviceNo = findViewById(R.id.tvDeviceNo);
			deviceNo.setText("绑定的设备：" + imei);
			sureTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unbindDevice();
				}
			});
		}

		findViewById(R.id.txv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void unbindDevice() {
		showRequestDialog();

		OkHttpClient client = new OkHttpClient();
		// Gives for example base + ":8802/unbinduser?cardno=123&imei=456"; the values are appended
		// as they are.
		String cardStr = "?cardno=" + cardNo;
		String unbindPath = "/unbinduser" + cardStr +  "&imei=" + imei;
		final Request request = new Request.Builder()
				.url(ConfigUtil.base + ":8802" + unbindPath)
				.build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				mHandler.sendEmptyMessage(MSG_UNBIND_ERROR);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any exception while parsing, including a null body or a null "Type" field, is
				// caught below and reported as an error.
				String resultStr = response.body().string();
				if (request != null) {
					try {
						Gson gson = new Gson();
						BindDeviceResponse bindDeviceResponse = gson.fromJson(resultStr, BindDeviceResponse.class);
						if (bindDeviceResponse.getType().equals("ok")) {
							mHandler.sendEmptyMessage(MSG_UNBIND_SUCCESS);
						} else {
							mHandler.sendEmptyMessage(MSG_UNBIND_ERROR);
						}
					} catch (Exception e) {
						mHandler.sendEmptyMessage(MSG_UNBIND_ERROR);
					}
				} else {
					mHandler.sendEmptyMessage(MSG_UNBIND_ERROR);
				}
			}
		});
	}

	/**
	 * Runs on the main thread, so it can touch views and finish the activity that the OkHttp
	 * callback thread cannot.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UNBIND_SUCCESS:
					dissmissDialog();
					Toast.makeText(UnbindDeviceActivity.this, "解绑成功", Toast.LENGTH_SHORT).show();
					setResult(Activity.RESULT_OK);
					finish();
					break;
				case MSG_UNBIND_ERROR:
					dissmissDialog();
					Toast.makeText(UnbindDeviceActivity.this, "解绑失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	
	/**
	 * 显示加载框 Description:
	 */
	private void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(UnbindDeviceActivity.this, "正在发送请求...");
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Safe to call when no dialog is showing, since it checks for null first.
	 */
	private void dissmissDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
