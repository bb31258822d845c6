/*
 * The login screen: on a fresh start it fills the account from preferences, and the password too
 * if remember was on; after a restart it uses saved instance state. It also asks UpdateManager for
 * a newer version. On submit it checks the input and network, shows a non-cancelable progress
 * dialog held in mDialog, and calls the login API on an IO thread with results on the main thread,
 * bound to the DESTROY event. A response of "ok" saves the account (and the password if remember
 * is checked), opens HomeActivity and finishes. The eye icon switches the password field between
 * hidden and visible.
 */
package com.bravetro.healthmate.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.LoginResponse;
import com.bravetro.healthmate.network.Network;
import com.bravetro.healthmate.service.DownloadService;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.DialogFactory;
import com.bravetro.healthmate.util.ServiceUtil;
import com.bravetro.healthmate.util.SessionUtil;
import com.bravetro.healthmate.util.UpdateManager;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag used for the startup-path logs in initView.
     */
    private static final String TAG = "test";

    private EditText et_username, et_password;//用户名输入框  密码输入框
    private Button btnLogin;//登陆按钮
    private TextView txvForgetPassword;//忘记密码
    private TextView txvRegister;//注册
    private CheckBox cb_rember;
    private ImageView imgVisiable;

    // 封装圈圈dialog
    private Dialog mDialog = null;
    /**
     * Copied from the fields in submit and read again in the login success callback, where they
     * are saved to preferences.
     */
    private String username, password;//填写的用户名、密码
    /**
     * True while the password is shown as plain text; onClick flips it after changing the input
     * type.
     */
    private boolean showPwd = false;//是否点击显示密码

    public static String infoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findView, and findView must run before initView, because
        // initView attaches listeners and text to the views that findView looks up.
        setContentView(R.layout.activity_login);
        //查找控件
        findView();
        //初始化视图
        initView(savedInstanceState);
        //初始化常量
        ConstantUtil.initial(this);

        //APP更新
        new UpdateManager(this).checkUpdate(true, new UpdateManager.CheckVersionCallBack() {
            // Called when a newer version exists; the version name, notes and package name go into
            // the prompt dialog.
            @Override
            public void hasNewVersion(String newVersion, String newVersionInfo, String apkName) {
                //有新版本
                showNoticeDialog(newVersion, newVersionInfo, apkName);
            }

            // Nothing is shown when the app is already current.
            @Override
            public void isLastest() {
                //无新版本
            }
        });

        //Test
        String ids = "1317400,1371184#";
        Log.i("OkHttp", "ids==" + ids);
        try {
            String idEncode = URLEncoder.encode(ids, "utf-8");
            Log.i("OkHttp", "idEncode==" + idEncode);
            String idDecode = URLDecoder.decode(ids, "utf-8");
            Log.i("OkHttp", "idDecode==" + idDecode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * APP更新提示
     *
     * @param newVersion     新版本名
     * @param newVersionInfo 更新信息
     * @param apkName        安装包名字
     */
    private void showNoticeDialog(String newVersion, String newVersionInfo, final String apkName) {
        // The message has two lines: the version label plus the new version, then the notes label
        // plus the notes.
        String versionLine = "版本名：" + newVersion + "\n";
        String notesLine = "更新说明：" + newVersionInfo;
        // The positive button starts the download; the negative button has a null listener, so it
        // only closes the dialog.
        AlertDialog.Builder udBulider = new AlertDialog.Builder(this);
        udBulider.setTitle("发现新版本").
                setMessage(versionLine + notesLine).
                setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk(apkName);//调用此方法进行网络下载
                    }
                }).setNegativeButton("稍后再说", null).
                create().show();
    }

    /**
     * 开启下载安装包服务
     */
    private void downloadApk(String apkName) {
        // The package name is passed to DownloadService as the "apkName" extra.
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("apkName", apkName);
        startService(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the trimmed field text under ACCOUNT and PWD. initView reads these same keys when
        // the activity is recreated, so the names must match in both places.
        outState.putString("ACCOUNT", et_username.getText().toString().trim());
        outState.putString("PWD", et_password.getText().toString().trim());
        super.onSaveInstanceState(outState);
    }

    /**
     * 查找控件
     */
    private void findView() {
        btnLogin = (Button) findViewById(R.id.btn_login);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        cb_rember = (CheckBox) findViewById(R.id.cb_rember);
        txvForgetPassword = (TextView) findViewById(R.id.txv_forget_password);
        txvRegister = (TextView) findViewById(R.id.txv_register);
        imgVisiable = (ImageView) findViewById(R.id.img_visiable);
    }

    /**
     * 初始化视图
     */
    private void initView(Bundle savedInstanceState) {
        // All four views send clicks to this activity's onClick, which acts only on the login
        // button and the visibility icon.
        btnLogin.setOnClickListener(this);
        txvRegister.setOnClickListener(this);
        txvForgetPassword.setOnClickListener(this);
        imgVisiable.setOnClickListener(this);

        // Fresh start: the account comes from "userName", which a successful login writes. The
        // password and the checked box are restored only when AUTO_ISCHECK was stored as true.
        if (savedInstanceState == null) {//默认启动
            Log.i(TAG, "APP默认启动");
            et_username.setText(SPUtils.getInstance().getString("userName", ""));
            if (SPUtils.getInstance().getBoolean("AUTO_ISCHECK", false)) {
                et_password.setText(SPUtils.getInstance().getString("password", ""));
                cb_rember.setChecked(true);
            }

        } else {//不是默认启动
            Log.i(TAG, "不是默认启动");
            // Values written by onSaveInstanceState before the activity was recreated.
            String account = savedInstanceState.getString("ACCOUNT");
            String pwd = savedInstanceState.getString("PWD");
            Log.i(TAG, "account=" + account);

            // A missing or empty account returns early and leaves the fields and checkbox alone.
            // Otherwise both fields are filled and the remember box is checked, whatever its
            // earlier state.
            if (account == null || account.equals("")) {
                return;
            }else {
                Log.i(TAG, "注册成功后启动");
                et_username.setText(account);
                et_password.setText(pwd);
                cb_rember.setChecked(true);
            }
        }
    }

    /**
     * 响应点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                submit();
                break;
            case R.id.img_visiable:
                // Not yet showing: switch to the visible icon and a visible-password input type.
                // The cursor is then moved to the end of the text, and the else branch does the
                // same when hiding.
                if (!showPwd) {
                    imgVisiable.setImageResource(R.drawable.visiable_64);
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et_password.setSelection(et_password.getText().toString().length());
                } else {
                    imgVisiable.setImageResource(R.drawable.password_hide);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_password.setSelection(et_password.getText().toString().length());
                }
                // Flipped only after the new state is applied, so the next click reverses it.
                showPwd = !showPwd;
                break;
        }
    }

    /**
     * 提交登陆信息
     */
    private void submit() {
        // 验证输入的内容
        username = et_username.getText().toString();
        // The raw text is used without trimming, so a value of only spaces, such as "  " with
        // length 2, passes the isEmpty checks.
        password = et_password.getText().toString();
        // The checks run in order: empty username, empty password, no network. The first one that
        // fails shows its dialog and stops, and the request is sent only when all three pass.
        if (username.isEmpty()) {
            DialogFactory.toastDialog(LoginActivity.this, ConstantUtil.TITLE_LOGIN,
                    ConstantUtil.TIP_LOGIN_USER_NAME_EMPTY);
        } else if (password.isEmpty()) {
            DialogFactory.toastDialog(LoginActivity.this, ConstantUtil.TITLE_LOGIN,
                    ConstantUtil.TIP_LOGIN_PASSWORD_EMPTY);
        } else if (!ServiceUtil.isConnect(LoginActivity.this)) {// 判断网络
            DialogFactory.toastDialog(LoginActivity.this, ConstantUtil.TITLE_LOGIN,
                    ConstantUtil.TIP_LOGIN_NET_DISCONNECT);
        } else {
            // The dialog is shown before the request so that both callbacks have something to
            // dismiss. The credentials are also copied to the shared static SessionUtil fields
            // before the call.
            showRequestDialog();
            // 记住用户名和密码
            SessionUtil.username = username;
            SessionUtil.password = password;
            login();
        }
    }

    /**
     * 登陆接口
     */
    private void login() {
        // The work runs on an IO thread and the callbacks run on the main thread so they can touch
        // views. bindUntilEvent(DESTROY) disposes the subscription when the activity is destroyed,
        // so neither callback runs after that.
        Network.getApi().login(username, password).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))   // 生命周期管理，避免内存泄漏
                .subscribe(new Consumer<LoginResponse>() {
                    @Override
                    public void accept(LoginResponse loginResponse) throws Exception {
                        // The progress dialog is dismissed first on both the success and the
                        // failure path.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        // Only the exact, case-sensitive type "ok" counts as success; any other
                        // type shows the server's message in a toast and leaves the screen open.
                        if (loginResponse.getType().equals("ok")) {
                            //sp保存用户名
                            SPUtils.getInstance().put("userName",username);
                            // The typed account is stored under "userName" for the next fresh
                            // start, and the server's user name is stored under "user_name".
                            SPUtils.getInstance().put("user_name",loginResponse.getUserName());
                            //登录成功和记住密码框为选中状态才保存密码
                            if (cb_rember.isChecked()) {
                                //保存密码到sp
                                SPUtils.getInstance().put("password",password);
                                // With the remember box checked, the password and a true
                                // AUTO_ISCHECK are stored. When unchecked, the stored password is
                                // removed and the flag is set to false, so the next fresh start
                                // leaves the password blank.
                                SPUtils.getInstance().put("AUTO_ISCHECK",true);
                            } else {
                                SPUtils.getInstance().remove("password");
                                SPUtils.getInstance().put("AUTO_ISCHECK",false);
                            }
                            // 登陆成功
                            Intent i = new Intent(LoginActivity.this,HomeActivity.class);
                            // finish runs after starting HomeActivity, so the login screen is not
                            // on the back stack behind it.
                            startActivity(i);
                            //关闭登录
                            finish();
                        } else {
                            // 提示失败
                            ToastUtils.showShort("登录失败：" + loginResponse.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network or parsing error the dialog is dismissed, the throwable's
                        // message is shown, and the fields are kept for another try.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        ToastUtils.showShort("登录失败：" + throwable.getMessage());
                    }
                });
    }


    /**
     * 显示登录圈圈
     */
    private void showRequestDialog() {
        // Any earlier dialog is dismissed first, so a repeated submit never leaves one on screen.
        // The new dialog cannot be cancelled with Back; it closes only in a login callback or in
        // onDestroy.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = DialogFactory.creatRequestDialog(LoginActivity.this, ConstantUtil.TIP_LOGINING);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * 销毁Activity
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed mid-request, the disposed subscription never dismisses the
        // dialog, so it is dismissed here so it does not outlive the window.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
