/*
 * Shows a searchable list of users fetched from a remote service, filtered by a category code ("1"
 * to "5") and a month value. A category picked in the popup or a month picked in the spinner
 * follows the same path: showRequestDialog shows a progress dialog, getData calls
 * EagleHealthService.getImportant with refreshHandler, and the handler reads the ResultBean from
 * the message. On success the handler sets the title, calls parseData to rebuild resultList and
 * the three count labels, and installs a new adapter. Typing in the search box filters resultList
 * into another adapter. Tapping a row opens ChooseDialogFragment for that row's bean.
 */
package com.bravetro.healthmate.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bravetro.healthmate.MyArrayAdapter;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.ImportantUserBean;
import com.bravetro.healthmate.bean.MateUserBean;
import com.bravetro.healthmate.db.DeviceDao;
import com.bravetro.healthmate.fragment.ChooseDialogFragment;
import com.bravetro.healthmate.service.ConfigUtil;
import com.bravetro.healthmate.service.EagleHealthService;
import com.bravetro.healthmate.service.ResultBean;
import com.bravetro.healthmate.util.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImportantUserActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Recreated on every showPopupWindow call, so the category handlers dismiss whichever popup
     * was created last.
     */
    private PopupWindow popupWindow = null;
    /**
     * Progress dialog for the pending request; showRequestDialog replaces it and refreshHandler
     * dismisses and nulls it, so at most one is referenced at a time.
     */
    private Dialog mDialog = null;

    private ListView mListView;
    private MyAdspter mAdapter;
    private RelativeLayout rlBar;
    private TextView txvTitle;
    private TextView tvBack;
    private TextView noData;
    private EditText edtName;
    private SharedPreferences sharedPreferences;
    private String mateUserInfo = null;
    private String titleInfo = null;
    private static final String TAG = "DoubtUserInfo";
    private TextView tvAllCount;
    private TextView tvBuildCount;
    private TextView tvNoBuildCount;
    /**
     * Total taken from the response's "recordcount" rather than from the list size, so it can be
     * larger than the number of rows shown.
     */
    private int recordCount = 0;
    /**
     * Latest unfiltered results; parseData assigns a new list instead of clearing this one, so any
     * adapter built earlier keeps pointing at the old list.
     */
    private List<ImportantUserBean> resultList = new ArrayList<>();
    /**
     * Current category code; it is sent with the request and read again by refreshHandler when the
     * reply arrives to choose the title.
     */
    private String type;
    private DeviceDao dd = null;
    private int check = -1;
    private ImportantUserBean curMateUserBean;
    private AlertDialog alertDialog;
    /**
     * Sent as the month parameter; the spinner overwrites it with the selected array entry before
     * each request that the spinner starts.
     */
    private String month = "6";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_important_user);

        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS);
        tvAllCount = findViewById(R.id.tvAllCount);
        tvBuildCount = findViewById(R.id.tvBuildCount);
        tvNoBuildCount = findViewById(R.id.tvNoBuildCount);
        tvBack = findViewById(R.id.tvBack);

        tvBack.setOnClickListener(this);

        rlBar = (RelativeLayout) findViewById(R.id.mateuserinfo_bar);
        rlBar.setOnClickListener(this);

        edtName = (EditText) findViewById(R.id.mateuserinfo_edt);
        // Consumes only hardware Enter key events, which keeps the key from acting on the field;
        // filtering happens in the text watcher instead. Soft-keyboard actions arrive with a null
        // event and fall through to the default handling.
        edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    return true;
                } else
                    return false;
            }
        });

        // Re-filters the list on every edit of the search box.
        edtName.addTextChangedListener(new EditChangedListener());

        txvTitle = (TextView) findViewById(R.id.mateuserinfo_txv_title);
        mListView = (ListView) findViewById(R.id.mateuserinfo_listview);
        // Starts with the still-empty resultList; the adapter is replaced after each successful
        // response and after each edit of the search box.
        mAdapter = new MyAdspter(ImportantUserActivity.this, resultList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads from the adapter's own list, so the position matches the rows on screen
                // even when a search filter is active.
                ChooseDialogFragment dialog = ChooseDialogFragment.newInstance(mAdapter.data.get(position));
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        });
        noData = (TextView) findViewById(R.id.noData);
        // Default category used by the first request.
        type = "1";
        final String[] datas = this.getResources().getStringArray(R.array.monthType);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        MyArrayAdapter adapter = new MyArrayAdapter(this, android.R.layout.simple_spinner_item, Arrays.asList(datas));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // onCreate makes no request itself; Android reports this initial selection through
        // onItemSelected once the spinner is laid out, and that call starts the first load.
        spinner.setSelection(2);
        spinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                showRequestDialog();
                // Must be set before getData, which reads the month field rather than taking it as
                // an argument.
                month = datas[position];
                getData(type);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The parameter shadows the type field. The user name comes from SPUtils under "userName", and
     * the password and user ID come from ConfigUtil's static fields.
     */
    private void getData(String type) {
        String userName = SPUtils.getInstance().getString("userName");
        String pass = ConfigUtil.password;
        String userID = ConfigUtil.userID;
        EagleHealthService.getInstance().getImportant(userID, pass, userName, type, month, refreshHandler);
    }

    /**
     * Created during activity construction, so it is bound to the main thread's looper and may
     * touch views directly.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            System.out.println("获取返回数据成功！");
            // Runs before the success check, so the progress dialog closes on both success and
            // failure.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }

            ResultBean resultBean = (ResultBean) msg.obj;
            if (resultBean.isSuccess()) {

                String data = (String) resultBean.getResult();
                Log.i(TAG, "info=" + data);
                String ret = null;
                try {

                    // Removes every backslash from the raw text before parsing. parseData later
                    // receives this stripped text too, so any backslash inside a field value is
                    // lost.
                    data = data.replace("\\","");

                    JSONObject json = new JSONObject(data);
                    ret = json.getString("Type");
                    Log.i(TAG, "ret=" + ret);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                // ret stays null when parsing fails or "Type" is missing, because getString throws
                // on a missing key; both cases show the failure toast.
                if ((ret != null) && ret.equals("ok")) {
                    // Uses the field, so a category change made while this request was in flight
                    // decides the title. Codes outside "1" to "5" leave the title unchanged.
                    switch (type) {
                        case "1":
                            txvTitle.setText(getString(R.string.important_type1));
                            break;
                        case "2":
                            txvTitle.setText(getString(R.string.important_type2));
                            break;
                        case "3":
                            txvTitle.setText(getString(R.string.important_type3));
                            break;
                        case "4":
                            txvTitle.setText(getString(R.string.important_type4));
                            break;
                        case "5":
                            txvTitle.setText(getString(R.string.important_type5));
                            break;
                    }
                    parseData(data);

                    // If parseData threw before creating its new list, the previous results
                    // remain. If it threw partway through the entries, only the entries parsed so
                    // far are in the list.
                    if (resultList.size() == 0) {

                        noData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {

                        noData.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // A new adapter is needed because parseData replaced the list object. The
                        // current search text is not applied again, so the full list is shown.
                        mAdapter = new MyAdspter(ImportantUserActivity.this, resultList);
                        mListView.setAdapter(mAdapter);
                    }
                } else {

                    DialogFactory.toastDialog(ImportantUserActivity.this, "获取数据", "数据返回失败");
                }
            } else {

                // On transport failure the result is treated as a message string and shown as-is.
                DialogFactory.toastDialog(ImportantUserActivity.this, "请求失败", (String) resultBean.getResult());
            }

            System.out.println("获取返回执行完成！");

            super.handleMessage(msg);
        }
    };

    /*****
     * 解析获取到的json数据
     */
    private void parseData(String info) {

        // Expects an outer object with "recordcount" and a "PageData" string that itself parses to
        // an object with a "listdata" array. Each entry needs sfzh, name, lxfs, jd, cardno and
        // address, and one missing key stops the parse at that entry.
        try {

            JSONObject json = new JSONObject(info);
            String jsonObjStr = json.getString("PageData");
            Log.i(TAG, "pagaData=" + jsonObjStr);
            resultList = new ArrayList<>();
            JSONObject object = new JSONObject(jsonObjStr);
            JSONArray array = object.getJSONArray("listdata");
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String sfzh = jsonObject.getString("sfzh");
                String name = jsonObject.getString("name");
                String lxfs = jsonObject.getString("lxfs");
                String jd = jsonObject.getString("jd");
                String cardNo = jsonObject.getString("cardno");
                String address = jsonObject.getString("address");
                ImportantUserBean mateUserBean = new ImportantUserBean(sfzh, name, lxfs, jd, cardNo, address);
                resultList.add(mateUserBean);
            }
            // Read after the list is built, so a missing "recordcount" leaves the list filled but
            // the counters and labels unchanged.
            recordCount = json.getInt("recordcount");
            Log.i(TAG, "recordCount=" + recordCount);
            // Counts only loaded rows whose jd is "1". Example: recordcount 20 with 10 rows, 3 of
            // them jd "1", gives labels 20, 3 and 17, because the no-build figure subtracts from
            // the total rather than from the row count.
            int buildCount = 0;
            for (int i = 0; i < resultList.size(); i++) {
                if (resultList.get(i).getJd() != null) {
                    if (resultList.get(i).getJd().equals("1")) {
                        buildCount++;
                    }
                }
            }
            int noBuildCount = recordCount - buildCount;
            tvAllCount.setText(recordCount + "");
            tvBuildCount.setText(buildCount + "");
            tvNoBuildCount.setText(noBuildCount + "");
        } catch (JSONException e1) {

            e1.printStackTrace();
        }
    }

    /**
     * Only afterTextChanged changes anything; the other two callbacks just log.
     */
    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            Log.i(TAG, "beforeTextChanged: " + s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Log.i(TAG, "onTextChanged: " + s);
        }

        @Override
        public void afterTextChanged(Editable s) {

            Log.i(TAG, "afterTextChanged: " + s);
            // An empty string is contained in every string, so clearing the box brings back the
            // whole resultList.
            String targetParam = s.toString();
            Log.i(TAG, "targetParam: " + targetParam);
            List<ImportantUserBean> filterList = new ArrayList<>();
            for (int i = 0; i < resultList.size(); i++) {
                ImportantUserBean mateUserBean = resultList.get(i);
                // Case-sensitive substring match on either the name or the card number.
                if (mateUserBean.getName().contains(targetParam) || mateUserBean.getCardno().contains(targetParam)) {
                    filterList.add(mateUserBean);
                }
            }
            // Builds a separate list, so resultList keeps every row for later searches.
            mAdapter = new MyAdspter(ImportantUserActivity.this, filterList);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Its public data list is read by the row click listener to find the tapped bean.
     */
    public class MyAdspter extends BaseAdapter {

        private Context context;
        private LayoutInflater layoutInflater;
        public List<ImportantUserBean> data;

        public MyAdspter(Context context, List<ImportantUserBean> data) {

            this.context = context;
            this.data = data;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; beans carry no numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Zujian zujian;
            // Inflates a row only when there is no view to recycle and caches its child views in
            // the tag, so recycled rows skip the findViewById lookups.
            if (convertView == null) {
                zujian = new Zujian();
                convertView = layoutInflater.inflate(R.layout.list_item_doubt, null);
                zujian.image = (ImageView) convertView.findViewById(R.id.lv_img);
                zujian.ivBuild = (ImageView) convertView.findViewById(R.id.ivBuild);
                zujian.name = (TextView) convertView.findViewById(R.id.lv_txv_name);
                zujian.card = (TextView) convertView.findViewById(R.id.lv_txv_card);
                zujian.phone = (TextView) convertView.findViewById(R.id.lv_txv_phone);
                zujian.sfzh = (TextView) convertView.findViewById(R.id.lv_txv_sfzh);
                zujian.serialTag = (TextView) convertView.findViewById(R.id.tv_SerialTag);
                convertView.setTag(zujian);
            } else {
                zujian = (Zujian) convertView.getTag();
            }

            zujian.name.setText("姓名：" + data.get(position).getName());
            zujian.card.setText("卡号：" + data.get(position).getCardno());
            zujian.phone.setText("联系方式：" + data.get(position).getLxfs());
            zujian.sfzh.setText("身份证号：" + data.get(position).getSfzh());
            // Both non-"1" branches hide the badge, so a recycled row never keeps the badge from a
            // previous bean.
            if (data.get(position).getJd() != null) {
                if (data.get(position).getJd().equals("1")) {
                    zujian.ivBuild.setVisibility(View.VISIBLE);
                } else {
                    zujian.ivBuild.setVisibility(View.GONE);
                }
            } else {
                zujian.ivBuild.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holder for one row's child views, stored as the row view's tag.
         */
        public final class Zujian {
            public ImageView image;//项目的图标
            public ImageView ivBuild;
            public TextView name;
            public TextView card;
            public TextView phone;
            public TextView sfzh;
            public TextView serialTag;
        }
    }

    /**
     * The content layout is set on the window after show(). Each option dismisses the dialog and
     * opens another screen using the curMateUserBean field; the mateUserBean argument is not read.
     */
    protected void showChooseDialog(final ImportantUserBean mateUserBean) {
        // Kept in a field so each option's listener can dismiss it.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dlg_choose_layout);
        TextView back = (TextView) window.findViewById(R.id.txv_back);
        TextView sure = (TextView) window.findViewById(R.id.txv_sure);
        RelativeLayout rlMeasure = (RelativeLayout) window.findViewById(R.id.rl_measure);
        RelativeLayout rlNotice = (RelativeLayout) window.findViewById(R.id.rl_notice);
        RelativeLayout rlBloodPressure = (RelativeLayout) window.findViewById(R.id.rl_blood_pressure);
        RelativeLayout rlBloodSugar = (RelativeLayout) window.findViewById(R.id.rl_blood_sugar);
        rlMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent((ImportantUserActivity.this), MeasureActivity.class);
                // The measuring screen receives a MateUserBean built from the card number, name
                // and phone, under the key "MeteBean".
                MateUserBean bean = new MateUserBean(curMateUserBean.getCardno(), curMateUserBean.getName(), curMateUserBean.getLxfs());
                intent.putExtra("MeteBean", bean);
                startActivity(intent);
            }
        });
        rlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                // The notice screen receives the name and card number as separate string extras.
                Intent intent = new Intent(ImportantUserActivity.this, SendNoticeActivity.class);
                intent.putExtra("name", curMateUserBean.getName());
                intent.putExtra("cardNo", curMateUserBean.getCardno());
                startActivity(intent);
            }
        });

        rlBloodPressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(ImportantUserActivity.this, BloodPressureRecordActivity.class);
                // The "userId" extra carries the card number; the blood sugar option below passes
                // it the same way.
                intent.putExtra("userId", curMateUserBean.getCardno());
                startActivity(intent);
            }
        });

        rlBloodSugar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(ImportantUserActivity.this, BloodSugarRecordActivity.class);
                intent.putExtra("userId", curMateUserBean.getCardno());
                startActivity(intent);
            }
        });

        // The confirm button only closes the dialog.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The title bar opens the category popup anchored below it, and the back text closes the
        // activity.
        switch (view.getId()) {
            case R.id.mateuserinfo_bar:
                showPopupWindow(rlBar);
                break;
            case R.id.tvBack:
                finish();
                break;
        }
    }

    /**
     * Inflates a new popup each time it is called. Each of the five rows dismisses the popup,
     * shows the progress dialog, stores its code in type and requests data. month is left
     * unchanged, so the spinner's choice still applies.
     */
    private void showPopupWindow(View parent) {

        View view = LayoutInflater.from(ImportantUserActivity.this).inflate(R.layout.popupwindow_important, null);
        final LinearLayout type1 = (LinearLayout) view.findViewById(R.id.pw_rl_type1);
        final LinearLayout type2 = (LinearLayout) view.findViewById(R.id.pw_rl_type2);
        final LinearLayout type3 = (LinearLayout) view.findViewById(R.id.pw_rl_type3);
        final LinearLayout type4 = (LinearLayout) view.findViewById(R.id.pw_rl_type4);
        final LinearLayout type5 = (LinearLayout) view.findViewById(R.id.pw_rl_type5);
        type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRequestDialog();
                type = "1";
                getData(type);
            }
        });
        type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRequestDialog();
                type = "2";
                getData(type);
            }
        });
        type3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRequestDialog();
                type = "3";
                getData(type);
            }
        });
        type4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRequestDialog();
                type = "4";
                getData(type);
            }
        });
        type5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRequestDialog();
                type = "5";
                getData(type);
            }
        });

        // The fourth argument makes the popup focusable, so it takes key events, including Back,
        // while open.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });

        // A background drawable is set because on older platform versions a PopupWindow without
        // one ignores outside touches and is not dismissed by them.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.mmtitle_bg_alpha));
        popupWindow.showAsDropDown(parent);
    }


    /**
     * Dismisses any earlier dialog first, so a second request started before a reply leaves no
     * orphaned dialog. The first reply to arrive then closes the current one.
     */
    private void showRequestDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        mDialog = DialogFactory.creatRequestDialog(ImportantUserActivity.this, "正在发送请求...");
        // Not cancelable, so the dialog stays until refreshHandler dismisses it.
        mDialog.setCancelable(false);
        mDialog.show();
    }
}
