/*
 * Tests registration. A successful sign-up stores the id and token but not the password, and a
 * later launch through EnterActivity restores the id. An empty field or a taken name keeps the
 * user on the form. The login button opens the login screen.
 */
package com.example.administrator.ypmedicalbox.UI;

import android.content.SharedPreferences;

import com.example.administrator.ypmedicalbox.AppTestBase;
import com.example.administrator.ypmedicalbox.R;
import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegisterActivityTest extends AppTestBase {

    /**
     * Types all three fields and presses register. Empty strings are typed too, so missing-field
     * cases go through the same path.
     */
    private RegisterActivity fill(String name, String pwd, String phone) {
        RegisterActivity activity = open(RegisterActivity.class);
        type(activity.getWindow().getDecorView(), R.id.userName, name);
        type(activity.getWindow().getDecorView(), R.id.pwd, pwd);
        type(activity.getWindow().getDecorView(), R.id.phone, phone);
        click(activity.getWindow().getDecorView(), R.id.register);
        return activity;
    }

    @Test
    public void registersKeepsTokenAndRestartGoesToMain() throws Exception {
        fill("li", "secret", "13911112222");
        waitForStarted(MainActivity.class);
        SharedPreferences share = app.getSharedPreferences("User", 0);
        int userId = share.getInt("UserId", 0);
        assertEquals(Constant.UserId, userId);
        assertEquals(Constant.SERVER_TOKEN, share.getString("token", ""));
        // The password must not be kept in preferences.
        assertFalse(share.contains("pwd"));
        // Clearing the global lets the restart prove the id comes back from preferences.
        Constant.UserId = 0;
        open(EnterActivity.class);
        waitForStarted(MainActivity.class);
        assertEquals(userId, Constant.UserId);
    }

    @Test
    public void emptyFieldOrTakenNameStays() throws Exception {
        fill("li", "", "13911112222");
        // The toast is checked at once, and no user is created, because the empty password is
        // caught before any request.
        assertEquals(app.getString(R.string.fill_all_info), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.users.size());
        // A user with the same name already exists, so the server rejects the sign-up and no
        // activity is started.
        server.registerUser("li", "x", "1");
        fill("li", "secret", "13911112222");
        waitForToast("用户名已存在");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginButtonOpensLogin() throws Exception {
        RegisterActivity activity = open(RegisterActivity.class);
        click(activity.getWindow().getDecorView(), R.id.login);
        waitForStarted(LoginActivity.class);
    }
}
