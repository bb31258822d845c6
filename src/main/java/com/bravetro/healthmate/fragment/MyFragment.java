package com.bravetro.healthmate.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.activity.LoginActivity;
import com.bravetro.healthmate.activity.MateDeviceManagerActivity;
import com.bravetro.healthmate.activity.MateUserInfoActivity;
import com.bravetro.healthmate.service.EagleHealthService;
import com.bravetro.healthmate.service.ResultBean;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.DialogFactory;
import com.bravetro.healthmate.util.SessionUtil;

/**
 * 主页面-我的：当前用户、设备管理、用户管理、退出登录
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    private Dialog mDialog = null;

    /**
     * 平台登录返回用户列表后进入用户管理
     */
    private Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dissmissRequestDialog();
            // A reply after the view has gone opens nothing.
            if (getView() == null) {
                return;
            }
            ResultBean resultBean = (ResultBean) msg.obj;
            if (resultBean.isSuccess()) {
                LoginActivity.infoList = (String) resultBean.getResult();
                Intent intent = new Intent(getActivity(), MateUserInfoActivity.class);
                intent.putExtra("username", SPUtils.getInstance().getString("userName"));
                intent.putExtra("password", SessionUtil.password);
                startActivity(intent);
            } else {
                DialogFactory.toastDialog(getActivity(), ConstantUtil.TITLE_LOGIN, (String) resultBean.getResult());
            }
        }
    };

    /**
     * 退出登录确认：0 确定
     */
    private Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                SessionUtil.clear();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(ConstantUtil.TITLE_ME);
        ((TextView) view.findViewById(R.id.tvUserName)).setText(SPUtils.getInstance().getString("user_name"));
        view.findViewById(R.id.tvDeviceManager).setOnClickListener(this);
        view.findViewById(R.id.tvUserManager).setOnClickListener(this);
        view.findViewById(R.id.tvLogout).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDeviceManager:
                startActivity(new Intent(getActivity(), MateDeviceManagerActivity.class));
                break;
            case R.id.tvUserManager:
                showRequestDialog();
                EagleHealthService.getInstance().login(SPUtils.getInstance().getString("userName"),
                        SessionUtil.password, userHandler);
                break;
            case R.id.tvLogout:
                DialogFactory.alertDialog(getActivity(), ConstantUtil.TITLE_ME, ConstantUtil.TIP_LOGOUT, logoutHandler);
                break;
        }
    }

    @Override
    protected void lazyLoad() {
    }

    private void showRequestDialog() {
        dissmissRequestDialog();
        mDialog = DialogFactory.creatRequestDialog(getActivity(), ConstantUtil.TIP_QUERYING);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void dissmissRequestDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dissmissRequestDialog();
    }
}
