/*
 * Tests the reminder tab. It lists the plans with their time, dose, repeat, setter and switch, and
 * marks calendar days that have records with a dot span. Toggling a switch updates the plan on the
 * server, tapping a day opens that day's records, tapping a row opens the editor with the plan,
 * and the add button opens AddRemindActivity. With the demo box 103 each of these actions shows
 * the bind dialog instead and changes nothing. The helpers walk the view tree to read calendar
 * labels.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.Decorators.BitmapDotSpan;
import com.example.administrator.ypmedicalbox.Dialog.BindingDialog;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Serialize.RemindSerialize;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemindFragmentTest extends AppTestBase {
    /**
     * The current month, so the records added below fall in the month the calendar shows.
     */
    private final String month = new SimpleDateFormat("yyyy-MM").format(new Date());

    /**
     * Returns the new plan's id, taken as the largest key in the server's plan map.
     */
    private int addPlan(String time, String medicine, int dose, String state) throws Exception {
        call("POST", "reminds/7/phone/", "{\"UserId\":" + Constant.UserId + ",\"RemindTime\":\"" + time + "\",\"MedicineName\":\""
                + medicine + "\",\"Dose\":" + dose + ",\"Repeat\":\"每天\",\"Type\":\"同步\",\"State\":\"" + state + "\"}");
        return server.plans.keySet().stream().max(Integer::compare).get();
    }

    /**
     * Collects the view and all its descendants, parents before children.
     */
    private static void views(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the text of every TextView, or with markedDaysOnly just the CheckedTextView day
     * cells whose text has a BitmapDotSpan in its first two characters.
     */
    private static List<String> texts(View root, boolean markedDaysOnly) {
        List<View> all = new ArrayList<>();
        views(root, all);
        List<String> out = new ArrayList<>();
        for (View view : all) {
            if (view instanceof TextView && (!markedDaysOnly || view instanceof CheckedTextView
                    && ((TextView) view).getText() instanceof Spanned
                    && ((Spanned) ((TextView) view).getText()).getSpans(0, 2, BitmapDotSpan.class).length > 0)) {
                out.add(((TextView) view).getText().toString());
            }
        }
        return out;
    }

    @Test
    public void listsPlansMarksDaysAndOpensScreens() throws Exception {
        loggedInWithBox();
        int first = addPlan("08:00:00", "阿司匹林", 2, "open");
        addPlan("20:00:00", "维生素C片", 1, "close");
        // Records on days 1 and 2 should mark exactly those two calendar days.
        server.addRecord("7", month + "-01 08:01:00", "准时", "阿司匹林");
        server.addRecord("7", month + "-02 08:30:00", "延迟", "阿司匹林");
        MainActivity main = open(MainActivity.class);
        final View page = tab(main, R.id.rl_remind, RemindFragment.class);
        final ListView list = (ListView) page.findViewById(R.id.remind_list);
        // The set size is 2 once both days are marked, whether or not labels repeat.
        waitFor(() -> rows(list) == 2 && new TreeSet<>(texts(page, true)).size() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("08:00:00", text(row, R.id.time));
        assertEquals("阿司匹林", text(row, R.id.medicine));
        // The dose is shown with the unit 片, for example 2 becomes 2片.
        assertEquals("2片", text(row, R.id.take_medicine_number));
        assertEquals("每天", text(row, R.id.repeat));
        // The setter is the name of the user set up by loggedInWithBox.
        assertEquals("wang", text(row, R.id.setter));
        assertTrue(((Switch) row.findViewById(R.id.switch_bar)).isChecked());
        assertFalse(((Switch) list.getAdapter().getView(1, null, list).findViewById(R.id.switch_bar)).isChecked());
        assertEquals("[1, 2]", new TreeSet<>(texts(page, true)).toString());
        assertTrue(texts(page, false).contains(month));
        // The calendar shows the month and weekday headers such as 一.
        assertTrue(texts(page, false).contains("一"));

        ((Switch) row.findViewById(R.id.switch_bar)).setChecked(false);
        waitFor(() -> "close".equals(server.plans.get(first).getString("State")));
        waitFor(() -> !((Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.switch_bar)).isChecked());

        // Finds the day cell labelled 2 and clicks it.
        List<View> all = new ArrayList<>();
        views(page.findViewById(R.id.calendarView), all);
        for (View view : all) {
            if (view instanceof CheckedTextView && ((TextView) view).getText().toString().equals("2")) {
                view.performClick();
                break;
            }
        }
        // The day is sent as yyyy-MM-dd built from the shown month.
        assertEquals(month + "-02", waitForStarted(RecordActivity.class).getStringExtra("today"));

        tapRow(list, 0);
        RemindSerialize plan = (RemindSerialize) waitForStarted(EditRemindActivity.class).getSerializableExtra("RemindPlan");
        assertEquals(first, plan.getId());
        assertEquals("阿司匹林", plan.getMedicineName());
        // The plan passed to the editor already has the closed state from the toggle above.
        assertEquals("close", plan.getState());
        assertEquals("同步", plan.getWay());

        click(page, R.id.add_remind);
        waitForStarted(AddRemindActivity.class);
    }

    @Test
    public void demoBoxAsksToBind() throws Exception {
        loggedInWithBox();
        // The plan is stored on box 103, which becomes the current box.
        call("POST", "reminds/103/phone/", "{\"UserId\":1,\"RemindTime\":\"08:00:00\",\"MedicineName\":\"阿司匹林\","
                + "\"Dose\":2,\"Repeat\":\"每天\",\"Type\":\"同步\",\"State\":\"open\"}");
        Constant.BoxId = "103";
        View page = tab(open(MainActivity.class), R.id.rl_remind, RemindFragment.class);
        final ListView list = (ListView) page.findViewById(R.id.remind_list);
        waitFor(() -> rows(list) == 1);
        // Adding, tapping a row and toggling a switch each show a dialog.
        click(page, R.id.add_remind);
        assertTrue(latestDialog() instanceof BindingDialog);
        latestDialog().dismiss();
        tapRow(list, 0);
        assertTrue(latestDialog().isShowing());
        latestDialog().dismiss();
        ((Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.switch_bar)).setChecked(false);
        assertTrue(latestDialog().isShowing());
        // The toggle must not reach the server, and no screen is opened.
        assertEquals("open", server.plans.values().iterator().next().getString("State"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
