/*
 * Handles callbacks from the push agent. onToken keeps the device push token in
 * Constant.PUSH_TOKEN and logs the belongId extra. onPushMsg only logs the message text, and
 * onEvent hands events to the superclass unchanged.
 */
package com.example.administrator.ypmedicalbox.Receiver;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

public class PushReceiver extends PushEventReceiver {

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，belongId = " + belongId;
        Log.d("PushReceiver", content);
        Constant.PUSH_TOKEN = token;
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload bytes are decoded as UTF-8 only to build the log line; nothing else is
            // done with them.
            String content = "收到一条Push消息： " + new String(msg, "UTF-8");
            Log.d("PushReceiver", content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }
}
