package com.example.administrator.ypmedicalbox.ActivityCollector;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the live activities, so that a second back press can finish them all.
 */
public class ActivityCollector {
    private static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
