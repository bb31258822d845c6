/*
 * Looks up a person by the ID number passed in the extras and shows the returned card number, name
 * and filing state. It can then send that card number to the first online paired device over a raw
 * TCP socket. The lookup goes through EagleHealthService with mHandler as the callback. mHandler
 * fills mCardNo, mName and mBuildFlag via parseData and refreshes the views. Pressing the confirm
 * area runs check and then uploadInfo, which builds a comma-separated frame with a checksum and
 * sends it on a worker thread; the reply returns through uploadHandler on the main thread.
 */
package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravetro.healthmate.R;
import com.bravetro.healthmate.service.ConfigUtil;
import com.bravetro.healthmate.bean.DeviceBean;
import com.bravetro.healthmate.bean.MateUserBean;
import com.bravetro.healthmate.db.DeviceDao;
import com.bravetro.healthmate.service.EagleHealthService;
import com.bravetro.healthmate.service.ResultBean;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.DialogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoResultActivity extends Activity implements View.OnClickListener {

	private static final int REQUEST_CODE_CAMERA = 102;
	
	/**
	 * Holds the single progress dialog; showRequestDialog replaces it and whichever handler
	 * answers dismisses it and resets it to null.
	 */
	private Dialog mDialog = null;
	/**
	 * Extras key written by getBundle and read back in onCreate, so the two must stay identical.
	 */
	private static final String EXTRA_ID_NUM = "extra_id_num";
	private TextView txv_back;
	private RelativeLayout txv_sure;
	private TextView tvName;
	private TextView tvBuild;
	private TextView tvIdNum;
	private TextView tvCardNum;
	private AlertDialog alertDialog;
	private DeviceDao dd = null;//设备数据库操作类
	private static final String TAG = "test";
	/**
	 * Filled only by parseData from a successful lookup; while it stays empty the confirm area is
	 * greyed and onClick ignores it.
	 */
	private String mCardNo;
	private String mName;
	private String mIdNum;
	private String mBuildFlag;

	
	/**
	 * Receives the ResultBean from the ID lookup on the main thread and updates the views whether
	 * or not the lookup succeeded.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			System.out.println("获取返回数据成功！");
			if(PhotoResultActivity.this.mDialog != null){
				PhotoResultActivity.this.mDialog.dismiss();
				PhotoResultActivity.this.mDialog = null;
			}
			
			//取出我们返回的数据
			ResultBean resultBean = (ResultBean) msg.obj;
			if(resultBean.isSuccess()){//控制层面返回成功
				String info = (String)resultBean.getResult();
				Log.i(TAG, "info=" + info);
				//解析返回参数
				String ret = null;
				try {
					// Backslashes are stripped so an escaped reply such as {\"Type\":\"ok\"}
					// becomes {"Type":"ok"} and parses.
					info = info.replace("\\", "");
					//获取全部json数据
					JSONObject obj = new JSONObject(info);
					//获取返回参数的值
					ret = obj.getString("Type");
					Log.i(TAG, "ret=" + ret);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (ret != null && ret.equals("ok")){
					//解析返回的数据
					parseData(info);
				}else{
					DialogFactory.toastDialog(PhotoResultActivity.this, "获取数据", "查询失败");
				}
			}else{
				DialogFactory.toastDialog(PhotoResultActivity.this, "请求失败", (String)resultBean.getResult());
			}
			// With no card number the button turns grey, and onClick refuses it; otherwise it is
			// shown in orange.
			if(TextUtils.isEmpty(mCardNo)){
				tvCardNum.setText("无对应卡号");
				txv_sure.setBackgroundColor(Color.parseColor("#cccccc"));
			}else{
				tvCardNum.setText("" + mCardNo);
				txv_sure.setBackgroundColor(Color.parseColor("#F59D56"));
			}
			tvName.setText("" + mName);
			// Only a flag of exactly "1" counts as filed; any other value, empty or null shows the
			// not-filed text.
			if (!TextUtils.isEmpty(mBuildFlag)) {
				if (mBuildFlag.equals("1")) {
					tvBuild.setText("已建档");
				}else{
					tvBuild.setText("未建档");
				}
			}else{
				tvBuild.setText("未建档");
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds the extras a caller must put on the Intent that starts this activity.
	 */
	public static Bundle getBundle(String idNum){
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_ID_NUM, idNum);
		return bundle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_result);
		txv_sure = (RelativeLayout) findViewById(R.id.txv_sure);
		txv_back = (TextView) findViewById(R.id.txv_back);
		tvIdNum = (TextView) findViewById(R.id.tvIdNum);
		tvCardNum = (TextView) findViewById(R.id.tvCardNum);
		tvName = (TextView) findViewById(R.id.tvName);
		tvBuild = (TextView) findViewById(R.id.tvBuild);
		
		
		
		txv_sure.setOnClickListener(this);
		txv_back.setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		// getString with a "" default means mIdNum stays null only when no extras bundle was
		// supplied at all, which is the one case that skips the lookup.
		if(null != bundle){
			mIdNum = bundle.getString(EXTRA_ID_NUM, "");
			tvIdNum.setText(mIdNum);
		}
		
		//根据身份证号查询人员信息
		if(mIdNum != null){			
			showRequestDialog();
			EagleHealthService.getInstance().getCardNum(mIdNum, mHandler);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads the three fields from the already-unescaped reply; if one key is missing, the fields
	 * read before it keep their new values and the rest keep their old ones.
	 */
	private void parseData(String info) {
		JSONObject cardobj;
		try {
			cardobj = new JSONObject(info);
			mCardNo = cardobj.getString("cardno");
			mName = cardobj.getString("name");
			mBuildFlag = cardobj.getString("jd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txv_back:
			finish();
			break;
		case R.id.txv_sure:
			// No card number (the greyed button) stops here.
			if(TextUtils.isEmpty(mCardNo)){
				return;
			}
			MateUserBean mate = new MateUserBean(mCardNo);
			check(mate);
			break;
		default:
			break;
		}
		
	}

	
	/**
	 * Picks the first stored device whose status is "1" and sends the card number to it; with no
	 * devices, or none with that status, it shows a toast and sends nothing.
	 */
	protected void check(MateUserBean mate) {
		// The DeviceDao is created on first use and reused afterwards.
		if(dd == null){
			dd = new DeviceDao(PhotoResultActivity.this);
		}
		List<DeviceBean> devices = dd.selectDevice();
		if(devices.size() == 0){
			Toast.makeText(PhotoResultActivity.this, "未关联设备！", Toast.LENGTH_SHORT).show();
			return;
		}
		DeviceBean deviceRet = new DeviceBean();
		//判断是否有在线关联设备
		boolean isOnline = false;
		for(int i = 0; i < devices.size(); i++){
			if(devices.get(i).getStatus().equals("1")){
				isOnline = true;
				deviceRet = devices.get(i);
				break;
			}
		}
		if(isOnline == false){
			Toast.makeText(PhotoResultActivity.this, "未关联设备！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//开始验证
		showRequestDialog();
		uploadInfo(mate.cardNo,deviceRet.getId());
	}
	
	private void uploadInfo(final String cardNo,final String deviceNo) {
		Log.i(TAG, "deviceNo.length(): " + deviceNo.length());
		Log.i(TAG, "deviceNo: " + deviceNo);
		String info1;
		String info2;
		String info3;
		
		//设备号16位 左侧补0
		String tmp = "";
		// Left-pads with zeros to 16 characters; for example "12345" gets 11 zeros. An ID of 16
		// characters or more is used unchanged.
		int padding = 16 - deviceNo.length();
		if (padding > 0) {
			for (int i = 0; i < padding; i++) {
				tmp = tmp + "0";
			}
		}
		tmp = tmp + deviceNo;
		Log.i(TAG, "tmp: " + tmp);
		info1 = "AA55,59,C5,01," + tmp + ",";
		Log.i(TAG, "info1: " + info1);
		//管理卡号18位 左侧补0
		tmp = "";
		// Same left padding for the card number, but to 18 characters.
		padding = 18 - cardNo.length();
		if (padding > 0) {
			for (int i = 0; i < padding; i++) {
				tmp = tmp + "0";
			}
		}
		tmp = tmp + cardNo;
		info2 = info1 + tmp + ",1,5AA5,";
		Log.i(TAG, "info2: " + info2);
		
		//计算校验和
		String check = makeChecksum(info2);
		Log.i(TAG, "check: " + check);
		
		// The frame is the text up to and including the trailing comma, followed by the four-digit
		// uppercase hex checksum of that text.
		info3 = info2 + check.toUpperCase();
		Log.i(TAG, "info3: " + info3);
		// The socket work runs off the main thread, and its only path back to the UI is
		// uploadHandler.
		Thread thread = new Thread() {
			@Override
			public void run() {
				Socket socket = null;
				StringBuilder sb = new StringBuilder();
				InputStream iS;
				try {
					InetAddress serAddr = InetAddress.getByName(ConfigUtil.setting("gateway", "device-gateway.example"));
					socket = new Socket(serAddr,6806);
					// A reply that does not arrive within 10 seconds throws, and the IOException
					// branch then posts an empty message.
					socket.setSoTimeout(10000);
					OutputStream out = socket.getOutputStream();
					out.write(info3.getBytes("UTF-8"));
					out.flush();
					Log.i(TAG,"data= " + info3);
					Log.i(TAG, "send over");
					iS = socket.getInputStream();
					byte[] buff = new byte[256];
					// Takes a single read of up to 256 bytes as the whole reply.
					int len = iS.read(buff);
					Log.i(TAG, "len= " + len);
					// end of stream without a reply leaves the reply empty
					if (len > 0) {
						sb.append(new String(buff, 0, len));
					}
					iS.close();
					out.close();
					socket.close();
					String sSB = sb + "";
					Log.i(TAG, "reply: " + sSB);
					//拿到返回数据后的操作  
					Message msg = PhotoResultActivity.this.uploadHandler.obtainMessage();  
					msg.obj = sSB; //是我们成功拿到的联网数据  
					PhotoResultActivity.this.uploadHandler.sendMessage(msg);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					// An empty message leaves msg.obj null, which uploadHandler shows as a request
					// error.
					PhotoResultActivity.this.uploadHandler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					PhotoResultActivity.this.uploadHandler.sendEmptyMessage(0);
				} finally {
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Maps the device reply to a dialog by looking for one of four status fragments; an empty
	 * reply or any other content shows the generic error text.
	 */
	private Handler uploadHandler = new Handler() {
		@Override  
        public void handleMessage(Message msg) {
			//操作拿到的数据
			if(PhotoResultActivity.this.mDialog != null){
				PhotoResultActivity.this.mDialog.dismiss();
				PhotoResultActivity.this.mDialog = null;
			}
			String s = (String)msg.obj;
			if((s == null) || (s.equals(""))){
				//处理错误
				Log.i(TAG, "ERROR!!!");
				showResultDialog("请求出错!",2);
			}else{
			    if(s.contains(",1,1,5AA5,")){
			    	Log.i(TAG, "online");
			    	showResultDialog("请在听到“滴”声后按“测量”键测量",1);
			    }else if(s.contains(",1,2,5AA5,")){
			    	Log.i(TAG, "offline");
			    	showResultDialog("请按“刷卡”键激活",2);
			    }else if(s.contains(",1,3,5AA5,")){
			    	//无权限
			    	Log.i(TAG, "unlimited");
			    	showResultDialog("抱歉! 您没有扫码权限",2);
			    }else if(s.contains(",1,4,5AA5,")){
			    	//设备未注册
			    	Log.i(TAG, "unlimited");
			    	showResultDialog("设备未注册",2);
			    }else{
			    	Log.i(TAG, "isFailed");
			    	showResultDialog("请求出错!",2);
			    }
			}
            super.handleMessage(msg);  
        }
	};
	
	//计算校验和
	public String makeChecksum(String data) {
	    if (data == null || data.equals("")) {
	        return "";
	    }
	    int total = 0;
	    int len = data.length();
	    Log.i(TAG, "len= " + len);
	    int num = 0;
	    while (num < len) {
	        total += data.charAt(num);
	        num++;
	    }
	    Log.i(TAG, "total: " + total);
	    int modulus = total % 65536;
	    
	    String hex = Integer.toHexString(modulus);
	    int hl = hex.length();
	    if(3 == hl){
	    	hex = "0" + hex;
	    }else if(2 == hl){
	    	hex = "00" + hex;
	    }else if(1 == hl){
	    	hex = "000" + hex;
	    }
	    return hex;
	}
	
	/**
	 * Whichever message is shown, the button in the dialog closes it and also finishes the
	 * activity.
	 */
	private void showResultDialog(String strMsg, final int mode) {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dlg_layout);
		TextView txvMsg = (TextView) window.findViewById(R.id.txv_msg);
		txvMsg.setText(strMsg);
		TextView txvSure = (TextView) window.findViewById(R.id.txv_sure);
		txvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
				}
				finish();
			}
		});
	}
	
	/**
	 * The dialog cannot be cancelled, so it stays up until a handler dismisses it.
	 */
	private void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(PhotoResultActivity.this, ConstantUtil.TIP_LOGINING);
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	
}
