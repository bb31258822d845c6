/*
 * Drives the device flows through real activities under Robolectric, against local HTTP servers:
 * the platform, the gateway on port 6806 and OCR on port 8810. Every test starts these servers
 * fresh and stops them afterwards. Each screen is reached by tapping through HomeActivity's person
 * dialog or sign page, then built from the intent that tap started, so it receives exactly the
 * extras its caller sent. Device rows are written directly through addDevice or DeviceDao.
 * Outcomes are read from toasts and from the message view of the device-reply dialog.
 */
package com.bravetro.healthmate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bravetro.healthmate.activity.BindDeviceByHandActivity;
import com.bravetro.healthmate.activity.CameraActivity;
import com.bravetro.healthmate.activity.HomeActivity;
import com.bravetro.healthmate.activity.MateDeviceManagerActivity;
import com.bravetro.healthmate.activity.MateEditDeviceActivity;
import com.bravetro.healthmate.activity.MeasureActivity;
import com.bravetro.healthmate.activity.MipCaptureActivity;
import com.bravetro.healthmate.activity.PhotoResultActivity;
import com.bravetro.healthmate.bean.DeviceBean;
import com.bravetro.healthmate.db.DeviceDao;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.GatewayServer;
import standin.OcrServer;
import standin.PlatformServer;

