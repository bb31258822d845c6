package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.MateUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users last loaded by MateUserInfoActivity that have a device bound, with the device.
 */
public class BindUserListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_user_list);
		List<String> rows = new ArrayList<>();
		// resultList stays null until MateUserInfoActivity's first load has answered.
		if (MateUserInfoActivity.resultList != null) {
			for (MateUserBean bean : MateUserInfoActivity.resultList) {
				if (!TextUtils.isEmpty(bean.binddevice)) {
					rows.add(bean.name + "  " + bean.cardNo + "\n绑定设备：" + bean.binddevice);
				}
			}
		}
		ListView listView = findViewById(R.id.lvBindUser);
		listView.setEmptyView(findViewById(R.id.tvEmpty));
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
		findViewById(R.id.txv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
