/*
 * Adds a device record (id, name, status) through DeviceDao, where status "1" marks the default
 * device and "0" any other. When the default box is checked, each stored record with status "1" is
 * first rewritten with "0" by deleting it and adding it back, and then the new record is added as
 * the default. Both fields are required; otherwise a toast asks for complete information.
 */
package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.DeviceBean;
import com.bravetro.healthmate.db.DeviceDao;

import java.util.List;

public class MateAddDeviceActivity extends Activity implements View.OnClickListener {
	private final static String TAG="MateAddDevice";
	private TextView txv_back;
	private Button btnSubmit;
	private EditText edtId,edtName;
	private CheckBox cbDefault;
	
	/**
	 * Created in onCreate; add only runs from a click, so dd is set by then.
	 */
	private DeviceDao dd=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mate_adddevice);
		initView();
		dd=new DeviceDao(this);
	}
	
	private void initView(){
		txv_back=(TextView) findViewById(R.id.txv_back);
		btnSubmit=(Button) findViewById(R.id.btnSubmit);
		edtId=(EditText) findViewById(R.id.edt_id);
		edtName=(EditText) findViewById(R.id.edt_name);
		cbDefault=(CheckBox) findViewById(R.id.cb_default);
		txv_back.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txv_back:
			finish();
			break;
		case R.id.btnSubmit:
			add();
		    break;
		}
	}
	
	private void add(){
		String id=edtId.getText().toString();
		String name=edtName.getText().toString();
		// Both the id and the name must be non-empty; otherwise the toast shows and the screen
		// stays open.
		if(id!=null&&!id.equals("")&&name!=null&&!name.equals("")){
			String status="0";
			if(cbDefault.isChecked()){
				status="1";
				//先把默认设备去掉
		        List<DeviceBean> list=dd.selectDevice();		
			    if(list.size()>0){
			    	for(int i=0;i<list.size();i++){
				    	// Each current default is replaced by deleting it by id and adding a copy
				    	// with the same id and name but status "0".
				    	if(list.get(i).getStatus().equals("1")){
				    		DeviceBean device=new DeviceBean(list.get(i).getId(),list.get(i).getName(),"0");
				            dd.deleteDevice(list.get(i).getId());
				            dd.addDevice(device);
				    	}
				    }
			    }				
			}
			
			// Added after the demotion loop, so the earlier defaults are already "0". finish
			// returns to the list, which reloads in onResume.
			DeviceBean device=new DeviceBean(id,name,status);
			dd.addDevice(device);
			finish();
			
		}else{
			ToastUtils.showShort("请填写完整信息");
		}
		
	}

}
