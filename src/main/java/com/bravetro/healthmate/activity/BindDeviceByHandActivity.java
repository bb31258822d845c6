package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

/**
 * Binds a device, its IMEI typed by hand, to a card number through an HTTP request: the twin of
 * UnbindDeviceActivity.
 */
public class BindDeviceByHandActivity extends Activity {

	static final String EXTRA_CARD_NO = "extra_card_no";

	private String cardNo;
	private EditText edtImei;

	/**
	 * Builds the extras that this activity and MipCaptureActivity read.
	 */
	public static Bundle newBundle(String cardNo) {
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_CARD_NO, cardNo);
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device_by_hand);
		cardNo = getIntent().getStringExtra(EXTRA_CARD_NO);
		edtImei = findViewById(R.id.edtImei);
		findViewById(R.id.txv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String imei = edtImei.getText().toString().trim();
				if (TextUtils.isEmpty(imei)) {
					DialogFactory.toastDialog(BindDeviceByHandActivity.this, "提示", "请输入设备IMEI号");
					return;
				}
				bindDevice(BindDeviceByHandActivity.this, cardNo, imei);
			}
		});
		findViewById(R.id.txv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sends "/binduser?cardno=123&imei=456", the values inserted unencoded as for the unbind; shared
	 * with MipCaptureActivity. "Type":"ok" ends the activity with RESULT_OK, anything else is a
	 * toast. OkHttp answers on a background thread, so the result goes back through runOnUiThread.
	 */
	static void bindDevice(final Activity activity, String cardNo, String imei) {
		final Dialog dialog = DialogFactory.creatRequestDialog(activity, "正在发送请求...");
		dialog.setCancelable(false);
		dialog.show();
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
				.url(ConfigUtil.base + ":8802/binduser?cardno=" + cardNo + "&imei=" + imei)
				.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				showResult(activity, dialog, false);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				boolean ok = false;
				try {
					BindDeviceResponse bindDeviceResponse = new Gson().fromJson(response.body().string(), BindDeviceResponse.class);
					ok = bindDeviceResponse.getType().equals("ok");
				} catch (Exception e) {
					e.printStackTrace();
				}
				showResult(activity, dialog, ok);
			}
		});
	}

	private static void showResult(final Activity activity, final Dialog dialog, final boolean ok) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				if (ok) {
					Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				} else {
					Toast.makeText(activity, "绑定失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
