/*
 * Shows an action dialog for one person and manages the device bound to that person. A factory
 * method stores one of four bean types with a type code, and onCreate turns it into a MateUserBean
 * whose card number drives every action. onCreateDialog wires the rows and buttons, then asks the
 * server for the bound device; if a device is bound, the handler chains a query for its enabled
 * state. Network callbacks run off the main thread and report back through mHandler or a post on
 * the control button. Each request shows a blocking progress dialog until its reply arrives.
 */
package com.bravetro.healthmate.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.service.ConfigUtil;
import com.bravetro.healthmate.activity.BindDeviceByHandActivity;
import com.bravetro.healthmate.activity.BloodPressureRecordActivity;
import com.bravetro.healthmate.activity.BloodSugarRecordActivity;
import com.bravetro.healthmate.activity.MeasureActivity;
import com.bravetro.healthmate.activity.MipCaptureActivity;
import com.bravetro.healthmate.activity.SendNoticeActivity;
import com.bravetro.healthmate.activity.UnbindDeviceActivity;
import com.bravetro.healthmate.bean.BindDeviceResponse;
import com.bravetro.healthmate.bean.DoubtUserBean;
import com.bravetro.healthmate.bean.ImportantUserBean;
import com.bravetro.healthmate.bean.MateUserBean;
import com.bravetro.healthmate.bean.SignResponse;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.DialogFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 1、0边的数值控制设备，1代表禁用，0代表正常
 */
public class ChooseDialogFragment extends DialogFragment {

    /**
     * Type codes stored under the "type" argument; onCreate uses them to decide how to read the
     * "data" argument.
     */
    public static final int TYPE_MATE_USER = 0;
    public static final int TYPE_SIGN_PEOPLE = 1;
    public static final int TYPE_DOUBT_USER = 2;
    public static final int TYPE_IMPORTANT_USER = 3;
    /**
     * Common form of whichever bean was passed in. It stays null if the type argument matches none
     * of the four codes, yet the dialog setup dereferences it.
     */
    private MateUserBean mateUserBean;
    private int type;
    private AlertDialog alertDialog;
    private TextView tvBindDevice;
    private Button btnBindDevice, btnControlDevice;
    /**
     * Last device state reported by the server: 0 or 1, or -1 when a reply lacks "value". Until a
     * reply arrives it holds the int default 0.
     */
    private int controlValue;
    /**
     * Device number from the bind-info reply. It is written on a network thread and used in the
     * control URLs and the unbind screen.
     */
    private String imei;
    /**
     * Static, so every instance shares it; the bind button sets it to true and nothing in this
     * class resets it.
     */
    public static boolean operateBindDevice;
    /**
     * Message codes that network callbacks post to mHandler, so that view changes happen on the
     * handler's looper.
     */
    private static final int MSG_HAS_BIND_DEV = 1;
    private static final int MSG_NO_BIND_DEV = 2;
    private static final int MSG_GET_BIND_DEV_ERR = 3;
    private static final int MSG_GET_CONTROL_DEV_ERR = 4;
    private static final int MSG_SET_CONTROL_DEV_ERR = 5;

