/*
 * Shows the user list parsed from a login JSON response, filters it as the search box changes, and
 * opens a per-user action dialog when a row is tapped. onCreate takes the raw JSON from
 * LoginActivity.infoList, parseData fills the static resultList and the count line, and MyAdspter
 * renders whichever list it is given. The action dialog fetches the user's bound device over HTTP,
 * and mHandler applies the answer to the dialog's text, button and hasBindDevice. Pressing bind or
 * unbind sets operateBindDevice, so onResume logs in again and loginHandler rebuilds the list. The
 * popup's refresh does the same through refreshHandler.
 */
package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravetro.healthmate.activity.CameraActivity;
import com.google.gson.Gson;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.service.ConfigUtil;
import com.bravetro.healthmate.bean.BindDeviceResponse;
import com.bravetro.healthmate.bean.MateUserBean;
import com.bravetro.healthmate.db.DeviceDao;
import com.bravetro.healthmate.service.EagleHealthService;
import com.bravetro.healthmate.service.ResultBean;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.DialogFactory;
import com.bravetro.healthmate.util.FileUtil;
import com.bravetro.healthmate.util.SessionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MateUserInfoActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MateUserInfo";
	//权限请求码
	private static final int REQUEST_CODE_CAMERA = 102;

	private AlertDialog alertDialog;
	
	private ListView mListView;
	private MyAdspter mAdapter;
	/**
	 * Shared, static list of every row from the last successful parse; parseData replaces it and
	 * the search filter reads from it.
	 */
	public static List<MateUserBean> resultList;
	private MateUserBean curMateUserBean;
	private RelativeLayout rlBar;
	private RelativeLayout rlFileBar;
	private EditText edtName;
	private ImageView ivCard;
	private ImageView ivBindDevice;
	/**
	 * Last raw response string; loginHandler stores the result here before checking success, so an
	 * error text can replace the JSON.
	 */
	public static String mateUserInfo;
	private PopupWindow popupWindow = null;
	private PopupWindow popupWindowData = null;

	private String titleInfo = null;
	private TextView txvTitle;
	private Dialog mDialog = null;
	
	/**
	 * Paging values read from PageData; recordCount is also the total shown in the count line.
	 */
	private int recordCount = 0;
	private int pageSize = 0;
	private int page = 0;
	
	private TextView tvUserCount;
	
	private DeviceDao dd = null;
	
	private int check = -1;

	private String username;
	private String password;
	
	private TextView tvBindDevice;
	private Button btnBindDevice;
	/**
	 * Card number of the user whose dialog was opened last, kept for the bind and unbind screens.
	 */
	private String cardNo;
	
	/**
	 * Set only by mHandler from the latest bind query; decides whether the dialog button opens the
	 * unbind or the bind screen.
	 */
	private boolean hasBindDevice = false;
	/**
	 * Static flag set just before leaving for a bind or unbind screen; onResume clears it and
	 * reloads the list once.
	 */
	public static boolean operateBindDevice;
	/**
	 * Created on the main thread during construction, so its messages run there and may touch
	 * views and dialogs.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("获取返回数据成功！");
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}

			ResultBean bean = (ResultBean) msg.obj;
			// The result is a String in both cases: the JSON text on success, or the message shown
			// by toastDialog on failure.
			mateUserInfo = (String)bean.getResult();
			if (!bean.isSuccess()) {
				DialogFactory.toastDialog(MateUserInfoActivity.this, ConstantUtil.TITLE_LOGIN, mateUserInfo);
				return;
			}
			
			parseData(mateUserInfo);
			
			// A new adapter over the freshly parsed resultList replaces any filtered view the
			// search box had set.
			mListView = (ListView) findViewById(R.id.mateuserinfo_listview);
			mAdapter = new MyAdspter(MateUserInfoActivity.this,resultList);
			mListView.setAdapter(mAdapter);
			
		}
	};
	/**
	 * Static adapter over any list it is given; data is public so the item-click listener can map
	 * a position to the bean actually shown.
	 */
	public static class MyAdspter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		public List<MateUserBean> data;
		private Context context;

		public MyAdspter(Context context,List<MateUserBean> data) {
			this.context = context;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position serves as the id, so ids change when the list is filtered.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			Zujian zujian;
			// Inflated rows keep their looked-up views in the tag, so recycled rows skip
			// findViewById.
			if (view == null) {
				zujian = new Zujian();
				view = layoutInflater.inflate(R.layout.list_item, null);
				zujian.image = (ImageView) view.findViewById(R.id.lv_img);
				zujian.ivBuild = (ImageView) view.findViewById(R.id.ivBuild);
				zujian.name = (TextView) view.findViewById(R.id.lv_txv_name);
				zujian.card = (TextView) view.findViewById(R.id.lv_txv_card);
				zujian.phone = (TextView) view.findViewById(R.id.lv_txv_phone);
				zujian.address = (TextView) view.findViewById(R.id.lv_txv_address);
				zujian.serialTag = (TextView) view.findViewById(R.id.tv_SerialTag);
				zujian.corpName = (TextView) view.findViewById(R.id.lv_txv_belong_address);
				zujian.ivBindDevice = (ImageView) view.findViewById(R.id.ivBindDevice);
				view.setTag(zujian);
			} else {
				zujian = (Zujian) view.getTag();
			} 
			//设置资源
			zujian.name.setText("姓名："+data.get(i).name);
			zujian.card.setText("卡号："+data.get(i).cardNo);
			zujian.phone.setText("联系方式："+data.get(i).phone);
			zujian.address.setText("家庭地址："+data.get(i).address);
			zujian.corpName.setText("归属地："+data.get(i).corpName);
			String SerialTag = data.get(i).SerialTag;
			// isEmpty covers both null and "": with no tag the default image shows, otherwise the
			// tag text takes its place.
			if(TextUtils.isEmpty(SerialTag)){
				zujian.serialTag.setVisibility(View.GONE);
				zujian.image.setVisibility(View.VISIBLE);
			}else{
				zujian.serialTag.setVisibility(View.VISIBLE);
				zujian.image.setVisibility(View.GONE);
				zujian.serialTag.setText(SerialTag);
			}
			//是否建档
			String sex = data.get(i).sex;
			// The build mark is shown only when the sex field equals exactly "1", the same test
			// parseData uses to count built records.
			if(!"1".equals(sex)){
				zujian.ivBuild.setVisibility(View.GONE);
			}else{
				zujian.ivBuild.setVisibility(View.VISIBLE);
			}
			String binddevice = data.get(i).binddevice;
			// The bind icon appears for any non-empty binddevice value.
			if(TextUtils.isEmpty(binddevice) ){
				zujian.ivBindDevice.setVisibility(View.GONE);
			}else {
				zujian.ivBindDevice.setVisibility(View.VISIBLE);
			}
			return view;
		}

		public final class Zujian {
			public ImageView image;
			public ImageView ivBuild;
			public ImageView ivBindDevice;
			public TextView name;
			public TextView card;
			public TextView phone;
			public TextView address;
			public TextView serialTag;
			public TextView corpName;
		}

	}
	/**
	 * Receives the bind-query outcome posted from the OkHttp thread; each case dismisses the
	 * request dialog and writes to the views of the last opened action dialog.
	 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_HAS_BIND_DEV:
					dissmissRequestDialog();
					hasBindDevice = true;
					String imei = (String) msg.obj;
					tvBindDevice.setText("绑定设备："+ imei);
					btnBindDevice.setText("解绑");
					break;
				case MSG_NO_BIND_DEV:
					dissmissRequestDialog();
					hasBindDevice = false;
					tvBindDevice.setText("绑定设备：无");
					btnBindDevice.setText("绑定");
					break;
				case MSG_GET_BIND_DEV_ERR:
					dissmissRequestDialog();
					hasBindDevice = false;
					Toast.makeText(MateUserInfoActivity.this,"获取用户绑定设备信息失败", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Message codes shared by getBindDeviceInfo's callback and mHandler.
	 */
	private static final int MSG_HAS_BIND_DEV = 1;
	private static final int MSG_NO_BIND_DEV = 2;
	private static final int MSG_GET_BIND_DEV_ERR = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mateuserinfo);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");

		// The list shown first comes from the string LoginActivity left in infoList, so that must
		// be set before this screen starts.
		mateUserInfo = LoginActivity.infoList;
		// Placeholder until a row is tapped and replaces it.
		this.curMateUserBean = new MateUserBean();
		tvUserCount = (TextView) findViewById(R.id.tvUserCount);
		// tvUserCount must be found before this call because parseData writes the count line into
		// it.
		parseData(mateUserInfo);

		ivCard = (ImageView)findViewById(R.id.ivCard);
		ivBindDevice = (ImageView)findViewById(R.id.ivBindDevice);
		ivCard.setOnClickListener(this);
		ivBindDevice.setOnClickListener(this);
		rlBar = (RelativeLayout)findViewById(R.id.mateuserinfo_bar);
		rlBar.setOnClickListener(this);
		rlFileBar = (RelativeLayout)findViewById(R.id.rlFileBar);
		rlFileBar.setOnClickListener(this);
		edtName = (EditText)findViewById(R.id.mateuserinfo_edt);
		edtName.addTextChangedListener(new EditChangedListener());
		txvTitle = (TextView)findViewById(R.id.mateuserinfo_txv_title);
		// titleInfo is only known after parseData, which is why the title is set here and not
		// earlier.
		txvTitle.setText(titleInfo);
		mListView = (ListView) findViewById(R.id.mateuserinfo_listview);
		mAdapter = new MyAdspter(this,resultList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Reading from mAdapter.data rather than resultList keeps the position correct
				// while the search filter is active.
				curMateUserBean = mAdapter.data.get(position);
				showChooseDialog(curMateUserBean);
			}
		});
	}
	
	/**
	 * Expects an object with UserName and PageData, where PageData in turn holds ListData,
	 * recordcount, pagesize and page.
	 */
	private void parseData(String mateUserInfo){
		
		try {
			JSONObject jsonObject = new JSONObject(mateUserInfo);
			
			titleInfo = jsonObject.getString("UserName");
			Log.i(TAG, "titleInfo="+titleInfo);
			String pagaData = jsonObject.getString("PageData");
			Log.i(TAG, "pagaData="+pagaData);
			// The list is replaced only once UserName and PageData have been read; an exception
			// before this point leaves the previous list in place.
			resultList = new ArrayList<>();
			
			// PageData is read as text and parsed again as its own object.
			JSONObject pjsonObject = new JSONObject(pagaData);
			
			
			JSONArray ja = pjsonObject.getJSONArray("ListData");
			
			// Every key is read with a get call, so a row missing any of them throws and ends
			// parsing there, keeping the rows already added but not updating the counts or the
			// count line.
			for(int i = 0; i < ja.length(); i ++){
				JSONObject obj = ja.getJSONObject(i);
				int ID = obj.getInt("ID");
				String SerialTag = obj.getString("SerialTag");
				String CardNo = obj.getString("CardNo");
				String Name = obj.getString("Name");
				String IDCard = obj.getString("IDCard");
				String Sex = obj.getString("Sex");
				String Phone = obj.getString("Phone");
				String Address = obj.getString("Address");
				String CorpName = obj.getString("CorpName");
				String binddevice = obj.getString("binddevice");
				MateUserBean bean = new MateUserBean(ID,SerialTag,CardNo,Name,IDCard,Sex,Phone,Address,CorpName, binddevice);
				resultList.add(bean);
			}
			
			recordCount = pjsonObject.getInt("recordcount");
			pageSize = pjsonObject.getInt("pagesize");
			page = pjsonObject.getInt("page");
			
			Log.i(TAG, "recordCount="+recordCount);
			Log.i(TAG, "pageSize="+pageSize);
			Log.i(TAG, "page="+page);

			// Counts rows whose sex is "1" among the rows of this response.
			int jcount = 0;
			for(int i=0;i<resultList.size();i++) {
				if(resultList.get(i).sex != null){
					if(resultList.get(i).sex.equals("1")){
						jcount = jcount + 1;
					}
				}
			}
			// Not built is the total minus the built rows counted here: recordCount 50 with 12
			// rows marked "1" gives 38.
			int wcount = recordCount - jcount;
			tvUserCount.setText("总用户数:"+recordCount+"  建档人数:"+jcount+"  未建档人数:"+wcount);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	class EditChangedListener implements TextWatcher {
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.i(TAG, "beforeTextChanged: "+s);
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
			Log.i(TAG, "onTextChanged: "+s);
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "afterTextChanged: "+s);
			String target_param = s.toString();
			Log.i(TAG, "targetParam: "+target_param);
			List<MateUserBean> tempList = new ArrayList<>();
			for (int i = 0; i < resultList.size(); i++) {
				MateUserBean bean = resultList.get(i);
				if (bean.name.contains(target_param) || bean.cardNo.contains(target_param)) {
					tempList.add(bean);
				}
				
			}
			// A new adapter is set on every change so that mAdapter.data always matches what the
			// item click reads.
			mAdapter = new MyAdspter(MateUserInfoActivity.this, tempList);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared first so only one reload follows each bind or unbind visit; the
		// login uses the credentials this screen was started with.
		if (operateBindDevice){
			operateBindDevice = false;
			showRequestDialog();
			EagleHealthService.getInstance().login(username, password, loginHandler);
		}
	}

	protected void showChooseDialog(MateUserBean mateUserBean) {
		// The custom layout is set after show(), once the window exists, so it replaces the
		// default alert content.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dlg_choose_layout);
		TextView txvBack = (TextView) window.findViewById(R.id.txv_back);
        TextView txvSure = (TextView) window.findViewById(R.id.txv_sure);
        RelativeLayout rlMeasure = (RelativeLayout) window.findViewById(R.id.rl_measure);//检测
        RelativeLayout rlNotice = (RelativeLayout) window.findViewById(R.id.rl_notice);//通知
        RelativeLayout rlBloodPressure = (RelativeLayout) window.findViewById(R.id.rl_blood_pressure);//血压查询
        RelativeLayout rlBloodSugar = (RelativeLayout) window.findViewById(R.id.rl_blood_sugar);//血糖查询
		// These fields are reassigned for each dialog, so mHandler always updates the dialog
		// opened last.
		tvBindDevice = (TextView) window.findViewById(R.id.tvBindDevice);
		btnBindDevice = (Button) window.findViewById(R.id.btnBindDevice);

		rlMeasure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(alertDialog != null){
					alertDialog.dismiss();
				}
				Intent intent = new Intent(MateUserInfoActivity.this,MeasureActivity.class);
				// The whole bean is passed to the measure screen, while the other screens get only
				// the name and card number.
				intent.putExtra("MeteBean", mateUserBean);
				startActivity(intent);
			}
		});

		rlNotice.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(alertDialog != null){
					alertDialog.dismiss();
				}
				Intent intent = new Intent(MateUserInfoActivity.this,SendNoticeActivity.class);
				intent.putExtra("name", mateUserBean.name);
				intent.putExtra("cardNo", mateUserBean.cardNo);
				startActivity(intent);
			}
		});

		rlBloodPressure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(alertDialog != null){
					alertDialog.dismiss();
				}
				Intent intent = new Intent(MateUserInfoActivity.this,BloodPressureRecordActivity.class);
				intent.putExtra("userId", mateUserBean.cardNo);
				startActivity(intent);
			}
		});

		rlBloodSugar.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(alertDialog != null){
					alertDialog.dismiss();
				}
				Intent intent = new Intent(MateUserInfoActivity.this,BloodSugarRecordActivity.class);
				intent.putExtra("userId", mateUserBean.cardNo);
				startActivity(intent);
			}
		});

        txvSure.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(alertDialog != null){
					alertDialog.dismiss();
				}

			}
        });

		//查询绑定信息
		btnBindDevice.setOnClickListener(this);
		// The query starts as the dialog opens; until it answers, the request dialog is shown and
		// hasBindDevice keeps its previous value.
		getBindDeviceInfo(mateUserBean.cardNo);
	}

	private String imei;
	/**
	 * 传入用户卡号，获取绑定信息
	 * @param cardNo
	 */
	private void getBindDeviceInfo(String cardNo){
		// Kept in the field because the bind and unbind screens launched from onClick need it
		// after this method returns.
		this.cardNo = cardNo;
		showRequestDialog();

		// The card number is added to the query string as given, without encoding.
		OkHttpClient okHttpClient = new OkHttpClient();
		Request request = new Request.Builder()
				.url(ConfigUtil.base + ":8802/bindinfo?cardno="+cardNo)
				.build();
		Call call = okHttpClient.newCall(request);
		// enqueue runs the request off the main thread, so the callbacks only post messages and
		// never touch views.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				mHandler.sendEmptyMessage(MSG_GET_BIND_DEV_ERR);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// body().string() reads the whole response text; any network or read error reaches
				// onFailure or propagates from here.
				String jsonStr = response.body().string();
				if (jsonStr != null){
					try{
						Gson gson = new Gson();
						BindDeviceResponse mBindDeviceResponse = gson.fromJson(jsonStr,BindDeviceResponse.class);
						// A type of "ok" means a device is bound: its number goes into imei for
						// the unbind screen and into the message for the dialog text. Any other
						// type means no device, and a parse error or a null type lands in the
						// catch as a failure.
						if (mBindDeviceResponse.getType().equals("ok")){
							imei = mBindDeviceResponse.getDeviceno();
							Message msg = Message.obtain();
							msg.what = MSG_HAS_BIND_DEV;
							msg.obj = mBindDeviceResponse.getDeviceno();
							mHandler.sendMessage(msg);
						}else {
							mHandler.sendEmptyMessage(MSG_NO_BIND_DEV);
						}
					}catch (Exception e){
						mHandler.sendEmptyMessage(MSG_GET_BIND_DEV_ERR);
					}

				}else {
					mHandler.sendEmptyMessage(MSG_GET_BIND_DEV_ERR);
				}

			}
		});
	}


	@Override
	public void onClick(View v) {

		
		switch(v.getId()){
			//用户卡信息
			case R.id.ivCard:
				// The camera screen gets a save path from FileUtil and a content type naming the
				// front of an ID card.
				Intent intent = new Intent(this, CameraActivity.class);
				intent.putExtra("outputFilePath",
						FileUtil.getSaveFile(getApplication()).getAbsolutePath());
				intent.putExtra("contentType", "IDCardFront");
				startActivity(intent);
				break;
			case R.id.ivBindDevice:
				Intent bindUserListIntent = new Intent(this,BindUserListActivity.class);
				startActivity(bindUserListIntent);
				break;
			case R.id.mateuserinfo_bar:
				showPopupWindow(rlBar);
				break;
			case R.id.rlFileBar:
				showDataPopupWindow(rlFileBar);
				break;
			case R.id.btnBindDevice:
				// Set before either screen starts so that returning here triggers the reload in
				// onResume.
				operateBindDevice = true;
				// Decided by the latest bind query: a known device goes to unbind with cardNo and
				// imei, otherwise to the capture screen with only cardNo.
				if (hasBindDevice){
					Intent unbindIntent = new Intent(this, UnbindDeviceActivity.class);
					unbindIntent.putExtras(UnbindDeviceActivity.newBundle(cardNo, imei));
					startActivity(unbindIntent);
				}else {
					Intent bindIntent = new Intent(this, MipCaptureActivity.class);
					bindIntent.putExtras(BindDeviceByHandActivity.newBundle(cardNo));
					startActivity(bindIntent);
				}

				// Closed after starting the screen so the dialog is gone on return, when the list
				// is rebuilt.
				if (alertDialog != null){
					alertDialog.dismiss();
				}
				break;
		}
	}

	private void showPopupWindow(View v) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_main, null);
		RelativeLayout rlSet = (RelativeLayout)contentView.findViewById(R.id.pw_rl_settings);
		RelativeLayout rlRefresh = (RelativeLayout)contentView.findViewById(R.id.pw_rl_refresh);
		RelativeLayout rlLogOff = (RelativeLayout)contentView.findViewById(R.id.pw_rl_logoff);

		rlSet.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (popupWindow != null){
					popupWindow.dismiss();
				}
				Intent intent = new Intent(MateUserInfoActivity.this,MateDeviceManagerActivity.class);
				startActivity(intent);
			}
		});

		rlRefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (popupWindow != null){
					popupWindow.dismiss();
				}
				
				// Clearing the search text fires afterTextChanged, which shows the full current
				// list before the refreshed one arrives.
				edtName.setText("");
				
				showRequestDialog();
				
				// Refresh logs in with the session's credentials, unlike onResume, which uses
				// those from the intent.
				EagleHealthService.getInstance().login(SessionUtil.username,
						SessionUtil.password, refreshHandler);
			}
		});

		rlLogOff.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null){
					popupWindow.dismiss();
				}
				
				// Logging off clears the session, opens the login screen and finishes this one so
				// back does not return here.
				SessionUtil.clear();
				Intent intent = new Intent(MateUserInfoActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// The last argument makes the popup focusable; the interceptor returns false so touches
		// are never consumed before the popup's own views get them.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mmtitle_bg_alpha));
		
		// Shown below the bar that was tapped, and kept in the field so the item handlers can
		// dismiss it.
		popupWindow.showAsDropDown(v);
	}
	
	/**
	 * Same construction as the main popup, offering the abnormal-user and important-user screens.
	 */
	private void showDataPopupWindow(View v) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_data, null);
		LinearLayout rlAbnormal = (LinearLayout)contentView.findViewById(R.id.pw_rl_abnormal);
		LinearLayout rlImportant = (LinearLayout)contentView.findViewById(R.id.pw_rl_important);
		
		rlAbnormal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (popupWindowData != null){
					popupWindowData.dismiss();
				}
				
				Intent intent = new Intent(MateUserInfoActivity.this,DoubtUserActivity.class);
				startActivity(intent);
			}
		});
		
		rlImportant.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (popupWindowData != null){
					popupWindowData.dismiss();
				}

				Intent intent = new Intent(MateUserInfoActivity.this,ImportantUserActivity.class);
				startActivity(intent);
			}
		});
		
		popupWindowData = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		popupWindowData.setTouchable(true);
		popupWindowData.setTouchInterceptor(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindowData.setBackgroundDrawable(getResources().getDrawable(R.drawable.mmtitle_bg_alpha));
		
		popupWindowData.showAsDropDown(v);
	}
	/**
	 * Any earlier dialog is dismissed first so mDialog holds at most one; it cannot be cancelled,
	 * so only a handler or dissmissRequestDialog closes it.
	 */
	private void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, "正在发送请求...");
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	/**
	 * Safe to call when no dialog is open; it also clears the field so showRequestDialog starts
	 * fresh.
	 */
	private void dissmissRequestDialog(){
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * Handles the popup's refresh: on success it parses the new data and shows the full list, and
	 * on failure shows the result text, leaving mateUserInfo unchanged.
	 */
	private Handler refreshHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			System.out.println("获取返回数据成功！");
			dissmissRequestDialog();
			
			ResultBean resultBean = (ResultBean) msg.obj;
		    if(resultBean.isSuccess()) {
		    	String info = (String) resultBean.getResult();
		    	Log.i(TAG, "info="+info);
		    	parseData(info);
		    	mAdapter = new MyAdspter(MateUserInfoActivity.this,resultList);
		    	mListView.setAdapter(mAdapter);
		    } else {
		    	DialogFactory.toastDialog(MateUserInfoActivity.this, ConstantUtil.TITLE_LOGIN, (String) resultBean.getResult());
		    }
		    System.out.println("获取返回执行完成！");
			super.handleMessage(msg);
		}
		
	};


	
}
