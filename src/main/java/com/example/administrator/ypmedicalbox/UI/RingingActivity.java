/*
 * Shows the medicine-box reminder screen, displays the reminder time passed in the intent, and
 * rings through a RingingTimer for up to twenty minutes. Both buttons call notRemind to tell the
 * server the phone reminder is off, and the remind button also sends post to ask the box to
 * remind. Both requests go through the shared Volley queue, and the activity finishes without
 * waiting for them. A successful answer then stops the timer through the static field. The latest
 * instance and its timer are kept in static fields, so the public stopRinging can end both from
 * any caller.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;
import com.example.administrator.ypmedicalbox.Utils.RingingTimer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医药盒提醒铃声的Activity
 */
public class RingingActivity extends BaseActivity {
    /**
     * Record id from the launching intent, sent only by post(); it is 0 when the intent has no
     * such extra.
     */
    private int BoxRemindPhoneRecordId;
    /**
     * Static so that response callbacks and stopRinging can reach the timer; each onCreate
     * replaces it with a new one.
     */
    private static RingingTimer ringingTimer;
    /**
     * Set at the end of onCreate; stopRinging needs onCreate to have run first, because both
     * static fields are null until then.
     */
    private static RingingActivity ringingActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringing);

        Button bnt_rmb = (Button) findViewById(R.id.remindMedicineBox);
        bnt_rmb.setOnClickListener(clickListener);
        Button bnt_cancel = (Button) findViewById(R.id.cancel);
        bnt_cancel.setOnClickListener(clickListener);
        TextView tv_time = (TextView) findViewById(R.id.time);

        Intent intent = getIntent();
        BoxRemindPhoneRecordId = intent.getIntExtra("BoxRemindPhoneRecordId", 0);
        String time = intent.getStringExtra("Time");
        tv_time.setText(time);

        // Twenty minutes in total with a tick every minute; the timer prepares the default
        // ringtone with this activity as context and decides on each tick whether to play.
        ringingTimer = new RingingTimer(DateUtils.MINUTE_IN_MILLIS * 20, DateUtils.MINUTE_IN_MILLIS, this);
        ringingTimer.start();
        ringingActivity = this;
    }

    /**
     * Shared by both buttons and told apart by view id; both button paths finish right away, so
     * the server answers are handled after the screen is gone.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.remindMedicineBox: // 铃声时间内提醒医药盒（唤醒医药盒）
                    notRemind(); // 通知服务器IsRemind字段为no
                    post(); // 发送信息给服务器，提醒医药盒
                    finish(); // 取消Activity
                    break;
                case R.id.cancel: // 取消提醒
                    notRemind(); // 通知服务器IsRemind字段为no
                    finish(); // 取消Activity
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发送信息给服务器，提醒医药盒
     */
    private void post() {
        // If building the body throws, the catch skips the whole request and nothing is sent.
        try {
            JSONObject object = new JSONObject();
            object.put("UserId", Constant.UserId);
            object.put("BoxRemindPhoneRecordId", BoxRemindPhoneRecordId);
            object.put("BoxId", Constant.BoxId);
            object.put("IsRemind", "yes");
            object.put("Token", Constant.SERVER_TOKEN);
            RequestQueue queue = Tools.getQueue(this);
            // PUT to the base URL plus "boxremind/"; only a body whose "response" is "OK" shows
            // the success toast and stops the ringing, and any other answer or error leaves the
            // timer running.
            JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.PUT,
                    Constant.getIP() + Constant.getBoxremind(),
                    object,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getString("response").equals("OK")) {
                                    Toast.makeText(getApplicationContext(), "提醒成功", Toast.LENGTH_SHORT).show();
                                    ringingTimer.stop();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Post to BoxRemind:", error.getMessage(), error);
                    Toast.makeText(getApplicationContext(), "提醒失败", Toast.LENGTH_SHORT).show();
                }
            });
            queue.add(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知服务器IsRemind字段为no，用户取消提醒
     */
    private void notRemind() {
        // Unlike post(), a failure while filling the body does not stop the request: it is still
        // sent with whatever fields were put.
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("UserId", Constant.UserId);
            object.put("IsRemind", "no");
            object.put("Token", Constant.SERVER_TOKEN);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        RequestQueue queue = Tools.getQueue(getApplicationContext());

        // The path ends in "phoneremind/phone"; an "OK" answer stops the static timer, and
        // anything else is only logged.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT,
                Constant.getIP() + Constant.getPhoneremind() + "phone",
                object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("response").equals("OK")) {
                                ringingTimer.stop();
                                Log.d("notRemind", "notRemind success");
                            } else {
                                Log.d("notRemind", "notRemind failed");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("notRemind", error.getMessage(), error);
            }
        });
        queue.add(request);
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the server is still told that the
        // reminder is off.
        super.onBackPressed();
        notRemind();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen closes, and whatever the server answers, the ringing ends with it.
        ringingTimer.stop();
    }

    /**
     * 停止铃声并关闭RingingActivity
     */
    public static void stopRinging() {
        // The timer is stopped before the screen is finished, and onDestroy stops it again.
        ringingTimer.stop();
        ringingActivity.finish();
    }
}
