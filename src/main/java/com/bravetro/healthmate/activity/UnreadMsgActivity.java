/*
 * Shows the abnormal blood-pressure messages for the card number passed in the launching intent,
 * counts the ones that have no read marker, and reports read state back to the server. onCreate
 * binds the views and builds the list, then getItemData loads the messages into mData, which the
 * adapter also uses as its backing list. Each time the list lays out or stops scrolling,
 * getUnreadData adds the ids of unread rows up to the last visible one to readIds. Leaving by
 * system back or the back text sends those ids through checkRead and setRead. The choose-all row
 * instead marks every message read, both on the server and in the list.
 */
package com.bravetro.healthmate.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.TypeMsgResponse;
import com.bravetro.healthmate.bean.UnreadMsgResponse;
import com.bravetro.healthmate.network.Network;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.DialogFactory;
import com.bravetro.healthmate.util.SessionUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * function:接收到的未读消息
 */

public class UnreadMsgActivity extends BaseActivity {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvCount)
    TextView tvCount;
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    /**
     * Card number from the intent; every read request sends it except the exit request, which
     * sends an empty string instead.
     */
    private String cardno;
    private UnreadMsgAdapter mAdapter;
    private Dialog mDialog = null;
    private List<UnreadMsgResponse.UnreadMsg> mData = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private View noData;

    public static final String EXTRA_CARDNO = "extra_cardno";
    public static final String EXTRA_NAME = "extra_name";
    /**
     * Becomes true after a successful choose-all request, and from then on further choose-all
     * clicks return at once.
     */
    private boolean setAllRead = false;
    /**
     * Ids of unread rows that have been on screen; being a set, a row seen on several scrolls is
     * still sent only once.
     */
    private Set<String> readIds = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unread_msg);
        ButterKnife.bind(this);

        // Must run before the intent is read, because the callback of getItemData uses mAdapter
        // and mData.
        initView();

        Intent intent = getIntent();
        if (intent != null) {
            cardno = intent.getStringExtra(EXTRA_CARDNO);
            String name = intent.getStringExtra(EXTRA_NAME);
            if(!TextUtils.isEmpty(name)){
                tvTitle.setText(name);
            }
            // With no card number no request is made, so the list stays empty and shows the empty
            // view.
            if (!TextUtils.isEmpty(cardno)) {
                getItemData(cardno);
            }
        }
    }

    private void initView() {
        mAdapter = new UnreadMsgAdapter(R.layout.item_unread_msg_content, mData);
        // The parent is passed only so layout params resolve; attachToRoot is false, so the view
        // is not added to it.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        mAdapter.setEmptyView(emptyView);

        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Once scrolling settles, the rows now visible count as seen.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getUnreadData();
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);

        // Fires on every layout pass, including the one after data arrives, so rows visible
        // without any scrolling are recorded too; the listener is never removed.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.i("test", "OnGlobalLayoutListener = ");
                getUnreadData();
            }
        });

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.shape_divider));
        mRecyclerView.addItemDecoration(divider);
    }

    /**
     * 获取显示数据中的未读未读
     */
    private void getUnreadData() {
        // If the layout reports a position past mData (for example 0 while mData is empty), the
        // clamp below turns it into -1 and the loop is skipped.
        int lastPos = layoutManager.findLastVisibleItemPosition();
        Log.i("test", "lastPos = " + lastPos);
        if(lastPos > (mData.size() - 1)){//数据少的情况下避免越界
            lastPos = mData.size() - 1;
        }
        for(int i = 0; i <= lastPos; i++){
            // An empty read field is what marks a message unread here, so only such ids are
            // collected.
            if(TextUtils.isEmpty(mData.get(i).getRead())){
                readIds.add(mData.get(i).getId());
            }
        }
    }

    /**
     * In exit mode the card number is sent empty and the activity finishes whatever the outcome;
     * otherwise an ok reply marks rows 0..lastPos read locally, recounts and redraws them. id is
     * either a spiltChar-joined list or empty for choose-all.
     */
    private void setRead(String id, final int lastPos, final boolean exit){
        String cardParam = cardno;
        if(exit){
            cardParam = "";
        }
        Network.getApi().setread(SessionUtil.username, cardParam, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<TypeMsgResponse>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<TypeMsgResponse>() {
                    @Override
                    public void accept(TypeMsgResponse typeMsgResponse) throws Exception {
                        dissmissRequestDialog();
                        if(typeMsgResponse.getType().equals("ok")){
                            if(exit){
                                finish();//只要设置成功过，点击返回即可关闭页面，不走接收数据流程
                            } else {
                                setAllRead = true;
                                setDataRead(lastPos);
                                countUnread(mData);
                                // Redraws exactly the rows setDataRead changed; lastPos 4 gives
                                // five rows, 0 to 4.
                                mAdapter.notifyItemRangeChanged(0, lastPos + 1);
                            }
                        } else {
                            ToastUtils.showShort("设置已读失败");
                            if(exit){
                                finish();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dissmissRequestDialog();
                        ToastUtils.showShort("设置已读失败：" + throwable.getMessage());
                        if(exit){
                            finish();
                        }
                    }
                });
    }

    /**
     * Writes the current username into the read field, which convert and countUnread test, so
     * these rows lose their red dot and drop out of the count.
     */
    private void setDataRead(int lastPos) {
        for(int i = 0; i <= lastPos; i++){
            mData.get(i).setRead(SessionUtil.username);
        }
    }

    /**
     * Joins the collected ids and sends them in exit mode; each id is followed by the separator,
     * so {"a","b"} becomes "a;b;" in set iteration order.
     */
    private void checkRead(){
        if(readIds.size() == 0){
            finish();
        }
        showRequestDialog();
        Iterator it = readIds.iterator();
        StringBuffer builder = new StringBuffer();
        while (it.hasNext()){
            builder.append(it.next() + spiltChar);
        }
        String ids = builder.toString();
        if(!TextUtils.isEmpty(ids)){
            setRead(ids, 0, true);
        } else {
            dissmissRequestDialog();
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // checkRead closes the page once the read state has been sent
        checkRead();
    }

    /**
     * The back text takes the same path as system back. Choose-all does nothing if the list is
     * empty or already marked; otherwise it sends an empty id with the last index, so every row is
     * marked.
     */
    @OnClick({R.id.tvBack, R.id.rlChooseAll})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                checkRead();
                break;
            case R.id.rlChooseAll:
                if(mData.size() == 0 || setAllRead){
                    return;
                }
                showRequestDialog();
                setRead("", mData.size() - 1, false);
                break;
        }
    }

    /**
     * Separator put after each id in the list checkRead sends.
     */
    public static final String spiltChar = ";";

    /**
     * 一键告警数据
     */
    private void getItemData(String cardno) {
        // The dialog cannot be cancelled and stays until the response or error callback dismisses
        // it.
        showRequestDialog();
        Network.getApi().userabnormal(cardno)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<UnreadMsgResponse>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<UnreadMsgResponse>() {
                    @Override
                    public void accept(UnreadMsgResponse response) throws Exception {
                        dissmissRequestDialog();
                        if (response.getType().equals("ok")) {
                            // The count is taken from the new batch before it is appended;
                            // getItemData runs only from onCreate, so this is the whole list.
                            countUnread(response.getListdata());
                            mData.addAll(response.getListdata());
                            mAdapter.notifyDataSetChanged();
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

    /**
     * Counts messages whose read field is empty and shows it as, for example, "3条未读" when 3 of 5
     * are unread.
     */
    private void countUnread(List<UnreadMsgResponse.UnreadMsg> msgs){
        int count = 0;
        for(int i = 0; i < msgs.size(); i++){
            if(TextUtils.isEmpty(msgs.get(i).getRead())){
                count += 1;
            }
        }
        tvCount.setText(count + "条未读");
    }


    /**
     * Dismisses any dialog still showing first, so only one dialog is held at a time.
     */
    private void showRequestDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = DialogFactory.creatRequestDialog(this, ConstantUtil.TIP_QUERYING);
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
     * Binds each message's time and a sentence built from name, systolic, diastolic and pulse
     * values; the red dot shows while the read field is empty.
     */
    public class UnreadMsgAdapter extends BaseQuickAdapter<UnreadMsgResponse.UnreadMsg, BaseViewHolder> {
        public UnreadMsgAdapter(int layoutResId, @Nullable List<UnreadMsgResponse.UnreadMsg> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, UnreadMsgResponse.UnreadMsg item) {
            helper.setText(R.id.tvTime, item.getTime());
            helper.setText(R.id.tvContent, String.format("%s，血压测量结果：收缩压%s，舒张压%s，脉搏%s，本组血压异常，请注意跟踪观察",
                    item.getName(), item.getHighLevel(), item.getLowLevel(), item.getHeartRate()));

            if(TextUtils.isEmpty(item.getRead())){//显示未读红点
                helper.setVisible(R.id.ivDot, true);
            } else {
                helper.setVisible(R.id.ivDot, false);
            }

        }
    }
}
