/*
 * Fixes every activity that extends this class to portrait and registers it with ActivityCollector
 * when it is created. It removes the activity from the collector when it is destroyed. On each
 * resume, the activity reports a visit to the server under its simple class name.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.example.administrator.ypmedicalbox.ActivityCollector.ActivityCollector;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

/**
 * 所有的Activity活动的父类，通过ActivityCollector管理所有活动.
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置该活动为竖屏显示
        Log.i("BassActivity", getClass().getSimpleName());
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //发送当前活动的访问数据
        Tools.postAppOperation(this, Constant.UserId, "Activity", this.getClass().getSimpleName(), "", "androidMarket", Constant.SERVER_TOKEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with addActivity in onCreate, so each instance leaves the collector when it
        // is destroyed.
        ActivityCollector.removeActivity(this);
    }
}
