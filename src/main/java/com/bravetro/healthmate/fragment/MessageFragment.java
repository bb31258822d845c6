package com.bravetro.healthmate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravetro.healthmate.R;
import com.bravetro.healthmate.util.ConstantUtil;

/**
 * 主页面-消息：未读消息人员列表加上标题栏；显示时加载
 */
public class MessageFragment extends SignUnreadMsgFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(ConstantUtil.TITLE_MESSAGE);
        title.setVisibility(View.VISIBLE);
        load();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            load();
        }
    }
}
