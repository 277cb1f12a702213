/*
 * Drives the add-medicine screen against the test server: typing sends one name search only after
 * input settles, picking a suggestion fills the field without searching again, a count of 20 is
 * posted as new inventory, a reply that arrives after the screen closes shows no popup, and an
 * empty form is refused with a toast.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.view.View;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AddMedicineActivityTest extends AppTestBase {

    @Test
    public void suggestsAfterTypingStopsPicksAndPosts() throws Exception {
        loggedInWithBox();
        final AddMedicineActivity activity = open(AddMedicineActivity.class);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.add_medicine, "阿");
        // Two quick edits must yield a single search for the last text, 阿司; no search for 阿
        // reaches the server.
        type(root, R.id.add_medicine, "阿司");
        waitFor(() -> rows(activity.listMedicine) == 2);
        assertEquals("[阿司]", server.searches.toString());
        // Each suggestion reads name, comma, maker, and the whole string is what gets posted as
        // MedicineName.
        assertEquals("阿司匹林肠溶片,拜耳医药保健有限公司", activity.listMedicine.getAdapter().getItem(0));
        tapRow(activity.listMedicine, 1);
        assertEquals("阿司匹林泡腾片,无厂家", text(root, R.id.add_medicine));
        // Setting the text from a picked row must not start a search; the pause gives such a
        // search time to appear before the count is checked.
        Thread.sleep(800);
        assertEquals(1, server.searches.size());

        type(root, R.id.add_medicine_number, "20");
        click(root, R.id.sure);
        waitFor(activity::isFinishing);
        assertEquals(20, server.inventory.values().iterator().next().getInt("Number"));
        assertEquals("阿司匹林泡腾片,无厂家", server.inventory.values().iterator().next().getString("MedicineName"));
    }

    @Test
    public void suggestionsAfterClosingShowNoPopup() throws Exception {
        loggedInWithBox();
        AddMedicineActivity activity = open(AddMedicineActivity.class);
        type(activity.getWindow().getDecorView(), R.id.add_medicine, "阿司");
        activity.finish();
        // The search still goes out after finish, and the popup must stay hidden when its reply
        // lands.
        waitFor(() -> server.searches.size() == 1);
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(activity.popupWindow.isShowing());
    }

    @Test
    public void emptyCountShowsToast() throws Exception {
        loggedInWithBox();
        AddMedicineActivity activity = open(AddMedicineActivity.class);
        click(activity.getWindow().getDecorView(), R.id.sure);
        assertEquals(app.getString(R.string.fill_all_info), ShadowToast.getTextOfLatestToast());
        assertTrue(server.medicines.isEmpty());
    }
}