import static com.bravetro.healthmate.TestSupport.text;
import static com.bravetro.healthmate.TestSupport.addDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Binding a device by QR code and by hand, measuring on the default device, the ID-card camera. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /**
     * The reply dialog shows this message when the gateway accepts a measurement request; the
     * tests wait for this exact text.
     */
    private static final String TIP_MEASURE = "请在听到“滴”声后按“测量”键测量";

    private PlatformServer platform;
    private GatewayServer gateway;
    private OcrServer ocr;
    /**
     * JUnit makes a new instance per test, so this is null until personDialog or the photo test
     * builds the activity; personDialog then reuses it, so every row index refers to one loaded
     * list.
     */
    private HomeActivity home;

    @Before
    public void startStandIns() throws Exception {
        platform = PlatformServer.start();
        gateway = GatewayServer.start(6806);
        ocr = OcrServer.start(8810);
        TestSupport.signIn();
        // FileProvider keeps the roots of the first data folder; each test has a new one
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it can only be reached through reflection; clearing
        // it drops roots that point into the previous test's data folder.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopStandIns() {
        // Stopping each server frees its fixed port for the next test's start.
        platform.stop();
        gateway.stop();
        ocr.stop();
    }

    /** The person dialog's measurement goes to the default device set in the device screens. */
    @Test
    public void personDialogMeasuresOnTheDefaultDevice() throws Exception {
        // Row 0 of the all-users list is the person whose name and card number the measure screen
        // must show.
        personDialog(0).findViewById(R.id.rl_measure).performClick();
        Intent measure = shadowOf(home).getNextStartedActivity();
        assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());

        // Built from the intent the dialog started, so the screen gets the same extras a real
        // launch would.
        MeasureActivity screen = Robolectric.buildActivity(MeasureActivity.class, measure).setup().get();
        assertEquals("张伟 10000001", text(screen, R.id.tvName) + " " + text(screen, R.id.tvCardNum));
        // No device is stored yet, so the confirm button only shows the no-device toast.
        screen.findViewById(R.id.txv_sure).performClick();
        assertEquals("未关联设备！", TestSupport.latestToast());

        // With these two entries the measurement is refused as unregistered, which shows that the
        // entry with the unknown IMEI is the one used.
        addDevice("860000000000001", "一号", false);
        addDevice("860000000000099", "未登记", true);
        confirmMeasure(measure, "设备未注册");

        MateDeviceManagerActivity manager = Robolectric.buildActivity(MateDeviceManagerActivity.class).setup().get();
        ListView list = manager.findViewById(R.id.matedevicemanager_listview);
        // Row 1 holds the first-added IMEI, as the editor's ID field confirms; its edit icon opens
        // the editor.
        list.getAdapter().getView(1, null, list).findViewById(R.id.lv_img_edit).performClick();
        MateEditDeviceActivity editor = Robolectric.buildActivity(MateEditDeviceActivity.class,
                shadowOf(manager).getNextStartedActivity()).setup().get();
        assertEquals("860000000000001", text(editor, R.id.edt_id));
        ((CheckBox) editor.findViewById(R.id.cb_default)).setChecked(true);
        editor.findViewById(R.id.tvSave).performClick();
        confirmMeasure(measure, TIP_MEASURE);
        // With the gateway down the same request fails, and the screen reports a request error
        // instead.
        gateway.stop();
        confirmMeasure(measure, "请求出错!");
    }

    /** The ID-card photo is read, the card is looked up and measured; an unreadable photo says so. */
    @Test
    public void idCardPhotoFindsThePersonAndMeasures() throws Exception {
        // The first fragment of the home screen holds the card icon that starts the camera.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Fragment sign = home.getSupportFragmentManager().getFragments().get(0);
        sign.getView().findViewById(R.id.ivCard).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen expects the picture at the path in the outputFilePath extra, so the
        // test draws its card image there before answering.
        File photo = new File(camera.getStringExtra("outputFilePath"));

        // The card carries only the label and no number, so recognition fails; the camera screen
        // finishes with a failure toast and starts nothing.
        idCard(null, photo);
        CameraActivity blank = takePhoto(camera);
        TestSupport.waitUntil(blank::isFinishing);
        assertEquals("身份证识别失败", TestSupport.latestToast());
        assertNull(shadowOf(blank).getNextStartedActivity());

        // The same file is rewritten with an 18-digit number; recognition now succeeds and the
        // camera hands the number on to PhotoResultActivity.
        idCard("110101195003071235", photo);
        CameraActivity card = takePhoto(camera);
        TestSupport.waitUntil(card::isFinishing);
        Intent next = shadowOf(card).getNextStartedActivity();
        assertEquals(PhotoResultActivity.class.getName(), next.getComponent().getClassName());
        final PhotoResultActivity result = Robolectric.buildActivity(PhotoResultActivity.class, next).setup().get();
        assertEquals("110101195003071235", text(result, R.id.tvIdNum));
        // The name arrives from a platform lookup after the screen is built, so it is polled
        // rather than asserted at once.
        TestSupport.waitUntil(() -> text(result, R.id.tvName).equals("张伟"));
        assertEquals("10000001 已建档", text(result, R.id.tvCardNum) + " " + text(result, R.id.tvBuild));

        // Without a stored device, confirming would stop at the no-device toast seen in the first
        // test.
        new DeviceDao(result).addDevice(new DeviceBean("860000000000001", "一号", "1"));
        result.findViewById(R.id.txv_sure).performClick();
        TestSupport.waitUntil(() -> TIP_MEASURE.equals(resultTip()));
    }

    /** A QR photo binds its IMEI, a typed IMEI binds (not an empty one), and the person dialog shows them. */
    @Test
    public void devicesBindByQrCodeAndByHand() throws Exception {
        MipCaptureActivity scan = bindScreen(4);
        // Encodes the IMEI as a 400 by 400 QR matrix; each set module becomes a black pixel and
        // the rest white.
        BitMatrix code = new QRCodeWriter().encode("860000000000004", BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The bytes are PNG even though the file is named qrcode.jpg; it sits in the scanning
        // screen's files folder.
        ImageIO.write(image, "png", new File(scan.getFilesDir(), "qrcode.jpg"));
        // Answering the capture activity it started with RESULT_OK makes the screen decode the
        // saved picture and bind the IMEI to the person of row 4.
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), Activity.RESULT_OK, null);
        TestSupport.waitUntil(scan::isFinishing);
        assertEquals("绑定成功", TestSupport.latestToast());
        assertEquals("设备IMEI号：860000000000004", text(scan, R.id.tvTip));
        // After binding, the scan screen returns RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        scan = bindScreen(2);
        // Row 2 is the person with card 10000003, which is passed on to the typing screen as
        // extra_card_no.
        scan.findViewById(R.id.btnByHand).performClick();
        Intent typing = shadowOf(scan).getNextStartedActivity();
        assertEquals("10000003", typing.getStringExtra("extra_card_no"));
        BindDeviceByHandActivity hand = Robolectric.buildActivity(BindDeviceByHandActivity.class, typing).setup().get();
        // Confirming with an empty IMEI shows a prompt dialog and binds nothing.
        hand.findViewById(R.id.txv_sure).performClick();
        assertEquals("请输入设备IMEI号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) hand.findViewById(R.id.edtImei)).setText("860000000000005");
        hand.findViewById(R.id.txv_sure).performClick();
        TestSupport.waitUntil(hand::isFinishing);
        assertEquals("绑定成功", TestSupport.latestToast());

        // Fresh dialogs for both rows must now show the IMEIs, so both bindings reached the
        // platform and are read back.
        showsBound(4, "860000000000004");
        showsBound(2, "860000000000005");
    }

    /** The person dialog of a row of all users (HomeActivity's tab 1); the list is kept for later rows. */
    private AlertDialog personDialog(int row) throws Exception {
        // The first call builds HomeActivity and opens the all-users tab; idling the main looper
        // lets that fragment transaction commit before it is looked up.
        if (home == null) {
            home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            home.findViewById(R.id.llManager).performClick();
            ShadowLooper.idleMainLooper();
        }
        final Fragment all = home.getSupportFragmentManager().findFragmentById(R.id.flContent);
        // Waits until the total reads six, so the list rows exist before the click.
        TestSupport.waitUntil(() -> text(all.getView(), R.id.tvAllCount).equals("6"));
        ((ListView) all.getView().findViewById(R.id.listview)).performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        // The item click opens the person dialog, which then is the latest AlertDialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A person's dialog, opened afresh, shows the bound device. */
    private void showsBound(int row, String imei) throws Exception {
        final TextView device = personDialog(row).findViewById(R.id.tvBindDevice);
        // The bound device loads after the dialog opens, so its text is polled.
        TestSupport.waitUntil(() -> device.getText().toString().equals("绑定设备：" + imei));
    }

    /** The scanning screen that the bind button of an unbound person's dialog opens. */
    private MipCaptureActivity bindScreen(int row) throws Exception {
        AlertDialog dialog = personDialog(row);
        final TextView bind = dialog.findViewById(R.id.btnBindDevice);
        // The button shows the bind label for an unbound person; waiting for it also waits out the
        // device lookup.
        TestSupport.waitUntil(() -> bind.getText().toString().equals("绑定"));
        bind.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MipCaptureActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MipCaptureActivity.class, next).setup().get();
    }

    /**
     * A fresh MeasureActivity is built from the saved intent on each call, so each confirm reads
     * the device table as it stands now.
     */
    private static void confirmMeasure(Intent measure, final String tip) throws Exception {
        MeasureActivity screen = Robolectric.buildActivity(MeasureActivity.class, measure).setup().get();
        screen.findViewById(R.id.txv_sure).performClick();
        TestSupport.waitUntil(() -> tip.equals(resultTip()));
    }

    /** The message of the device-reply dialog, if it is the latest dialog. */
    private static String resultTip() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when there is no dialog or the latest dialog has no txv_msg view, so
        // polling goes on while another dialog is on top.
        TextView msg = dialog == null ? null : (TextView) dialog.findViewById(R.id.txv_msg);
        return msg == null ? null : msg.getText().toString();
    }

    /** The camera app's part: the photo is in place, the camera activity answers OK. */
    private static CameraActivity takePhoto(Intent camera) {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        // The photo must already be written: the OK result makes CameraActivity read the file and
        // send it for recognition.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        return activity;
    }

    /** A plain ID card: the number's label on one line, the number (or nothing) on the next. */
    private static void idCard(String number, File file) throws Exception {
        // An 800 by 600 white image with black 28-point sans-serif text; the number line sits 50
        // pixels below the label.
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 800, 600);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 28));
        g.drawString("公民身份号码", 60, 420);
        if (number != null) {
            g.drawString(number, 60, 470);
        }
        g.dispose();
        // Overwrites any earlier card at the same path, so two takes can share one file.
        ImageIO.write(image, "jpg", file);
    }

}
