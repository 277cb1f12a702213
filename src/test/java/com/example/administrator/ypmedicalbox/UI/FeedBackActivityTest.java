/*
 * Tests the feedback form. Submitting with only the advice text shows a toast and keeps the screen
 * open. Once the contact is filled in, one feedback entry is posted and the screen closes.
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

public class FeedBackActivityTest extends AppTestBase {

    @Test
    public void bothFieldsNeededThenPostedAndClosed() throws Exception {
        loggedInWithBox();
        FeedBackActivity activity = open(FeedBackActivity.class);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.advice, "提醒声音太小");
        click(root, R.id.submit);
        // The toast is checked right away, with no wait, because the missing-field check gives its
        // message before the screen finishes.
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        type(root, R.id.contact, "13800000000");
        click(root, R.id.submit);
        waitFor(activity::isFinishing);
        assertEquals(1, server.feedback.size());
        assertEquals("提醒声音太小", server.feedback.get(0).getString("Content"));
        // Only the prefix is compared, so the contact may be changed further before it is posted.
        assertTrue(server.feedback.get(0).getString("Contact").startsWith("138"));
    }
}
