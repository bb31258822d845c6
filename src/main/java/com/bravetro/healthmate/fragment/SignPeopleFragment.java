/*
 * Fetches a list of people for the current session user and shows them as rows with blood pressure
 * readings, a severity colour and a badge for readings taken today, narrowed by a text filter on
 * name, serial tag or card number. onCreateView builds the adapter before loading, because getData
 * and the filter both use it. Filter text arrives over EventBus and is kept in filterContent,
 * which each finished load applies again. The view-bound request, the blocking dialog and the
 * EventBus registration all end in onDestroyView.
 */
package com.bravetro.healthmate.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.DataEvent;
import com.bravetro.healthmate.bean.SignResponse;
import com.bravetro.healthmate.bean.SignResponse.SignPeople;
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

public class SignPeopleFragment extends BaseFragment {

    /**
     * Severity codes are ordered so that Math.max in convert picks the worse of the two readings.
     */
    public static final int GREEN = 1;
    public static final int PINK = 2;
    public static final int RED = 3;

    /**
     * Holds the one request dialog on screen, and is null when none is shown.
     */
    private Dialog mDialog = null;

    /**
     * The list handed to the adapter; getData clears it and fills it again on every load.
     */
    private List<SignPeople> mData = new ArrayList<>();
    private SignPeopleAdapter mAdapter;
    /**
     * Set on the first filter run to the list then held in mData, so later runs search that list
     * rather than an earlier filtered result.
     */
    private List<SignPeople> mSearchList;
    /**
     * Keeps the last search text so that a new fetch applies the user's search again once its rows
     * arrive.
     */
    private String filterContent = "";

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.tvShowCount)
    TextView tvShowCount;

    Unbinder unbinder;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_people, container, false);
        unbinder = ButterKnife.bind(this, view);
        // initView must run before lazyLoad, since getData clears and notifies mAdapter.
        initView(inflater);
        lazyLoad();
        // Registered only after the adapter exists; onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        return view;
    }

    private void initView(LayoutInflater inflater) {
        mAdapter = new SignPeopleAdapter(R.layout.item_sign_people, mData);
        // Inflated against the RecyclerView's parent to get its layout params but not attached;
        // the adapter shows it whenever it has no rows.
        View emptyView = inflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.setEmptyView(emptyView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void getData() {
        showRequestDialog();
        // Rows are cleared before the request, so old entries vanish while the query runs.
        mData.clear();
        mAdapter.getData().clear();
        mAdapter.notifyDataSetChanged();
        // The request runs on an IO thread, delivers on the main thread and is disposed when the
        // view is destroyed, so neither callback touches unbound views.
        Network.getApi().signing(SessionUtil.username).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<SignResponse>() {
                    @Override
                    public void accept(SignResponse response) throws Exception {
                        dissmissRequestDialog();
                        if (response.getType().equals("ok")) {
                            // This server count is replaced by the filtered count once
                            // publishResults runs.
                            tvShowCount.setText("显示人数：" + response.getCount());
                            mData.addAll(response.getListdata());
                            mAdapter.notifyDataSetChanged();
                            // Applies the stored search to the fresh rows; with an empty string,
                            // every row whose name, serial tag or card number is non-null stays.
                            mAdapter.getFilter().filter(filterContent);
                        } else {
                            ToastUtils.showShort("获取数据失败");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dissmissRequestDialog();
                        ToastUtils.showShort("获取数据失败：" + throwable.getMessage());
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataEvent event) {
        Bundle bundle = event.getBundle();
        if (event.getType() == 1) {
            if (bundle != null) {
                // Stored before the adapter check, so a later load still applies it.
                filterContent = bundle.getString("extra_content");
                if (mAdapter == null) {
                    return;
                }
                if (filterContent.isEmpty()) {
                    mAdapter.getFilter().filter("");
                } else {
                    mAdapter.getFilter().filter(filterContent);
                }

            }
        }
    }

    @Override
    protected void lazyLoad() {
        getData();
    }

    private boolean isToday(String date) {
        // The input must carry a time part; a date without one throws ParseException and the
        // method returns false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");


        Date d = null;
        Date today = null;
        try {
            d = sdf.parse(date);
            today = new Date();
            if (d == null) return false;
            // Both dates are reduced to their day in the default time zone, so any time on the
            // current day counts as today.
            String ds1 = sdf1.format(today);
            String ds2 = sdf1.format(d);
            return ds1.equals(ds2);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showRequestDialog() {
        // Dismissing first means a repeated call never leaves an earlier dialog showing with no
        // reference to close it.
        dissmissRequestDialog();
        mDialog = DialogFactory.creatRequestDialog(getActivity(), ConstantUtil.TIP_QUERYING);
        // The dialog cannot be dismissed by the user while the query runs. Only the response or
        // error callbacks, or the end of the view, close it.
        mDialog.setCancelable(false);
        // Not cancelable by the user; only the response or error callback, or the end of the view,
        // closes it.
        mDialog.show();
    }

    /**
     * 销毁dialog
     */
    private void dissmissRequestDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            // Nulling the field makes later calls do nothing, so onDestroyView and onDestroy can
            // both call this.
            mDialog = null;
        }
    }

    /**
     * Binds one row per person and filters by substring; rows are recycled, so convert sets each
     * icon's visibility in both branches to clear state left by the row's previous item.
     */
    public class SignPeopleAdapter extends BaseQuickAdapter<SignPeople, BaseViewHolder> implements Filterable {

        public SignPeopleAdapter(@LayoutRes int layoutResId, @Nullable List<SignPeople> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SignPeople item) {
            helper.setText(R.id.tvName, "姓名：" + item.getName());
            helper.setText(R.id.tvCardNum, "卡号：" + item.getCardNo());
            helper.setText(R.id.tvPhone, "联系方式：" + item.getPhone());
            helper.setText(R.id.tvAddress, "家庭地址：" + item.getAddress());
            helper.setText(R.id.tvBelongAddress, "归属单位：" + item.getCity());

            helper.setText(R.id.tv_SerialTag, item.getSerialTag());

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

            helper.setText(R.id.tvTime, item.getTime());
            helper.setText(R.id.tvHighPress, item.getHighLevel());
            helper.setText(R.id.tvLowPress, item.getLowLevel());
            helper.setText(R.id.tvHeartBeat, item.getHeartRate());

            String time = item.getTime();
            // The badge shows only for readings taken today and uses other cut-offs than the text
            // bands below: high 135 with low 85 gives the red badge, because 135 > 130, while the
            // text comes out PINK.
            if (!TextUtils.isEmpty(time) && isToday(time)) {
                try {
                    double highLevel = Double.parseDouble(item.getHighLevel());
                    double lowLevel = Double.parseDouble(item.getLowLevel());
                    if (highLevel > 130 || lowLevel > 90) {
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

            String highLevel = item.getHighLevel();
            String lowLevel = item.getLowLevel();

            // Both start GREEN. A null or non-numeric reading, or a value between
            // bands such as 119.5, stays green.
            int codeHigh = GREEN;
            int codeLow = GREEN;

            if (highLevel != null) {
                try {
                    double high = Double.parseDouble(highLevel);
                    if (high <= 119) {
                        codeHigh = GREEN;
                    } else if (high >= 120 && high <= 139) {
                        codeHigh = PINK;
                    } else if (high >= 140) {
                        codeHigh = RED;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (lowLevel != null) {
                try {
                    double low = Double.parseDouble(lowLevel);
                    if (low <= 79) {
                        codeLow = GREEN;
                    } else if (low >= 80 && low <= 89) {
                        codeLow = PINK;
                    } else if (low >= 90) {
                        codeLow = RED;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // The worse band wins: high 125 (PINK, 2) with low 92 (RED, 3) gives 3, so both
            // readings are drawn in the RED colour.
            int code = Math.max(codeHigh, codeLow);

            switch (code) {
                case GREEN:
                    helper.setTextColor(R.id.tvHighPress, Color.parseColor("#92D051"));
                    helper.setTextColor(R.id.tvLowPress, Color.parseColor("#92D051"));
                    break;
                case PINK:
                    helper.setTextColor(R.id.tvHighPress, Color.parseColor("#FFC003"));
                    helper.setTextColor(R.id.tvLowPress, Color.parseColor("#FFC003"));
                    break;
                case RED:
                    helper.setTextColor(R.id.tvHighPress, Color.parseColor("#FF0200"));
                    helper.setTextColor(R.id.tvLowPress, Color.parseColor("#FF0200"));
                    break;
            }

            // Set on every bind so that a recycled row opens the dialog for the item it shows now.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseDialogFragment.newInstance(item).show(getActivity().getSupportFragmentManager(), "dialog");
                }
            });

        }

        @Override
        public Filter getFilter() {
            // A new Filter is returned on each call; Android runs performFiltering on a worker
            // thread and publishResults on the main thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence key) {

                    FilterResults results = new FilterResults();
                    List<SignPeople> tempList = new ArrayList<>();

                    if (mSearchList == null) {
                        mSearchList = mData;
                    }

                    if (key != null) {
                        if (mSearchList != null && mSearchList.size() > 0) {
                            for (final SignPeople p : mSearchList) {
                                // Case-sensitive substring match on any of the three fields; a
                                // null field is skipped rather than failing the match.
                                if ((p.getName() != null && p.getName().contains(key.toString()))
                                        || (p.getSerialTag() != null && p.getSerialTag().contains(key.toString()))
                                        || (p.getCardNo() != null && p.getCardNo().contains(key.toString()))) {

                                    tempList.add(p);
                                }
                            }
                        }
                        results.values = tempList;
                        results.count = tempList.size();
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The label shows the number of matches, not the total the server reported.
                    tvShowCount.setText("显示人数：" + filterResults.count);
                    mData = (ArrayList<SignPeople>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
        // Closes any dialog still open as the view goes, because the request subscription is
        // disposed by now and its callbacks will never close it.
        dissmissRequestDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A second dismissal does nothing, since the field is nulled after the first.
        dissmissRequestDialog();
    }
}
