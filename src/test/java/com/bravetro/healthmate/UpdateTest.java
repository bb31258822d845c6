/*
 * Drives the app's start-up update check against a local OSS server on port 8820 and follows the
 * APK download through DownloadService. Each test starts that server, either on the default
 * stubs/server/oss folder or on a temporary folder holding its own version.json bucket. It then
 * opens LoginActivity and uses TestSupport.waitUntil until background work has reached the main
 * looper. download() is the shared path: it waits for the update dialog, checks its message,
 * presses download and builds the started service by hand.
 */
package com.bravetro.healthmate;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bravetro.healthmate.activity.LoginActivity;
import com.bravetro.healthmate.service.DownloadService;
import com.bravetro.healthmate.util.UpdateManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.OssServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update check at start (LoginActivity, UpdateManager) and the APK download (DownloadService), on the OSS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * A fresh root for each test, which the tests pass to OssServer as the folder whose subfolders
     * are buckets.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Stays null if a test fails before starting the server, hence the check in stopOss.
     */
    private OssServer oss;

    /**
     * Stopping frees port 8820, which every test binds again.
     */
    @After
    public void stopOss() {
        if (oss != null) {
            oss.stop();
        }
    }

    @Test
    public void newerVersionShowsDialogAndItsButtonDownloadsTheApk() throws Exception {
        oss = OssServer.start(8820);
        final DownloadService service = download("版本名：1.1\n更新说明：修复已知问题");

        // The same bytes the server serves, read from its folder, so the saved file can be
        // compared with them.
        final byte[] apk = Files.readAllBytes(new File("stubs/server/oss/app-android-healthmate/healthmate.apk").toPath());
        final File saved = new File(service.getFilesDir(), "healthmate.apk");
        final NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Thanks to the short-circuit, the saved file is read only after the completion text
        // appears; if it were missing then, the IOException would escape, because waitUntil
        // retries only RuntimeExceptions.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Notification done = shadowOf(manager).getNotification(100);
                return done != null && "下载完成，点击安装".equals(String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)))
                        && Arrays.equals(apk, Files.readAllBytes(saved.toPath()));
            }
        });
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The finished notification must not be ongoing: the masked value is 0 only when the
        // FLAG_ONGOING_EVENT bit is clear.
        assertEquals(0, shadowOf(manager).getNotification(100).flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void missingApkEndsTheDownloadWithoutNotification() throws Exception {
        // The bucket has no missing.apk, so the APK request gets 404 NoSuchKey.
        version("{\"versionCode\":2,\"versionName\":\"1.2\",\"versionInfo\":\"缺少安装包\",\"apkName\":\"missing.apk\"}");
        oss = OssServer.start(8820, temp.getRoot());
        final DownloadService service = download("版本名：1.2\n更新说明：缺少安装包");
        // Waits until the service has stopped itself; after that, notification 100 must not exist.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(100));
    }

    @Test
    public void installedVersionAnswersIsLastestAndNoDialogShows() throws Exception {
        // versionCode 1 is what the test treats as the installed version, so the check should
        // answer isLastest.
        version("{\"versionCode\":1,\"versionName\":\"1.0\",\"versionInfo\":\"当前版本\",\"apkName\":\"healthmate.apk\"}");
        oss = OssServer.start(8820, temp.getRoot());
        // LoginActivity runs its own start-up check here; the end of the test makes sure that
        // check shows no dialog either.
        Robolectric.buildActivity(LoginActivity.class).setup();

        final AtomicReference<String> answer = new AtomicReference<>();
        new UpdateManager(RuntimeEnvironment.getApplication()).checkUpdate(false, new UpdateManager.CheckVersionCallBack() {
            @Override
            public void hasNewVersion(String newVersion, String newVersionInfo, String apkName) {
                answer.set("hasNewVersion " + newVersion);
            }

            @Override
            public void isLastest() {
                // A wrong thread yields a different string, so the assertEquals below fails and
                // its message says where the callback ran.
                answer.set(Looper.myLooper() == Looper.getMainLooper() ? "isLastest" : "isLastest off the main thread");
            }
        });
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.get() != null;
            }
        });
        assertEquals("isLastest", answer.get());
        // Gives late background answers time to post to the main looper, and idling runs what they
        // posted, so a stray dialog would be caught.
        Thread.sleep(300);
        shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A bucket of its own whose version.json says this. */
    private void version(String json) throws Exception {
        // newFolder throws if the folder exists, so this can be called only once per test.
        File bucket = temp.newFolder("app-android-healthmate");
        Files.write(new File(bucket, "version.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** The update dialog at start, with that message; its download button starts the service, which runs here. */
    private static DownloadService download(String message) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getLatestDialog may be null or a different dialog until the update dialog shows.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The click's work is queued on the main looper; idling it lets the startService call be
        // recorded.
        shadowOf(login.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the intent, so the service is built from it and onStartCommand
        // runs with flags 0 and start id 1.
        return Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
    }
}
