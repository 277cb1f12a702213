/*
 * Tests the record screen for one day, passed as the "today" extra. A past day lists that day's
 * taken records. A coming day shows the plan with state 计划. Days with nothing to show give a
 * toast, whose wording depends on whether the date is past or coming.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RecordActivityTest extends AppTestBase {

    /**
     * The date string is passed as is, so each call opens a new screen for that day.
     */
    private RecordActivity day(String today) {
        return open(RecordActivity.class, new Intent(app, RecordActivity.class).putExtra("today", today));
    }

    @Test
    public void pastDayListsItsRecords() throws Exception {
        loggedInWithBox();
        // Only the 12-01 record may be listed, so records are filtered by day.
        server.addRecord("7", "2026-12-01 08:20:00", "延迟", "阿司匹林");
        server.addRecord("7", "2026-12-02 08:00:00", "准时", "阿司匹林");
        RecordActivity activity = day("2026-12-01");
        final ListView list = (ListView) activity.findViewById(R.id.record_list);
        waitFor(() -> rows(list) == 1);
        assertEquals("阿司匹林", row(list, 0, R.id.medicine));
        assertEquals("08:20:00", row(list, 0, R.id.time));
        assertEquals("延迟", row(list, 0, R.id.state));
        // The title joins the date and the record label.
        assertEquals("2026-12-01" + app.getString(R.string.record), text(activity.getWindow().getDecorView(), R.id.title_text));
    }

    @Test
    public void comingDayShowsPlanAndEmptyDaysToast() throws Exception {
        loggedInWithBox();
        call("POST", "reminds/7/phone/", "{\"UserId\":" + Constant.UserId + ",\"RemindTime\":\"08:00:00\","
                + "\"MedicineName\":\"阿司匹林\",\"Dose\":2,\"Repeat\":\"每天\",\"Type\":\"同步\",\"State\":\"open\"}");
        // A date far in the future is shown as a plan, not as records.
        RecordActivity activity = day("2099-01-01");
        final View root = activity.getWindow().getDecorView();
        final ListView list = (ListView) activity.findViewById(R.id.record_list);
        waitFor(() -> rows(list) == 1);
        assertEquals("2099-01-01" + app.getString(R.string.eat_plan), text(root, R.id.title_text));
        assertEquals("08:00:00", row(list, 0, R.id.remind_time));
        assertEquals("计划", row(list, 0, R.id.state));

        // A past day with no records gives one toast, and a coming day with no plans gives
        // another.
        day("2000-01-01");
        waitForToast("没有吃药记录");
        server.plans.clear();
        day("2099-01-01");
        waitForToast("没有吃药计划");
    }
}
