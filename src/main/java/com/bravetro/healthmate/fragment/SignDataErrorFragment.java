/*
 * Shows the signed people whose readings are flagged abnormal, fetched from the network for a
 * chosen number of days and sort order, in a searchable list. Each request clears the list and
 * shows a blocking dialog. On an "ok" response it fills mData and reapplies the last search text
 * through the adapter's Filter, which narrows the rows and updates the count label. Search text
 * and sort changes arrive as EventBus DataEvents from the hosting SignFragment, and the
 * registration lasts from onCreateView to onDestroyView. Each row colours its blood pressure by
 * the worse of its two readings and marks same-day measurements.
 */
package com.bravetro.healthmate.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.DataEvent;
import com.bravetro.healthmate.bean.SignResponse;
import com.bravetro.healthmate.network.Network;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.DialogFactory;
import com.bravetro.healthmate.util.SessionUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面-签约页面-数据异常
 */

public class SignDataErrorFragment extends BaseFragment {
    @BindView(R.id.editDays)
    EditText editDays;
    @BindView(R.id.tvShowCount)
    TextView tvShowCount;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    Unbinder unbinder;

    private SignPeopleAdapter mAdapter;

    /**
     * At most one request dialog is held here; it is null when none is showing.
     */
    private Dialog mDialog = null;
    /**
     * Backing list handed to the adapter at creation; getData clears it and appends each
     * response's list.
     */
    private List<SignResponse.SignPeople> mData = new ArrayList<>();
    /**
     * Set on the first filter pass to the list held at that moment, then read by every later pass.
     */
    private List<SignResponse.SignPeople> mSearchList; // 过滤用的源数据
    /**
     * Last submitted day count, sent to the server as text. Submitting refetches only when the
     * trimmed input differs from it, so submitting "7" at start does nothing.
     */
    private String days = "7";
    /**
     * Sort order sent with each request; it stays 1 until a type-2 event for this tab sets it from
     * EXTRA_SORT.
     */
    private int sortType = 1;
    /**
     * Last search text, kept so each fetch can reapply it after new data arrives, even if it came
     * in before the adapter existed.
     */
    private String filterContent = "";

