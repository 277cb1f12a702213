/*
 * Shows a start screen for two seconds, then opens either registration or the main screen. If the
 * "User" preferences hold a saved token, that token, BoxId and UserId are first copied into the
 * global Constant fields and an Open operation is posted.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Receiver.HomeWatcherReceiver;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;
import com.huawei.android.pushagent.api.PushManager;

import java.util.Timer;
import java.util.TimerTask;

public class EnterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter);
        // The Timer runs the task once, on its own background thread, after 2000 ms; the
        // preferences and token are read before it is scheduled.
        final Timer timer=new Timer();
        final SharedPreferences share= getSharedPreferences("User", MODE_PRIVATE);
        final String token=share.getString("token","");
        TimerTask timerTask=new TimerTask() {
            @Override
            public void run() {
                //注册广播接收
                HomeWatcherReceiver.registerHomeWatcherReceiver(getApplicationContext());
                //启动华为推送
                PushManager.requestToken(EnterActivity.this);
                // An empty or missing token means no login is saved, so the user goes to
                // registration instead.
                if (TextUtils.equals(token, "")){
                    startActivity(new Intent(getApplicationContext(),RegisterActivity.class));
                }else {
                    // These globals must be set before MainActivity starts, because other screens
                    // build request URLs and bodies from them.
                    Constant.SERVER_TOKEN = token;
                    Constant.BoxId=share.getString("BoxId","");
                    Constant.UserId=share.getInt("UserId",0);
                    //记录应用启动情况
                    Tools.postAppOperation(getApplicationContext(), Constant.UserId, "Open", "", "", "androidMarket", token);
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
                // The single task is done, so the Timer's thread ends.
                timer.cancel();
            }
        };
         timer.schedule(timerTask,2000);
    }
}
