package com.bravetro.healthmate;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.bravetro.healthmate.activity.MateAddDeviceActivity;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.SessionUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: signing in, waiting for background work to reach the main thread, reading views and toasts. */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds; requests run on other threads meanwhile. A
     * condition that throws (its views not there yet) is asked again, and its last throw ends the wait.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (RuntimeException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The text of the latest toast: Toast.makeText's, or ToastUtils' own view's. */
    public static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            TextView message = toast.getView().findViewById(android.R.id.message);
            text = message == null ? null : message.getText().toString();
        }
        return text;
    }

    /** What LoginActivity leaves behind after doctor1 / 123456 logs in. */
    public static void signIn() {
        ConstantUtil.initial(RuntimeEnvironment.getApplication());
        SPUtils.getInstance().put("userName", "doctor1");
        SPUtils.getInstance().put("user_name", "李医生");
        SessionUtil.username = "doctor1";
        SessionUtil.password = "123456";
    }

    /** Adds a device through the add-device screen, which closes once it is stored. */
    public static void addDevice(String id, String name, boolean isDefault) {
        MateAddDeviceActivity add = Robolectric.buildActivity(MateAddDeviceActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.edt_id)).setText(id);
        ((EditText) add.findViewById(R.id.edt_name)).setText(name);
        ((CheckBox) add.findViewById(R.id.cb_default)).setChecked(isDefault);
        add.findViewById(R.id.btnSubmit).performClick();
        assertTrue(add.isFinishing());
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private TestSupport() {
    }
}
