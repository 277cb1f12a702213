/*
 * Drives the box-binding dialog opened from the medical box tab against the test server, covering
 * blank input, an unknown box, a successful bind that lands in Constant.BoxId and in the User
 * preferences, and a repeat bind that the server refuses while the dialog stays open.
 */
package com.example.administrator.ypmedicalbox.Dialog;

import android.view.View;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.UI.MainActivity;
import com.example.administrator.ypmedicalbox.UI.MedicalBoxFragment;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BindingDialogTest extends AppTestBase {

    /**
     * Fills the box id field of whichever dialog is newest and presses its confirm button.
     */
    private void bind(String boxId) {
        View root = latestDialog().getWindow().getDecorView();
        type(root, R.id.medicine_box_id, boxId);
        click(root, R.id.sure);
    }

    @Test
    public void bindsKnownBoxAndRefusesOthers() throws Exception {
        Constant.UserId = server.registerUser("wang", "pw", "13800000000");
        MainActivity main = open(MainActivity.class);
        assertEquals("103", Constant.BoxId);
        click(tab(main, R.id.rl_medicalBox, MedicalBoxFragment.class), R.id.add_medicine);
        BindingDialog dialog = (BindingDialog) latestDialog();
        bind(" ");
        // A blank id is refused before any request is made, so the toast can be read at once
        // without waiting.
        assertEquals(app.getString(R.string.fill_all_info), ShadowToast.getTextOfLatestToast());
        bind("999");
        waitForToast("没有对应的药箱");
        bind("7");
        waitForToast("绑定成功");
        assertFalse(dialog.isShowing());
        assertEquals("7", Constant.BoxId);
        assertEquals("7", app.getSharedPreferences("User", 0).getString("BoxId", ""));
        // Putting box 103 back makes the add button open the binding dialog again, while the
        // server still holds box 7 as bound to this user.
        Constant.BoxId = "103";
        click(tab(main, R.id.rl_medicalBox, MedicalBoxFragment.class), R.id.add_medicine);
        bind("7");
        waitForToast("您已经绑定过");
        assertTrue(latestDialog().isShowing());
    }
}
