/*
 * Base for Robolectric tests that run the app against a local BoxServer holding two boxes. Before
 * each test a new server is started, the static login and box fields of Constant are cleared and
 * the Home-key receiver field is reset; after it the server stops. The helpers drive the UI:
 * opening activities, switching tabs, tapping rows and pressing dialog buttons. waitFor idles the
 * main looper so that Volley replies, which are delivered there, get handled, and call() sends
 * HTTP requests to the server directly.
 */
package com.example.administrator.ypmedicalbox;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.example.administrator.ypmedicalbox.Receiver.HomeWatcherReceiver;
import com.example.administrator.ypmedicalbox.UI.MainActivity;

import com.example.administrator.ypmedicalbox.Utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.BoxServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server, with a logged-in user and a bound box.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BoxServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // call() asks the server for its port through server.port() rather than assuming one.
        server = new BoxServer(0, "1.0");
        server.proxyHere();
        server.addBox("103", "演示药箱", 80, 2, "在线");
        server.addBox("7", "奶奶的药箱", 71, 3, "在线");
        app = RuntimeEnvironment.getApplication();
        // Constant's fields are static and can outlive a single test, so each test starts with no
        // user, box or tokens.
        Constant.UserId = 0;
        Constant.BoxId = null;
        Constant.SERVER_TOKEN = null;
        Constant.PUSH_TOKEN = null;
        // A new process: no Home-key receiver registered yet.
        Field receiver = HomeWatcherReceiver.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        receiver.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers "wang" with box 7 bound, as the app's register and bind screens leave them. */
    protected void loggedInWithBox() throws Exception {
        // Constant gets the state a successful register and bind would leave, and the server
        // records the binding as well.
        Constant.UserId = server.registerUser("wang", "pw", "13800000000");
        Constant.SERVER_TOKEN = "t";
        Constant.BoxId = "7";
        server.bindBox(Constant.UserId, "7");
    }

    /** Runs the main looper until the condition holds or 10 seconds pass. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass first runs pending main-looper tasks, which is where Volley posts its
            // replies, then checks the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Past the 10 s deadline the assertion fails the test; otherwise the loop sleeps 20 ms
            // and idles again, so a condition met on the third pass returns after about 40 ms of
            // sleeping.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The live dispatcher threads of all request queues. */
    protected static long requestThreads() {
        // Counts threads of type NetworkDispatcher across the whole JVM, whichever queue started
        // them.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    protected void waitForToast(final String text) throws Exception {
        // Only the most recent toast is checked, so a matching toast followed by another one is
        // missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected Intent waitForStarted(final Class<?> activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            // getNextStartedActivity removes the intent it returns, so intents for other
            // activities seen while waiting are consumed and gone for later checks.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(activity.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    protected <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // returning it.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> activity) {
        return open(activity, new Intent(app, activity));
    }

    /** Clicks a tab of the main screen and returns the view of the page it shows. */
    protected View tab(MainActivity main, int tabId, Class<? extends Fragment> page) throws Exception {
        // The tab is looked up from the window's decor view, so any view id in the activity can be
        // clicked.
        click(main.getWindow().getDecorView(), tabId);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the view of the first attached fragment of the given class; if there is none
        // after the idle, the test fails with an AssertionError.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(page + " not shown");
    }

    /** Sends a request to the stand-in server as the box or another phone would. */
    protected String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/v1/" + path)
                .openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token; an empty body makes next() throw, and a non-2xx status makes getInputStream
        // throw.
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static ListView dialogList(Dialog dialog) {
        // Handles both the framework and the support AlertDialog; any other dialog type fails the
        // cast.
        return dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
    }

    /** Picks item index of the latest dialog's list. */
    protected void chooseItem(int index) {
        tapRow(dialogList(latestDialog()), index);
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the latest dialog. */
    protected void press(int which) {
        Dialog dialog = latestDialog();
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        // Fails the test if performClick reports no listener, then idles so the dialog's click
        // handling runs.
        assertTrue(button.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of view id in row position of a list. */
    protected static String row(ListView list, int position, int id) {
        // Builds a fresh row through the adapter with no recycled view, so the text comes from the
        // data and not from what is on screen.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    protected static void tapRow(ListView list, int position) {
        // The item id passed is the position itself, not the adapter's getItemId.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first EditText under root, such as the one a dialog was given with setView. */
    protected static EditText editIn(View root) {
        // Searches depth-first in child order, returning the first EditText found or null if there
        // is none.
        if (root instanceof EditText) {
            return (EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                EditText found = editIn(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static int rows(ListView list) {
        // A list with no adapter yet counts as empty, as before a reply has arrived.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    protected static String text(View root, int id) {
        // A view that is not a TextView fails the cast, and a missing id gives a
        // NullPointerException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly rather than entering it key by key.
     */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        // Fails the test if the view has no click listener, since performClick then returns false.
        assertTrue(root.findViewById(id).performClick());
    }
}
