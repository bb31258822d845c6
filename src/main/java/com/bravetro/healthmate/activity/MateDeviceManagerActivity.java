/*
 * Lists the devices stored by DeviceDao with the default one (status "1") first. The bar opens the
 * add screen and each row's edit icon opens the edit screen. Because the list is reloaded and a
 * new adapter set in every onResume, changes made on those screens appear when they finish and
 * this one resumes. MyAdspter reuses row views by keeping a Zujian holder in each view's tag.
 */
package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.DeviceBean;
import com.bravetro.healthmate.db.DeviceDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MateDeviceManagerActivity extends Activity implements View.OnClickListener {
	private static final String TAG="MateDeviceManager";
	private RelativeLayout rlBar;
	private TextView btnBack;
	private ListView mListView;
	private MyAdspter mAdapter;
	private List<DeviceBean> deviceList;
	private DeviceDao dd=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matedevicemanager);
		initView();
        
	}
	
	/**
	 * Reloading here, not in onCreate, picks up records written by the add and edit screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initData();
		// A new adapter is built around the freshly loaded list every time.
		mAdapter = new MyAdspter(MateDeviceManagerActivity.this,
	            deviceList);
	    mListView.setAdapter(mAdapter);
	}
	
	private void initView(){
		btnBack=(TextView) findViewById(R.id.txv_back);
		rlBar=(RelativeLayout) findViewById(R.id.rlBar);
		mListView=(ListView) findViewById(R.id.matedevicemanager_listview);
		btnBack.setOnClickListener(this);
		rlBar.setOnClickListener(this);
		
	}
	private void initData(){
		// The DAO is created on the first onResume and kept for later ones.
		if(dd==null){
			dd=new DeviceDao(this);
		}
		deviceList=dd.selectDevice();
		//对list进行排序，默认设备排到第一个显示
		Collections.sort(deviceList, new Comparator<DeviceBean>() {
            @Override
            public int compare(DeviceBean device1, DeviceBean device2) {
			     int flag = 0;
			     if(device1.getStatus().equals("1")&&device2.getStatus().equals("0")){
			    	 flag = -1;
			     }else if(device1.getStatus().equals("0")&&device2.getStatus().equals("1")){
			    	 flag = 1;
			     }
			     return flag;
            }
        });
        Log.i(TAG,"deviceList.size= "+deviceList.size()); 
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txv_back:
			finish();
			break;
		case R.id.rlBar:
			// Opens the add screen; onResume refreshes the list on return.
			startActivity(new Intent(MateDeviceManagerActivity.this,MateAddDeviceActivity.class));
			break;
		}
	}
	
	/**
	 * Shows the list passed to its constructor; getItemId uses the position as the id.
	 */
	public class MyAdspter extends BaseAdapter{
		//上下文  
	    private Context context;  
	    private List<DeviceBean> data;
	    private LayoutInflater layoutInflater; 
	    
	    public MyAdspter(Context context, List<DeviceBean> data) {
	    	this.context = context;  
	        this.data = data;  
	        this.layoutInflater = LayoutInflater.from(context);
	    }
	    
		@Override
		public int getCount() {
			return this.data.size();
		}

		@Override
		public Object getItem(int position) {
			return this.data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Zujian mHolder = null ;
			View view = null;
            // A new row is inflated and its views cached in a Zujian tag only when there is no
            // recycled view; otherwise the cached holder is reused.
            if(convertView == null){
            	mHolder = new Zujian();
            	view = layoutInflater.inflate(R.layout.list_item_matedevice, null);
            	mHolder.imgStatus = (ImageView) view.findViewById(R.id.lv_img_status);
            	mHolder.imgEdit = (ImageView) view.findViewById(R.id.lv_img_edit);
            	mHolder.id = (TextView) view.findViewById(R.id.lv_txv_id) ;
            	mHolder.name=(TextView) view.findViewById(R.id.lv_txv_name) ;
            	view.setTag(mHolder);
            }else{
            	mHolder = (Zujian) convertView.getTag();  
            	view=convertView;
            }
            
            mHolder.id.setText("ID："+data.get(position).getId());  
            mHolder.name.setText("别名："+data.get(position).getName());
            // A null or non-"1" status hides the default mark. INVISIBLE keeps its space, so rows
            // stay aligned.
            if(data.get(position).getStatus()!=null&&data.get(position).getStatus().equals("1")){
            	mHolder.imgStatus.setVisibility(View.VISIBLE); 
            }else{
            	mHolder.imgStatus.setVisibility(View.INVISIBLE); 
            }
            
            
            // A new listener is set on each bind because recycled rows change position. It passes
            // ID, NAME and STATUS extras, which MateEditDeviceActivity reads in onCreate.
            mHolder.imgEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MateDeviceManagerActivity.this,MateEditDeviceActivity.class);
					intent.putExtra("ID", data.get(position).getId());
					intent.putExtra("NAME", data.get(position).getName());
					intent.putExtra("STATUS", data.get(position).getStatus());
					startActivity(intent);
				}
			});
  
			return view;
		}
		
		/**
		 * Holds the four row views so that getView does not look them up again on reuse.
		 */
		public final class Zujian{  
            public ImageView imgStatus; 
            public ImageView imgEdit; 
            public TextView id; 
            public TextView name;  
        } 
	}
	
}
