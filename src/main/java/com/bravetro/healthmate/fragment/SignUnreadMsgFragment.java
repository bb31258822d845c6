package com.bravetro.healthmate.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.activity.UnreadMsgActivity;
import com.bravetro.healthmate.bean.UnreadResponse;
import com.bravetro.healthmate.network.Network;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.DialogFactory;
import com.bravetro.healthmate.util.SessionUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面-签约页面-未读消息：有未读异常消息的人员，点击查看其消息
 */
public class SignUnreadMsgFragment extends BaseFragment {

    private UnreadPeopleAdapter mAdapter;
    private List<UnreadResponse.UnreadPeople> mData = new ArrayList<>();
    private Dialog mDialog = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unread_people, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mAdapter = new UnreadPeopleAdapter(R.layout.item_unread_people, mData);
        View emptyView = inflater.inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        mAdapter.setEmptyView(emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    private void getData() {
        showRequestDialog();
        Network.getApi().unread(SessionUtil.username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<UnreadResponse>() {
                    @Override
                    public void accept(UnreadResponse response) throws Exception {
                        dissmissRequestDialog();
                        if (response.getType().equals("ok")) {
                            mData.clear();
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

    @Override
    protected void lazyLoad() {
        getData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getData();
    }

    public class UnreadPeopleAdapter extends BaseQuickAdapter<UnreadResponse.UnreadPeople, BaseViewHolder> {

        public UnreadPeopleAdapter(int layoutResId, @Nullable List<UnreadResponse.UnreadPeople> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final UnreadResponse.UnreadPeople item) {
            helper.setText(R.id.tvName, item.getName())
                    .setText(R.id.tvCardNum, "卡号：" + item.getCardNo())
                    .setText(R.id.tvCount, item.getCount() + "条未读");
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), UnreadMsgActivity.class);
                    intent.putExtra(UnreadMsgActivity.EXTRA_CARDNO, item.getCardNo());
                    intent.putExtra(UnreadMsgActivity.EXTRA_NAME, item.getName());
                    startActivityForResult(intent, 0);
                }
            });
        }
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
