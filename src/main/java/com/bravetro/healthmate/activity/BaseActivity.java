package com.bravetro.healthmate.activity;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 界面基类：RxAppCompatActivity，请求用 bindUntilEvent 绑定到界面的生命周期
 */
public class BaseActivity extends RxAppCompatActivity {
}
