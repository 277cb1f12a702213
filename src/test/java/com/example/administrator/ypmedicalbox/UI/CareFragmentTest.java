/*
 * Checks the care tab of MainActivity for box 7: the last three take-medicine records with the
 * newest first, the battery and days-left figures with red for low values, changing or deleting a
 * record from that list, keeping one request queue across tab switches, and the habit screen
 * counting on-time, late and missed records.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class CareFragmentTest extends AppTestBase {

    /**
     * The red color resource that low figures are drawn in.
     */
    private int red() {
        return app.getResources().getColor(R.color.red);
    }

    @Test
    public void lastRecordsBatteryDaysLeftAndRecordChanges() throws Exception {
        loggedInWithBox();
        server.addRecord("7", "2026-12-10 08:01:00", "准时", "阿司匹林");
        server.addRecord("7", "2026-12-11 08:20:00", "延迟", "阿司匹林");
        // Four records are added, so the three-row list must drop the oldest; the ids of the third
        // and the newest are kept for later checks.
        int third = server.addRecord("7", "2026-12-12 08:00:00", "未吃", "阿司匹林");
        int newest = server.addRecord("7", "2026-12-13 08:02:00", "准时", "阿司匹林");
        call("POST", "reminds/7/phone/", "{\"UserId\":" + Constant.UserId + ",\"RemindTime\":\"08:00:00\","
                + "\"MedicineName\":\"阿司匹林\",\"Dose\":2,\"Repeat\":\"每天\",\"Type\":\"同步\",\"State\":\"open\"}");
        call("POST", "medicines/7/", "{\"MedicineName\":\"阿司匹林\",\"Number\":30,\"State\":\"有效\",\"UserId\":1}");
        View care = tab(open(MainActivity.class), R.id.rl_care, CareFragment.class);
        final ListView last = (ListView) care.findViewById(R.id.lastThreeRecord);
        final TextView battery = (TextView) care.findViewById(R.id.text_battery);
        final TextView restDay = (TextView) care.findViewById(R.id.rest_day);
        waitFor(() -> rows(last) == 3 && battery.length() > 0 && restDay.length() > 0);
        assertEquals("2026-12-13 08:02", row(last, 0, R.id.time));
        assertEquals("准时", row(last, 0, R.id.state));
        assertEquals("71", battery.getText().toString());
        assertNotEquals(red(), battery.getCurrentTextColor());
        // 15 matches the 30 in stock divided by a daily dose of 2.
        assertEquals("15", restDay.getText().toString());
        assertNotEquals(red(), restDay.getCurrentTextColor());

        tapRow(last, 0);
        chooseItem(0);
        // Menu item 0 followed by choice 2 must change the newest record to 延迟 both on the server
        // and in row 0.
        chooseItem(2);
        waitFor(() -> "延迟".equals(server.records.get(newest).getString("State")));
        waitFor(() -> rows(last) == 3 && "延迟".equals(row(last, 0, R.id.state)));

        tapRow(last, 0);
        chooseItem(1);
        // Menu item 1 deletes after confirmation: the third record moves to the top, three records
        // remain on the server, and the third still reads 未吃.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(last) == 3 && "2026-12-12 08:00".equals(row(last, 0, R.id.time)));
        assertEquals(3, server.records.size());
        assertEquals("未吃", server.records.get(third).getString("State"));
    }

    @Test
    public void lowBatteryAndFailedDaysShowRed() throws Exception {
        loggedInWithBox();
        // addBox gives box 7 the values passed here; with them the battery text turns red and days
        // left reads 极少 in red.
        server.addBox("7", "奶奶的药箱", 9, 3, "在线");
        View care = tab(open(MainActivity.class), R.id.rl_care, CareFragment.class);
        final TextView battery = (TextView) care.findViewById(R.id.text_battery);
        final TextView restDay = (TextView) care.findViewById(R.id.rest_day);
        waitFor(() -> battery.length() > 0 && restDay.length() > 0);
        assertEquals(red(), battery.getCurrentTextColor());
        assertEquals("极少", restDay.getText().toString());
        assertEquals(red(), restDay.getCurrentTextColor());
    }

    @Test
    public void swipingBackAndLeavingKeepOneQueueAndNoLateReplies() throws Exception {
        loggedInWithBox();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        tab(main.get(), R.id.rl_care, CareFragment.class);
        long threads = requestThreads();
        tab(main.get(), R.id.rl_remind, RemindFragment.class);
        tab(main.get(), R.id.rl_care, CareFragment.class);
        // Coming back to the care tab must not start another request thread.
        assertEquals(threads, requestThreads());
        main.pause().stop().destroy();
        // The sleep and the drain let any reply that arrives after destroy be delivered; the test
        // fails only if handling it throws.
        Thread.sleep(500);
        waitFor(() -> true);
    }

    @Test
    public void habitCountsTheBoxRecords() throws Exception {
        loggedInWithBox();
        server.addRecord("7", "2026-12-10 08:01:00", "准时", "阿司匹林");
        server.addRecord("7", "2026-12-11 08:01:00", "准时", "阿司匹林");
        server.addRecord("7", "2026-12-12 08:20:00", "延迟", "阿司匹林");
        // The record for box 103 must not be counted, so missed stays 0 while box 7 gives 2 on
        // time and 1 late.
        server.addRecord("103", "2026-12-12 08:20:00", "未吃", "阿司匹林");
        View care = tab(open(MainActivity.class), R.id.rl_care, CareFragment.class);
        click(care, R.id.habit);
        // The habit button starts HabitActivity by intent, and that intent is opened so its counts
        // can be checked.
        HabitActivity habit = open(HabitActivity.class, waitForStarted(HabitActivity.class));
        final View root = habit.getWindow().getDecorView();
        waitFor(() -> text(root, R.id.habit_ontime).length() > 0);
        assertEquals("2", text(root, R.id.habit_ontime));
        assertEquals("1", text(root, R.id.habit_delay));
        assertEquals("0", text(root, R.id.habit_noteat));
    }
}
