package com.calneno.cn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.calneno.esb.EsbServer;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the job tests: one server stand-in for the whole run (the app is pointed at it through
 * the yx.server setting), and the host's part of running screens: starting what the app starts,
 * letting background requests finish, tapping views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static EsbServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new EsbServer();
            server.start();
        }
        System.setProperty("yx.server", "127.0.0.1:" + server.port());
        YiXinApp.sessionID = "";
        YiXinApp.pendingTaskQueue.clear();
        YiXinApp.treatmentList.clear();
    }

    /** Lets answers still on their way reach this test's screens, not the next test's start. */
    @After
    public void letRequestsFinish() throws InterruptedException {
        idle(Duration.ofMillis(200));
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the system would for this intent and lets it settle. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> cls) throws Exception {
        return start(new Intent(app(), cls));
    }

    /** The next activity the app started, which must be of the given class. */
    protected static Intent nextStarted(Class<?> expected) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started, expected " + expected.getSimpleName(), next);
        if (!next.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return next;
    }

    /** Runs the main looper for the given time while background work goes on. */
    protected static void idle(Duration time) throws InterruptedException {
        long steps = Math.max(1, time.toMillis() / 50);
        for (long i = 0; i < steps; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Lets requests to the stand-in come back and their results reach the screen. */
    protected static void settle() throws InterruptedException {
        idle(Duration.ofMillis(600));
    }

    /** Idles until the condition holds (at most 10 s). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(Duration.ofMillis(50));
        }
        fail("timed out waiting for " + what);
    }

    /** Fills and submits the login dialog that is showing (busy/CommonsLogin, layout login). */
    protected static void logIn(String mobile, String password) throws InterruptedException {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no login dialog", dialog);
        ((android.widget.EditText) dialog.findViewById(R.id.et_username)).setText(mobile);
        ((android.widget.EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.findViewById(R.id.btn_submit_login).performClick();
        settle();
    }

    /** MainActivity with the first seeded account (13800000001, 张三) logged in from its header. */
    protected static com.calneno.cn.ui.MainActivity loggedInMain() throws Exception {
        com.calneno.cn.ui.MainActivity main = start(com.calneno.cn.ui.MainActivity.class);
        findText(main.getWindow().getDecorView(), "登录").performClick();
        logIn("13800000001", "123456");
        return main;
    }

    protected static void click(Activity activity, int id) throws InterruptedException {
        View v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        settle();
    }

    /** The first shown view whose text is the given text. */
    protected static View findText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts shown under the view, one a line. */
    protected static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
