package com.example.administrator.ypmedicalbox.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

public class HomeWatcherReceiver extends BroadcastReceiver {

    private static HomeWatcherReceiver receiver = null;

    public static void registerHomeWatcherReceiver(Context context) {
        Log.d("HomeWatcherReceiver", "registerHomeWatcherReceiver");
        // The system-dialogs-closed broadcast with reason "homekey" serves here as the Home key
        // signal.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Each call replaces the static reference, so only the latest instance can be
        // unregistered.
        receiver = new HomeWatcherReceiver();
        context.registerReceiver(receiver, filter);
    }

    public static void unRegisterHomeWatcherReceiver(Context context) {
        Log.d("HomeWatcherReceiver", "unRegisterHomeWatcherReceiver");
        // Skipped when register was never called. The reference is kept after unregistering.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Recent apps, the power menu and the like close system dialogs too; only Home is reported.
        if (!"homekey".equals(intent.getStringExtra("reason"))) return;
        Log.d("HomeWatcherReceiver", "you pressed HOME key");
        // Reports a "BackState" operation to the server on every Home press.
        Tools.postAppOperation(context, Constant.UserId, "BackState", "", "", "androidMarket", Constant.SERVER_TOKEN);
    }
}