    /**
     * Severity levels in rising order, so Math.max of two levels picks the worse one.
     */
    public static final int GREEN = 1;
    public static final int PINK = 2;
    public static final int RED = 3;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_data_error, container, false);
        unbinder = ButterKnife.bind(this, view);
        // initView uses the bound views, so it must run after ButterKnife.bind.
        initView(inflater);
        EventBus.getDefault().register(this);
        return view;
    }

    private void initView(LayoutInflater inflater) {
        mAdapter = new SignPeopleAdapter(R.layout.item_sign_people, mData);
        // Inflated against the RecyclerView's parent for layout parameters, without attaching it
        // there.
        View view = inflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.setEmptyView(view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);

        editDays.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Returning true consumes Enter so the field takes no further action on it; every
                // other action returns false and keeps default handling.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {//是否是回车键
                    return true;
                }
                return false;
            }
        });
    }

    @OnClick(R.id.tvSubmitDay)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvSubmitDay: //提交天数
                String day = editDays.getText().toString().trim();
                // Only a changed value triggers a fetch; an unchanged day count keeps the current
                // list.
                if (!day.equals(days)) {
                    days = day;
                    getData();
                }
                break;
        }
    }

    /**
     * 获取签约人员--数据异常
     */
    private void getData() {
        showRequestDialog();
        // Clears both the field list and the adapter's list, then redraws, so old rows vanish
        // while the request runs.
        mData.clear();
        mAdapter.getData().clear();
        mAdapter.notifyDataSetChanged();
        // Runs on the io scheduler and delivers on the main thread; bindUntilEvent disposes the
        // call when the view is destroyed, so neither callback touches released views.
        Network.getApi().abnormal(SessionUtil.username, days, sortType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<SignResponse>() {
                    @Override
                    public void accept(SignResponse response) throws Exception {
                        dissmissRequestDialog();
                        // Only a type of "ok" fills the list; any other type leaves it empty and
                        // shows a toast.
                        if (response.getType().equals("ok")) {
                            tvShowCount.setText("异常人数：" + response.getCount());
                            mData.addAll(response.getListdata());
                            mAdapter.notifyDataSetChanged();
                            // Reapplies the saved search. Its publishResults replaces the label
                            // with the filtered count, so the total set above shows only until
                            // filtering finishes.
                            mAdapter.getFilter().filter(filterContent);
                        } else {
                            ToastUtils.showShort("获取数据失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The dialog is not cancelable, so the error path must dismiss it too.
                        dissmissRequestDialog();
                        ToastUtils.showShort("获取数据失败：" + throwable.getMessage());
                    }
                });

    }

    /**
     * Runs on the main thread. Type 1 carries search text; type 2 carries a sort choice plus the
     * host's current tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataEvent dataEvent) {
        Bundle bundle = dataEvent.getBundle();
        switch (dataEvent.getType()) //事件类型
        {
            case 1: //编辑框内容
                if (bundle != null) {
                    String content = bundle.getString(SignFragment.EXTRA_CONTENT);
                    // Stored before the adapter check so that a later fetch still applies it.
                    filterContent = content;
                    if (mAdapter == null) {
                        return;
                    }
                    if (content.isEmpty())
                        mAdapter.getFilter().filter("");
                    else   //过滤显示内容
                        mAdapter.getFilter().filter(content);
                }
                break;

            case 2:
                if (bundle != null) {
                    // Sort events reach every subscriber; pos 2 limits the refetch to when this
                    // tab is showing. Example: choosing the second sort row on tab 2 sets sortType
                    // to 2 and reloads.
                    int pos = bundle.getInt(SignFragment.EXTRA_POS, 0);
                    if (pos == 2) {
                        sortType = bundle.getInt(SignFragment.EXTRA_SORT, 1);
                        getData();
                    }
                }
                break;
        }
    }

    @Override
    protected void lazyLoad() {
        // Fetches with the current days and sortType.
        getData();
    }

    /* 判断是否是同一天
     * */
    private boolean isToday(String s) {
        // Parses s as "yyyy-MM-dd HH:mm:ss" and compares only its date part with the current
        // date's. Text that doesn't parse logs the error and yields false.
        boolean isToday = false;
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = dateFormat1.parse(s);
            Date today = new Date();
            if (date1 != null) {
                if (dateFormat2.format(today).equals(dateFormat2.format(date1))) {
                    isToday = true;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return isToday;
    }

    /**
     * Binds each SignPeople to a row and filters rows by name, serial tag or card number.
     */
    public class SignPeopleAdapter extends BaseQuickAdapter<SignResponse.SignPeople, BaseViewHolder> implements Filterable {

        public SignPeopleAdapter(int layoutResId, @Nullable List<SignResponse.SignPeople> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SignResponse.SignPeople item) {
            // Each field gets a label prefix; the serial tag is shown bare.
            helper.setText(R.id.tvName, "姓名：" + item.getName())
                    .setText(R.id.tvCardNum, "卡号：" + item.getCardNo())
                    .setText(R.id.tvPhone, "联系方式：" + item.getPhone())
                    .setText(R.id.tvAddress, "家庭地址：" + item.getAddress())
                    .setText(R.id.tvBelongAddress, "归属单位：" + item.getCity())
                    .setText(R.id.tv_SerialTag, item.getSerialTag());

            // Visibility is set in both branches because rows are reused; a row left unset would
            // keep the icon of the person it showed before. A serial tag starting with "A" shows
            // the bind icon.
            if (!TextUtils.isEmpty(item.getSerialTag()) && item.getSerialTag().startsWith("A")) {
                helper.setVisible(R.id.ivBindDevice, true);
            } else {
                helper.setVisible(R.id.ivBindDevice, false);
            }
            if (!TextUtils.isEmpty(item.getRemark())) {
                helper.setVisible(R.id.ivBuild, true);
            } else {
                helper.setVisible(R.id.ivBuild, false);
            }

            helper.setText(R.id.tvTime, item.getTime())
                    .setText(R.id.tvHighPress, item.getHighLevel())
                    .setText(R.id.tvLowPress, item.getLowLevel())
                    .setText(R.id.tvHeartBeat, item.getHeartRate());
            String dateDiff = item.getDateDiff();
            String time = item.getTime();
            // A row counts as today's when dateDiff is "0" or its time falls on today's date;
            // either alone is enough.
            if ((!TextUtils.isEmpty(dateDiff) && dateDiff.equals("0")) || (!TextUtils.isEmpty(time) && isToday(time))) {
                //当天的测量显示新数据标记
                try {
                    double dataH = Double.parseDouble(item.getHighLevel());
                    double dataL = Double.parseDouble(item.getLowLevel());
                    // The marker uses its own cut-offs: it is red when systolic is over 130 or
                    // diastolic over 90. For example, 128/92 gives red and 130/90 gives green.
                    if (dataH > 130 || dataL > 90) {
                        helper.setImageResource(R.id.ivNew, R.drawable.new_red);
                    } else {
                        helper.setImageResource(R.id.ivNew, R.drawable.new_green);
                    }
                    helper.setVisible(R.id.ivNew, true);
                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                    helper.setVisible(R.id.ivNew, false);
                }
            } else {
                helper.setVisible(R.id.ivNew, false);
            }
            // Both levels start at GREEN, so a null or unparsable reading counts as green.
            int highType = GREEN;
            int lowType = GREEN;
            String highLevel = item.getHighLevel();
            String lowLevel = item.getLowLevel();
            if (highLevel != null) {
                try {
                    double dataH = Double.parseDouble(highLevel);
                    // Values between the ranges, such as 119.5, match no branch and stay GREEN.
                    if (dataH <= 119) {
                        highType = GREEN;
                    } else if (dataH >= 120 && dataH <= 139) {
                        highType = PINK;
                    } else if (dataH >= 140) {
                        highType = RED;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (lowLevel != null) {
                try {
                    double dataD = Double.parseDouble(lowLevel);
                    if (dataD <= 79) {
                        lowType = GREEN;
                    } else if (dataD >= 80 && dataD <= 89) {
                        lowType = PINK;
                    } else if (dataD >= 90) {
                        lowType = RED;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Both pressures take one colour from the worse level. For 125 over 92, the levels are
            // PINK and RED, the max is RED, and both show red.
            switch (Math.max(highType, lowType)) {
                case GREEN: //绿
                    helper.setTextColor(R.id.tvHighPress, Color.parseColor("#92D051"));
                    helper.setTextColor(R.id.tvLowPress, Color.parseColor("#92D051"));

                    break;

                case PINK://粉
                    helper.setTextColor(R.id.tvHighPress, Color.parseColor("#FFC003"));
                    helper.setTextColor(R.id.tvLowPress, Color.parseColor("#FFC003"));

                    break;

                case RED://红
                    helper.setTextColor(R.id.tvHighPress, Color.parseColor("#FF0200"));
                    helper.setTextColor(R.id.tvLowPress, Color.parseColor("#FF0200"));
                    break;
            }

            View view = helper.itemView;
            // Tapping a row opens ChooseDialogFragment for that person through the activity's
            // fragment manager.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹出选择对话框
                    ChooseDialogFragment dl = ChooseDialogFragment.newInstance(item);
                    dl.show(getActivity().getSupportFragmentManager(), "dialog");
                }
            });

        }

        /**
         * 返回一个有过滤功能的Filter
         */
        @Override
        public Filter getFilter() {
            // Each call builds a new Filter.
            return new Filter() {
                /**
                 * 该方法在子线程中执行
                 * 按姓名、设备号、卡号过滤
                 * @param charSequence 可以比较的字符序列
                 * @return 过滤结果，随后触发 publishResults 方法
                 */
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    List<SignResponse.SignPeople> filteredList = new ArrayList<>();
                    //首次过滤时保存源数据
                    if (mSearchList == null) {
                        // Taken on the first pass only, so later passes search the list referenced
                        // here, not the one publishResults assigns.
                        mSearchList = mData;
                    }
                    if (charSequence != null) {
                        //过滤操作
                        if (mSearchList != null && mSearchList.size() > 0) {
                            for (SignResponse.SignPeople data : mSearchList) {
                                // Case-sensitive substring match on any of three fields; an empty
                                // query matches everyone with at least one of them non-null.
                                // Example: "12" keeps a person whose card number contains "12".
                                if ((data.getName() != null && data.getName().contains(charSequence.toString()))
                                        || (data.getSerialTag() != null && data.getSerialTag().contains(charSequence.toString()))
                                        || (data.getCardNo() != null && data.getCardNo().contains(charSequence.toString()))) {
                                    filteredList.add(data);
                                }
                            }
                        }
                        // When the query is null, values stay unset and count stays 0.
                        results.values = filteredList;
                        results.count = filteredList.size();
                    }
                    return results;

                }

                /**
                 * 该方法在ui线程中执行
                 * @param charSequence
                 * @param filterResults 过滤结果
                 */
                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    tvShowCount.setText("显示人数：" + filterResults.count);
                    // Swaps in the filtered list and redraws; the cast expects the ArrayList built
                    // in performFiltering.
                    mData = (ArrayList<SignResponse.SignPeople>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    private void showRequestDialog() {
        // Only one request dialog exists at a time. It is not cancelable, so it stays until a
        // success or error callback, or the end of the view, dismisses it.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = DialogFactory.creatRequestDialog(getActivity(), ConstantUtil.TIP_QUERYING);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    /**
     * Does nothing when no dialog is held, so callbacks and teardown may all call it.
     */
    private void dissmissRequestDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Pairs with the registration in onCreateView, so events stop once the views they update
        // are gone.
        EventBus.getDefault().unregister(this);
        dissmissRequestDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subscription is disposed at DESTROY_VIEW, so its callbacks won't run. Dismissing here
        // keeps a dialog from outliving the fragment.
        dissmissRequestDialog();
    }

}
