/*
 * Walks sign-in, the sign tabs and unread messages through real activities, against a local
 * platform server started for each test. home() logs in through LoginActivity and builds
 * HomeActivity from the intent it starts. Controllers of the activities built that way are kept in
 * started and taken through pause, stop and destroy after each test. Lists are read from
 * RecyclerView children, so the tall screen in the class config matters: it lays out every row.
 * Most checks poll through TestSupport.waitUntil, since data arrives over HTTP and reaches the
 * views later.
 */
package com.bravetro.healthmate;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bravetro.healthmate.activity.HomeActivity;
import com.bravetro.healthmate.activity.LoginActivity;
import com.bravetro.healthmate.activity.UnreadMsgActivity;
import com.bravetro.healthmate.fragment.MessageFragment;
import com.bravetro.healthmate.fragment.SignDataErrorFragment;
import com.bravetro.healthmate.fragment.SignMeasureFragment;
import com.bravetro.healthmate.fragment.SignPeopleFragment;
import com.bravetro.healthmate.fragment.SignUnmeasureFragment;
import com.bravetro.healthmate.fragment.SignUnreadMsgFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Through the real screens, against the platform stand-in (doctor1's six people):
 * log in, the sign tabs, unread messages. A tall screen shows every row of a list at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class SignJobsTest {

    private PlatformServer platform;
    /**
     * Ending these activities' lifecycles after each test keeps them from outliving it.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startPlatform() throws Exception {
        platform = PlatformServer.start();
    }

    @After
    public void stopPlatform() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        platform.stop();
    }

    @Test
    public void loginOpensHomeAndStoresNames() throws Exception {
        // Captures everything sent to the root java.util.logging logger during login, so the
        // password can be checked against it.
        ByteArrayOutputStream hostLog = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(hostLog, new SimpleFormatter());
        Logger.getLogger("").addHandler(handler);
        HomeActivity home = home();
        handler.flush();
        Logger.getLogger("").removeHandler(handler);
        // The captured log doubles as the assertion message, so a failure shows what was logged.
        assertFalse(hostLog.toString("UTF-8"), hostLog.toString("UTF-8").contains("123456"));
        assertEquals("doctor1", SPUtils.getInstance().getString("userName"));
        assertEquals("李医生", SPUtils.getInstance().getString("user_name"));
        assertEquals("李医生", ((TextView) home.findViewById(R.id.title)).getText().toString());
        // Android log output recorded by Robolectric must not contain the password either.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("123456"));
        }

        // Logging in with remember checked stores the password; logging in unchecked removes the
        // stored key entirely.
        waitFinishing(login("doctor1", "123456", true));
        assertEquals("123456", SPUtils.getInstance().getString("password"));
        waitFinishing(login("doctor1", "123456", false));
        assertFalse(SPUtils.getInstance().contains("password"));
    }

    @Test
    public void loginWithWrongPasswordShowsFailure() throws Exception {
        // With the wrong password the login screen stays open, starts nothing and shows a failure
        // toast.
        final LoginActivity login = login("doctor1", "000000", false);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.latestToast() != null;
            }
        });
        assertEquals("登录失败：用户名或密码错误", TestSupport.latestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signedPeopleCountAndSearch() throws Exception {
        HomeActivity home = home();
        // The sign people page is the one visible at start; it shows all six people.
        View people = page(home, SignPeopleFragment.class, "显示人数：6");
        assertEquals(Arrays.asList("陈静", "李娜", "刘强", "王芳", "杨洋", "张伟"), texts(people, R.id.tvName));
        ((EditText) home.findViewById(R.id.editSearch)).setText("王");
        waitCount(people, "显示人数：1");
        assertEquals(Arrays.asList("王芳"), texts(people, R.id.tvName));
    }

    @Test
    public void measuredReloadsForNewDaysAndSorts() throws Exception {
        HomeActivity home = home();
        View measured = tab(home, 1, SignMeasureFragment.class, "显示人数：4");
        assertEquals(Arrays.asList("李娜", "王芳", "杨洋", "张伟"), texts(measured, R.id.tvName));
        // Submitting 30 days reloads the measured list for that range, which adds one person, five
        // in all.
        submitDays(measured, "30");
        waitCount(measured, "显示人数：5");
        assertEquals(Arrays.asList("李娜", "刘强", "王芳", "杨洋", "张伟"), texts(measured, R.id.tvName));
        // The sort row reorders the list after the popup click, so the new order is waited for.
        sort(home, R.id.pw_rl_2);
        waitRows(measured, "杨洋", "张伟", "王芳", "李娜", "刘强");
        // An empty day count must leave the list with no rows.
        submitDays(measured, "");
        waitRows(measured);
    }

    @Test
    public void abnormalDataReloadsForNewDaysAndSorts() throws Exception {
        HomeActivity home = home();
        View abnormal = tab(home, 2, SignDataErrorFragment.class, "显示人数：2");
        assertEquals(Arrays.asList("王芳", "杨洋"), texts(abnormal, R.id.tvName));
        sort(home, R.id.pw_rl_3);
        waitRows(abnormal, "杨洋", "王芳");
        submitDays(abnormal, "30");
        waitCount(abnormal, "显示人数：3");
        assertEquals(Arrays.asList("杨洋", "王芳", "刘强"), texts(abnormal, R.id.tvName));
        submitDays(abnormal, "");
        waitRows(abnormal);
    }

    @Test
    public void pagesLeftBeforeTheirAnswerLoadAgainOnReturn() throws Exception {
        HomeActivity home = home();
        ViewPager pager = home.findViewById(R.id.viewPager);
        // Moves through tabs 1, 2 and 4 without waiting, so pages 1 and 2 are left before their
        // requests answer.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(4, false);
        page(home, SignUnmeasureFragment.class, "显示人数：2");
        // Half a second of main looper time lets those late answers arrive; none of them may raise
        // a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(TestSupport.latestToast());
        // Returning to tab 1 must load it again and show its count.
        tab(home, 1, SignMeasureFragment.class, "显示人数：4");
    }

    @Test
    public void unmeasuredShowsAndSorts() throws Exception {
        HomeActivity home = home();
        View unmeasured = tab(home, 4, SignUnmeasureFragment.class, "显示人数：2");
        assertEquals(Arrays.asList("陈静", "刘强"), texts(unmeasured, R.id.tvName));
        sort(home, R.id.pw_rl_2);
        waitRows(unmeasured, "刘强", "陈静");
    }

    @Test
    public void unreadPeopleInTabAndBottomTabOpenTheirMessages() throws Exception {
        HomeActivity home = home();
        // A null count skips the count wait; the rows are waited for instead.
        View tab = tab(home, 3, SignUnreadMsgFragment.class, null);
        waitRows(tab, "王芳", "杨洋");
        assertEquals(Arrays.asList("2条未读", "1条未读"), texts(tab, R.id.tvCount));
        // Row 1 in the bottom message tab belongs to card 10000006; the intent carries that card
        // number and name.
        Intent open = unreadOf(home, 1);
        assertEquals(UnreadMsgActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("10000006", open.getStringExtra(UnreadMsgActivity.EXTRA_CARDNO));
        assertEquals("杨洋", open.getStringExtra(UnreadMsgActivity.EXTRA_NAME));
    }

    @Test
    public void unreadMessagesCountMarkAllReadAndLeave() throws Exception {
        HomeActivity home = home();
        View tab = tab(home, 3, SignUnreadMsgFragment.class, null);
        waitRows(tab, "王芳", "杨洋");
        Intent open = open(home, tab, 0);
        // The first person has two unread messages among three shown.
        UnreadMsgActivity wang = unreadMessages(open, "2条未读");
        assertEquals(3, texts(wang.findViewById(android.R.id.content), R.id.tvContent).size());
        // Choose-all marks every message read: the count drops to zero and the platform's unread
        // list no longer has card 10000002.
        wang.findViewById(R.id.rlChooseAll).performClick();
        waitText(wang.findViewById(R.id.tvCount), "0条未读");
        assertFalse(unread().contains("10000002"));
        // Once home receives the result, the person leaves the tab's list.
        leave(home, open, wang);
        waitRows(tab, "杨洋");

        // The bottom message tab shows the remaining person; opening and leaving clears that one
        // too.
        home.findViewById(R.id.llUnit).performClick();
        View messages = page(home, MessageFragment.class, null);
        waitRows(messages, "杨洋");
        open = open(home, messages, 0);
        UnreadMsgActivity yang = unreadMessages(open, "1条未读");
        assertEquals("杨洋", ((TextView) yang.findViewById(R.id.tvTitle)).getText().toString());
        leave(home, open, yang);
        assertFalse(unread().contains("10000006"));
        waitRows(messages);
    }

    private HomeActivity home() throws Exception {
        LoginActivity login = login("doctor1", "123456", false);
        waitFinishing(login);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Built from the login's intent, so home gets what login passed on; the controller is kept
        // for teardown.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
        started.add(controller);
        return controller.get();
    }

    private static LoginActivity login(String name, String password, boolean remember) {
        // Each call builds a new LoginActivity; the remember box decides whether the password is
        // stored.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_rember)).setChecked(remember);
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** The view of the home page's fragment (or sign page) of exactly that class, once its count shows the text. */
    private static View page(HomeActivity home, Class<? extends Fragment> type, String count) throws Exception {
        // Idling first runs pending fragment transactions, so the fragment lists are current.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = new ArrayList<>(home.getSupportFragmentManager().getFragments());
        // Sign pages are children of a bottom-tab fragment, so both levels are searched.
        for (Fragment bottomTab : home.getSupportFragmentManager().getFragments()) {
            fragments.addAll(bottomTab.getChildFragmentManager().getFragments());
        }
        for (Fragment fragment : fragments) {
            // Requires the exact class and visibility, so pages the pager keeps but does not show
            // are skipped.
            if (fragment.getClass() == type && fragment.getView() != null && fragment.isVisible()) {
                if (count != null) {
                    waitCount(fragment.getView(), count);
                }
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Taps the sign screen's tab at that position. */
    private static View tab(HomeActivity home, int position, Class<? extends Fragment> type, String count) throws Exception {
        ((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(position).select();
        return page(home, type, count);
    }

    /** The bottom message tab, then a tap on its row: the intent that the tap starts. */
    private static Intent unreadOf(HomeActivity home, int row) throws Exception {
        home.findViewById(R.id.llUnit).performClick();
        View messages = page(home, MessageFragment.class, null);
        waitRows(messages, "王芳", "杨洋");
        return open(home, messages, row);
    }

    /** A tap on the page's row: the intent that it starts. */
    private static Intent open(HomeActivity home, View page, int row) {
        ((RecyclerView) page.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Back out of the messages; home gets their result, as the system hands it on. */
    private static void leave(HomeActivity home, Intent open, UnreadMsgActivity messages) throws Exception {
        messages.onBackPressed();
        waitFinishing(messages);
        // Results are not passed between separately built activities, so the messages screen's
        // result code and intent go to home by hand, paired with the intent that opened it.
        shadowOf(home).receiveResult(open, shadowOf(messages).getResultCode(), shadowOf(messages).getResultIntent());
    }

    private UnreadMsgActivity unreadMessages(Intent open, String count) throws Exception {
        ActivityController<UnreadMsgActivity> controller = Robolectric.buildActivity(UnreadMsgActivity.class, open).setup();
        started.add(controller);
        // The count appears once the messages have loaded.
        waitText(controller.get().findViewById(R.id.tvCount), count);
        return controller.get();
    }

    private static void submitDays(View page, String days) {
        ((EditText) page.findViewById(R.id.editDays)).setText(days);
        page.findViewById(R.id.tvSubmitDay).performClick();
    }

    /** The sort menu, then its row. */
    private static void sort(HomeActivity home, int row) {
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ivMenu).performClick();
        // The menu opens a PopupWindow whose content view holds the sort rows.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
    }

    private static void waitFinishing(final Activity activity) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    private static void waitCount(View page, String count) throws Exception {
        waitText(page.findViewById(R.id.tvShowCount), count);
    }

    private static void waitText(final TextView view, final String text) throws Exception {
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    private static void waitRows(final View page, String... names) throws Exception {
        final List<String> expected = Arrays.asList(names);
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(texts(page, R.id.tvName));
            }
        });
    }

    /** The texts of that view in each row that the page's list shows, without a "姓名：" label. */
    private static List<String> texts(View page, int id) {
        // 100 ms of main looper time lets pending adapter updates and layout apply before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = page.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows that lack the view add nothing to the result.
            if (text != null) {
                // The label prefix is removed so names compare plainly with the expected lists.
                texts.add(text.getText().toString().replace("姓名：", ""));
            }
        }
        return texts;
    }

    /** The stand-in's answer to the unread-people request of doctor1. */
    private static String unread() throws Exception {
        URL url = new URL("http://" + System.getProperty("healthmate.host") + ":8802/unread?loginname=doctor1");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream; the loop also stops on 0, which a read into a
            // non-empty buffer does not return.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
