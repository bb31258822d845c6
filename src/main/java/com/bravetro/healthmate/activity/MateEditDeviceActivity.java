/*
 * Edits one device whose id, name and status arrive as ID, NAME and STATUS extras. Save closes
 * without writing if nothing changed. Otherwise, when the new status is "1", it first demotes
 * every stored default to "0", then replaces this device's record, matched by the original id,
 * with the new name and status. All writes are delete-then-add through DeviceDao. Delete removes
 * the record with the original id.
 */
package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.DeviceBean;
import com.bravetro.healthmate.db.DeviceDao;

import java.util.List;

public class MateEditDeviceActivity extends Activity implements View.OnClickListener {
	private static final String TAG="MateEditDevice";
	/**
	 * Values from the intent: save compares against name and status, and matches records by id;
	 * the id field's text is never read back.
	 */
	private String id,name,status;
	private EditText edtId,edtName;
	private CheckBox cbDefault;
	private TextView tvBack,tvSave;
	private Button btnDelete;
	
	private DeviceDao dd=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mate_editdevice);
		
		Intent intent=getIntent();
		id=intent.getStringExtra("ID");
		name=intent.getStringExtra("NAME");
		status=intent.getStringExtra("STATUS");
		Log.i(TAG,"id= "+id);
		Log.i(TAG,"name= "+name);
		Log.i(TAG,"status= "+status);
		
		initView();
		dd=new DeviceDao(this);
	}
	
	private void initView(){
		tvBack=(TextView) findViewById(R.id.tvBack);
		tvSave=(TextView) findViewById(R.id.tvSave);
		btnDelete=(Button) findViewById(R.id.btn_delete);
		edtId=(EditText) findViewById(R.id.edt_id);
		edtName=(EditText) findViewById(R.id.edt_name);
		cbDefault=(CheckBox) findViewById(R.id.cb_default);
		tvBack.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		edtId.setText(id);
		edtName.setText(name);
		// status comes from the STATUS extra and is used with equals, so it must be non-null.
		if(status.equals("1")){
			cbDefault.setChecked(true);
		}else{
			cbDefault.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvBack:
			finish();
			break;
		case R.id.tvSave:
			save();
			break;
		case R.id.btn_delete:
			delete();
			break;
		}
	}
	
	private void save(){
		//判断名字和默认选项（名字没填就提示；名字和默认选项和原来都没变就直接关闭）
		String newName=edtName.getText().toString();
		// An empty name shows the alias prompt and keeps the screen open.
		if(newName!=null&&!newName.equals("")){
			String newStatus;
			if(cbDefault.isChecked()){
				newStatus="1";	
			}else{
				newStatus="0";
			}
			// With the same name and status, it reports success and closes without touching the
			// database.
			if(name.equals(newName)&&status.equals(newStatus)){
				Log.i(TAG, "未修改");
				Toast.makeText(MateEditDeviceActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
			}else {
			// The list is read once before any write, and both loops use this snapshot. For
			// example, renaming device X while it stays the default: the first loop writes X back
			// with "0", and the second writes X with the new name and "1".
			List<DeviceBean> list=dd.selectDevice();
			if (newStatus.equals("1")) {// 现在默认选中，就要先把以前选中的设置为不选中
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getStatus().equals("1")) {// 找出原来是选中的
							DeviceBean othDevice = new DeviceBean(list.get(i).getId(), list.get(i).getName(), "0");
							dd.deleteDevice(list.get(i).getId());
							dd.addDevice(othDevice);
						}
					}
				}
			}
				
			// Matches by the original id from the intent.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(id)) {// 修改信息
					DeviceBean device = new DeviceBean(list.get(i).getId(), newName, newStatus);
					dd.deleteDevice(list.get(i).getId());
					dd.addDevice(device);
				}
			}
			Toast.makeText(MateEditDeviceActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
		}
			
	}else{
		Toast.makeText(MateEditDeviceActivity.this, "请输入别名", Toast.LENGTH_SHORT).show();
	}
	}
	
	/**
	 * Deletes by the original id without asking, then closes; the list reloads in onResume.
	 */
	private void delete(){
		dd.deleteDevice(id);
		finish();
	}

}
