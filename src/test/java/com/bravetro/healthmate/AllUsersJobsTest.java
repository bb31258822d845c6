/*
 * Robolectric tests that drive the signed-in screens against a local PlatformServer. They cover
 * the all-users tab, the person dialog and its device control, the suspect and important user
 * lists, paged blood pressure and sugar records, notices and unbinding. A server is started and
 * sign-in done before each test, and the server is stopped after it. Network replies arrive off
 * the main thread, so assertions poll with TestSupport.waitUntil instead of only idling the main
 * looper. Private helpers find rows inside popup windows and unwrap footer adapters, and ask reads
 * the server over HTTP to confirm what the app changed.
 */
package com.bravetro.healthmate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.bravetro.healthmate.activity.BloodPressureRecordActivity;
import com.bravetro.healthmate.activity.BloodSugarRecordActivity;
import com.bravetro.healthmate.activity.DoubtUserActivity;
import com.bravetro.healthmate.activity.HomeActivity;
import com.bravetro.healthmate.activity.ImportantUserActivity;
import com.bravetro.healthmate.activity.SendNoticeActivity;
import com.bravetro.healthmate.activity.UnbindDeviceActivity;
import com.bravetro.healthmate.bean.MateUserBean;
import com.bravetro.healthmate.service.ConfigUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import standin.PlatformServer;

import static com.bravetro.healthmate.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Against the platform stand-in: all users, the person dialog, suspect and important users, records, notices, unbinding. */
@RunWith(RobolectricTestRunner.class)
public class AllUsersJobsTest {

    private PlatformServer platform;
    /**
     * Set by allUsers. Tests read the activities it starts through shadowOf(home).
     */
    private HomeActivity home;

