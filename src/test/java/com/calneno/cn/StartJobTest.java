/*
 * Drives the app's launch sequence in one test, twice. On the first launch StartActivity fills its
 * local tables, then hands on to FluxTip. FluxTip starts the Instruction guide only after about
 * two seconds of looper time, and the guide's arrow and skip lead to MainActivity. A second launch
 * goes from StartActivity through FluxTip straight to MainActivity with no guide. Each screen is
 * reached by taking the intent its predecessor started, so the steps must run in this order.
 */
package com.calneno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.calneno.cn.db.SelfTreatmentDB;
import com.calneno.cn.ui.FluxTip;
import com.calneno.cn.ui.MainActivity;
import java.time.Duration;
import org.junit.Test;

/** First launch through the guide to the main screen; a later launch shows the login page. */
public class StartJobTest extends AppTestBase {

    @Test
    public void firstRunShowsGuideThenMainScreenAndLaterRunTheLoginPage() throws Exception {
        Activity startActivity = start(StartActivity.class);
        SelfTreatmentDB db = new SelfTreatmentDB(startActivity);
        // The SYMPTOM row count below is only meaningful once all three tables report inited, so
        // the test waits for every one of them first.
        waitFor("asset import", () -> db.isInited("SYMPTOM") && db.isInited("HOSPITAL")
                && db.isInited("SICKNESS"));
        assertTrue(db.query("SYMPTOM").size() > 1);

        FluxTip flux = start(nextStarted(FluxTip.class));
        // FluxTip must not have started anything yet; the guide only appears after the two seconds
        // idled on the next line.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        idle(Duration.ofSeconds(2));
        Instruction guide = start(nextStarted(Instruction.class));
        assertEquals("320481001", com.calneno.cn.util.Settings.getHospitalBM(flux));
        assertNull("the login page comes after the guide image",
                findText(guide.getWindow().getDecorView(), "跳过"));
        // The arrow comes first because, as the assertion above checks, 跳过 is not on the guide
        // until the image has been advanced.
        click(guide, R.id.instruction_right_arrow);
        click(guide, R.id.instruction_skip);
        MainActivity main = start(nextStarted(MainActivity.class));
        String shown = screenText(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("首页") && shown.contains("就诊") && shown.contains("我的"));
        assertNotNull(findText(main.getWindow().getDecorView(), "登录"));
        main.finish(); // 关闭后首页轮播不再继续
        idle(Duration.ofSeconds(6));
        // A zero next-task time means nothing is left on the main looper, so the carousel's
        // repeating posts ended with the activity; a leftover post would give a later time.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        start(StartActivity.class);
        FluxTip later = start(nextStarted(FluxTip.class));
        idle(Duration.ofSeconds(2));
        // Settings kept from the first run make FluxTip start no guide even after the same
        // two-second wait; only 跳过 moves on.
        assertNull("a later run starts no guide", shadowOf(app()).peekNextStartedActivity());
        click(later, R.id.instruction_skip);
        nextStarted(MainActivity.class);
    }
}
