/*
 * Checks HomeActivity's Me tab and the user management screens it opens, under Robolectric, using
 * the session TestSupport.signIn sets before each test. Only the user management test starts the
 * local platform server, so teardown stops it only when it was started. Screens are reached by
 * clicking through and building each next activity from the intent the previous one started. Popup
 * windows are found as the newest view held by the activity's window manager.
 */
package com.bravetro.healthmate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravetro.healthmate.activity.BindUserListActivity;
import com.bravetro.healthmate.activity.HomeActivity;
import com.bravetro.healthmate.activity.LoginActivity;
import com.bravetro.healthmate.activity.MateDeviceManagerActivity;
import com.bravetro.healthmate.activity.MateUserInfoActivity;
import com.bravetro.healthmate.bean.MateUserBean;
import com.bravetro.healthmate.fragment.MyFragment;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.SessionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab and the user management it opens, signed in as doctor1. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Set only by the test that needs HTTP; the other test runs without a server and leaves this
     * null.
     */
    private PlatformServer platform;

    @Before
    public void signIn() {
        // The name shown on the Me tab and the username and password extras checked later come
        // from this session.
        TestSupport.signIn();
    }

    @After
    public void stopPlatform() {
        if (platform != null) {
            platform.stop();
        }
    }

    @Test
    public void meTabOpensDeviceManagementAndLogsOut() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View me = openMeTab(home);
        assertEquals(ConstantUtil.TITLE_ME, ((TextView) me.findViewById(R.id.title)).getText().toString());
        assertEquals("李医生", ((TextView) me.findViewById(R.id.tvUserName)).getText().toString());

        me.findViewById(R.id.tvDeviceManager).performClick();
        assertEquals(MateDeviceManagerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        me.findViewById(R.id.tvLogout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ConstantUtil.TIP_LOGOUT, shadowOf(confirm).getMessage().toString());
        // Confirming clears the session's username and password, starts LoginActivity and finishes
        // home; idling the main looper lets posted work run before the checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(SessionUtil.username);
        assertNull(SessionUtil.password);
        assertTrue(home.isFinishing());
    }

    @Test
    public void userManagementListsSearchesRefreshesAndShowsBoundUsers() throws Exception {
        platform = PlatformServer.start();
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        openMeTab(home).findViewById(R.id.tvUserManager).performClick();
        // The user screen is started after asynchronous work, so the test waits for the intent
        // instead of reading it at once.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals(MateUserInfoActivity.class.getName(), start.getComponent().getClassName());
        // The session's credentials travel to MateUserInfoActivity as extras.
        assertEquals("doctor1", start.getStringExtra("username"));
        assertEquals("123456", start.getStringExtra("password"));

        MateUserInfoActivity users = Robolectric.buildActivity(MateUserInfoActivity.class, start).setup().get();
        assertEquals("李医生", ((TextView) users.findViewById(R.id.mateuserinfo_txv_title)).getText().toString());
        // The platform serves six users: three with records and three without.
        assertEquals("总用户数:6  建档人数:3  未建档人数:3", ((TextView) users.findViewById(R.id.tvUserCount)).getText().toString());
        final ListView list = users.findViewById(R.id.mateuserinfo_listview);
        assertEquals(6, list.getAdapter().getCount());
        ((EditText) users.findViewById(R.id.mateuserinfo_edt)).setText("李");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("李娜", ((MateUserBean) list.getAdapter().getItem(0)).name);
        // Before the new binding, the bound-users screen lists three users.
        assertEquals(3, boundUsers(users).getAdapter().getCount());

        // 李娜 gets a device on the platform; refresh shows all the users again, with the binding.
        HttpURLConnection bind = (HttpURLConnection) new URL("http://" + System.getProperty("healthmate.host")
                + ":8802/binduser?cardno=10000003&imei=860000000000004").openConnection();
        assertEquals(200, bind.getResponseCode());
        users.findViewById(R.id.mateuserinfo_bar).performClick();
        // The refresh row in the popup reloads from the platform; the wait below expects all six
        // rows again.
        popup(users).findViewById(R.id.pw_rl_refresh).performClick();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until all six rows are back and that user's binddevice field is no longer
                // empty.
                return list.getAdapter().getCount() == 6 && !"".equals(find(list, "李娜").binddevice);
            }
        });
        ListView bound = boundUsers(users);
        // Four users are now bound, and item 2 carries the new binding's name, card and IMEI text.
        assertEquals(4, bound.getAdapter().getCount());
        assertTrue(bound.getAdapter().getItem(2).toString().contains("李娜  10000003\n绑定设备：860000000000004"));
    }

    private static View openMeTab(HomeActivity home) {
        // llUser is the bottom tab whose fragment must be MyFragment; idling lets that fragment
        // transaction commit before it is looked up.
        home.findViewById(R.id.llUser).performClick();
        ShadowLooper.idleMainLooper();
        Fragment me = home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertTrue(me instanceof MyFragment);
        return me.getView();
    }

    /** ivBindDevice opens BindUserListActivity: its list of users with a device. */
    private static ListView boundUsers(Activity users) {
        users.findViewById(R.id.ivBindDevice).performClick();
        Intent next = shadowOf(users).getNextStartedActivity();
        assertEquals(BindUserListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(BindUserListActivity.class, next).setup().get().findViewById(R.id.lvBindUser);
    }

    private static View popup(Activity activity) {
        // A PopupWindow adds its content as its own window view, so the last view held by the
        // activity's window manager is the newest popup.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> views = windows.getViews();
        return views.get(views.size() - 1);
    }

    private static MateUserBean find(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MateUserBean bean = (MateUserBean) list.getAdapter().getItem(i);
            if (bean.name.equals(name)) {
                return bean;
            }
        }
        // Fails the test, naming the missing row, instead of returning null.
        throw new AssertionError("no row " + name);
    }
}
