/*
 * Checks the push receiver path: a requested token ends up in Constant.PUSH_TOKEN as a
 * 36-character string, and a message broadcast to this package is decoded as UTF-8 and written
 * under the PushReceiver log tag.
 */
package com.example.administrator.ypmedicalbox.Receiver;

import android.content.Intent;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.Utils.Constant;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.huawei.android.pushagent.api.PushManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushReceiverTest extends AppTestBase {

    @Test
    public void tokenIsKeptAndMessagesLogged() throws Exception {
        PushManager.requestToken(app);
        waitFor(() -> Constant.PUSH_TOKEN != null);
        assertEquals(36, Constant.PUSH_TOKEN.length());
        app.sendBroadcast(new Intent(PushEventReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushEventReceiver.EXTRA_MESSAGE, "该吃药了".getBytes(StandardCharsets.UTF_8)));
        // The always-true condition is used only for waitFor's side effect, letting the queued
        // broadcast be handled before the log is read.
        waitFor(() -> true);
        assertTrue(ShadowLog.getLogsForTag("PushReceiver").toString().contains("收到一条Push消息： 该吃药了"));
    }
}
