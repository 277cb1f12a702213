/*
 * Exercises the stock record list for box 7: each row shows name, count, state and a
 * minute-precision time, and a tap opens a menu whose first item edits the count and whose second
 * deletes the row. For box 103 both items open the binding dialog instead and the stock stays at
 * 10.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.DialogInterface;
import android.widget.ListView;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.Dialog.BindingDialog;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AddMedicineRecordActivityTest extends AppTestBase {

    @Test
    public void listsChangesAndDeletesRecords() throws Exception {
        loggedInWithBox();
        call("POST", "medicines/7/", "{\"MedicineName\":\"阿司匹林\",\"Number\":10,\"State\":\"有效\",\"UserId\":1}");
        AddMedicineRecordActivity activity = open(AddMedicineRecordActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.record_list);
        waitFor(() -> rows(list) == 1);
        assertEquals("阿司匹林", row(list, 0, R.id.medicine));
        assertEquals("10", row(list, 0, R.id.number));
        assertEquals("有效", row(list, 0, R.id.state));
        // The time column is year-month-day then hours:minutes, with no seconds.
        assertTrue(row(list, 0, R.id.time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        tapRow(list, 0);
        chooseItem(0);
        // 99999999999 is larger than the int maximum 2147483647, and the screen answers with the
        // 修改失败 toast.
        editIn(latestDialog().getWindow().getDecorView()).setText("99999999999");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());

        tapRow(list, 0);
        chooseItem(0);
        editIn(latestDialog().getWindow().getDecorView()).setText("6");
        press(DialogInterface.BUTTON_POSITIVE);
        // After a valid edit, both the row and the stored inventory Number must read 6.
        waitFor(() -> rows(list) == 1 && "6".equals(row(list, 0, R.id.number)));
        assertEquals(6, server.inventory.values().iterator().next().getInt("Number"));

        tapRow(list, 0);
        chooseItem(1);
        // Delete asks for confirmation; after accepting it, the list and the server's medicines
        // are both empty.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> rows(list) == 0);
        assertTrue(server.medicines.isEmpty());
    }

    @Test
    public void demoBoxAsksToBind() throws Exception {
        loggedInWithBox();
        call("POST", "medicines/103/", "{\"MedicineName\":\"阿司匹林\",\"Number\":10,\"State\":\"有效\",\"UserId\":1}");
        // Box 103 is the id MainActivity holds before any binding, so edits and deletes are turned
        // into a request to bind.
        Constant.BoxId = "103";
        AddMedicineRecordActivity activity = open(AddMedicineRecordActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.record_list);
        waitFor(() -> rows(list) == 1);
        for (int item = 0; item < 2; item++) {
            tapRow(list, 0);
            chooseItem(item);
            assertTrue(latestDialog() instanceof BindingDialog);
        }
        assertEquals(10, server.medicines.values().iterator().next().getInt("Number"));
    }
}
