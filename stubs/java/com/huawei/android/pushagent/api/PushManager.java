package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Huawei push SDK's PushManager, which no registry serves. It plays the push
 * service: requestToken hands a new device token to the app's own PushEventReceiver.
 */
public class PushManager {

    public static void requestToken(Context context) {
        Intent intent = new Intent(PushEventReceiver.ACTION_TOKEN);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushEventReceiver.EXTRA_TOKEN, UUID.randomUUID().toString().getBytes());
        intent.putExtra("belongId", context.getPackageName());
        context.sendBroadcast(intent);
    }
}
