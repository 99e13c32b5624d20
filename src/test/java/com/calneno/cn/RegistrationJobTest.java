package com.calneno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.calneno.cn.db.TreatmentDB;
import com.calneno.cn.ui.DoctorDetailActivity;
import com.calneno.cn.ui.DoctorListActivity;
import com.calneno.cn.ui.EditPersonInfoActivity;
import com.calneno.cn.ui.HospitalBranchActivity;
import com.calneno.cn.ui.HospitalListActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.MyFamilyMember;
import com.calneno.cn.ui.NewRegistrationInfoActivity;
import com.calneno.cn.ui.PaySuccessActivity;
import com.calneno.cn.ui.RebateTreatmentActivity;
import com.calneno.cn.ui.RecipeActivity;
import com.calneno.cn.ui.SelectPayActivity;
import com.calneno.cn.ui.TreatmentCardListActivity;
import com.calneno.cn.ui.YuyueDetailsActivity;
import com.calneno.esb.EsbServer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19-J23, D1, D11: outpatient registration against the chosen hospital on the stand-in. */
public class RegistrationJobTest extends AppTestBase {

    private static final String H1 = "常州市第一示范医院", H2 = "常州市中医示范医院";
    private static int seq;
    private ActivityController<MainActivity> mainCtl;

    /** An account of its own: mobile, grid and ID card of the new person (password 123456). */
    private static String[] newPatient(String name, boolean card) {
        int n = 100 + (++seq) * 100 + (int) (System.nanoTime() % 100);
        String mobile = "1360000" + String.format("%04d", n), grid = "GR" + n;
        String id = "3204811990010" + String.format("%05d", n);
        server.add("account", "CID", "CR" + n, "CSJH", mobile, "CYBMM", EsbServer.md5("123456"), "CGRID", grid, "CWT",
                "", "CDA", "");
        server.add("person", "CGRID", grid, "CXM", name, "CNC", name, "CXB", "男", "CSFZH", id, "DCSNY", "1990-01-01",
                "CSJH", mobile);
        if (card) {
            addCard(grid, id, name, "9" + n);
        }
        return new String[] { mobile, grid, id };
    }

    private static void addCard(String grid, String id, String name, String no) {
        server.add("card", "CGRID", grid, "CJGBM", "320481001", "CYLKH", no, "CNYLH", "NY" + no, "BENABLE", "1", "ICZ", "1");
        server.add("hcard", "CJGBM", "320481001", "CSFZH", id, "CXM", name, "CYLKH", no, "CNYLH", "NY" + no, "MZHYE",
                "0.00");
    }

    /** Starts MainActivity, logs the account in from its header and chooses the hospital in HospitalListActivity. */
    private MainActivity atHospital(String mobile, String hospital) throws Exception {
        mainCtl = launch(new Intent(app(), MainActivity.class));
        MainActivity main = mainCtl.get();
        findText(decor(main), "登录").performClick();
        logIn(mobile, "123456");
        HospitalListActivity list = start(new Intent(app(), HospitalListActivity.class).putExtra("city", "常州市"));
        shadowOf((ListView) list.findViewById(R.id.listview)).populateItems();
        tap(findText(decor(list), hospital));
        toMain(nextStarted(MainActivity.class));
        return main;
    }

    /** What the system does with an intent for the running MainActivity (single task). */
    private void toMain(Intent intent) throws InterruptedException {
        mainCtl.newIntent(intent);
        settle();
    }

