/*
 * Runs one capture-and-recognise pass. onCreate launches the camera, and onActivityResult uploads
 * the saved photo from a worker thread. The parsed ID number then decides between a toast and
 * opening PhotoResultActivity; the screen finishes after a cancelled capture and after either
 * outcome.
 */
package com.bravetro.healthmate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.bravetro.healthmate.R;
import com.bravetro.healthmate.service.ConfigUtil;
import com.bravetro.healthmate.service.HttpUtil;
import com.bravetro.healthmate.service.ResultBean;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the ID-card photo with the system camera into "outputFilePath", has it recognised at
 * ConfigUtil.getIdCardUrl and opens PhotoResultActivity with the ID number read from the answer.
 */
public class CameraActivity extends AppCompatActivity {

    private static final int REQUEST_CODE_CAMERA = 102;
    /**
     * Path taken from the launching intent; the camera writes the photo there and the same file is
     * uploaded afterwards.
     */
    private String outputFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        outputFilePath = getIntent().getStringExtra("outputFilePath");
        // Launches the camera only on first creation; after a recreation the pending result still
        // arrives in onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes the photo through the manifest's FileProvider.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(outputFilePath)));
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture closes the screen without uploading.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        // "IDCardFront" is the side with the ID number.
        final List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("id_card_side",
                "IDCardFront".equals(getIntent().getStringExtra("contentType")) ? "front" : "back"));
        // The upload runs on a plain thread because network calls may not run on the main thread;
        // runOnUiThread moves the outcome back before showing a toast or starting an activity.
        new Thread() {
            @Override
            public void run() {
                ResultBean resultBean = HttpUtil.postImage(ConfigUtil.getIdCardUrl, params, "image", outputFilePath);
                // A failed request and an unparseable answer both yield null, so both lead to the
                // same toast.
                final String idNum = resultBean.isSuccess() ? parseIdNum((String) resultBean.getResult()) : null;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (idNum == null) {
                            Toast.makeText(CameraActivity.this, "身份证识别失败", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(CameraActivity.this, PhotoResultActivity.class);
                            intent.putExtras(PhotoResultActivity.getBundle(idNum));
                            startActivity(intent);
                        }
                        // Finishes in both branches, so this screen leaves the back stack once
                        // PhotoResultActivity opens.
                        finish();
                    }
                });
            }
        }.start();
    }

    /**
     * Reads {"words_result":{"公民身份号码":{"words":"..."}}}; null unless it holds 18 characters.
     */
    private static String parseIdNum(String info) {
        try {
            String idNum = new JSONObject(info).getJSONObject("words_result")
                    .getJSONObject("公民身份号码").getString("words");
            // A missing key throws JSONException and returns null below; a number of any length
            // other than 18 is also rejected.
            return idNum.length() == 18 ? idNum : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
