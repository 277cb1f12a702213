/*
 * Drives the app under Robolectric from standard-input commands, against a BoxServer seeded with
 * two boxes and proxied into this JVM. The JUnit result sets the exit code. A tap calls
 * performClick or performItemClick directly rather than delivering touch events.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone: starts the stand-in server, then the app from EnterActivity under
 * Robolectric, prints each screen's texts and takes commands from standard input:
 * "tap TEXT", "type ID TEXT" (a view id name such as userName), "back", "show", "quit".
 */
public class StartApp {

    public static void main(String[] args) throws Exception {
        BoxServer server = new BoxServer(0, "1.0");
        server.addBox("103", "演示药箱", 80, 2, "在线");
        server.addBox("7", "我的药箱", 65, 2, "在线");
        server.proxyHere();
        Result result = JUnitCore.runClasses(Session.class);
        server.stop();
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        private final Deque<Activity> screens = new ArrayDeque<>();
        private Activity current;

        @Test
        public void run() throws Exception {
            current = Robolectric.buildActivity(findActivity("UI.EnterActivity")).setup().get();
            screens.push(current);
            Thread.sleep(2500);
            show();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
            for (String line; (line = in.readLine()) != null && !line.equals("quit"); ) {
                String[] words = line.trim().split(" ", 3);
                View root = root();
                if (words[0].equals("tap")) {
                    View view = find(root, line.trim().substring(4));
                    System.out.println(view == null ? "no such text" : "tapped " + tap(view));
                } else if (words[0].equals("type") && words.length == 3) {
                    int id = current.getResources().getIdentifier(words[1], "id", current.getPackageName());
                    View view = root.findViewById(id);
                    if (view instanceof TextView) {
                        ((TextView) view).setText(words[2]);
                    }
                } else if (words[0].equals("back")) {
                    current.onBackPressed();
                }
                Thread.sleep(800);
                show();
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> findActivity(String name) throws ClassNotFoundException {
            return (Class<? extends Activity>) Class.forName("com.example.administrator.ypmedicalbox." + name);
        }

        private View root() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
        }

        private void show() throws Exception {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screens.push(Robolectric.buildActivity(findActivity(next.getComponent().getShortClassName().substring(1)), next).setup().get());
                shadowOf(Looper.getMainLooper()).idle();
            }
            while (screens.size() > 1 && screens.peek().isFinishing()) {
                screens.pop();
            }
            current = screens.peek();
            StringBuilder screen = new StringBuilder("== " + current.getClass().getSimpleName() + ":");
            texts(root(), screen);
            System.out.println(screen);
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
        }

        private static void texts(View view, StringBuilder out) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && (((TextView) view).length() > 0 || view instanceof EditText)) {
                out.append(view instanceof EditText ? " [" : " ").append(((TextView) view).getText())
                        .append(view instanceof EditText ? "]" : "");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }

        /** Clicks the view, or the list row that holds it. */
        private static boolean tap(View view) {
            for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
                if (row.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    return list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
            }
            return (view.isClickable() ? view : (View) view.getParent()).performClick();
        }

        private static View find(View view, String text) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View found = find(((ViewGroup) view).getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
