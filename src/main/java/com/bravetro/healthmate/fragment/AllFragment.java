/*
 * Shows the list of managed users with totals at the top. On view creation it shows a wait dialog
 * and asks EagleHealthService to log in with the session credentials, handing it loginHandler; the
 * reply arrives as a Message whose obj is a ResultBean holding a JSON string. The handler parses
 * that string into the shared static resultList, fills the three count views and installs a fresh
 * adapter. Typing in the search box filters resultList into a new adapter, and tapping a row opens
 * a dialog for the user shown at that position.
 */
package com.bravetro.healthmate.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravetro.healthmate.activity.CameraActivity;
import com.blankj.utilcode.util.SPUtils;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.activity.DoubtUserActivity;
import com.bravetro.healthmate.activity.ImportantUserActivity;
import com.bravetro.healthmate.bean.MateUserBean;
import com.bravetro.healthmate.service.EagleHealthService;
import com.bravetro.healthmate.service.ResultBean;
import com.bravetro.healthmate.util.DialogFactory;
import com.bravetro.healthmate.util.FileUtil;
import com.bravetro.healthmate.util.SessionUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【所有】
 *
 * 所有用户信息列表
 */
public class AllFragment extends BaseFragment {

    /**
     * Static, so the last reply string outlives this fragment and is shared by every instance.
     */
    public static String mateUserInfo;
    /**
     * Static and shared; parseData replaces it with a new list instead of clearing it, so an
     * adapter built on the old list keeps showing old rows.
     */
    public static List<MateUserBean> resultList = new ArrayList<>();
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.listview)
    ListView mListView;
    @BindView(R.id.editSearch)
    EditText editSearch;
    @BindView(R.id.rlTitleBar)
    RelativeLayout rlTitleBar;
    @BindView(R.id.tvAllCount)
    TextView tvAllCount;
    @BindView(R.id.tvBuildCount)
    TextView tvBuildCount;
    @BindView(R.id.tvNoBuildCount)
    TextView tvNoBuildCount;

    private Dialog mDialog = null;
    //以下三个是接收分页的参数
    private int recordCount = 0;
    private int pageSize = 0;
    private int page = 0;
    /**
     * Replaced rather than updated after each reply and each search edit, so it always holds the
     * list now on screen.
     */
    private MyAdspter mAdapter;
    Unbinder unbinder;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment,
     * normally the main thread, so handleMessage may touch views.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("获取返回数据成功！");
            // The dialog is closed before the view check so it goes away even when the view is
            // already gone.
            dissmissRequestDialog();
            // Both casts expect msg.obj to be a ResultBean whose result is a String; any other
            // type throws ClassCastException here.
            ResultBean result = (ResultBean) msg.obj;
            mateUserInfo = (String) result.getResult();
            // A reply after onDestroyView finds no views to fill.
            if (getView() == null) {
                return;
            }

            //parse and show data
            parseData(mateUserInfo);
            // A new adapter is needed because parseData pointed resultList at a new list, while
            // the previous adapter still holds the old one.
            mAdapter = new MyAdspter(getActivity(),resultList);
            mListView.setAdapter(mAdapter);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all, container, false);
        // Binding must come before initView and getData, since both use the bound views.
        unbinder = ButterKnife.bind(this, view);
        // The title shows the user name saved under the key user_name in shared preferences.
        title.setText(SPUtils.getInstance().getString("user_name"));
        initView();
        getData();
        return view;
    }

    private void initView() {
        // Returning true for the Enter key consumes it, so Enter adds nothing beyond the live
        // filtering. Editor actions with no key event, such as a soft keyboard action button,
        // return false and keep their default handling.
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        editSearch.addTextChangedListener(new EditChangedListener());

        // Starts with whatever resultList holds: empty on first launch, or the last parsed list
        // because the field is static.
        mAdapter = new MyAdspter(getActivity(), resultList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's own data rather than resultList, so after filtering the
                // position maps to the row actually tapped.
                ChooseDialogFragment.newInstance(mAdapter.data.get(position))
                        .show(getActivity().getSupportFragmentManager(), "dialog");
            }
        });
    }

    private void getData() {
        // The dialog cannot be cancelled, so the user waits for the reply before using the list.
        showRequestDialog();
        // The login reply is what carries the user list; the credentials come from static fields
        // in SessionUtil.
        EagleHealthService.getInstance().login(SessionUtil.username, SessionUtil.password, loginHandler);
    }

    //json解析
    private void parseData(String str) {
        try {
            JSONObject obj = new JSONObject(str);
            // A missing key or wrong type throws JSONException and jumps to the catch: if PageData
            // is absent, resultList keeps its previous contents; if a later field fails,
            // resultList holds only the entries parsed so far and the count views are not updated.
            String pageData = obj.getString("PageData");

            resultList = new ArrayList<>();

            JSONObject pageDataObj = new JSONObject(pageData);
            JSONArray jsonArray = pageDataObj.getJSONArray("ListData");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userInfo = jsonArray.getJSONObject(i);
                // Each entry must contain all ten keys; one missing key stops the loop at that
                // entry.
                int id = userInfo.getInt("ID");
                String SerialTag = userInfo.getString("SerialTag");
                String CardNo = userInfo.getString("CardNo");
                String name = userInfo.getString("Name");
                String idCard = userInfo.getString("IDCard");
                String sex = userInfo.getString("Sex");
                String phone = userInfo.getString("Phone");
                String address = userInfo.getString("Address");
                String corpName = userInfo.getString("CorpName");
                String binddevice = userInfo.getString("binddevice");

                MateUserBean bean = new MateUserBean(id,SerialTag,CardNo,name,idCard,sex,phone,address,corpName,binddevice);
                resultList.add(bean);
            }
            //分页需要的参数,暂无用到
            recordCount = pageDataObj.getInt("recordcount");
            pageSize = pageDataObj.getInt("pagesize");
            page = pageDataObj.getInt("page");

            //建档人数
            int buildCount = 0;
            // buildCount counts entries in this reply whose sex is exactly "1"; null or any other
            // value is skipped.
            for (int i = 0; i < resultList.size(); i++) {
                String sex = resultList.get(i).getSex();
                //暂设定sex==1时为已建档,其余为未建档,需确认
                if (sex != null && sex.equals("1")) {
                    buildCount++;
                }
            }
            //未建档人数
            int noBuildCount = recordCount - buildCount;

            // Example: recordcount 50 and 12 entries with sex "1" show 50, 12 and 38. Each number
            // is turned into text by adding an empty string, since setText with an int would be
            // read as a resource id.
            tvAllCount.setText(recordCount + "");
            tvBuildCount.setText(buildCount + "");
            tvNoBuildCount.setText(noBuildCount + "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.ivMenu, R.id.ivCard})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivMenu:
                //点击后弹出选项框
                showDataPopupWindow();
                break;
            case R.id.ivCard:
                //点击进入OCR扫描页面
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                // The camera screen gets a path from FileUtil to write its output to, and a
                // content type naming the front of an ID card.
                intent.putExtra("outputFilePath",
                        FileUtil.getSaveFile(getActivity().getApplication()).getAbsolutePath());
                intent.putExtra("contentType", "IDCardFront");
                startActivity(intent);
                break;
        }
    }

    /**
     * 点击数据图标后弹出popupwindow里面两个选项:疑似人员,重点人员
     */
    private void showDataPopupWindow() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_data, null);
        LinearLayout pwRlAbnormal = (LinearLayout) contentView.findViewById(R.id.pw_rl_abnormal);
        LinearLayout pwRlImportant = (LinearLayout) contentView.findViewById(R.id.pw_rl_important);

        // The last argument makes the popup focusable, so it takes input focus while shown.
        final PopupWindow popupWindowData = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindowData.setTouchable(true);
        popupWindowData.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets each touch pass on to the popup's normal handling.
                return false;
            }
        });

        popupWindowData.setBackgroundDrawable(getResources().getDrawable(R.drawable.mmtitle_bg_alpha));
        popupWindowData.showAsDropDown(rlTitleBar);

        pwRlAbnormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the new screen starts so it is not left open when
                // the user comes back.
                if (popupWindowData != null) {
                    popupWindowData.dismiss();
                }
                startActivity(new Intent(getActivity(), DoubtUserActivity.class));

            }
        });
        pwRlImportant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindowData != null) {
                    popupWindowData.dismiss();
                }
                startActivity(new Intent(getActivity(), ImportantUserActivity.class));
            }
        });
    }

    @Override
    protected void lazyLoad() {
    }

    //显示等待对话框
    private void showRequestDialog() {
        // Dismissing any earlier dialog first keeps at most one wait dialog on screen.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = DialogFactory.creatRequestDialog(getActivity(), "正在发送请求...");
        // Not cancelable, so it stays up until loginHandler or onDestroyView dismisses it. If no
        // reply message arrives, it closes only with the view.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    //关闭等待对话框
    private void dissmissRequestDialog() {
        // The null check makes a second call, as from onDestroyView after the reply, do nothing.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound view fields must not be used, which is why loginHandler checks
        // getView before touching them.
        unbinder.unbind();
        // Closing the dialog with the view keeps it from outliving the fragment's window.
        dissmissRequestDialog();
    }

    /**
     * 用户搜索框监听事件
     */
    class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Matching is a case-sensitive substring test on name or card number, always against
            // the full resultList rather than the previous filter. Example: typing "12" keeps
            // users whose name or card number contains "12"; clearing the box shows every user,
            // since every string contains the empty string.
            String editString = s.toString();
            List<MateUserBean> filteredList = new ArrayList<>();

            for (int i = 0; i < resultList.size(); i++) {
                MateUserBean mateUserBean = resultList.get(i);
                //根据输入框内容搜索姓名或卡号,已经包含的内容显示
                if (mateUserBean.name.contains(editString) || mateUserBean.cardNo.contains(editString)) {
                    filteredList.add(mateUserBean);
                }
            }

            mAdapter = new MyAdspter(getActivity(), filteredList);
            mListView.setAdapter(mAdapter);
        }
    }

    //adapter
    public class MyAdspter extends BaseAdapter {
        private Context context;
        public List<MateUserBean> data;
        private LayoutInflater layoutInflater;

        /**
         * Keeps a reference to the passed list rather than a copy.
         */
        public MyAdspter(Context context, List<MateUserBean> data) {
            this.context = context;
            this.data = data;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * 返回列表项的数量
         */
        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * 返回对应postion的列表项对象
         */
        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        /**
         * 返回列表项的ID
         */
        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so an id names a position in the current list,
            // not a user.
            return position;
        }

        /**
         * 获取每个列表项待显示的View
         */
        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Child views are looked up once per newly inflated row and cached in a Zujian stored
            // as the row's tag; recycled rows are only refilled.
            Zujian components = null;
            if (contentView == null) {
                components = new Zujian();
                // 获取item_all布局文件的视图
                contentView = layoutInflater.inflate(R.layout.item_all, parent, false);
                // 获取该布局文件中的图片视图
                components.image = (ImageView) contentView.findViewById(R.id.lv_img);
                // 获取布局中的已建档
                components.ivBuild = (ImageView) contentView.findViewById(R.id.ivBuild);
                // 获取布局中的姓名
                components.name = (TextView) contentView.findViewById(R.id.lv_txv_name);
                // 获取布局中的卡号
                components.card = (TextView) contentView.findViewById(R.id.lv_txv_card);
                // 获取布局中的联系电话
                components.phone = (TextView) contentView.findViewById(R.id.lv_txv_phone);
                // 获取布局中的家庭地址
                components.address = (TextView) contentView.findViewById(R.id.lv_txv_address);
                // 获取布局中的序号
                components.serialTag = (TextView) contentView.findViewById(R.id.tv_SerialTag);
                // 获取布局中的归属地
                components.corpName = (TextView) contentView.findViewById(R.id.lv_txv_belong_address);
                // 获取布局中的设备绑定
                components.ivBindDevice = (ImageView) contentView.findViewById(R.id.ivBindDevice);

                contentView.setTag(components);

            } else {
                components = (Zujian) contentView.getTag();
            }
            //姓名
            components.name.setText("姓名：" + data.get(position).name);
            //卡号
            components.card.setText("卡号：" + data.get(position).cardNo);
            //手机号码
            components.phone.setText("联系方式：" + data.get(position).phone);
            //地址
            components.address.setText("家庭地址：" + data.get(position).address);
            //归属地
            components.corpName.setText("归属地：" + data.get(position).corpName);
            //序号
            String SerialTag = data.get(position).SerialTag;
            // Each visibility is set in both branches because a recycled row still carries the
            // state left by the user it showed before.
            if (TextUtils.isEmpty(SerialTag)) {
                components.serialTag.setVisibility(View.GONE);
                components.image.setVisibility(View.INVISIBLE);
            } else {
                components.serialTag.setVisibility(View.VISIBLE);
                components.image.setVisibility(View.INVISIBLE);
                components.serialTag.setText(SerialTag);
            }
            //已建档
            String sex = data.get(position).sex;
            // Same rule as the count in parseData: "1" means built, and anything else means not
            // built.
            if (!"1".equals(sex)) {
                components.ivBuild.setVisibility(View.INVISIBLE);
            } else {
                components.ivBuild.setVisibility(View.VISIBLE);
            }
            //已绑定
            if (!TextUtils.isEmpty(SerialTag) && SerialTag.startsWith("A")) {
                // Example: SerialTag "A012" shows the bound-device icon, while "B3", an empty tag
                // or null hides it; the empty check comes first so startsWith is never called on
                // null.
                components.ivBindDevice.setVisibility(View.VISIBLE);
            } else {
                components.ivBindDevice.setVisibility(View.INVISIBLE);
            }

            return contentView;
        }

    }

    /**
     * 将获取的组件信息包含在内部类里面,方便数据适配
     */
    static class Zujian {
        /**
         * Holds the row's child views so getView looks each one up only when the row is first
         * inflated.
         */
        public ImageView image;  //图片
        public TextView name;    //姓名
        public ImageView ivBuild; //已建档
        public TextView card;    //卡号
        public TextView phone;   //电话
        public TextView address; //地址
        public TextView serialTag;   //序号
        public TextView corpName; //归属地
        public ImageView ivBindDevice; //绑定设备
    }
}
