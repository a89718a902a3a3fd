/*
 * Downloads an apk from the download_url extra into the cache directory on the IntentService
 * worker thread, then opens the system installer. While the worker writes downloadedBytes and
 * totalBytes, progressUpdater reads them on the handler's thread each second to refresh a silent
 * notification. Message 1 stops the updates, removes the notification and its channel and launches
 * the installer; message 2 does the same cleanup with a failure toast. initNotification must run
 * before any notify call because it creates the manager, channel and builder.
 */
package com.prilavia.academy.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.prilavia.academy.R;
import com.prilavia.academy.StoragePaths;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk with a progress notification and then opens the installer.
 */
public class UpdateIntentService extends IntentService {

    /**
     * Set before the download starts; the success branch of the handler reads it to build the
     * install intent.
     */
    private File apkFile;
    /**
     * Guards onHandleIntent so a later intent handled by the same instance does not start a second
     * download; nothing in this class resets it.
     */
    private boolean downloading;

    /**
     * The no-arg Handler binds to the looper of the constructing thread, the main thread for a
     * service, so the install and toast steps run there and not on the worker thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        removeCallbacksAndMessages(null);
                        notificationManager.cancelAll();
                        notificationManager.cancel(notificationId);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            notificationManager.deleteNotificationChannel(notificationId + "");
                        }
                        // Mode 644 gives group and others read access to the downloaded file.
                        String[] command = {"chmod", "644", apkFile.getPath()};
                        Runtime.getRuntime().exec(command);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // On N and later, the read grant lets the receiving app open the data URI;
                        // NEW_TASK is required when an activity is started from a non-activity
                        // context such as a service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.setDataAndType(AppUtils.getFileUri(UpdateIntentService.this, apkFile), "application/vnd.android.package-archive");
                        intent.putExtra("return-data", false);
                        startActivity(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    removeCallbacksAndMessages(null);
                    ToastUtil.showToastMessage("下载失败");
                    notificationManager.cancelAll();
                    notificationManager.cancel(notificationId);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationManager.deleteNotificationChannel(notificationId + "");
                    }
                    break;
            }

        }
    };
    /**
     * Used as the notification id and, in its string form, as the channel id.
     */
    private int notificationId = 998;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private int downloadedBytes;
    private int totalBytes;
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Long multiplication avoids int overflow: 30,000,000 of 40,000,000 bytes gives
            // 3,000,000,000 / 40,000,000 = 75. An unknown length (0 or -1) shows 0% and an
            // indeterminate bar.
            int percent = totalBytes > 0 ? (int) (downloadedBytes * 100L / totalBytes) : 0;
            notificationBuilder.setContentText(percent + "%");
            notificationBuilder.setProgress(100, percent, totalBytes <= 0);
            notificationManager.notify(notificationId, notificationBuilder.build());
            // Reschedules itself every second until a handler message removes all callbacks.
            handler.postDelayed(progressUpdater, 1000);
        }
    };

    public UpdateIntentService() {
        super("UpdateIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            if (!downloading) {
                downloading = true;
                initNotification();
                // A null intent or missing extras throws here and ends in the catch below.
                String downloadUrl = intent.getExtras().getString("download_url");
                File apkDir = new File(StoragePaths.getCacheDir(this));
                if (!apkDir.exists()) {
                    // mkdir creates only the last path segment, so the parent must already exist.
                    apkDir.mkdir();
                }
                // The same file name is reused, so each download overwrites the previous apk.
                apkFile = new File(apkDir, "exampleapp.apk");

                notificationManager.notify(notificationId, notificationBuilder.build());
                downloadApk(downloadUrl, apkFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the output file cannot be opened, it returns without posting message 1 or 2.
     */
    private void downloadApk(String url, File target) {
        FileOutputStream output = null;
        InputStream input = null;
        try {
            output = new FileOutputStream(target);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            URL u = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            // getContentLength returns -1 when the server sends no length, which the progress
            // runnable shows as indeterminate.
            totalBytes = connection.getContentLength();
            input = connection.getInputStream();
            if (connection.getResponseCode() == 200) {
                // Progress updates begin only once a 200 response is confirmed; the first run is
                // posted immediately.
                handler.post(progressUpdater);
                byte[] data = new byte[8192];
                int count = 0;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    downloadedBytes += count;
                }
                output.flush();
            } else {
                handler.sendEmptyMessage(2);
            }
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            handler.sendEmptyMessage(2);
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Creates the manager, a silent channel on O and later (no lights, badge, vibration or sound),
     * and the builder that every progress update reuses.
     */
    public void initNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationId + "", "示例应用", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);

        }
        notificationBuilder = new NotificationCompat.Builder(this, notificationId + "");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("正在更新……")
                .setContentText("准备下载");

    }
}
