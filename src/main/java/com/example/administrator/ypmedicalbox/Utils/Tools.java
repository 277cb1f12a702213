/*
 * Static helpers shared across the app: reading the current clock, parsing and shifting date-time
 * strings, checking whether an activity is on top or a service is running, and sending requests
 * through one Volley queue. Request code gets the queue from getQueue, and postAppOperation sends
 * a usage report through that same queue. The date helpers expect text in the form yyyy-MM-dd or
 * yyyy-MM-dd HH:mm:ss in the device's default time zone.
 */
package com.example.administrator.ypmedicalbox.Utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    /**
     * Shared instance that addEight overwrites on each call; the now-getters build fresh Calendars
     * instead.
     */
    private static Calendar calendar = Calendar.getInstance();
    /**
     * Created once by getQueue and reused for every later request.
     */
    private static RequestQueue queue;

    public static int getNowHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getNowMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static Date getNowDate() {
        return Calendar.getInstance().getTime();
    }

    public static String getNowTime() {
        // Formats the current moment as yyyy-MM-dd HH:mm:ss, with a new formatter on each call.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sDateFormat.format(new java.util.Date());
    }

    /**
     * Parses only the day, so the start is midnight of that day; the current day itself counts as
     * before now at any moment after midnight.
     */
    public static boolean beforeNow(String date) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate = null;
        try {
            startDate = sDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDate.before(Calendar.getInstance().getTime());
    }

    /**
     * Adds eight hours to a yyyy-MM-dd HH:mm:ss string and formats it back, rolling the date when
     * needed: 23:30:00 becomes 07:30:00 on the next day.
     */
    public static String addEight(String oldDate) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        try {
            startDate = sDateFormat.parse(oldDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(startDate);
        calendar.add(Calendar.HOUR_OF_DAY, 8);
        Log.d("addEight", sDateFormat.format(calendar.getTime()));
        return sDateFormat.format(calendar.getTime());
    }

    public static int parseYear(String date) {
        return Integer.parseInt(parseDate(date)[0]);
    }

    public static int parseMonth(String date) {
        return Integer.parseInt(parseDate(date)[1]);
    }

    public static int parseDay(String date) {
        return Integer.parseInt(parseDate(date)[2]);
    }

    /**
     * Takes the text before the first space and splits it on '-', so a yyyy-MM-dd HH:mm:ss value
     * gives year, month and day; parseInt then throws NumberFormatException for a non-numeric
     * part.
     */
    private static String[] parseDate(String date) {
        return date.split(" ")[0].split("-");
    }

    /**
     * 判断指定的Activity是否在前台运行
     */
    public static boolean isActivityForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and its top activity's full class name is compared, so
        // className must be fully qualified.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ComponentName cpn = runningTaskInfos.get(0).topActivity;
            Log.d("className", cpn.getClassName());
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * 判断Service是否在运行
     */
    public static boolean isServiceWork(Context mContext, String serviceSimpleName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // At most 40 running services are returned; the match is on each service's full class
        // name, so the argument must be the fully qualified name.
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
        if (myList.size() > 0) {
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName();
                if (mName.equals(serviceSimpleName)) {
                    Log.d("ServiceName", mName);
                    isWork = true;
                    break;
                }
            }
            return isWork;
        } else {
            return false;
        }
    }

    /**
     * The app's one request queue, started on first use and kept for the process.
     */
    public static RequestQueue getQueue(Context context) {
        // The first caller's context creates the queue, and later contexts are ignored.
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        return queue;
    }

    /**
     * 上报App操作记录
     */
    public static void postAppOperation(Context context, int userId, String thing, String activity, String click, String channel, String token) {
        // Called for its side effect: it makes sure the static queue exists before queue.add at
        // the end.
        getQueue(context);
        JSONObject object = new JSONObject();
        try {
            // A zero id ends the method before any request is built.
            if (userId == 0) {
                Log.e("postAppOperation", "UserId is 0");
                return;
            }
            object.put("UserId", userId);
            object.put("Thing", thing);
            // Activity and Click are filled in only for their matching Thing; other actions send
            // just the common fields.
            if (TextUtils.equals(thing, Constant.THING_ACTIVITY))
                object.put("Activity", activity);
            if (TextUtils.equals(thing, Constant.THING_CLICK))
                object.put("Click", click);
            object.put("Channel", channel);
            object.put("Token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Constant.getIP() + Constant.getAPPOPERATION(), object,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Log.d("postAppOperation", jsonObject.toString());
                            // Any answer other than "OK" is logged as an error, and there is no
                            // retry.
                            String response = jsonObject.getString("response");
                            if (!TextUtils.equals(response, "OK"))
                                Log.e("postAppOperation", response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("postAppOperation", volleyError.getMessage(), volleyError);
                    }
                }
        );
        queue.add(request);
    }

}
