/*
 * Asks the server once per start whether a reminder is due, then arms the next start.
 * onStartCommand sends a GET for the current Constant.UserId and arms a one-shot alarm 60 seconds
 * ahead that broadcasts to HeartBeatReceiver. Each start arms exactly one alarm, and nothing in
 * this class repeats on its own. On the reply, "yes" opens RingingActivity with the record id and
 * time unless that screen is already in front. Any other value stops the ringing if that screen is
 * in front.
 */
package com.example.administrator.ypmedicalbox.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.ypmedicalbox.Receiver.HeartBeatReceiver;
import com.example.administrator.ypmedicalbox.UI.RingingActivity;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null means no client can bind to this service.
        return null;
    }

    @Override
    /**
     *设置每60秒向服务器请求一次，判断是否有提醒信息
     * 再发起一个新的AlarmManager
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("HeartBeatService", "start");
        // Only queues the request; the reply is handled later on the main thread, after this
        // method has returned.
        getHeartBeat();
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 60 * 1000 = 60000 ms. elapsedRealtime counts from boot and keeps counting in sleep, so
        // wall-clock changes do not move the alarm.
        int interval = 60 * 1000;
        long triggerAtTime = SystemClock.elapsedRealtime() + interval;
        Intent i = new Intent(this, HeartBeatReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        // A one-shot alarm that wakes the device when due; set() does not repeat.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, pi);
        // If the system kills the service after this returns, it restarts it and delivers the last
        // intent again.
        return START_REDELIVER_INTENT;
    }

    /**
     * 获取服务器心跳
     */
    private void getHeartBeat() {
        RequestQueue queue = Tools.getQueue(this);
        Log.d("UserId", String.valueOf(Constant.UserId));
        // The URL joins the IP prefix, the phone-remind path and the numeric user id with no
        // separator added here. The null body makes this a GET.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Constant.getIP() + Constant.getPhoneremind() + Constant.UserId,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                parseJSON(jsonObject);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged; the next attempt comes with the next start of the
                // service.
                Log.e("PhoneRemind", volleyError.getMessage(), volleyError);
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * 解析获取到的心跳内容
     * @param jsonObject
     */
    private void parseJSON(JSONObject jsonObject) {
        try {
            int UserId = jsonObject.getInt("UserId"); //服务器传来的信息的包含useid，需要一致
            // A mismatch is only logged; the rest of the reply is still acted upon.
            if (UserId != Constant.UserId) {
                Log.e("HeartBeatService", "UserId do not equal");
            }
            // A missing IsRemind, Time or BoxRemindPhoneRecordId throws into the catch, so nothing
            // is opened or stopped.
            String needRemind = jsonObject.getString("IsRemind");
            String time = jsonObject.getString("Time");
            int BoxRemindPhoneRecordId = jsonObject.getInt("BoxRemindPhoneRecordId");
            Log.d("BoxRemindPhoneRecordId", String.valueOf(BoxRemindPhoneRecordId));
            String theName = RingingActivity.class.getName();
            Log.d("theName", theName);
            // An exact, case-sensitive match; any other text, such as "Yes", takes the else
            // branch.
            if (needRemind.equals("yes")) { //如果服务器传来的提醒为yes
                // Checking the foreground first keeps an open ringing screen from being opened
                // again on every minute's reply.
                if (!Tools.isActivityForeground(this,theName)) { //如果RingingActivity不在前台
                    Intent intent = new Intent(HeartBeatService.this, RingingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //在Service中启动Activity没有Activity的上下文环境，因此需要这行将要启动的Activity加入新的任务栈
                    intent.putExtra("BoxRemindPhoneRecordId", BoxRemindPhoneRecordId);
                    intent.putExtra("Time", time);

                    startActivity(intent);
                }
            } else { //如果不需要提醒
                Log.d("HeartBeatService", "needn't remind");
                if (Tools.isActivityForeground(this,theName)) { //如果RingingActivity在前台
                    Log.d("HeartBeatService","取消提醒");
                    RingingActivity.stopRinging();//关闭Activity，或者返回首页MainActivity
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("HeartBeatService", "destroy");
    }
}
