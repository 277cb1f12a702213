/*
 * Tests the add-remind form. A plan is built from a medicine picked from the box's stock, a dose
 * set with plus and minus, an hour from the time picker, weekdays from a multi-choice dialog and a
 * way from a list. It is then posted to the server and listed in the remind tab when MainActivity
 * comes back. The medicine choices reload on resume, the dose cannot drop below zero, and a form
 * with no medicine is refused.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddRemindActivityTest extends AppTestBase {

    @Test
    public void fullFormIsPostedAndListedOnReturn() throws Exception {
        loggedInWithBox();
        call("POST", "medicines/7/", "{\"MedicineName\":\"阿司匹林\",\"Number\":30,\"State\":\"有效\",\"UserId\":1}");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        View page = tab(main.get(), R.id.rl_remind, RemindFragment.class);
        click(page, R.id.add_remind);
        // The add button starts AddRemindActivity by intent; that captured intent is opened so the
        // screen gets the same extras.
        final AddRemindActivity activity = open(AddRemindActivity.class, waitForStarted(AddRemindActivity.class));
        // MainActivity is stopped while the form is open and restarted at the end, as when the
        // user returns to it.
        main.pause().stop();
        final View root = activity.getWindow().getDecorView();
        waitFor(() -> activity.medicineList.size() == 1);
        click(root, R.id.medicine);
        // Dialog rows add the remaining count to the name, but the chosen field shows the bare
        // name.
        assertEquals("阿司匹林 剩余：30", dialogList(latestDialog()).getAdapter().getItem(0));
        chooseItem(0);
        assertEquals("阿司匹林", text(root, R.id.medicine));

        for (int id : new int[]{R.id.add_medicine_number, R.id.add_medicine_number, R.id.add_medicine_number,
                R.id.decrease_medicine_number}) {
            click(root, id);
        }
        // Three presses of plus and one of minus must leave the dose shown as 1, the value later
        // posted as Dose.
        assertEquals("1", text(root, R.id.take_medicine_number));
        TimePicker picker = (TimePicker) root.findViewById(R.id.time_picker);
        picker.setCurrentHour(9);
        picker.setCurrentMinute(30);
        // The picker reports minute 0 after 30 is set, so the plan is posted with RemindTime
        // 09:00:00.
        assertEquals(0, (int) picker.getCurrentMinute());

        click(root, R.id.repeatRelative);
        chooseItem(4);
        chooseItem(2);
        chooseItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        // Picking items 4, 2 and 0 and confirming gives the text 周三周一, which is posted unchanged
        // as Repeat.
        assertEquals("周三周一", text(root, R.id.repeat_text));
        click(root, R.id.way);
        // The third way in the list is posted as Type 手机, and the new plan's State is open.
        chooseItem(2);
        click(root, R.id.sure);
        waitFor(activity::isFinishing);

        JSONObject plan = server.plans.values().iterator().next();
        assertEquals("09:00:00", plan.getString("RemindTime"));
        assertEquals(1, plan.getInt("Dose"));
        assertEquals("周三周一", plan.getString("Repeat"));
        assertEquals("手机", plan.getString("Type"));
        assertEquals("open", plan.getString("State"));

        // Bringing MainActivity back must refresh the remind list so the new plan shows with its
        // time.
        main.restart().start().resume();
        final ListView list = (ListView) page.findViewById(R.id.remind_list);
        waitFor(() -> rows(list) == 1 && "09:00:00".equals(row(list, 0, R.id.time)));
    }

    @Test
    public void medicineDialogFollowsTheInventory() throws Exception {
        loggedInWithBox();
        call("POST", "medicines/7/", "{\"MedicineName\":\"阿司匹林\",\"Number\":30,\"State\":\"有效\",\"UserId\":1}");
        ActivityController<AddRemindActivity> controller = Robolectric.buildActivity(AddRemindActivity.class).setup();
        final AddRemindActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        waitFor(() -> activity.medicineList.size() == 1);
        click(root, R.id.medicine);
        press(DialogInterface.BUTTON_NEGATIVE);
        call("POST", "medicines/7/", "{\"MedicineName\":\"维生素 C\",\"Number\":12,\"State\":\"有效\",\"UserId\":1}");
        // Pausing and resuming the form refetches the stock, which must give two entries rather
        // than a repeated list.
        controller.pause().resume();
        waitFor(() -> activity.medicineList.contains("维生素 C 剩余：12"));
        assertEquals(2, activity.medicineList.size());
        click(root, R.id.medicine);
        assertEquals(2, dialogList(latestDialog()).getCount());
        chooseItem(1);
        assertEquals("维生素 C", text(root, R.id.medicine));
    }

    @Test
    public void doseStaysAtZeroAndMissingFieldShowsToast() throws Exception {
        loggedInWithBox();
        AddRemindActivity activity = open(AddRemindActivity.class);
        View root = activity.getWindow().getDecorView();
        click(root, R.id.decrease_medicine_number);
        // The second decrease must not take the dose below zero.
        click(root, R.id.decrease_medicine_number);
        assertEquals("0", text(root, R.id.take_medicine_number));
        click(root, R.id.repeatRelative);
        // No medicine is chosen and the repeat dialog is never confirmed, so the form is
        // incomplete and nothing is posted.
        chooseItem(0);
        click(root, R.id.sure);
        assertEquals(app.getString(R.string.fill_all_info), ShadowToast.getTextOfLatestToast());
        assertTrue(server.plans.isEmpty());
    }
}
