/*
 * Hosts the main screen: four fragments in an IndexViewPager that can only be switched through a
 * tab bar of four layouts, with the current tab's label shown in red. On creation it registers
 * with ActivityCollector, builds the views starting on the third tab, sends a version check and a
 * push-token upload, defaults Constant.BoxId, and starts HeartBeatService. A version response that
 * differs from the installed versionName opens a non-cancelable dialog that can start
 * DownloadService with the APK URL. Exiting takes two back presses within one second, after which
 * it reports a Close operation and unregisters the home-key receiver.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.example.administrator.ypmedicalbox.ActivityCollector.ActivityCollector;
import com.example.administrator.ypmedicalbox.Adapter.MainViewPagerAdapter;
import com.example.administrator.ypmedicalbox.MyViews.IndexViewPager;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Receiver.HomeWatcherReceiver;
import com.example.administrator.ypmedicalbox.Service.DownloadService;
import com.example.administrator.ypmedicalbox.Service.HeartBeatService;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.example.administrator.ypmedicalbox.Utils.Tools;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    RelativeLayout rl_remind, rl_medicalBox, rl_care, rl_my;
    ImageView image_remind, image_medicalBox, image_care, image_my;
    TextView text_remind, text_medicalBox, text_care, text_my;
    RemindFragment remindFragment;
    MedicalBoxFragment medicalBoxFragment;
    CareFragment careFragment;
    MyFragment myFragment;
    IndexViewPager viewPager;
    FrameLayout frameLayout;
    ArrayList<Fragment> list;

    FragmentManager fm;
    /**
     * Always true, and used as the tag value that marks the selected tab; the other labels carry
     * !isFront (false). The click handler reads these tags as Boolean to skip re-selecting the
     * current tab.
     */
    boolean isFront = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registration here is paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this);
        initView();
        // The requests are sent before Constant.BoxId is defaulted; neither request body uses
        // BoxId, so this order does not affect them.
        getServer();
        // TextUtils.isEmpty covers both null and "", so an unset box id falls back to the demo
        // value.
        if (TextUtils.isEmpty(Constant.BoxId))
            Constant.BoxId = Constant.BoxId_demo;
        startService(new Intent(getApplicationContext(), HeartBeatService.class));

        Log.d("Fragment", "MainActivity.onCreate");
    }

    private void initView() {
        rl_remind = (RelativeLayout) findViewById(R.id.rl_remind);
        rl_medicalBox = (RelativeLayout) findViewById(R.id.rl_medicalBox);
        rl_care = (RelativeLayout) findViewById(R.id.rl_care);
        rl_my = (RelativeLayout) findViewById(R.id.rl_my);

        image_remind = (ImageView) findViewById(R.id.image_record);
        image_medicalBox = (ImageView) findViewById(R.id.image_medicalBox);
        image_care = (ImageView) findViewById(R.id.image_care);
        image_my = (ImageView) findViewById(R.id.image_my);

        text_remind = (TextView) findViewById(R.id.text_record);
        text_medicalBox = (TextView) findViewById(R.id.text_medicalBox);
        text_care = (TextView) findViewById(R.id.text_care);
        text_my = (TextView) findViewById(R.id.text_my);
        rl_remind.setOnClickListener(listener);
        rl_medicalBox.setOnClickListener(listener);
        rl_care.setOnClickListener(listener);
        rl_my.setOnClickListener(listener);
        remindFragment = new RemindFragment();
        medicalBoxFragment = new MedicalBoxFragment();
        careFragment = new CareFragment();
        myFragment = new MyFragment();

        // Every label tag must be set before any click, because the handler unboxes getTag() and a
        // null tag would throw; all four are reset to false and black, then the care label is
        // marked to match setCurrentItem(2) below.
        initTagAndColor();
        text_care.setTextColor(getResources().getColor(R.color.red));
        text_care.setTag(isFront);

        viewPager = (IndexViewPager) findViewById(R.id.viewPager);
        // Page order here fixes the indexes the click handler uses: 0 remind, 1 medical box, 2
        // care, 3 my.
        list = new ArrayList<>();
        list.add(remindFragment);
        list.add(medicalBoxFragment);
        list.add(careFragment);
        list.add(myFragment);

        MainViewPagerAdapter viewPagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(2);

        // Consume touches so pages can only be switched through the tab bar
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Each branch acts only when its label's tag is false: it moves the pager to the matching
     * index, resets all tags and colors, then marks the clicked label. Example: with care
     * selected, tapping rl_my sets item 3, turns care false and black, and turns my true and red;
     * tapping rl_care again does nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_remind:
                    if (!(Boolean) text_remind.getTag()) {
                        viewPager.setCurrentItem(0);
                        initTagAndColor();
                        text_remind.setTag(isFront);
                        text_remind.setTextColor(getResources().getColor(R.color.red));
                    }
                    break;
                case R.id.rl_medicalBox:
                    if (!(Boolean) text_medicalBox.getTag()) {
                        viewPager.setCurrentItem(1);
                        initTagAndColor();
                        text_medicalBox.setTag(isFront);
                        text_medicalBox.setTextColor(getResources().getColor(R.color.red));
                    }
                    break;
                case R.id.rl_care:
                    if (!(Boolean) text_care.getTag()) {
                        viewPager.setCurrentItem(2);
                        initTagAndColor();
                        text_care.setTag(isFront);
                        text_care.setTextColor(getResources().getColor(R.color.red));
                    }
                    break;
                case R.id.rl_my:
                    if (!(Boolean) text_my.getTag()) {
                        viewPager.setCurrentItem(3);
                        initTagAndColor();
                        text_my.setTag(isFront);
                        text_my.setTextColor(getResources().getColor(R.color.red));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears the selection state of all four labels; callers must mark the newly selected label
     * afterwards, or no tab stays marked and every tab becomes clickable again.
     */
    private void initTagAndColor() {
        text_remind.setTag(!isFront);
        text_medicalBox.setTag(!isFront);
        text_care.setTag(!isFront);
        text_my.setTag(!isFront);
        text_remind.setTextColor(getResources().getColor(R.color.black));
        text_medicalBox.setTextColor(getResources().getColor(R.color.black));
        text_care.setTextColor(getResources().getColor(R.color.black));
        text_my.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Queues two independent requests on the queue from Tools.getQueue: neither reads the other's
     * result, and a failure of either is only logged.
     */
    private void getServer() {
        RequestQueue queue = Tools.getQueue(this);
        // With no method argument and a null body, Volley's JsonObjectRequest sends a GET.
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Constant.getIP() + Constant.getVersion(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        parseJSON(jsonObject);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("Version:", volleyError.getMessage(), volleyError);
            }
        });
        // Constant.UserId is the id LoginActivity stored after a successful login; it is sent
        // along with the two tokens kept in Constant.
        JSONObject pushTokenObject = new JSONObject();
        try {
            pushTokenObject.put("UserId", Constant.UserId);
            pushTokenObject.put("PushToken", Constant.PUSH_TOKEN);
            pushTokenObject.put("Token", Constant.SERVER_TOKEN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest pushTokenRequest = new JsonObjectRequest(Request.Method.PUT, Constant.getIP() + Constant.getPushToken(), pushTokenObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d("MainActivity.pushToken", jsonObject.toString());
                        try {
                            // Only a "response" equal to "OK" is logged as success; any other
                            // value passes silently, and a missing key is caught and printed.
                            if (TextUtils.equals(jsonObject.getString("response"), "OK"))
                                Log.d("MainActivity.pushToken", "put push_token succeed");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("MainActivity", volleyError.getMessage(), volleyError);
            }
        });
        queue.add(jsonObjectRequest);
        queue.add(pushTokenRequest);
    }

    /**
     * Compares with equals, not by order: installed "1.0.2" against server "1.0.3" opens the
     * dialog, and so does server "1.0.1". A missing "version" key ends in the JSONException branch
     * with no dialog.
     */
    private void parseJSON(JSONObject object) {
        String version;
        String currentVersion;
        try {
            version = object.getString("version");
            Log.d("VersionName:", version);
            // Flags 0 requests only the basic package info, which is enough to read versionName.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = pi.versionName;
            Log.d("CurrentVersion:", currentVersion);
            if (!currentVersion.equals(version)) {
                showDialog();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * setCancelable(false) stops back presses and outside taps from dismissing the dialog, so it
     * closes only through one of its two buttons. The download URL joins three Constant parts and
     * reaches DownloadService under the "url" extra.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setMessage("有新的版本，是否下载")
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(MainActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
                        Intent downloadIntent = new Intent(MainActivity.this, DownloadService.class);
                        downloadIntent.putExtra("url", Constant.getIP() + Constant.getDownload() + Constant.getApk());
                        startService(downloadIntent);
                    }
                }).show();
    }

    /**
     * Millisecond time of the last back press that showed the hint; starting at 0 makes the first
     * press always show it.
     */
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 1000) {
                Toast.makeText(getApplicationContext(), getResources().getText(R.string.press_again), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // On a second press within 1000 ms, ActivityCollector.finishAll() is called first,
                // then a Close operation is posted with the user id and server token, and the home
                // watcher receiver is unregistered through the application context.
                ActivityCollector.finishAll();

                Tools.postAppOperation(getApplicationContext(),Constant.UserId,"Close","", "", "androidMarket",
                        Constant.SERVER_TOKEN);
                HomeWatcherReceiver.unRegisterHomeWatcherReceiver(getApplicationContext());
            }
            // Returning true consumes the back key in both branches, so the default handling never
            // finishes this activity on its own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