    private static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        settle();
        return c;
    }

    /** Menu 预约挂号 -> 心血管内科 -> 王建华 -> first day after today -> its first time slot. */
    private static Intent[] pickSlot(MainActivity main) throws Exception {
        tap(findText(decor(main), "预约挂号"));
        HospitalBranchActivity branch = start(nextStarted(HospitalBranchActivity.class));
        tap(findText(decor(branch), "心血管内科"));
        DoctorListActivity doctors = start(nextStarted(DoctorListActivity.class));
        String shown = screenText(decor(doctors));
        assertTrue(shown, shown.contains("王建华") && shown.contains("李秀英") && shown.contains("余号:"));
        tap(findText(decor(doctors), "王建华"));
        Intent detailIntent = nextStarted(DoctorDetailActivity.class);
        View day = futureDay(start(detailIntent));
        tap(day);
        ViewGroup grid = (ViewGroup) day.findViewById(R.id.gridview);
        tap(grid.getChildAt(0));
        return new Intent[] { detailIntent, nextStarted(NewRegistrationInfoActivity.class) };
    }

    /** The first schedule row of DoctorDetailActivity whose day is after today. */
    private static View futureDay(DoctorDetailActivity detail) {
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        ListView rows = (ListView) detail.findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (!text(rows.getChildAt(i), R.id.date).startsWith(today)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no schedule after today");
    }

    /** The registration screen as DoctorDetailActivity opens it for a slot of the schedule row. */
    private static Intent slotIntent(Map<String, String> sc, String day) {
        return new Intent(app(), NewRegistrationInfoActivity.class).putExtra("FYMC", sc.get("CFYMC"))
                .putExtra("KSMC", sc.get("CKSMC")).putExtra("KSBM", sc.get("IKSBM")).putExtra("BYSFWF", sc.get("BYSFWF"))
                .putExtra("departName", sc.get("CKSMC")).putExtra("departID", sc.get("IKSBM"))
                .putExtra("doctorName", "医生").putExtra("DoctorID", sc.get("IYSBM")).putExtra("URL", "")
                .putExtra("treatmentDay", day).putExtra("count", "9").putExtra("doctorType", sc.get("IGHZL"))
                .putExtra("doctorPaibanID", sc.get("CPBBH")).putExtra("doctorTypeName", sc.get("CGHZL"))
                .putExtra("money", sc.get("MJE")).putExtra("ZSMC", sc.get("CZSMC")).putExtra("IFDBM", sc.get("ISJD"))
                .putExtra("morning_noon", sc.get("CSJD")).putExtra("clickTime", "").putExtra("checkTime",
                        sc.get("CKSSJ") + "~" + sc.get("CJSSJ")).putExtra("startTime", sc.get("CKSSJ"))
                .putExtra("endTime", sc.get("CJSSJ")).putExtra("IDLXH", "2").putExtra("isYY",
                        server.find("hospital", "CBM", sc.get("CJGBM")).get(0).get("CKTFWBM"));
    }

    /** A schedule of the doctor, today (offset 0) or the first one after today. */
    private static Map<String, String> schedule(String doctor, boolean today) {
        String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (Map<String, String> sc : server.find("schedule", "IYSBM", doctor)) {
            if (today == sc.get("DPBRQ").equals(now) && sc.get("DPBRQ").compareTo(now) >= 0) {
                return sc;
            }
        }
        return null;
    }

    @Test
    public void j19BookingForAFamilyMemberTakesTheSlotAndListsTheAppointment() throws Exception {
        String[] me = newPatient("周预约", true);
        String[] kid = newPatient("周小宝", true);
        server.add("family", "CGLRID", me[1], "CBGLRID", kid[1], "IGX", "0");
        MainActivity main = atHospital(me[0], H1);
        Intent[] picked = pickSlot(main);
        ActivityController<NewRegistrationInfoActivity> regCtl = launch(picked[1]);
        NewRegistrationInfoActivity reg = regCtl.get();
        assertEquals("周预约", text(decor(reg), R.id.value_patient));
        assertEquals("15.00元", text(decor(reg), R.id.value_regiter_fee));

        click(reg, R.id.pick_person);
        MyFamilyMember family = start(nextStarted(MyFamilyMember.class));
        shadowOf((ListView) family.findViewById(R.id.familylist)).populateItems();
        rowOf(findText(decor(family), "周小宝")).findViewById(R.id.checked_member).performClick();
        settle();
        assertTrue(family.isFinishing());
        regCtl.pause().resume();
        settle();
        assertEquals("周小宝", text(decor(reg), R.id.value_patient));
        assertEquals(server.find("card", "CGRID", kid[1]).get(0).get("CYLKH"), text(decor(reg), R.id.value_regiter_card));

        click(reg, R.id.button_yy);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(screenText(done.getWindow().getDecorView()).contains("预约成功"));
        Map<String, String> appt = server.find("appt", "CZJBH", kid[2]).get(0);
        assertEquals("0", appt.get("IZT"));
        tap(done.findViewById(R.id.home_button));
        toMain(nextStarted(MainActivity.class));
        String shown = screenText(decor(main));
        assertTrue(shown, shown.contains("预约号：" + appt.get("CYYBH")) && shown.contains("王建华"));

        for (int k = 0; k < 3; k++) {
            long t0 = System.nanoTime();
            settle();
            System.out.println("SETTLE " + (System.nanoTime() - t0) / 1000000);
        }
        for (int k = 0; k < 3; k++) {
            long t0 = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            System.out.println("IDLEFOR " + (System.nanoTime() - t0) / 1000000);
        }
        for (int k = 0; k < 3; k++) {
            long t0 = System.nanoTime();
            for (int j = 0; j < 12; j++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            System.out.println("IDLE12 " + (System.nanoTime() - t0) / 1000000);
        }
        DoctorDetailActivity again = start(picked[0]);
        String label = text(futureDay(again), R.id.date);
        assertTrue(label, label.endsWith("余号:9"));
    }

    // ------------------------------------------------------------------ helpers

    /** The list row (direct child of a ListView) holding the view. */
    private static View rowOf(View v) {
        assertNotNull(v);
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the view or its nearest ancestor that has a click listener. */
    private static void tap(View v) throws InterruptedException {
        assertNotNull(v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
