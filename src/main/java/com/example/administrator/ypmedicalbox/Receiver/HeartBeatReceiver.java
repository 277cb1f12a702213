/*
 * Starts HeartBeatService on every broadcast it receives, without reading the intent's action or
 * extras.
 */
package com.example.administrator.ypmedicalbox.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.administrator.ypmedicalbox.Service.HeartBeatService;

/**
 * HeartBeatService的闹钟到时后启动服务，再次请求提醒信息
 */
public class HeartBeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, HeartBeatService.class));
    }
}