    @Before
    public void signIn() throws Exception {
        platform = PlatformServer.start();
        TestSupport.signIn();
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    @Test
    public void allUsersShowCountsAndSearch() throws Exception {
        final View all = allUsers().getView();
        final ListView list = all.findViewById(R.id.listview);
        assertEquals("李医生", text(all, R.id.title));
        // The two counters both read 3, which adds up to the 6 rows the list shows.
        assertEquals("3", text(all, R.id.tvBuildCount));
        assertEquals("3", text(all, R.id.tvNoBuildCount));
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("张伟", ((MateUserBean) list.getAdapter().getItem(0)).getName());

        ((EditText) all.findViewById(R.id.editSearch)).setText("王");
        // Typing filters at once, so no wait is needed. One character narrows the six rows to one.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王芳", ((MateUserBean) list.getAdapter().getItem(0)).getName());
        ((EditText) all.findViewById(R.id.editSearch)).setText("10000005");
        // Search matches a numeric id as well as names.
        assertEquals("陈静", ((MateUserBean) list.getAdapter().getItem(0)).getName());

        all.findViewById(R.id.ivMenu).performClick();
        // The menu opens as a popup window, so the main looper is idled before popupRow can find
        // its row among the window views.
        ShadowLooper.idleMainLooper();
        popupRow(R.id.pw_rl_abnormal).performClick();
        // Only the started Intent is checked; the suspect user screen is not run here.
        assertEquals(DoubtUserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a home left before its list arrives
        ActivityController<HomeActivity> left = Robolectric.buildActivity(HomeActivity.class).setup();
        // Switching to tab 1 starts the user-list request. Destroying the activity right after
        // leaves that request to come back to a dead screen.
        left.get().findViewById(R.id.llManager).performClick();
        left.pause().stop().destroy();
        long end = System.currentTimeMillis() + 1000;
        // Waiting on a clock condition simply lets about a second pass so the late reply arrives.
        // The test passes as long as nothing throws meanwhile.
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void personDialogShowsDeviceThenDisablesAndEnablesIt() throws Exception {
        View dialog = personDialog(0).getWindow().getDecorView();
        final Button control = dialog.findViewById(R.id.btnControlDevice);
        // The control button gets its text only after the device status arrives, so the other
        // fields are read after this wait.
        TestSupport.waitUntil(() -> control.getText().toString().equals("正常"));
        assertEquals("绑定设备：860000000000001", text(dialog, R.id.tvBindDevice));
        assertEquals("解绑", text(dialog, R.id.btnBindDevice));

        // confirmControl checks the confirmation message and presses OK. The new state shows once
        // the server answers.
        confirmControl(control, "确定要禁用设备");
        TestSupport.waitUntil(() -> control.getText().toString().equals("禁用"));
        // Reads the device state from the server itself on port 9006: 1 after disabling and 0
        // after enabling, which shows the change reached the platform.
        assertEquals(1, ask(":9006/device_query/860000000000001").getInt("value"));
        confirmControl(control, "确定要解禁设备");
        TestSupport.waitUntil(() -> control.getText().toString().equals("正常"));
        assertEquals(0, ask(":9006/device_query/860000000000001").getInt("value"));
    }

    @Test
    public void suspectUsersFollowTypeAndMonth() throws Exception {
        final DoubtUserActivity doubt = Robolectric.buildActivity(DoubtUserActivity.class).setup().get();
        final ListView list = doubt.findViewById(R.id.mateuserinfo_listview);
        // The list first loads for the default type and month, which gives three rows.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(doubt.getString(R.string.doubt_type1), text(doubt, R.id.mateuserinfo_txv_title));
        assertEquals("1", text(doubt, R.id.tvBuildCount));

        doubt.findViewById(R.id.mateuserinfo_bar).performClick();
        // Choosing type 3 from the title-bar popup reloads the list and changes the title.
        popupRow(R.id.pw_rl_type3).performClick();
        TestSupport.waitUntil(() -> text(doubt, R.id.mateuserinfo_txv_title)
                .equals(doubt.getString(R.string.doubt_type3)));
        assertEquals("王芳 李娜 杨洋", names(list));

        ((Spinner) doubt.findViewById(R.id.spinner)).setSelection(0);
        // Spinner position 0 changes the month, and the list reloads to two rows. The title check
        // below shows the type is still type 3.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("王芳 杨洋", names(list));
        assertEquals(doubt.getString(R.string.doubt_type3), text(doubt, R.id.mateuserinfo_txv_title));
    }

    @Test
    public void importantUserRowOpensPersonDialog() throws Exception {
        ImportantUserActivity important = Robolectric.buildActivity(ImportantUserActivity.class).setup().get();
        final ListView list = important.findViewById(R.id.mateuserinfo_listview);
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(important.getString(R.string.important_type1), text(important, R.id.mateuserinfo_txv_title));
        assertEquals("刘强", names(list));

        // performItemClick with a null view still reaches the list's item click listener.
        list.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        final View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // For a user with no bound device, this text appears once the device lookup returns.
        TestSupport.waitUntil(() -> text(dialog, R.id.tvBindDevice).equals("绑定设备：无"));
        dialog.findViewById(R.id.rl_notice).performClick();
        // The notice row passes name and cardNo extras to SendNoticeActivity, the same extras the
        // notice test builds by hand.
        Intent next = shadowOf(important).getNextStartedActivity();
        assertEquals(SendNoticeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("刘强", next.getStringExtra("name"));
        assertEquals("10000004", next.getStringExtra("cardNo"));
    }

    @Test
    public void pressureRecordsFilterAndLoadToTheEnd() throws Exception {
        // userId selects whose records load. This user has more than one page of records.
        BloodPressureRecordActivity records = Robolectric.buildActivity(BloodPressureRecordActivity.class,
                new Intent().putExtra("userId", "10000009")).setup().get();
        final ListView list = records.findViewById(R.id.listView);
        // rows counts the data only, without the footer. Fifty rows with the load-more footer mean
        // the first page is full and more remain.
        TestSupport.waitUntil(() -> rows(list).getCount() == 50);
        assertEquals("加载更多", footer(list));
        assertEquals("正常", text(rowView(list, 0), R.id.tvStatus));

        records.findViewById(R.id.rlBar).performClick();
        popupRow(R.id.pw_rl_type4).performClick();
        assertEquals("高血压记录", text(records, R.id.tvTitle));
        // After type 4 is chosen 16 rows show, but more remain, so scrolling to the end fetches
        // one more row and the footer switches to the end text.
        TestSupport.waitUntil(() -> rows(list).getCount() == 16);

        scrollToTheEnd(list);
        TestSupport.waitUntil(() -> footer(list).equals("没有更多数据了") && rows(list).getCount() == 17);
        for (int i = 0; i < 17; i++) {
            // Every row, including the one from the second page, must show the high status.
            assertEquals("高", text(rowView(list, i), R.id.tvStatus));
        }
    }

    @Test
    public void sugarRecordsShowValuesAndFilter() throws Exception {
        BloodSugarRecordActivity records = Robolectric.buildActivity(BloodSugarRecordActivity.class,
                new Intent().putExtra("userId", "10000006")).setup().get();
        final ListView list = records.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows(list).getCount() == 2);
        View newest = rowView(list, 0);
        // Joins four fields into one string so a failure shows them all at once. On this screen
        // the row's view ids named for pressure hold the sugar value, meal, mode and status.
        assertEquals("11.6 餐后 自动 高", text(newest, R.id.tvHighPress) + " " + text(newest, R.id.tvLowPress)
                + " " + text(newest, R.id.tvHeartBeat) + " " + text(newest, R.id.tvStatus));
        // Two rows and the end footer mean this user's records fit in one page.
        assertEquals("没有更多数据了", footer(list));

        records.findViewById(R.id.rlBar).performClick();
        popupRow(R.id.pw_rl_type2).performClick();
        TestSupport.waitUntil(() -> rows(list).getCount() == 1);
        assertEquals("正常血糖记录", text(records, R.id.tvTitle));
        assertEquals("5.8", text(rowView(list, 0), R.id.tvHighPress));

        // filtered, then the next page, on a card with more than a page of records
        BloodSugarRecordActivity longer = Robolectric.buildActivity(BloodSugarRecordActivity.class,
                new Intent().putExtra("userId", "10000009")).setup().get();
        final ListView pages = longer.findViewById(R.id.listView);
        TestSupport.waitUntil(() -> rows(pages).getCount() == 50);
        longer.findViewById(R.id.rlBar).performClick();
        popupRow(R.id.pw_rl_type3).performClick();
        TestSupport.waitUntil(() -> rows(pages).getCount() == 16);
        scrollToTheEnd(pages);
        // The same paging check as the pressure test, this time with the type 3 filter.
        TestSupport.waitUntil(() -> footer(pages).equals("没有更多数据了") && rows(pages).getCount() == 17);
    }

    @Test
    public void noticeNeedsTextReachesTheCardAndNeedsAKnownSender() throws Exception {
        Intent intent = new Intent().putExtra("name", "张伟").putExtra("cardNo", "10000001");
        final SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class, intent).setup().get();
        assertEquals("发送给：张伟", text(send, R.id.tvName));
        // An empty text is rejected on the screen with a toast, before any request is made.
        send.findViewById(R.id.txv_sure).performClick();
        assertEquals("通知内容不能为空", TestSupport.latestToast());

        // The sender is taken from the stored userName. An unknown one is refused, so the screen
        // stays open and the server stores no notice.
        SPUtils.getInstance().put("userName", "nobody");
        ((EditText) send.findViewById(R.id.editText)).setText("明早空腹复测血压");
        send.findViewById(R.id.txv_sure).performClick();
        TestSupport.waitUntil(() -> "发送失败".equals(TestSupport.latestToast()));
        assertFalse(send.isFinishing());
        assertTrue(platform.notices("10000001").isEmpty());

        SPUtils.getInstance().put("userName", "doctor1");
        // With a known sender the same text goes through: the screen finishes and exactly one
        // notice, with that sender and content, is stored for the card.
        send.findViewById(R.id.txv_sure).performClick();
        TestSupport.waitUntil(send::isFinishing);
        assertEquals("发送成功", TestSupport.latestToast());
        List<Map<String, Object>> notices = platform.notices("10000001");
        assertEquals(1, notices.size());
        assertEquals("doctor1 明早空腹复测血压", notices.get(0).get("sender") + " " + notices.get(0).get("content"));
    }

    @Test
    public void unbindingFromPersonDialogRemovesTheBinding() throws Exception {
        AlertDialog dialog = personDialog(1);
        final Button bind = dialog.findViewById(R.id.btnBindDevice);
        // Row 1 is a user with a bound device. The bind button shows the unbind label once the
        // binding info loads.
        TestSupport.waitUntil(() -> bind.getText().toString().equals("解绑"));
        bind.performClick();
        // The button only starts UnbindDeviceActivity. The test then builds that activity from the
        // same Intent to run it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(UnbindDeviceActivity.class.getName(), next.getComponent().getClassName());

        final UnbindDeviceActivity unbind = Robolectric.buildActivity(UnbindDeviceActivity.class, next).setup().get();
        assertEquals("绑定的设备：860000000000002", text(unbind, R.id.tvDeviceNo));
        unbind.findViewById(R.id.txv_sure).performClick();
        TestSupport.waitUntil(unbind::isFinishing);
        assertEquals("解绑成功", TestSupport.latestToast());
        // The activity reports RESULT_OK, and the server's bind info on port 8802 shows the card
        // has no device.
        assertEquals(Activity.RESULT_OK, shadowOf(unbind).getResultCode());
        assertEquals("none", ask(":8802/bindinfo?cardno=10000002").getString("Type"));
    }

    /** HomeActivity's tab 1 once its user list has arrived. */
    private Fragment allUsers() throws Exception {
        // Also stores the activity in home so tests can inspect the intents it starts.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.llManager).performClick();
        // Fragment transactions commit through the main looper, so it is idled before the fragment
        // is looked up.
        ShadowLooper.idleMainLooper();
        final Fragment all = home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // tvAllCount reaching 6 means the user list has arrived from the server.
        TestSupport.waitUntil(() -> text(all.getView(), R.id.tvAllCount).equals("6"));
        return all;
    }

    /** The person dialog of a row of all users. */
    private AlertDialog personDialog(int row) throws Exception {
        ListView list = allUsers().getView().findViewById(R.id.listview);
        // Row and id are passed as the same number. The dialog is shown through the main looper,
        // which is idled before the dialog is fetched.
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirmControl(Button control, String question) {
        control.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A row of the popup window on screen. */
    private static View popupRow(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Searches from the newest window back, so when two windows hold the id, the row from the
        // most recently shown one is returned.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View row = windows.get(i).findViewById(id);
            if (row != null) {
                return row;
            }
        }
        // No window on screen holds the id, so the test fails here.
        throw new AssertionError("no popup row");
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row view fresh from the adapter and removes the name label, giving a
            // space-separated string such as "A B C".
            String name = text(list.getAdapter().getView(i, null, list), R.id.lv_txv_name);
            names.append(names.length() == 0 ? "" : " ").append(name.replace("姓名：", ""));
        }
        return names.toString();
    }

    private static ListAdapter rows(ListView list) {
        // Adding a footer makes ListView wrap its adapter in HeaderViewListAdapter. Unwrapping
        // counts data rows only, e.g. 50 rather than 51.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View rowView(ListView list, int position) {
        return rows(list).getView(position, null, list);
    }

    /** Scrolled to its last row, the list asks for the next page a second later. */
    private static void scrollToTheEnd(ListView list) {
        // Scrolls half a screen at a time, at most 20 times, and stops once the last item, the
        // footer included, is visible.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
        }
        // Advancing the main looper two seconds runs the scroll callbacks and any delayed page
        // request.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static String footer(ListView list) {
        // The first footer view is the TextView added by useDefaultLoadMore.
        return ((TextView) shadowOf(list).getFooterViews().get(0)).getText().toString();
    }

    /** Asks the stand-in directly, as another client of the platform would. */
    private static JSONObject ask(String path) throws Exception {
        // ConfigUtil.base plus a port-and-path suffix forms the url. With \A as the delimiter,
        // next() returns the whole response in one string.
        try (InputStream in = new URL(ConfigUtil.base + path).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }
}
