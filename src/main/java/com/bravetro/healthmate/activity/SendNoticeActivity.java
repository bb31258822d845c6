/*
 * Lets the user type a notice to the person whose name and card number came in the Intent, and
 * sends it through EagleHealthService. The send is started from the confirm button, and
 * sendHandler receives the result on the main thread. The activity closes only when the reply's
 * Type is "ok"; any other reply keeps the screen open with a failure toast.
 */
package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.service.EagleHealthService;
import com.bravetro.healthmate.service.ResultBean;
import com.bravetro.healthmate.util.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class SendNoticeActivity extends Activity{

	private ScrollView scrollView;
	private Dialog mDialog = null;
	/**
	 * Used only to post the scroll-to-bottom after the touch has been handled.
	 */
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_notice);
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		final String cardNo = intent.getStringExtra("cardNo");
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		TextView txvBack = (TextView) findViewById(R.id.txv_back);
		TextView txvSure = (TextView) findViewById(R.id.txv_sure);
		TextView tvName = (TextView) findViewById(R.id.tvName);
		final EditText etNotice = (EditText) findViewById(R.id.editText);
		// The scroll is posted rather than run directly so it happens after the touch has been
		// handled. Returning false lets the EditText still take the touch and show the keyboard.
		etNotice.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				return false;
			}
		});
			
		// Without a name the label keeps whatever text the layout gives it.
		if(!TextUtils.isEmpty(name)){
			tvName.setText("发送给："+name);
		}
		
		txvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SendNoticeActivity.this.finish();
			}
		});
		
		txvSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//发送通知
				String notice = etNotice.getText().toString().trim();
				// Text that is blank after trimming is refused with a toast before any request is
				// made.
				if(TextUtils.isEmpty(notice)){
					Toast.makeText(SendNoticeActivity.this, "通知内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				showRequestDialog();
				// The sender is the login name that LoginActivity stores under "userName".
				String userName = SPUtils.getInstance().getString("userName");
				EagleHealthService.getInstance().sendNotice(userName, cardNo, notice, sendHandler);
			}
		});
	}
	/**
	 * 显示加载框 Description:
	 */
	private void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(SendNoticeActivity.this, "正在发送请求...");
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	/**
	 * Reads the result as a string directly and decides on the JSON "Type" field alone. A reply
	 * that cannot be parsed leaves ret null and counts as a failure.
	 */
	private Handler sendHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(SendNoticeActivity.this.mDialog != null){
				SendNoticeActivity.this.mDialog.dismiss();
				SendNoticeActivity.this.mDialog = null;
			}
			//取出我们返回的数据
			ResultBean resultBean = (ResultBean) msg.obj;
			String info = (String)resultBean.getResult();
			Log.i("test", "发送通知 返回值="+info);
			//解析返回参数
			String ret = null;
			try {
				// Backslashes are removed so an escaped JSON reply can be parsed.
				info = info.replace("\\", "");
				//获取全部json数据
				JSONObject obj = new JSONObject(info);
				//获取返回参数的值
				ret = obj.getString("Type");
				Log.i("test", "ret=" + ret);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (ret != null && ret.equals("ok")){
				Toast.makeText(SendNoticeActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				SendNoticeActivity.this.finish();
			}else{
				Toast.makeText(SendNoticeActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
			
			super.handleMessage(msg);
		}
		
	};
}
