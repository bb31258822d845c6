/*
 * Fetches a list of user records from a remote service and shows them in a list, with a month
 * spinner and a five-option category popup that each start a new request. Each request runs
 * getData, then EagleHealthService.getDoubt, then refreshHandler, which closes the progress dialog
 * opened by showRequestDialog, checks the reply, sets the title from the type field and passes the
 * text to parseData. parseData replaces resultList and fills the three count labels, and the
 * handler then builds a new adapter over that list. Typing in the search box filters resultList
 * into a fresh adapter without a new request. Tapping a row opens ChooseDialogFragment for that
 * row's bean.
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
import com.bravetro.healthmate.bean.DoubtUserBean;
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

public class DoubtUserActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvBack, txvTitle, tvAllCount, tvBuildCount, tvNoBuildCount;
    private RelativeLayout rlBar;
    private EditText edtName;
    private ListView mListView;
    /**
     * Replaced whenever the shown list changes (new reply or search filter); the row click reads
     * from whichever adapter is current.
     */
    private MyAdspter mAdapter;
    private PopupWindow popupWindow = null;
    /**
     * Progress dialog shared by showRequestDialog, which opens it, and refreshHandler, which
     * closes it and resets it to null.
     */
    private Dialog mDialog = null;
    private String mateUserInfo = null, titleInfo = null;
    private int recordCount = 0;
    /**
     * Latest parsed rows; parseData assigns a new list each time, so adapters built earlier keep
     * pointing at the old list.
     */
    private List<DoubtUserBean> resultList = new ArrayList<>();
    private DeviceDao dd = null;
    private static final String TAG = "DoubtUserInfo";
    private int check = -1;
    private DoubtUserBean curMateUserBean;
    private SharedPreferences sharedPreferences;
    private TextView noData;
    /**
     * Overwritten from the spinner's string array on every selection, including the first one at
     * start-up, so this default is not what gets sent.
     */
    private String month = "6";
    /**
     * Category code "1" to "5"; refreshHandler reads it to choose the title, so it must be set
     * before the request whose reply it labels.
     */
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubt_user);
        // MODE_PRIVATE is 0, so the sum amounts to the multi-process flag alone.
        sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE + MODE_MULTI_PROCESS);
        tvAllCount = findViewById(R.id.tvAllCount);
        tvBuildCount = findViewById(R.id.tvBuildCount);
        tvNoBuildCount = findViewById(R.id.tvNoBuildCount);
        tvBack = findViewById(R.id.tvBack);
        tvBack.setOnClickListener(this);
        rlBar = findViewById(R.id.mateuserinfo_bar);
        rlBar.setOnClickListener(this);
        edtName = findViewById(R.id.mateuserinfo_edt);
        edtName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // soft keyboard actions deliver no key event
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Consumes a hardware Enter key press so it does nothing further; every other
                    // editor action returns false and keeps its default handling.
                    return true;
                }
                return false;
            }
        });
        //添加监听
        EditChangedListener listener = new EditChangedListener();
        edtName.addTextChangedListener(listener);
        txvTitle = (TextView) findViewById(R.id.mateuserinfo_txv_title);
        mListView = (ListView) findViewById(R.id.mateuserinfo_listview);
        mAdapter = new MyAdspter(this, resultList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexing mAdapter.data rather than resultList keeps the position correct while a
                // search filter is active, because the adapter holds the filtered list.
                ChooseDialogFragment.newInstance(mAdapter.data.get(position))
                        .show(getSupportFragmentManager(), "dialog");
            }
        });
        noData = findViewById(R.id.noData);


        type = "1";
        final String[] data = getResources().getStringArray(R.array.monthType);
        //初始化Spinner
        final Spinner spinner = (Spinner) findViewById(R.id.spinner);
        MyArrayAdapter adapter = new MyArrayAdapter(this, android.R.layout.simple_spinner_item, Arrays.asList(data));
        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Selecting index 2 makes Android fire onItemSelected once the spinner is laid out, and
        // that callback sends the first request; onCreate makes no direct call to getData.
        spinner.setSelection(2);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showRequestDialog();
                // The month sent to the service is the spinner's text at the chosen index, read
                // from the same array the adapter shows.
                month = data[position];
                getData(type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The parameter shadows the type field, so the value sent can differ from the one
     * refreshHandler later uses for the title; every caller here passes a value equal to the
     * field. Credentials come from SPUtils and the static ConfigUtil fields.
     */
    private void getData(String type) {
        String userName = SPUtils.getInstance().getString("userName");
        String password = ConfigUtil.password;
        String unitCode = ConfigUtil.userID;
        final EagleHealthService service = EagleHealthService.getInstance();
        // The reply is expected back as a Message whose obj is a ResultBean, handled by
        // refreshHandler.
        service.getDoubt(unitCode, password, userName, type, month, refreshHandler);
    }

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there and
     * can touch views directly.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("获取返回数据成功！");
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
            // A failed request still reaches this handler, with isSuccess false and the error text
            // in getResult, which is shown in a dialog further down.
            ResultBean resultBean = (ResultBean) msg.obj;
            if (resultBean.isSuccess()) {
                String info = (String) resultBean.getResult();
                Log.i(TAG, "info=" + info);
                String ret = null;
                try {
                    // Every backslash is stripped before parsing, and the stripped text is what
                    // parseData receives too; ret stays null on a parse error, which sends the
                    // flow to the failure dialog.
                    info = info.replace("\\", "");
                    JSONObject json = new JSONObject(info);
                    ret = json.getString("Type");
                    Log.i(TAG, "ret=" + ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a Type of "ok" refreshes the title and the list; any other value, or a
                // missing one, shows the failure dialog and leaves the current list as it is.
                if (ret != null && ret.equals("ok")) {
                    switch (type) {
                        case "1":
                            txvTitle.setText(getString(R.string.doubt_type1));
                            break;
                        case "2":
                            txvTitle.setText(getString(R.string.doubt_type2));
                            break;
                        case "3":
                            txvTitle.setText(getString(R.string.doubt_type3));
                            break;
                        case "4":
                            txvTitle.setText(getString(R.string.doubt_type4));
                            break;
                        case "5":
                            txvTitle.setText(getString(R.string.doubt_type5));
                            break;
                    }
                    parseData(info);
                    // On an empty result the old adapter is kept but its list view is hidden, so
                    // only the no-data label shows.
                    if (resultList.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        noData.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        // A new adapter is needed because parseData assigned a new resultList,
                        // which the previous adapter does not hold.
                        mAdapter = new MyAdspter(DoubtUserActivity.this, resultList);
                        mListView.setAdapter(mAdapter);
                    }
                } else {
                    DialogFactory.toastDialog(DoubtUserActivity.this, "获取数据", "数据返回失败");
                }
            } else {
                DialogFactory.toastDialog(DoubtUserActivity.this, "请求失败", (String) resultBean.getResult());
            }
            System.out.println("获取返回执行完成！");
            super.handleMessage(msg);
        }
    };

    /**
     * PageData is read as text and parsed a second time to reach its listdata array, while
     * recordcount is read from the outer object. A missing key on any row throws and stops the
     * loop, leaving resultList with only the rows before it and the count labels unchanged.
     */
    private void parseData(String info) {
        try {
            JSONObject json = new JSONObject(info);
            String pagaData = json.getString("PageData");
            Log.i(TAG, "pagaData=" + pagaData);
            // Reset before the array is read, so a parse failure from here on still leaves an
            // empty or partial list rather than the previous one.
            resultList = new ArrayList<>();
            JSONArray jsonArray = new JSONObject(pagaData).getJSONArray("listdata");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                String sfzh = jobj.getString("sfzh");
                String name = jobj.getString("name");
                String lxfs = jobj.getString("lxfs");
                String jd = jobj.getString("jd");
                String cardNo = jobj.getString("cardno");
                String address = jobj.getString("address");
                DoubtUserBean bean = new DoubtUserBean(sfzh, name, lxfs, jd, cardNo, address);
                resultList.add(bean);
            }
            // The total is the server's recordcount, not the number of rows parsed, so it can
            // exceed resultList.size() when the reply holds only one page.
            recordCount = json.getInt("recordcount");
            Log.i(TAG, "recordCount=" + recordCount);
            int buildCount = 0, noBuildCount = 0;
            for (int i = 0; i < resultList.size(); i++) {
                if (resultList.get(i).getJd() != null && resultList.get(i).getJd().equals("1")) {
                    buildCount++;
                }
            }
            // The unbuilt count is derived as total minus the built rows found in this page; for
            // example, a recordcount of 50 with 20 rows loaded, 8 of them jd "1", shows 50, 8 and
            // 42.
            noBuildCount = recordCount - buildCount;
            tvAllCount.setText("" + recordCount);
            tvBuildCount.setText("" + buildCount);
            tvNoBuildCount.setText("" + noBuildCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private AlertDialog alertDialog;

    /**
     * Each option closes the dialog and starts an activity using fields of curMateUserBean; the
     * bean argument is not read.
     */
    protected void showChooseDialog(DoubtUserBean bean) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dlg_choose_layout);
        TextView txvBack = window.findViewById(R.id.txv_back);
        TextView txvSure = window.findViewById(R.id.txv_sure);
        RelativeLayout rlMeasure = window.findViewById(R.id.rl_measure);
        RelativeLayout rlNotice = window.findViewById(R.id.rl_notice);
        RelativeLayout rlBloodPressure = window.findViewById(R.id.rl_blood_pressure);
        RelativeLayout rlBloodSugar = window.findViewById(R.id.rl_blood_sugar);
        rlMeasure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(DoubtUserActivity.this, MeasureActivity.class);
                // MeasureActivity receives a new MateUserBean built from the card number, name and
                // contact field under the extra key "MeteBean".
                intent.putExtra("MeteBean", new MateUserBean(curMateUserBean.getCardno(), curMateUserBean.getName(),
                        curMateUserBean.getLxfs()));
                startActivity(intent);
            }
        });
        rlNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(DoubtUserActivity.this, SendNoticeActivity.class);
                intent.putExtra("name", curMateUserBean.getName());
                intent.putExtra("cardNo", curMateUserBean.getCardno());
                startActivity(intent);
            }
        });
        rlBloodPressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(DoubtUserActivity.this, BloodPressureRecordActivity.class);
                // Both record screens receive the card number under the key userId.
                intent.putExtra("userId", curMateUserBean.getCardno());
                startActivity(intent);
            }
        });
        rlBloodSugar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                Intent intent = new Intent(DoubtUserActivity.this, BloodSugarRecordActivity.class);
                intent.putExtra("userId", curMateUserBean.getCardno());
                startActivity(intent);
            }
        });
        txvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back label and the category bar are registered with this listener in onCreate.
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.mateuserinfo_bar:
                showPopupWindow(rlBar);
                break;
        }
    }

    private void showPopupWindow(View view) {

        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.popupwindow, null);
        // Each of the five entries closes the popup, shows the progress dialog, stores its code in
        // type and then requests that category, so the title set by the reply matches the request.
        LinearLayout rlType1 = contentView.findViewById(R.id.pw_rl_type1);
        LinearLayout rlType2 = contentView.findViewById(R.id.pw_rl_type2);
        LinearLayout rlType3 = contentView.findViewById(R.id.pw_rl_type3);
        LinearLayout rlType4 = contentView.findViewById(R.id.pw_rl_type4);
        LinearLayout rlType5 = contentView.findViewById(R.id.pw_rl_type5);
        rlType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRequestDialog();
                type = "1";
                getData("1");
            }
        });
        rlType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRequestDialog();
                type = "2";
                getData("2");
            }
        });
        rlType3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRequestDialog();
                type = "3";
                getData("3");
            }
        });
        rlType4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRequestDialog();
                type = "4";
                getData("4");
            }
        });
        rlType5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                showRequestDialog();
                type = "5";
                getData("5");
            }
        });
        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setTouchable(true);

        // Returning false lets every touch go through the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });
        // 设置好参数之后再显示
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.mmtitle_bg_alpha));
        // The popup drops down from the category bar passed in by onClick.
        popupWindow.showAsDropDown(view);

    }

    /**
     * Any dialog still open is closed first, so at most one progress dialog exists and mDialog
     * always refers to the one the next reply will dismiss.
     */
    private void showRequestDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = DialogFactory.creatRequestDialog(this, "正在发送请求...");
        // It cannot be cancelled by the user; it closes only when refreshHandler runs.
        mDialog.setCancelable(false);
        mDialog.show();
    }


    //处理EditText改变事件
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
            String targetParam = s.toString();
            Log.i(TAG, "targetParam: " + targetParam);
            //在这里做查询等处理
            List<DoubtUserBean> userList = new ArrayList<>();
            for (int i = 0; i < resultList.size(); i++) {
                DoubtUserBean bean = resultList.get(i);
                if (bean.getName().contains(targetParam) || bean.getCardno().contains(targetParam)) {
                    userList.add(bean);
                }
            }

            // The filtered list gets its own adapter, leaving resultList unchanged for the next
            // search.
            mAdapter = new MyAdspter(DoubtUserActivity.this, userList);
            mListView.setAdapter(mAdapter);
        }
    }

    /**
     * Adapter over a given list of rows; data is public so the row click handler can read the bean
     * at a position.
     */
    public class MyAdspter extends BaseAdapter {
        private Context context;
        public List<DoubtUserBean> data;
        private LayoutInflater layoutInflater;


        public MyAdspter(Context context, List<DoubtUserBean> data) {
            this.context = context;
            this.data = data;
            layoutInflater = LayoutInflater.from(context);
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
            // The position doubles as the id, since rows carry no separate key here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Zujian zujian;
            // Row views are inflated once and reused with their lookups cached in a Zujian tag, so
            // every field must be set again on each call.
            if (convertView == null) {
                zujian = new Zujian();
                convertView = layoutInflater.inflate(R.layout.list_item_doubt,
                        null);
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
            // The build icon shows only when jd is exactly "1"; INVISIBLE rather than GONE keeps
            // the row layout the same, and setting it in every branch clears the state left by a
            // reused row.
            if (data.get(position).getJd() != null) {
                if (data.get(position).getJd().equals("1")) {
                    zujian.ivBuild.setVisibility(View.VISIBLE);
                } else {
                    zujian.ivBuild.setVisibility(View.INVISIBLE);
                }
            } else {
                zujian.ivBuild.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Holds the row's child views after the first lookup so reused rows skip findViewById.
         */
        public final class Zujian {
            public ImageView image;
            public TextView name, phone, card, sfzh, serialTag;
            public ImageView ivBuild;
        }
    }
}
