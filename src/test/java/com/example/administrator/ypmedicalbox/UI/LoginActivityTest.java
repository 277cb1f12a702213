/*
 * Tests logging in by user name or by phone number, the toast for a wrong password, and the double
 * back press that closes every open activity. The login helper types both fields and presses the
 * button, and each test checks what follows from that.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.view.KeyEvent;
import android.view.View;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTestBase {

    /**
     * Opens a fresh LoginActivity each time, so calling it twice in one test logs in twice.
     */
    private LoginActivity login(String nameOrPhone, String pwd) {
        LoginActivity activity = open(LoginActivity.class);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.userName, nameOrPhone);
        type(root, R.id.pwd, pwd);
        click(root, R.id.login);
        return activity;
    }

    @Test
    public void logsInByNameOrPhone() throws Exception {
        int id = server.registerUser("zhang", "pw", "13712345678");
        login("zhang", "pw");
        waitForStarted(MainActivity.class);
        assertEquals(id, Constant.UserId);
        // Clearing the global means the second login must set the id again and not inherit it from
        // the first.
        Constant.UserId = 0;
        login("13712345678", "pw");
        waitForStarted(MainActivity.class);
        assertEquals(id, app.getSharedPreferences("User", 0).getInt("UserId", 0));
        assertEquals("13712345678", app.getSharedPreferences("User", 0).getString("phone", ""));
        // The password must not be kept in preferences, only the id and the phone.
        assertFalse(app.getSharedPreferences("User", 0).contains("pwd"));
    }

    @Test
    public void wrongPasswordShowsToast() throws Exception {
        server.registerUser("zhang", "pw", "13712345678");
        login("zhang", "nope");
        waitForToast("用户名或密码错误");
    }

    @Test
    public void backTwiceFinishesEveryActivity() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        LoginActivity activity = open(LoginActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only arms the exit, and the activity stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        // The second press also finishes the About screen opened earlier, not just the login
        // screen.
        assertTrue(about.isFinishing());
    }
}
