package com.bravetro.healthmate.fragment;

import com.bravetro.healthmate.bean.SignResponse;
import com.bravetro.healthmate.network.Network;
import com.bravetro.healthmate.util.SessionUtil;

import io.reactivex.Observable;

/**
 * 主页面-签约页面-未测量：与已测量同一界面（天数、排序、搜索），只是请求未测量的人员
 */
public class SignUnmeasureFragment extends SignMeasureFragment {

    @Override
    protected Observable<SignResponse> request(String days, int sortType) {
        return Network.getApi().unregistered(SessionUtil.username, days, sortType);
    }

    //第五页（未测量）的排序
    @Override
    protected int tabPos() {
        return 4;
    }
}
