package com.example.administrator.ypmedicalbox.Utils;

import android.content.Intent;
import android.view.View;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Receiver.HomeWatcherReceiver;
import com.example.administrator.ypmedicalbox.UI.AboutActivity;
import com.example.administrator.ypmedicalbox.UI.FeedBackActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ToolsTest extends AppTestBase {

    /**
     * Polls through waitFor until a stored operation has the given Thing. The one-element array
     * lets the lambda hand its result back. When several operations match, the last one in list
     * order is returned, because the loop keeps overwriting found[0].
     */
    private JSONObject waitForOperation(final String thing) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            for (JSONObject operation : server.operations) {
                if (operation.getString("Thing").equals(thing)) {
                    found[0] = operation;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void screenClickAndHomeKeyAreReported() throws Exception {
        loggedInWithBox();
        open(AboutActivity.class);
        // The About screen is expected to post an Activity operation with the screen's simple
        // class name and the logged-in user's id.
        JSONObject screen = waitForOperation("Activity");
        assertEquals("AboutActivity", screen.getString("Activity"));
        assertEquals(Constant.UserId, screen.getInt("UserId"));
        View feedback = open(FeedBackActivity.class).getWindow().getDecorView();
        click(feedback, R.id.submit);
        assertEquals("feedback", waitForOperation("Click").getString("Click"));
        HomeWatcherReceiver.registerHomeWatcherReceiver(app);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // A close-system-dialogs broadcast with reason homekey is expected to post a BackState
        // operation that has no Activity field.
        assertFalse(waitForOperation("BackState").has("Activity"));
    }

    @Test
    public void nothingIsSentWithoutUser() throws Exception {
        open(AboutActivity.class);
        Tools.postAppOperation(app, 0, "Open", "", "", "androidMarket", "");
        // A wait condition cannot prove that something never arrives, so a fixed pause gives any
        // stray post time to reach the server before the list is checked for emptiness.
        Thread.sleep(500);
        waitFor(() -> true);
        assertTrue(server.operations.isEmpty());
    }

    @Test
    public void dateHelpers() {
        assertTrue(Tools.beforeNow("2000-01-01"));
        assertFalse(Tools.beforeNow("2099-01-01"));
        // addEight adds eight hours and rolls over the date: 20:30 on the 17th becomes 04:30 on
        // the 18th.
        assertEquals("2026-12-18 04:30:00", Tools.addEight("2026-12-17 20:30:00"));
        assertEquals(2026, Tools.parseYear("2026-12-07 08:00:00"));
        assertEquals(12, Tools.parseMonth("2026-12-07 08:00:00"));
        assertEquals(7, Tools.parseDay("2026-12-07"));
    }
}
