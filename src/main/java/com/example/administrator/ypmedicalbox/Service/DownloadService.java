/*
 * Hands the URL from the intent's "url" extra to the system DownloadManager and stops at once; the
 * download itself runs in the system service, and START_NOT_STICKY keeps this service from being
 * restarted.
 */
package com.example.administrator.ypmedicalbox.Service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

/**
 * 用系统的DownloadManager下载新版本的APK
 */
public class DownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent.getStringExtra("url");
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse(url)));
        Log.d("DownloadService", "download " + id + ": " + url);
        // stopSelf with startId stops the service only if no later start request has arrived in
        // the meantime.
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
