package com.bravetro.healthmate.bean;

import android.os.Bundle;

/**
 * EventBus 事件：type 1 搜索内容，type 2 排序；数据放在 bundle 里。
 */
public class DataEvent {

    private int type;
    private Bundle bundle;

    public DataEvent(int type, Bundle bundle) {
        this.type = type;
        this.bundle = bundle;
    }

    public int getType() {
        return type;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
