/*
 * Hosts four tab screens under a bottom bar, showing one at a time. The tab fragments are built
 * once into a list, and the index `position` selects one. A tab click sets `position`, `setCheck`
 * recolours the bar, and `switchFragment` hides the visible fragment (`fromFragment`). It then
 * adds the chosen fragment on its first visit, or shows it again later, so each tab keeps its
 * state while hidden. A back press only closes the screen when it comes within two seconds of the
 * previous one.
 */
package com.bravetro.healthmate.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.fragment.AllFragment;
import com.bravetro.healthmate.fragment.BaseFragment;
import com.bravetro.healthmate.fragment.MessageFragment;
import com.bravetro.healthmate.fragment.MyFragment;
import com.bravetro.healthmate.fragment.SignFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    @BindView(R.id.ivHome)
    ImageView mIvHome;
    @BindView(R.id.tvHome)
    TextView mTvHome;
    @BindView(R.id.ivManager)
    ImageView mIvManager;
    @BindView(R.id.tvManager)
    TextView mTvManager;
    @BindView(R.id.ivUser)
    ImageView mIvUser;
    @BindView(R.id.tv_me)
    TextView mTvMe;
    @BindView(R.id.ivUnit)
    ImageView mIvUnit;
    @BindView(R.id.tvUnit)
    TextView mTvUnit;

    @BindView(R.id.llBottomTab)
    LinearLayout llBottomTab;
    // 声明Fragment数组
    private List<BaseFragment> mBaseFragment;

    //用于判断哪个Fragment
    private int position = 0;
    private Fragment fromFragment;
    private long startTime = 0;

    /**
     * Order matters here: views must be bound before `setCheck` touches them, and the list must
     * exist before `getFragment` reads it. On first entry `fromFragment` is null, so
     * `switchFragment` hides nothing and adds tab 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew below, so restored ones would overlap them.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        initFragment();
        setCheck(position);
        Fragment fragment = getFragment();
        switchFragment(fromFragment, fragment);
    }

    /**
     * List order is the tab mapping (0 sign, 1 all, 2 message, 3 my). It must match the indices
     * used in `onViewClicked` and `setCheck`.
     */
    private void initFragment() {
        mBaseFragment = new ArrayList<>();
        mBaseFragment.add(new SignFragment());
        mBaseFragment.add(new AllFragment());
        mBaseFragment.add(new MessageFragment());
        mBaseFragment.add(new MyFragment());

    }

    @OnClick({R.id.llHome, R.id.llManager, R.id.llUser, R.id.llUnit})
    public void onViewClicked(View view) {
        // `llUnit` maps to 2 and `llUser` to 3, matching the list order rather than the order of
        // the ids in the annotation. An unlisted id would leave `position` unchanged.
        switch (view.getId()) {
            case R.id.llHome:
                position = 0;
                break;
            case R.id.llManager:
                position = 1;
                break;
            case R.id.llUnit:
                position = 2;
                break;
            case R.id.llUser:
                position = 3;
                break;
        }
        setCheck(position);
        BaseFragment fragment = getFragment();
        switchFragment(fromFragment, fragment);
    }


    /**
     * 切换fragment
     */
    public void switchFragment(Fragment fragment, Fragment nextFragment) {
        // Clicking the tab that is already shown passes the same fragment twice, so nothing is
        // committed. `fromFragment` is updated before the transaction so the next switch hides
        // this one.
        if (fragment != nextFragment) {
            fromFragment = nextFragment;
            // A fragment that is already added cannot be added again. So the first visit goes
            // through add, and later visits only show the hidden instance.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //先判断是否被add过
            if (!nextFragment.isAdded()) {
                //隐藏当前的fragment
                if (null != fragment) {
                    transaction.hide(fragment);
                }
                //把下一个 fragment添加到FlContent中
                transaction.add(R.id.flContent, nextFragment).commit();
            } else {
                //隐藏当前的 fragment
                if (null != fragment) {
                    transaction.hide(fragment);
                }
                transaction.show(nextFragment).commit();
            }
        }
    }

    //拉取fragment
    private BaseFragment getFragment() {
        // `position` must be 0 to 3, or the list lookup throws IndexOutOfBoundsException.
        return mBaseFragment.get(position);
    }

    //设置选中
    private void setCheck(int position) {
        // Each case first turns all four tabs gray and then marks one red, so exactly one tab is
        // highlighted. A value outside 0 to 3 leaves the bar as it was. The parameter shadows the
        // field.
        switch (position) {
            case 0:
                resetTab();
                mIvHome.setImageResource(R.drawable.sign_red);
                mTvHome.setTextColor(getResources().getColor(R.color.home_bottom_tab_press_red));
                break;
            case 1:
                resetTab();
                mIvManager.setImageResource(R.drawable.all_red);
                mTvManager.setTextColor(getResources().getColor(R.color.home_bottom_tab_press_red));
                break;
            case 2:
                resetTab();
                mIvUnit.setImageResource(R.drawable.message_red);
                mTvUnit.setTextColor(getResources().getColor(R.color.home_bottom_tab_press_red));
                break;
            case 3:
                resetTab();
                mIvUser.setImageResource(R.drawable.my_red);
                mTvMe.setTextColor(getResources().getColor(R.color.home_bottom_tab_press_red));
                break;
        }
    }

    // 重置图标颜色
    private void resetTab() {
        mIvHome.setImageResource(R.drawable.sign_gray);
        mTvHome.setTextColor(getResources().getColor(R.color.home_bottom_tab_unpress_gray));
        mIvManager.setImageResource(R.drawable.all_gray);
        mTvManager.setTextColor(getResources().getColor(R.color.home_bottom_tab_unpress_gray));
        mIvUnit.setImageResource(R.drawable.message_gray);
        mTvUnit.setTextColor(getResources().getColor(R.color.home_bottom_tab_unpress_gray));
        mIvUser.setImageResource(R.drawable.my_gray);
        mTvMe.setTextColor(getResources().getColor(R.color.home_bottom_tab_unpress_gray));
    }

    @Override
    public void onBackPressed() {
        // `startTime` starts at 0, so the first press always shows the hint. For example, a press
        // at t records t, and a press at t+1500 gives 1500 ≤ 2000 and finishes. A press at t+2500
        // instead shows the hint again and restarts the window. `super.onBackPressed` is never
        // called.
        long firstTime = System.currentTimeMillis();
        if (firstTime - startTime > 2000) {
            ToastUtils.showShort(getString(R.string.tip_exit));
            startTime = firstTime;
        } else {
            this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
