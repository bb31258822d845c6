package com.bravetro.healthmate.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bravetro.healthmate.R;

/**
 * Screen that only inflates the activity_camera layout.
 */
public class CameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
    }
}