    /**
     * Each factory stores the bean as a Serializable under "data" together with a type code, so
     * the fragment can be recreated from its arguments alone.
     */
    public static ChooseDialogFragment newInstance(SignResponse.SignPeople data) {
        ChooseDialogFragment fragment = new ChooseDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putInt("type", TYPE_SIGN_PEOPLE);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseDialogFragment newInstance(MateUserBean data) {
        ChooseDialogFragment fragment = new ChooseDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putInt("type", TYPE_MATE_USER);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseDialogFragment newInstance(DoubtUserBean data) {
        ChooseDialogFragment fragment = new ChooseDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putInt("type", TYPE_DOUBT_USER);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChooseDialogFragment newInstance(ImportantUserBean data) {
        ChooseDialogFragment fragment = new ChooseDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putInt("type", TYPE_IMPORTANT_USER);
        fragment.setArguments(args);
        return fragment;
    }

    public static final String TAG = "ChooseDialogFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must come from one of the newInstance methods, because getArguments() is used
        // here without a null check.
        type = getArguments().getInt("type");
        if (type == TYPE_MATE_USER) {
            mateUserBean = (MateUserBean) getArguments().getSerializable("data");
        } else if (type == TYPE_SIGN_PEOPLE) {
            SignResponse.SignPeople signPeople = (SignResponse.SignPeople) getArguments().getSerializable("data");
            mateUserBean = new MateUserBean();
            mateUserBean.cardNo = signPeople.getCardNo();
            mateUserBean.phone = signPeople.getPhone();
            mateUserBean.name = signPeople.getName();
            mateUserBean.address = signPeople.getAddress();
        } else if (type == TYPE_DOUBT_USER) {
            // Doubt users and important users expose the same getters, so both copy into the same
            // four fields; for example, a DoubtUserBean's getLxfs value becomes phone.
            DoubtUserBean fatherBean = (DoubtUserBean) getArguments().getSerializable("data");
            mateUserBean = new MateUserBean();
            mateUserBean.cardNo = fatherBean.getCardno();
            mateUserBean.phone = fatherBean.getLxfs();
            mateUserBean.name = fatherBean.getName();
            mateUserBean.address = fatherBean.getAddress();
        } else if (type == TYPE_IMPORTANT_USER) {
            ImportantUserBean fatherBean = (ImportantUserBean) getArguments().getSerializable("data");
            mateUserBean = new MateUserBean();
            mateUserBean.cardNo = fatherBean.getCardno();
            mateUserBean.phone = fatherBean.getLxfs();
            mateUserBean.name = fatherBean.getName();
            mateUserBean.address = fatherBean.getAddress();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is shown before its window content is set: AlertDialog builds its own layout
        // on first show and would replace content set earlier.
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dlg_choose_layout);
        TextView txvBack = (TextView) window.findViewById(R.id.txv_back);
        TextView txvSure = (TextView) window.findViewById(R.id.txv_sure);
        RelativeLayout rlMeasure = (RelativeLayout) window.findViewById(R.id.rl_measure);
        RelativeLayout rlNotice = (RelativeLayout) window.findViewById(R.id.rl_notice);
        RelativeLayout rlBloodPressure = (RelativeLayout) window.findViewById(R.id.rl_blood_pressure);
        RelativeLayout rlBloodSugar = (RelativeLayout) window.findViewById(R.id.rl_blood_sugar);
        tvBindDevice = (TextView) window.findViewById(R.id.tvBindDevice);
        btnBindDevice = (Button) window.findViewById(R.id.btnBindDevice);
        btnControlDevice = (Button) window.findViewById(R.id.btnControlDevice);
        // Each navigation row dismisses the dialog first, then starts its screen with either the
        // person's card number or, for measuring, the whole bean.
        rlMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(getActivity(), MeasureActivity.class);
                intent.putExtra("MeteBean", mateUserBean);
                startActivity(intent);
            }
        });
        rlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(getActivity(), SendNoticeActivity.class);
                intent.putExtra("name", mateUserBean.getName());
                intent.putExtra("cardNo", mateUserBean.getCardNo());
                startActivity(intent);
            }
        });
        rlBloodPressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(getActivity(), BloodPressureRecordActivity.class);
                intent.putExtra("userId", mateUserBean.getCardNo());
                startActivity(intent);
            }
        });
        rlBloodSugar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(getActivity(), BloodSugarRecordActivity.class);
                intent.putExtra("userId", mateUserBean.getCardNo());
                startActivity(intent);
            }
        });
        // Back and sure behave the same way; both only dismiss the dialog.
        txvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        txvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        /*绑定设备*/
        btnBindDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasBindDevice stays false until the bind-info reply is handled, so a tap before
                // then opens the capture screen for binding.
                operateBindDevice = true;
                if (hasBindDevice) {
                    Intent intent = new Intent(getActivity(), UnbindDeviceActivity.class);
                    intent.putExtras(UnbindDeviceActivity.newBundle(mateUserBean.getCardNo(), imei));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), MipCaptureActivity.class);
                    intent.putExtras(BindDeviceByHandActivity.newBundle(mateUserBean.getCardNo()));
                    startActivity(intent);
                }
                // The dialog is dismissed only after startActivity, so the intents above are built
                // while getActivity() is still available.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        /*控制设备*/
        btnControlDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the known state: 0 gives 1 and 1 gives 0. Any other controlValue, such
                // as -1 from a reply without "value", leaves -1 and only shows a toast.
                int newValue = -1;
                if (controlValue == 0) {
                    newValue = 1;
                } else if (controlValue == 1) {
                    newValue = 0;
                }
                if (newValue == 1 || newValue == 0) {
                    showControlTip(newValue);
                } else {
                    Toast.makeText(getActivity(), "权限错误，不能修改", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The lookup starts on each dialog creation; its reply comes back through mHandler, which
        // updates the views found above.
        getBindDeviceInfo(mateUserBean.getCardNo());
        return alertDialog;
    }

    private void showControlTip(final int newValue) {
        // The message wording depends on newValue, so 0 asks to lift the ban and 1 asks to
        // disable; only the positive button sends the change request.
        AlertDialog confirmDialog = new AlertDialog.Builder(getActivity())
                .setMessage("确定要" + (newValue == 0 ? "解禁" : "禁用") + "设备")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        setControlDeviceInfo();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        confirmDialog.show();
    }

    /**
     * Stores the card number, shows the progress dialog and queries the bind-info service with a
     * default OkHttpClient. A reply of type "ok" saves the device number into imei and posts
     * MSG_HAS_BIND_DEV carrying it. Any other type posts MSG_NO_BIND_DEV. A network failure, a
     * parse error or a null type posts MSG_GET_BIND_DEV_ERR.
     */
    private void getBindDeviceInfo(String cardno) {
        cardNo = cardno;
        showRequestDialog();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(ConfigUtil.base + ":8802/bindinfo?cardno=" + cardno).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(MSG_GET_BIND_DEV_ERR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so it touches no views; every outcome goes
                // through mHandler.
                String string = response.body().string();
                if (string != null) {
                    try {
                        BindDeviceResponse bindDeviceResponse = new Gson().fromJson(string, BindDeviceResponse.class);
                        if (bindDeviceResponse.getType().equals("ok")) {
                            // imei is set before the message is sent, so the control query started
                            // from the handler can see it.
                            imei = bindDeviceResponse.getDeviceno();
                            Message message = Message.obtain();
                            message.what = MSG_HAS_BIND_DEV;
                            message.obj = bindDeviceResponse.getDeviceno();
                            mHandler.sendMessage(message);
                        } else {
                            mHandler.sendEmptyMessage(MSG_NO_BIND_DEV);
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(MSG_GET_BIND_DEV_ERR);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_BIND_DEV_ERR);
                }
            }
        });
    }

    private void getControlDeviceInfo() {
        showRequestDialog();
        // With 5-second connect, write and read timeouts, a stalled device service ends in
        // onFailure and the error toast.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS).build();
        // Queries the current state of imei. Success goes straight to setControlBtn, which posts
        // to the UI thread; errors go through mHandler.
        Request request = new Request.Builder().url(ConfigUtil.base + ":9006/device_query/" + imei).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(MSG_GET_CONTROL_DEV_ERR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                if (string != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        // optInt returns -1 when "value" is missing or not a number, and
                        // setControlBtn shows that as unknown.
                        controlValue = jsonObject.optInt("value", -1);
                        setControlBtn(controlValue);
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(MSG_GET_CONTROL_DEV_ERR);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_GET_CONTROL_DEV_ERR);
                }
            }
        });
    }

    private void setControlDeviceInfo() {
        showRequestDialog();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS).build();
        // The request path holds only imei; afterwards the button shows the "value" field of this
        // reply.
        Request request = new Request.Builder().url(ConfigUtil.base + ":9006/device_allowable/" + imei).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mHandler.sendEmptyMessage(MSG_SET_CONTROL_DEV_ERR);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                if (string != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        controlValue = jsonObject.optInt("value", -1);
                        setControlBtn(controlValue);
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(MSG_SET_CONTROL_DEV_ERR);
                    }
                } else {
                    mHandler.sendEmptyMessage(MSG_SET_CONTROL_DEV_ERR);
                }
            }
        });
    }

    /**
     * Posts onto the button's view queue because its callers run on network threads. The posted
     * code also closes the progress dialog, so the success paths need no handler message.
     */
    private void setControlBtn(final int value) {
        btnControlDevice.post(new Runnable() {
            @Override
            public void run() {
                dissmissRequestDialog();
                // 0 shows the normal label on green, 1 the disabled label on red, and any other
                // value the unknown label on gray.
                if (value == 0) {
                    btnControlDevice.setText("正常");
                    btnControlDevice.setBackgroundResource(R.drawable.btn_corner_green);
                } else if (value == 1) {
                    btnControlDevice.setText("禁用");
                    btnControlDevice.setBackgroundResource(R.drawable.btn_corner_red);
                } else {
                    btnControlDevice.setText("未知");
                    btnControlDevice.setBackgroundResource(R.drawable.btn_corner_gray);
                }
            }
        });
    }

    /**
     * The progress dialog currently shown, or null; showRequestDialog and dissmissRequestDialog
     * keep at most one open.
     */
    private Dialog mDialog = null;
    private String cardNo;
    /**
     * Set only by the handler from the bind-info reply; it decides whether the bind button leads
     * to unbinding or binding.
     */
    private boolean hasBindDevice = false;

    /**
     * Closes any earlier progress dialog before creating a new one, so chained requests do not
     * stack dialogs. Making it non-cancelable keeps the user from closing it while a request runs.
     */
    private void showRequestDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = DialogFactory.creatRequestDialog(getActivity(), ConstantUtil.TIP_LOGINING);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private void dissmissRequestDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it delivers on the looper of the thread
     * that constructs the fragment. Every branch closes the progress dialog before changing views.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A bound device makes the control button visible and starts the state query,
                // which opens its own progress dialog.
                case MSG_HAS_BIND_DEV:
                    dissmissRequestDialog();
                    hasBindDevice = true;
                    String obj = (String) msg.obj;
                    tvBindDevice.setText("绑定设备：" + obj);
                    btnBindDevice.setText("解绑");
                    btnControlDevice.setVisibility(View.VISIBLE);
                    // 继续请求禁用情况
                    getControlDeviceInfo();
                    break;
                case MSG_NO_BIND_DEV:
                    dissmissRequestDialog();
                    hasBindDevice = false;
                    tvBindDevice.setText("绑定设备：无");
                    btnBindDevice.setText("绑定");
                    btnControlDevice.setVisibility(View.GONE);
                    break;
                // After a lookup error the bind label and hasBindDevice keep their earlier values,
                // but the control button is hidden.
                case MSG_GET_BIND_DEV_ERR:
                    dissmissRequestDialog();
                    Toast.makeText(getActivity(), "获取用户绑定设备信息失败", Toast.LENGTH_SHORT).show();
                    btnControlDevice.setVisibility(View.GONE);
                    break;
                case MSG_GET_CONTROL_DEV_ERR:
                    dissmissRequestDialog();
                    Toast.makeText(getActivity(), "获取用户权限信息失败", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SET_CONTROL_DEV_ERR:
                    dissmissRequestDialog();
                    Toast.makeText(getActivity(), "修改控制权限失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
