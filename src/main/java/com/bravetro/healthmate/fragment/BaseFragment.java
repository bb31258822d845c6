package com.bravetro.healthmate.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * 主页各页面的基类：load() 加载页面数据（lazyLoad），视图还没建好时等到建好再加载
 */
public abstract class BaseFragment extends RxFragment {

    //视图是否已创建
    private boolean isPrepared = false;
    //视图创建前请求过加载
    private boolean loadPending = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isPrepared = true;
        if (loadPending) {
            loadPending = false;
            lazyLoad();
        }
    }

    /**
     * 加载数据
     */
    public void load() {
        if (isPrepared) {
            lazyLoad();
        } else {
            loadPending = true;
        }
    }

    protected abstract void lazyLoad();

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isPrepared = false;
    }
}
