/*
 * Tests the launch screen's routing. With no stored token it opens registration. With a stored
 * token, UserId and BoxId it copies them into the Constant globals, opens the main screen and
 * reports an Open operation. Both paths end with a push token set.
 */
package com.example.administrator.ypmedicalbox.UI;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class EnterActivityTest extends AppTestBase {

    @Test
    public void noTokenRoutesToRegistration() throws Exception {
        open(EnterActivity.class);
        waitForStarted(RegisterActivity.class);
        // A push token is requested even when nobody is logged in.
        waitFor(() -> Constant.PUSH_TOKEN != null);
    }

    @Test
    public void storedTokenRestoresGlobalsAndOpensMain() throws Exception {
        // Preferences live in the file "User" under the keys token, UserId and BoxId that
        // EnterActivity reads back.
        app.getSharedPreferences("User", 0).edit()
                .putString("token", "tok").putInt("UserId", 5).putString("BoxId", "7").commit();
        open(EnterActivity.class);
        waitForStarted(MainActivity.class);
        assertEquals("tok", Constant.SERVER_TOKEN);
        assertEquals(5, Constant.UserId);
        assertEquals("7", Constant.BoxId);
        // The first reported operation must be Open.
        waitFor(() -> !server.operations.isEmpty());
        assertEquals("Open", server.operations.get(0).getString("Thing"));
        assertNotNull(Constant.PUSH_TOKEN);
    }
}
