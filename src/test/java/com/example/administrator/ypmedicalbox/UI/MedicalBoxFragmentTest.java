/*
 * Tests the medicine box page. It lists the current box's medicines and shows the box's version,
 * state, battery and name. Losing focus on the name field renames the box on the server. A row's
 * menu edits the count, and the box-name button switches to another bound box, storing its id in
 * the global and in preferences. The demo box 103 asks the user to bind a box instead of adding
 * medicine.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.Dialog.BindingDialog;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MedicalBoxFragmentTest extends AppTestBase {

    @Test
    public void inventoryBoxInfoRenameSwitchAndCount() throws Exception {
        loggedInWithBox();
        // Box 8 has battery 40, version 1 and state 离线, so seeing 3 and 在线 below proves the page
        // shows box 7.
        server.addBox("8", "爷爷的药箱", 40, 1, "离线");
        server.bindBox(Constant.UserId, "8");
        // Each box gets one medicine, so the list's content shows which box is loaded.
        call("POST", "medicines/7/", "{\"MedicineName\":\"阿司匹林\",\"Number\":30,\"State\":\"有效\",\"UserId\":1}");
        call("POST", "medicines/8/", "{\"MedicineName\":\"维生素C片\",\"Number\":12,\"State\":\"有效\",\"UserId\":1}");
        MainActivity main = open(MainActivity.class);
        final View box = tab(main, R.id.rl_medicalBox, MedicalBoxFragment.class);
        final ListView list = (ListView) box.findViewById(R.id.medicineType);
        // Both the list and the box id must be filled before the box details are checked.
        waitFor(() -> rows(list) == 1 && text(box, R.id.medicine_box_id).length() > 0);
        assertEquals("阿司匹林", row(list, 0, R.id.medicine));
        assertEquals("30", row(list, 0, R.id.number));
        assertEquals("3", text(box, R.id.version));
        assertEquals("在线", text(box, R.id.state));
        // The name, version and state are box 7's values set up before this test.
        assertEquals("奶奶的药箱", text(box, R.id.et_box_name));

        EditText name = (EditText) box.findViewById(R.id.et_box_name);
        name.setText("外婆的药箱");
        // The listener is called directly because the rename is sent when focus is lost.
        name.getOnFocusChangeListener().onFocusChange(name, false);
        waitFor(() -> "外婆的药箱".equals(server.boxes.get("7").getString("Name")));

        tapRow(list, 0);
        // Item 0 of the row menu opens the count editor, and its field is set to 25 before
        // confirming.
        chooseItem(0);
        editIn(latestDialog().getWindow().getDecorView()).setText("25");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "25".equals(row(list, 0, R.id.number)));

        click(box, R.id.box_name);
        // The switch dialog must list both bound boxes before the second one is chosen.
        waitFor(() -> dialogList(latestDialog()) != null && dialogList(latestDialog()).getCount() == 2);
        chooseItem(1);
        assertEquals("8", Constant.BoxId);
        assertEquals("8", app.getSharedPreferences("User", 0).getString("BoxId", ""));
        // After the switch the list, medicine and box id must all change to box 8.
        waitFor(() -> rows(list) == 1 && "维生素C片".equals(row(list, 0, R.id.medicine)) && "8".equals(text(box, R.id.medicine_box_id)));
    }

    @Test
    public void visibleBeforeItsViewLoadsOnceShown() throws Exception {
        loggedInWithBox();
        call("POST", "medicines/7/", "{\"MedicineName\":\"阿司匹林\",\"Number\":30,\"State\":\"有效\",\"UserId\":1}");
        MedicalBoxFragment fragment = new MedicalBoxFragment();
        // The fragment is marked visible before it has a view, so the load must still happen once
        // the view is created.
        fragment.setUserVisibleHint(true);
        open(MainActivity.class).getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ListView list = (ListView) fragment.getView().findViewById(R.id.medicineType);
        waitFor(() -> rows(list) == 1);
    }

    @Test
    public void batteryLevelsAndDemoBoxAsksToBind() throws Exception {
        loggedInWithBox();
        MainActivity main = open(MainActivity.class);
        // Trace: 71 shows 高, 70 shows 中 and 40 shows 低, so 70 already counts as medium.
        int[] levels = {71, 70, 40};
        String[] shown = {"高", "中", "低"};
        for (int i = 0; i < levels.length; i++) {
            server.addBox("7", "奶奶的药箱", levels[i], 3, "在线");
            // Switching away and back makes the page fetch the box again with the new battery
            // level.
            tab(main, R.id.rl_care, CareFragment.class);
            final View box = tab(main, R.id.rl_medicalBox, MedicalBoxFragment.class);
            final String expected = shown[i];
            waitFor(() -> expected.equals(text(box, R.id.battery)));
        }
        // Box 103 is the demo box, so adding medicine must open the bind dialog instead.
        Constant.BoxId = "103";
        View box = tab(main, R.id.rl_medicalBox, MedicalBoxFragment.class);
        click(box, R.id.add_medicine);
        assertTrue(latestDialog() instanceof BindingDialog);
        assertEquals(app.getString(R.string.bind_first), text(latestDialog().getWindow().getDecorView(), R.id.title));
        // The name field still shows box 7, so a rename goes to box 7.
        EditText name = (EditText) box.findViewById(R.id.et_box_name);
        name.setText("大姨的药箱");
        name.getOnFocusChangeListener().onFocusChange(name, false);
        waitFor(() -> server.boxes.toString().contains("大姨的药箱"));
        // The demo box's own name must be unchanged.
        assertEquals("演示药箱", server.boxes.get("103").getString("Name"));
    }
}
