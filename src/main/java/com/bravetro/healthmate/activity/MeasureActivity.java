package com.bravetro.healthmate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.MateUserBean;

/**
 * Shows the person handed in as "MeteBean" and, on confirm, starts a measurement on the default
 * device through PhotoResultActivity's check, so the frame, the socket and the reply dialog are
 * the same as after an ID-card lookup.
 */
public class MeasureActivity extends PhotoResultActivity {

	private MateUserBean mate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mate = (MateUserBean) getIntent().getSerializableExtra("MeteBean");
		// Without extras PhotoResultActivity starts no ID-number lookup: the person is known.
		setIntent(new Intent());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure);
		((TextView) findViewById(R.id.tvName)).setText("" + mate.name);
		((TextView) findViewById(R.id.tvCardNum)).setText("" + mate.cardNo);
		((TextView) findViewById(R.id.tvPhone)).setText("" + mate.phone);
		findViewById(R.id.txv_back).setOnClickListener(this);
		findViewById(R.id.txv_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.txv_sure) {
			check(mate);
		} else {
			super.onClick(v);
		}
	}
}
