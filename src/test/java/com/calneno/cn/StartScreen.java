/*
 * Walks the app's screen chain as a host would and prints each screen, for two launches against
 * one EsbServer. Each pass begins at the package's launch intent, builds and shows that activity,
 * lets the main looper run, and prints the visible text. Where the screen offers them, it then
 * taps the guide arrow and 跳过, and follows whichever activity was started next. The yx.server
 * property is set before either pass, and the server is stopped even when a pass throws.
 */
package com.calneno.cn;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command, not a test (its name matches none of Surefire's patterns):
 * "mvn -q test -Dtest=StartScreen" starts the server stand-in, launches the launcher activity,
 * plays the host's part while the app starts its screens (FluxTip's 2 s, the user's 跳过) and
 * prints what each screen shows, for a first run and a later run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() throws Exception {
        EsbServer server = new EsbServer();
        // start returns the port, which is joined to the loopback host so the app connects to this
        // server for both passes.
        System.setProperty("yx.server", "127.0.0.1:" + server.start());
        try {
            System.out.println("-- first run --");
            run();
            System.out.println("-- later run --");
            run();
        } finally {
            server.stop();
        }
    }

    private static void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends when a screen starts nothing further; the cap of eight screens also ends
        // it if screens keep starting one another.
        for (int screens = 0; next != null && screens < 8; screens++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // visible() attaches the window, without which isShown would be false for every view
            // and collect would print nothing.
            Activity activity = Robolectric.buildActivity(cls, next).setup().visible().get();
            idle(Duration.ofSeconds(3));
            print(activity);
            // The skip view is fetched before the arrow click but isShown is checked after it, so
            // on Instruction the skip that the arrow reveals is still tapped.
            View skip = activity.findViewById(R.id.instruction_skip);
            if (activity instanceof Instruction) {
                activity.findViewById(R.id.instruction_right_arrow).performClick();
                print(activity);
            }
            if (skip != null && skip.isShown()) {
                System.out.println("(tap 跳过)");
                skip.performClick();
                idle(Duration.ofSeconds(1));
            }
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // followed once; null ends the pass.
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static void idle(Duration d) throws InterruptedException {
        // Ten steps each sleep 100 ms of real time and advance a tenth of the duration on the
        // looper, so 3 s becomes ten 300 ms steps. Background threads get wall time while posted
        // delays come due.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(d.dividedBy(10));
        }
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(activity.getClass().getSimpleName()).append(" ==\n");
        collect(activity.getWindow().getDecorView(), out);
        System.out.print(out);
        System.out.flush();
    }

    private static void collect(View v, StringBuilder out) {
        // Hidden subtrees are skipped whole, so text in an invisible parent is never printed even
        // if the child itself is marked visible.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text != null && text.length() > 0) {
                out.append(v.getClass().getSimpleName()).append(": ").append(text).append('\n');
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
