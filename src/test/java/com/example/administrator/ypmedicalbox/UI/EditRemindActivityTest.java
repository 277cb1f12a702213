/*
 * Tests for editing a reminder plan. editFirstPlan posts one plan to box 7 through the test
 * server, opens the reminder tab, taps the single row and launches EditRemindActivity with the
 * intent that tap produced. The tests then check that the form shows the plan, that saving changes
 * the stored plan, that a failed save keeps the screen open, and that deleting asks for
 * confirmation first.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditRemindActivityTest extends AppTestBase {

    /** Opens the first plan of the reminder tab in EditRemindActivity, as tapping its row does. */
    private EditRemindActivity editFirstPlan() throws Exception {
        // The plan has dose 2, time 08:00:00, repeat 每天 and type 同步, which are the values the form
        // assertions below expect.
        call("POST", "reminds/7/phone/", "{\"UserId\":" + Constant.UserId + ",\"RemindTime\":\"08:00:00\","
                + "\"MedicineName\":\"阿司匹林\",\"Dose\":2,\"Repeat\":\"每天\",\"Type\":\"同步\",\"State\":\"open\"}");
        View page = tab(open(MainActivity.class), R.id.rl_remind, RemindFragment.class);
        final android.widget.ListView list = (android.widget.ListView) page.findViewById(R.id.remind_list);
        // Waiting for exactly one row makes sure the list has loaded before row 0 is tapped.
        waitFor(() -> rows(list) == 1);
        tapRow(list, 0);
        // The tap only records an intent, so the activity is built from that intent to get the
        // same extras the row passed.
        Intent intent = waitForStarted(EditRemindActivity.class);
        return open(EditRemindActivity.class, intent);
    }

    @Test
    public void formIsFilledAndSavingPutsThePlan() throws Exception {
        loggedInWithBox();
        EditRemindActivity activity = editFirstPlan();
        View root = activity.getWindow().getDecorView();
        assertEquals("阿司匹林", text(root, R.id.medicine));
        assertEquals("2", text(root, R.id.take_medicine_number));
        assertEquals("每天", text(root, R.id.repeat_text));
        assertEquals("同步", text(root, R.id.way_text));
        TimePicker picker = (TimePicker) root.findViewById(R.id.time_picker);
        assertEquals(8, (int) picker.getCurrentHour());

        // The plus button raises the dose by one, from 2 to 3, which is the Dose asserted after
        // saving.
        click(root, R.id.add_medicine_number);
        picker.setCurrentHour(21);
        click(root, R.id.repeatRelative);
        // Each chosen item toggles a day in the repeat dialog, and the confirmed selection of
        // items 4, 5 and 6 gives the Repeat text 周六周日 asserted below.
        chooseItem(4);
        chooseItem(5);
        chooseItem(6);
        press(DialogInterface.BUTTON_POSITIVE);
        click(root, R.id.sure);
        waitFor(activity::isFinishing);
        // Only one plan was created, so the first value is the edited plan.
        JSONObject plan = server.plans.values().iterator().next();
        assertEquals(3, plan.getInt("Dose"));
        assertEquals("21:00:00", plan.getString("RemindTime"));
        assertEquals("周六周日", plan.getString("Repeat"));
        assertEquals("open", plan.getString("State"));
    }

    @Test
    public void failedSavingSaysSoAndStays() throws Exception {
        loggedInWithBox();
        EditRemindActivity activity = editFirstPlan();
        // With the server stopped the save request fails, and the activity must show 修改失败 rather
        // than finish.
        server.stop();
        click(activity.getWindow().getDecorView(), R.id.sure);
        waitForToast("修改失败");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteAsksThenRemoves() throws Exception {
        loggedInWithBox();
        EditRemindActivity activity = editFirstPlan();
        click(activity.getWindow().getDecorView(), R.id.right_image);
        // Cancelling the confirmation must leave the plan on the server.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, server.plans.size());
        click(activity.getWindow().getDecorView(), R.id.right_image);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(activity::isFinishing);
        assertTrue(server.plans.isEmpty());
    }
}
