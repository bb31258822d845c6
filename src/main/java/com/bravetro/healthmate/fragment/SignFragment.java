/*
 * Hosts the signing screen: a title from stored preferences, a search box, a sort menu and five
 * tab pages in a ViewPager. It talks to its pages only through EventBus DataEvents. Every text
 * change posts type 1 with the search text, and each sort choice posts type 2 with the sort code
 * and the current tab index, leaving each page to decide whether the event concerns it. Selecting
 * a page updates pos, shows the sort icon only on sortable tabs and asks that page to load. The
 * card icon opens CameraActivity to capture an ID card front into an app file.
 */
package com.bravetro.healthmate.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravetro.healthmate.activity.CameraActivity;
import com.blankj.utilcode.util.SPUtils;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.DataEvent;
import com.bravetro.healthmate.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页面-签约页面
 */

public class SignFragment extends BaseFragment {
    @BindView(R.id.ivMenu)
    ImageView ivMenu;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.editSearch)
    EditText editSearch;
    @BindView(R.id.title)
    TextView title;

    Unbinder unbinder;
    /**
     * Index of the selected tab, starting at 0; sort events carry it so pages can tell whether
     * they are the one showing.
     */
    private int pos = 0;

    /**
     * Bundle keys that the page fragments read back from DataEvent bundles.
     */
    public static final String EXTRA_CONTENT = "extra_content";//搜索栏的内容
    public static final String EXTRA_POS = "extra_pos";//tab选择的位置
    public static final String EXTRA_SORT = "extra_sort";//排序方式

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign, container, false);
        unbinder = ButterKnife.bind(this, view);
        // initView and initData use the bound views, so they run after bind.
        initView();
        initData();
        return view;
    }

    private void initView() {
        title.setText(SPUtils.getInstance().getString("user_name"));
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Enter is consumed so the search box takes no action on it; filtering already
                // follows each text change.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {//是否是回车键
                    return true;
                }
                return false;
            }
        });
        editSearch.addTextChangedListener(new SearchEditListener());
    }

    private Bundle getBundle(String content) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_CONTENT, content);
        return bundle;
    }

    private Bundle getSortBundle(int sort) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SORT, sort);
        bundle.putInt(EXTRA_POS, pos);
        return bundle;
    }

    private void initData() {
        List<BaseFragment> fragmentList = new ArrayList<>();
        fragmentList.add(new SignPeopleFragment());
        fragmentList.add(new SignMeasureFragment());
        fragmentList.add(new SignDataErrorFragment());
        fragmentList.add(new SignUnreadMsgFragment());
        fragmentList.add(new SignUnmeasureFragment());
        List<String> titleList = new ArrayList<>();
        titleList.add("签约人群");
        titleList.add("已测量");
        titleList.add("数据异常");
        titleList.add("未读消息");
        titleList.add("未测量");
        // Titles match fragments by index, so the two lists must keep the same length and order.
        // Index 2 is the data-error page, which acts on sort events only when EXTRA_POS is 2.
        SignPagerAdapter pagerAdapter = new SignPagerAdapter(getChildFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored first, so any sort chosen afterwards names this tab.
                pos = position;
                // The sort icon shows on tabs 1, 2 and 4 and hides on 0 and 3.
                switch (pos) {
                    case 0://签约人群
                        ivMenu.setVisibility(View.GONE);
                        break;

                    case 1://已测量
                        ivMenu.setVisibility(View.VISIBLE);
                        break;
                    case 2://数据异常

                        ivMenu.setVisibility(View.VISIBLE);
                        break;
                    case 3://未读消息

                        ivMenu.setVisibility(View.GONE);
                        break;
                    case 4://未测量
                        ivMenu.setVisibility(View.VISIBLE);
                        break;
                }
                // Asks the newly selected page to load, through the same fragment instance given
                // to the adapter.
                BaseFragment baseFragment = fragmentList.get(pos);
                baseFragment.load();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @OnClick({R.id.ivMenu, R.id.ivCard})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivMenu: //弹出层
                showPopupWindow(ivMenu);
                break;

            case R.id.ivCard:
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                // The camera screen receives where to write its output and which document side to
                // capture.
                intent.putExtra("outputFilePath",
                        FileUtil.getSaveFile(getActivity().getApplication()).getAbsolutePath());
                intent.putExtra("contentType", "IDCardFront");
                startActivity(intent);
                break;
        }
    }

    /**
     * 排序
     */
    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindow_sort, null);
        LinearLayout ll_name = (LinearLayout) contentView.findViewById(R.id.pw_rl_1);
        LinearLayout ll_count = (LinearLayout) contentView.findViewById(R.id.pw_rl_2);
        LinearLayout ll_date = (LinearLayout) contentView.findViewById(R.id.pw_rl_3);
        // Width and height wrap the content; the last argument makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        Drawable drawable = getResources().getDrawable(
                R.drawable.mmtitle_bg_alpha);
        popupWindow.setBackgroundDrawable(drawable);
        popupWindow.showAsDropDown(view);

        ll_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Each row closes the popup, then posts type 2 with its own sort code: 1, 2 or 3.
                // Example: tapping the second row on tab 4 sends sort 2 with pos 4.
                EventBus.getDefault().post(new DataEvent(2, getSortBundle(1)));
            }
        });
        ll_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                EventBus.getDefault().post(new DataEvent(2, getSortBundle(2)));
            }
        });
        ll_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                EventBus.getDefault().post(new DataEvent(2, getSortBundle(3)));
            }
        });
    }

    /*
        搜索栏
     */
    private class SearchEditListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Posts on every change, including clearing the box, which sends an empty string that
            // SignDataErrorFragment filters with as an empty query.
            EventBus.getDefault().post(new DataEvent(1, getBundle(text)));
        }
    }

    /**
     * ViewPager适配器
     */
    public class SignPagerAdapter extends FragmentPagerAdapter {
        List<BaseFragment> fragmentList;
        List<String> titleList;

        public SignPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList,
                                List<String> titleList) {
            super(fm);
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of failing.
            return fragmentList != null ? fragmentList.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for each position rather than creating one.
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only bindings are released; this fragment posts events but never registers with
        // EventBus, so there is nothing to unregister.
        unbinder.unbind();
    }
}
