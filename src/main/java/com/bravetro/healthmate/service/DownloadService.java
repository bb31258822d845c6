/*
 * Downloads an update package named in the start intent from an object store through OssUtil into
 * the app's private files directory, showing progress in one notification and ending with a
 * tap-to-install notice. downApk posts the first notification and starts the download; the
 * callback streams the object to disk and sends numbered messages to handler, which alone edits
 * the notification: 1 for failure, 2 for progress, 3 for completion. mBuilder and
 * mNotificationManager are shared by these paths and cleared in onDestroy.
 */
package com.bravetro.healthmate.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.util.OssUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class DownloadService extends Service {

    /**
     * One id is used for every notification, so each update replaces the previous one instead of
     * stacking.
     */
    private static final int NOTIFY_ID = 100;
    private static final String CHANNEL = "update";
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * rate is the last percent sent to the notification and count the number of reads since then
     * whose percent differed from it; neither is reset between downloads in the same service
     * instance.
     */
    private float rate = 0;
    private int count = 0;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent starts nothing; the "apkName" extra is both the object key and the saved
        // file name.
        if (intent!=null){
            String fileName = intent.getStringExtra("apkName");
            downApk(fileName);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void setNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // A fresh builder for each download; setOngoing keeps the notification from being swiped
        // away until a later flags assignment clears that flag.
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle("开始下载")
                .setContentText("正在连接服务器")
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setOngoing(true)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
    }

    /**
     * Called only for the empty-name case, before setNotification runs in that call; with no
     * builder yet it just stops the service without posting anything.
     */
    private void complete(String message) {

        if (mBuilder != null) {
            mBuilder.setContentTitle("新版本").setContentText(message);
            Notification notification = mBuilder.build();
            // Assigning flags replaces all of them, including the ongoing flag from setOngoing, so
            // the notification becomes dismissible.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFY_ID, notification);
        }
        stopSelf();
    }

    public void downApk(final String apkName) {
        if (TextUtils.isEmpty(apkName)) {
            complete("下载路径错误");
            return;
        }
        setNotification();
        handler.sendEmptyMessage(0);
        OssUtil.getInstance(this).download(apkName, new OssUtil.DownloadCallback() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {

                InputStream inputStream = null;
                FileOutputStream outputStream = null;

                try {
                    // A null stream is reported as message 1, which cancels the notification and
                    // stops the service.
                    inputStream = result.getObjectContent();
                    if (inputStream == null) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj="下载错误";
                        handler.sendMessage(msg);
                        return;
                    }

                    byte[] buf = new byte[1024 * 4];
                    long sum = 0;
                    long length = result.getContentLength();
                    int len = 0;
                    // createFile returns null when it cannot create the file; FileOutputStream
                    // then throws NullPointerException, which the catch below absorbs.
                    File file = createFile(apkName);
                    outputStream = new FileOutputStream(file);
                    while ((len = inputStream.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                        sum += len;
                        // Example: after 2,097,152 of 4,194,304 bytes, sum * 1.0f / length is 0.5,
                        // and times 100 gives progress 50.
                        int progress = (int) (sum * 1.0f / length * 100);
                        // The check runs once per 4 KB read, so count advances on every read whose
                        // percent differs from the last one sent, not once per percent change.
                        if (rate!=progress){
                            Log.i("DownloadService", "download sum == " + sum);
                            // only every 31st progress change updates the notification
                            if (count<30){
                                count++;
                            }else {
                                count = 0;
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = progress;
                                handler.sendMessage(msg);
                                Log.i("DownloadService", "download == " + progress);
                                rate = progress;
                            }
                        }

                    }
                    // The completed file goes to handler as an absolute File for the chmod and
                    // install steps.
                    outputStream.flush();
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj=file.getAbsoluteFile();
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // Errors during the copy are only logged; no message reaches handler, so the
                    // notification keeps its last progress and the service keeps running.
                    Log.e("fire", "downloadApk failed");
                } finally {
                    // Both streams are closed in finally on every path, each in its own try, so a
                    // failing close cannot skip the other.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                Message msg = Message.obtain();
                msg.what = 1;
                // Whichever of the two exceptions is non-null supplies the text; handler case 1
                // ignores msg.obj.
                msg.obj=(clientExcepion != null ? clientExcepion : serviceException).getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Deletes any existing file of the same name and creates an empty one; returns null if
     * creation fails.
     */
    private File createFile(String name) {
        String savePath = getFilesDir().getPath();
        File file = new File(savePath, name);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    private boolean onFront() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(getPackageName())
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a view intent with the package-archive MIME type on a file URI; returns null if that
     * throws, which makes case 3 post a plain completion notice with no tap action.
     */
    private Intent installIntent(File file) {
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            return installIntent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Built without an explicit Looper, so it binds to the thread that constructs the service, and
     * all notification edits run there whatever thread the download callback uses.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Failure removes the notification entirely and stops the service.
                    mNotificationManager.cancel(NOTIFY_ID);
                    stopSelf();
                    break;
                case 2:
                    int progress = (int) msg.obj;
                    // Example: progress 50 is shown as "50%" and fills half of a 0-to-100 bar.
                    mBuilder.setContentTitle("正在下载：新版本...").setContentText(String.format(Locale.CHINESE,"%d%%",progress)).setProgress(100, progress, false).setWhen(System.currentTimeMillis());
                    Notification notification = mBuilder.build();
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                    mNotificationManager.notify(NOTIFY_ID,notification);
                    break;
                case 3:
                    Log.i("DownloadService", "download finish ");
                    try {
                        // Makes the file in the private files directory readable by other users,
                        // so the installer launched from the notification can read it; a failure
                        // is only logged, and the install intent is still offered.
                        String[] cmd = new String[] {"chmod", "644", ((File) msg.obj).getPath()};
                        new ProcessBuilder(cmd).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("DownloadService", "download 给文件权限 e: " + e.getMessage());
                    }
                    Intent install = installIntent((File) msg.obj);
                    if (install != null) {
                        // Tapping the notification starts the installer through this
                        // PendingIntent, and setProgress(0, 0, false) below removes the progress
                        // bar.
                        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, install, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pi)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText("下载完成，点击安装")
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                                .setProgress(0, 0, false).setDefaults(Notification.DEFAULT_ALL);
                    } else {
                        mBuilder.setContentTitle(getString(R.string.app_name)).setContentText("下载完成")
                                .setProgress(0, 0, false)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                                .setDefaults(Notification.DEFAULT_ALL);
                    }
                    Notification doneNotification = mBuilder.build();
                    doneNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    // The old notification is cancelled before the finished one is posted under
                    // the same id.
                    mNotificationManager.cancel(NOTIFY_ID);
                    mNotificationManager.notify(NOTIFY_ID,doneNotification);
                    break;
                    default:
                        break;
            }
            // Returning false lets Handler.handleMessage run as well, which does nothing here.
            return false;
        }
    });

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {
       // cancelAll removes every notification this app posted, including a finished tap-to-install
       // notice if the service is destroyed after it appears.
       if (mNotificationManager != null) {
           mNotificationManager.cancelAll();
       }
       mNotificationManager = null;
       mBuilder=null;
        super.onDestroy();
    }



    public class DownloadBinder extends Binder {
        public DownloadService getService(){
            return DownloadService.this;
        }
    }
}
