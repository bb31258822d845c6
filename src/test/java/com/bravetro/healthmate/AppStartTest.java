/*
 * Robolectric tests for what works without the platform server: launcher resolution, inflation of
 * every layout file, the login form tips, the password visibility toggle, home tab switching and
 * the double-back exit, and local device storage through DeviceDao and the device screens. The
 * tests share no fields. Each builds its own activities, and the device test writes through
 * TestSupport.addDevice before reading the database back.
 */
package com.bravetro.healthmate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravetro.healthmate.activity.HomeActivity;
import com.bravetro.healthmate.activity.LoginActivity;
import com.bravetro.healthmate.activity.MateAddDeviceActivity;
import com.bravetro.healthmate.activity.MateDeviceManagerActivity;
import com.bravetro.healthmate.activity.MateEditDeviceActivity;
import com.bravetro.healthmate.bean.DeviceBean;
import com.bravetro.healthmate.db.DeviceDao;
import com.bravetro.healthmate.fragment.AllFragment;
import com.bravetro.healthmate.fragment.SignFragment;
import com.bravetro.healthmate.util.ConstantUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import static com.bravetro.healthmate.TestSupport.addDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app starts, every layout inflates, and what needs no server: the login tips, the password toggle, the home tabs, the device list. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentStartsLogin() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher intent within this package through the manifest, which shows
        // LoginActivity is the entry point, then starts it.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(LoginActivity.class.getName(), info.activityInfo.name);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        Context context = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The relative path is resolved from the working directory, so this test must run from the
        // module root. Each file name without .xml is looked up as a layout id and inflated with
        // no parent.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
            // The layout name is the assertion message, so a failure points to the file.
            assertTrue(name, LayoutInflater.from(context).inflate(id, null) != null);
        }
    }

    @Test
    public void loginTipsForEmptyNameAndPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("");
        // With the name empty the name tip appears. With a name but no password, the password tip
        // appears.
        login.findViewById(R.id.btn_login).performClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ConstantUtil.TIP_LOGIN_USER_NAME_EMPTY, shadowOf(tip).getMessage().toString());

        ((EditText) login.findViewById(R.id.et_username)).setText("doctor1");
        ((EditText) login.findViewById(R.id.et_password)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(ConstantUtil.TIP_LOGIN_PASSWORD_EMPTY, shadowOf(tip).getMessage().toString());
    }

    @Test
    public void passwordShowsAndHides() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.et_password);
        // The first tap adds the visible-password variation. The second tap restores exactly the
        // plain text-password input type.
        login.findViewById(R.id.img_visiable).performClick();
        assertTrue((password.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0);
        login.findViewById(R.id.img_visiable).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void homeTabsSwitchAndBackTwiceLeaves() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The sign tab is the first fragment added when the activity starts.
        Fragment sign = home.getSupportFragmentManager().getFragments().get(0);
        assertTrue(sign instanceof SignFragment);
        home.findViewById(R.id.llManager).performClick();
        // The tab switch commits through the main looper, so it is idled before checking which
        // fragment is hidden.
        shadowOf(home.getMainLooper()).idle();
        assertTrue(sign.isHidden());
        Fragment all = home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        assertTrue(all instanceof AllFragment);
        assertFalse(all.isHidden());
        // The selected tab's label takes the pressed colour.
        assertEquals(home.getResources().getColor(R.color.home_bottom_tab_press_red),
                ((TextView) home.findViewById(R.id.tvManager)).getCurrentTextColor());
        // recreate goes through saving and restoring state. Exactly one fragment must remain
        // afterwards.
        controller.recreate();
        home = controller.get();
        assertEquals(1, home.getSupportFragmentManager().getFragments().size());

        // The first back press only shows the exit tip. The second one finishes the activity.
        home.onBackPressed();
        assertEquals(home.getString(R.string.tip_exit), TestSupport.latestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void devicesAddDefaultEditAndDelete() {
        // Adding both devices with the flag true leaves only the later one at status 1, and the
        // earlier one drops to 0.
        addDevice("860000000000001", "一号", true);
        addDevice("860000000000002", "二号", true);
        DeviceDao dao = new DeviceDao(RuntimeEnvironment.getApplication());
        assertEquals("0", find(dao.selectDevice(), "860000000000001").getStatus());
        assertEquals("1", find(dao.selectDevice(), "860000000000002").getStatus());

        ActivityController<MateDeviceManagerActivity> manager = Robolectric.buildActivity(MateDeviceManagerActivity.class).setup();
        ListView list = manager.get().findViewById(R.id.matedevicemanager_listview);
        assertEquals(2, list.getAdapter().getCount());
        // The later-added device is the first list row. replaceFirst on ^ only puts the label in
        // front of the id before comparing.
        assertEquals("ID：860000000000002", ((DeviceBean) list.getAdapter().getItem(0)).getId().replaceFirst("^", "ID："));

        // The editor takes its ID, NAME and STATUS from extras. Saving with an empty name only
        // shows a toast.
        Intent edit = new Intent().putExtra("ID", "860000000000001").putExtra("NAME", "一号").putExtra("STATUS", "0");
        MateEditDeviceActivity editor = Robolectric.buildActivity(MateEditDeviceActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.edt_name)).setText("");
        editor.findViewById(R.id.tvSave).performClick();
        assertEquals("请输入别名", TestSupport.latestToast());
        ((EditText) editor.findViewById(R.id.edt_name)).setText("门诊一号");
        editor.findViewById(R.id.tvSave).performClick();
        // Saving writes the new alias straight to the database.
        assertEquals("门诊一号", find(dao.selectDevice(), "860000000000001").getName());

        // A fresh editor on the same extras. Deleting removes that row and leaves one device.
        editor = Robolectric.buildActivity(MateEditDeviceActivity.class, edit).setup().get();
        editor.findViewById(R.id.btn_delete).performClick();
        assertEquals(1, dao.selectDevice().size());

        MateAddDeviceActivity add = Robolectric.buildActivity(MateAddDeviceActivity.class).setup().get();
        // Submitting the add screen blank shows a toast and keeps the screen open.
        add.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请填写完整信息", TestSupport.latestToast());
        assertFalse(add.isFinishing());
    }

    /**
     * Searches the list by id. A missing id fails the test with that id in the message.
     */
    private static DeviceBean find(List<DeviceBean> devices, String id) {
        for (DeviceBean device : devices) {
            if (device.getId().equals(id)) {
                return device;
            }
        }
        throw new AssertionError("no device " + id);
    }
}
