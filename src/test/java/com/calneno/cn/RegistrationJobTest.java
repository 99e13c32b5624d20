/*
 * Runs outpatient registration flows end to end. Each test first creates its own records on the
 * server with newPatient, addCard, addAppt or addVisit. atHospital then logs the account in and
 * picks a hospital, and the test walks the screens. Every screen loads asynchronously, so shows,
 * dialog, toast and next poll through waitFor before anything is read or tapped. Results are
 * checked in the server's tables (appt, visit, order, refund) and in counts of the actions it
 * received. The running MainActivity is kept in mainCtl so toMain can deliver later intents to it
 * as new intents, and static seq keeps generated keys distinct across tests.
 */
package com.calneno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.calneno.cn.db.TreatmentDB;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.ui.DoctorDetailActivity;
import com.calneno.cn.ui.DoctorDetailsActivity;
import com.calneno.cn.ui.DoctorListActivity;
import com.calneno.cn.ui.DoctorOfDepartActivity;
import com.calneno.cn.ui.EditPersonInfoActivity;
import com.calneno.cn.ui.GuidanceActivity;
import com.calneno.cn.ui.HospitalBranchActivity;
import com.calneno.cn.ui.HospitalDoctorAcitivty;
import com.calneno.cn.ui.HospitalListActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.MyFamilyMember;
import com.calneno.cn.ui.NewRegistrationInfoActivity;
import com.calneno.cn.ui.PaySuccessActivity;
import com.calneno.cn.ui.RebateTreatmentActivity;
import com.calneno.cn.ui.RecipeActivity;
import com.calneno.cn.ui.RegistrationInfoActivity;
import com.calneno.cn.ui.SelectDoctorActivity;
import com.calneno.cn.ui.SelectDoctorDetailsActivity;
import com.calneno.cn.ui.SelectPayActivity;
import com.calneno.cn.ui.TreatementGuidanceActivity;
import com.calneno.cn.ui.TreatmentCardListActivity;
import com.calneno.cn.ui.YuyueDetailsActivity;
import com.calneno.cn.ui.YuyuePayActivity;
import com.calneno.cn.view.PayDataView;
import com.calneno.esb.EsbServer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Outpatient registration against the chosen hospital on the stand-in. */
public class RegistrationJobTest extends AppTestBase {

    /**
     * The two hospitals atHospital chooses by name; H1's records use hospital code 320481001
     * throughout this class.
     */
    private static final String H1 = "常州市第一示范医院", H2 = "常州市中医示范医院";
    /**
     * Shared by every test in the run and increased by newPatient, addAppt and addVisit, so each
     * generated number, grid and key differs.
     */
    private static int seq;
    /**
     * Set by atHospital. toMain and the refund test drive this same controller so that the
     * existing main screen is reused.
     */
    private ActivityController<MainActivity> mainCtl;
    /** The schedule row pickSlot chose: "MM-dd 星期X/上午 本院 心血管内科 余号:n". */
    private static String slotLabel;

    /** An account of its own: mobile, grid and ID card of the new person (password 123456). */
    private static String[] newPatient(String name, boolean card) {
        // Same as the three-argument form with an ID number created.
        return newPatient(name, card, true);
    }

    private static String[] newPatient(String name, boolean card, boolean withId) {
        // n grows by 100 per new patient plus nanoTime % 100. With seq becoming 2 and a remainder
        // of 37, n = 100 + 200 + 37 = 337.
        int n = 100 + (++seq) * 100 + (int) (System.nanoTime() % 100);
        // The mobile is seven fixed digits plus n padded to four, giving eleven digits; for n =
        // 337 it ends in 0337 and the grid is GR337.
        String mobile = "1360000" + String.format("%04d", n), grid = "GR" + n;
        // Thirteen fixed digits plus n padded to five make an eighteen-character ID number;
        // without an ID the field is stored empty, which the booking test relies on.
        String id = withId ? "3204811990010" + String.format("%05d", n) : "";
        // The password is stored as the MD5 of 123456, the one every login in this class types.
        server.add("account", "CID", "CR" + n, "CSJH", mobile, "CYBMM", EsbServer.md5("123456"), "CGRID", grid, "CWT",
                "", "CDA", "");
        server.add("person", "CGRID", grid, "CXM", name, "CNC", name, "CXB", "男", "CSFZH", id, "DCSNY", "1990-01-01",
                "CSJH", mobile);
        // Without a card, booking must first ask for one, as tested in
        // bookingNeedsACardAFutureDayAndAFreeSlot.
        if (card) {
            addCard(grid, id, name, "9" + n);
        }
        return new String[] { mobile, grid, id };
    }

    private static void addCard(String grid, String id, String name, String no) {
        // Two records per card: one tied to the account grid and one for the hospital, keyed by ID
        // number and carrying a zero balance; the second number is the card number prefixed with
        // NY.
        server.add("card", "CGRID", grid, "CJGBM", "320481001", "CYLKH", no, "CNYLH", "NY" + no, "BENABLE", "1", "ICZ", "1");
        server.add("hcard", "CJGBM", "320481001", "CSFZH", id, "CXM", name, "CYLKH", no, "CNYLH", "NY" + no, "MZHYE",
                "0.00");
    }

    /** Starts MainActivity, logs the account in from its header and chooses the hospital in HospitalListActivity. */
    private MainActivity atHospital(String mobile, String hospital) throws Exception {
        // launch keeps the controller rather than the activity, so that later intents and
        // pause/resume reach this same instance.
        mainCtl = launch(new Intent(app(), MainActivity.class));
        MainActivity main = mainCtl.get();
        findText(decor(main), "登录").performClick();
        logIn(mobile, "123456");
        // The hospital list is opened directly with the city extra rather than through the main
        // screen's menus.
        HospitalListActivity list = start(new Intent(app(), HospitalListActivity.class).putExtra("city", "常州市"));
        ListView hospitals = (ListView) list.findViewById(R.id.listview);
        shows(hospitals, hospital);
        tap(findText(hospitals, hospital));
        // Choosing a hospital starts MainActivity again; delivering that intent as onNewIntent
        // makes the existing screen load the hospital.
        toMain(next(MainActivity.class));
        return main;
    }

    /** What the system does with an intent for the running MainActivity (single task). */
    private void toMain(Intent intent) throws InterruptedException {
        // A single-task activity receives a second start as a new intent, so the controller is
        // given the intent instead of a new activity being built.
        mainCtl.newIntent(intent);
        settle();
    }

    private static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start and resume; visible attaches the window so isShown and clicks
        // behave as on a device.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup().visible();
        settle();
        return c;
    }

    /** Menu 预约挂号 -> 心血管内科 -> 王建华 -> first day after today -> its first free time slot. */
    private static Intent[] pickSlot(MainActivity main) throws Exception {
        shows(decor(main), "预约挂号");
        tap(findText(decor(main), "预约挂号"));
        HospitalBranchActivity branch = start(next(HospitalBranchActivity.class));
        shows(decor(branch), "心血管内科");
        tap(findText(decor(branch), "心血管内科"));
        DoctorListActivity doctors = start(next(DoctorListActivity.class));
        shows(decor(doctors), "王建华", "李秀英", "余号:");
        tap(findText(decor(doctors), "王建华"));
        Intent detailIntent = next(DoctorDetailActivity.class);
        DoctorDetailActivity detail = start(detailIntent);
        shows(decor(detail), "余号:");
        // Today's row is skipped, because booking for today is refused (see
        // bookingNeedsACardAFutureDayAndAFreeSlot).
        View day = futureDay(detail);
        open(day);
        ViewGroup grid = (ViewGroup) day.findViewById(R.id.gridview);
        // The time-slot grid fills only after its request answers, so the test waits for at least
        // one child.
        waitFor("time slots", () -> grid.isShown() && grid.getChildCount() > 0);
        // The row's text is kept so firstFree can find the session and the booking test can read
        // the remaining count.
        slotLabel = text(day, R.id.date);
        // firstFree gives the grid index of the first number nobody holds, so the tap never lands
        // on a taken slot.
        tap(grid.getChildAt(firstFree(slotLabel)));
        // The doctor-detail intent is returned so a test can reopen the schedule later and see the
        // count drop; the second intent is the registration screen the tap started.
        return new Intent[] { detailIntent, next(NewRegistrationInfoActivity.class) };
    }

    /** Opens a schedule row's time slots (the first row opens by itself). */
    private static void open(View day) throws InterruptedException {
        // The first row is already open, and tapping it would fold it again, so only hidden slot
        // grids are tapped.
        if (!day.findViewById(R.id.grid_time).isShown()) {
            tap(day);
        }
    }

    /** Index of the first number no one holds in 王建华's session shown as "MM-dd 星期X/上午 ...". */
    private static int firstFree(String label) {
        for (Map<String, String> sc : server.find("schedule", "IYSBM", "D101")) {
            // The label begins with MM-dd, which must end the schedule date, and holds "/" +
            // session + " ", which picks the morning or afternoon session.
            if (sc.get("DPBRQ").endsWith(label.substring(0, 5)) && label.contains("/" + sc.get("CSJD") + " ")) {
                // Numbers start at 1. A number is free when it has neither an appointment with
                // state 0 nor an unrefunded visit (BTH 0).
                for (int i = 1;; i++) {
                    String no = String.valueOf(i);
                    if (server.find("appt", "YSPBH", sc.get("CPBBH"), "IDLXH", no, "IZT", "0").isEmpty()
                            && server.find("visit", "YSPBH", sc.get("CPBBH"), "IDLXH", no, "BTH", "0").isEmpty()) {
                        // Grid children count from 0 and numbers from 1. If numbers 1 and 2 are
                        // held, i stops at 3 and index 2 is tapped.
                        return i - 1;
                    }
                }
            }
        }
        // No schedule of D101 matched the label's date and session.
        throw new AssertionError("no session " + label);
    }

    /** The first schedule row of DoctorDetailActivity whose day is after today. */
    private static View futureDay(DoctorDetailActivity detail) {
        String today = new SimpleDateFormat("MM-dd").format(new Date());
        ListView rows = (ListView) detail.findViewById(R.id.list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // A row counts as a later day as soon as its date does not start with today's MM-dd.
            if (!text(rows.getChildAt(i), R.id.date).startsWith(today)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no schedule after today");
    }

    /** The registration screen as DoctorDetailActivity opens it for a slot of the schedule row. */
    private static Intent slotIntent(Map<String, String> sc, String day) {
        // Builds the same extras the schedule screen passes, filled from a server schedule row.
        // The booking rules can then be tested on any day without tapping through the schedule.
        // isYY comes from the hospital record's CKTFWBM.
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
            // For today true this matches only a date equal to today. For today false, "not equal"
            // together with ">= now" leaves dates strictly after today. The comparison is textual,
            // which orders yyyy-MM-dd correctly.
            if (today == sc.get("DPBRQ").equals(now) && sc.get("DPBRQ").compareTo(now) >= 0) {
                return sc;
            }
        }
        return null;
    }

    /**
     * Books a slot from the schedule for a family member and checks four things: the booking is
     * stored under the member's ID number, it shows on the main screen, and the slot's remaining
     * count falls by one.
     */
    @Test
    public void bookingForAFamilyMemberTakesTheSlotAndListsTheAppointment() throws Exception {
        String[] me = newPatient("周预约", true);
        String[] kid = newPatient("周小宝", true);
        // The family link joins the booking account (CGLRID) to the member (CBGLRID), so the
        // member appears in MyFamilyMember.
        server.add("family", "CGLRID", me[1], "CBGLRID", kid[1], "IGX", "0");
        MainActivity main = atHospital(me[0], H1);
        Intent[] picked = pickSlot(main);
        // launch keeps the controller, which is needed below to resume the screen after the member
        // is chosen.
        ActivityController<NewRegistrationInfoActivity> regCtl = launch(picked[1]);
        NewRegistrationInfoActivity reg = regCtl.get();
        shows(decor(reg), "周预约", "15.00元");

        click(reg, R.id.pick_person);
        MyFamilyMember family = start(next(MyFamilyMember.class));
        ListView members = (ListView) family.findViewById(R.id.familylist);
        shows(members, "周小宝");
        rowOf(findText(members, "周小宝")).findViewById(R.id.checked_member).performClick();
        // Checking a member finishes MyFamilyMember on its own, which is the signal the choice was
        // made.
        waitFor("switch to the member", family::isFinishing);
        // Pausing and resuming makes the registration screen read the chosen member again, which
        // is how it shows the member's name and card.
        regCtl.pause().resume();
        String kidCard = server.find("card", "CGRID", kid[1]).get(0).get("CYLKH");
        shows(decor(reg), "周小宝", kidCard);

        click(reg, R.id.button_yy);
        Dialog done = dialog("预约成功");
        // The booking is stored under the member's ID number, not the account holder's.
        Map<String, String> appt = server.find("appt", "CZJBH", kid[2]).get(0);
        assertEquals("0", appt.get("IZT"));
        tap(done.findViewById(R.id.home_button));
        toMain(next(MainActivity.class));
        shows(decor(main), "预约号：" + appt.get("CYYBH"), "王建华");

        DoctorDetailActivity again = start(picked[0]);
        // "余号:" is three characters, so the number after it starts at indexOf + 3. A label ending
        // in 余号:9 gives 9, and the row must later read 余号:8.
        int left = Integer.parseInt(slotLabel.substring(slotLabel.indexOf("余号:") + 3));
        waitFor("the slot count", () -> text(futureDay(again), R.id.date).endsWith("余号:" + (left - 1)));
    }

    /**
     * Checks the refusals in their order: no card, then a same-day slot (refused by a dialog
     * without any request), then a second booking of the same slot after one has succeeded.
     */
    @Test
    public void bookingNeedsACardAFutureDayAndAFreeSlot() throws Exception {
        String[] me = newPatient("吴规则", false);
        atHospital(me[0], H1);
        Map<String, String> sc = schedule("D102", false);
        // The screen is opened for the first later schedule of doctor D102 without going through
        // the doctor screens.
        ActivityController<NewRegistrationInfoActivity> regCtl = launch(slotIntent(sc, sc.get("DPBRQ")));
        NewRegistrationInfoActivity reg = regCtl.get();
        // Appointment requests counted so far, to prove below that a same-day slot sends none.
        int booked = sent("KK10025|doAppointments");
        click(reg, R.id.button_yy);
        toast("请选择就诊卡");

        // The card number is 8 followed by the grid without its GR prefix, so GR337 gives 8337.
        String card = "8" + me[1].substring(2);
        addCard(me[1], me[2], "吴规则", card);
        click(reg, R.id.pick_card);
        TreatmentCardListActivity cards = start(next(TreatmentCardListActivity.class));
        ListView list = (ListView) cards.findViewById(R.id.list);
        shows(list, "卡号");
        // Tapping the card row finishes the card list, which the next assertion checks.
        tap(findPart(list, "卡号"));
        assertTrue(cards.isFinishing());
        // Resuming makes the registration screen pick up the chosen card.
        regCtl.pause().resume();
        waitFor("the card", () -> card.equals(text(decor(reg), R.id.value_regiter_card)));

        // A second registration screen for today's date; the same schedule row with only the day
        // changed.
        NewRegistrationInfoActivity sameDay = registration(slotIntent(sc, day(0)));
        click(sameDay, R.id.button_yy);
        // Same-day booking is refused locally with the yy_tishi dialog, and the unchanged count
        // shows no appointment request went out.
        dialog(sameDay.getString(R.string.yy_tishi));
        assertEquals(booked, sent("KK10025|doAppointments"));

        click(reg, R.id.button_yy);
        dialog("预约成功");
        // A new screen for the same slot asks again, and the server answer is shown as a toast;
        // exactly one appointment remains.
        click(registration(slotIntent(sc, sc.get("DPBRQ"))), R.id.button_yy);
        toast("请勿重复预约");
        assertEquals(1, server.find("appt", "CZJBH", me[2]).size());
    }

    @Test
    public void bookingWithoutAnIdCardAsksToCompleteTheProfile() throws Exception {
        // No card and no ID number; H2 and doctor D201 are used.
        String[] me = newPatient("王无证", false, false);
        atHospital(me[0], H2);
        Map<String, String> sc = schedule("D201", false);
        NewRegistrationInfoActivity reg = registration(slotIntent(sc, sc.get("DPBRQ")));
        click(reg, R.id.button_yy);
        // Without an ID number the app offers to complete the profile and books nothing.
        Dialog ask = dialog("请先完善个人信息");
        tap(ask.findViewById(R.id.button_ok));
        next(EditPersonInfoActivity.class);
        assertTrue(server.find("appt", "CJZRXM", "王无证").isEmpty());
    }

    /**
     * A department number is booked from the row that only shows availability, without choosing a
     * doctor. The stored appointment keeps the department but leaves the doctor id empty. A screen
     * whose registration type is missing fetches it by itself.
     */
    @Test
    public void departmentNumbersAreBookedWithoutADoctor() throws Exception {
        String[] me = newPatient("陈科室", true);
        MainActivity main = atHospital(me[0], H1);
        tap(findText(decor(main), "预约挂号"));
        HospitalBranchActivity branch = start(next(HospitalBranchActivity.class));
        shows(decor(branch), "心血管内科");
        tap(findText(decor(branch), "心血管内科"));
        DoctorListActivity doctors = start(next(DoctorListActivity.class));
        shows(decor(doctors), "有  号");
        tap(findText(decor(doctors), "有  号"));
        DoctorDetailActivity detail = start(next(DoctorDetailActivity.class));
        shows(decor(detail), "本院");
        View day = futureDay(detail);
        open(day);
        ViewGroup grid = (ViewGroup) day.findViewById(R.id.gridview);
        // The slot tapped is child 1, so at least two children must be present.
        waitFor("time slots", () -> grid.isShown() && grid.getChildCount() > 1);
        tap(grid.getChildAt(1));
        Intent slot = next(NewRegistrationInfoActivity.class);
        NewRegistrationInfoActivity reg = registration(slot);
        shows(decor(reg), "普通号", "6.00元");
        click(reg, R.id.button_yy);
        dialog("预约成功");
        Map<String, String> appt = server.find("appt", "CZJBH", me[2]).get(0);
        assertEquals("", appt.get("IYSBM"));
        assertEquals("心血管内科", appt.get("CKSMC"));

        // Empties the registration type the slot supplied; the screen then loads the types itself
        // and settles on the ordinary type at 6.00.
        NewRegistrationInfoActivity noType = registration(new Intent(slot).putExtra("doctorType", "")
                .putExtra("doctorTypeName", ""));
        waitFor("registration types", () -> "普通号".equals(text(decor(noType), R.id.menzhen_leixing)));
        shows(decor(noType), "6.00元");
    }

    /**
     * Pays for a same-day registration. Status polls run until the order is paid: while it is not,
     * three queries fail and the retry button appears. After the order is marked paid, a retry
     * shows the registration and the main screen lists its visit number.
     */
    @Test
    public void payToRegisterWaitsForTheBillingThenShowsTheVisit() throws Exception {
        String[] me = newPatient("郑挂号", true);
        MainActivity main = atHospital(me[0], H1);
        NewRegistrationInfoActivity reg = registration(pickSlot(main)[1]);
        shows(decor(reg), "15.00元");
        click(reg, R.id.btn_submmit);
        SelectPayActivity pay = start(next(SelectPayActivity.class));
        assertEquals("15.00元", text(decor(pay), R.id.pay_money));
        click(pay, R.id.pay_submit);
        Intent paid = next(PaySuccessActivity.class);
        // payType 100 is what the pay screen passes on; CDDH is the order number the server
        // created.
        assertEquals(100, paid.getIntExtra("payType", 0));
        String order = paid.getStringExtra("CDDH");
        // IZT 0 on the order means not yet paid, so the status polls below must fail.
        assertEquals("0", server.find("order", "CDDH", order).get(0).get("IZT"));

        int asked = sent("KK10031|getPayStatus");
        PaySuccessActivity done = start(paid);
        // Advancing the main looper by ten seconds runs the delayed status polls without waiting
        // in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("three status queries", () -> "查询失败".equals(text(decor(done), R.id.pay_info)));
        // Exactly three polls are made before the screen gives up with 查询失败 and offers 重试 on
        // button_ok.
        assertEquals(asked + 3, sent("KK10031|getPayStatus"));
        assertEquals("重试", text(decor(done), R.id.button_ok));
        assertTrue(server.find("visit", "CZJBH", me[2]).isEmpty());

        // markPaid returns true once the order exists; the same button then retries, and this time
        // the registration details load.
        assertTrue(server.markPaid(order));
        click(done, R.id.button_ok);
        waitFor("registration details", () -> "心血管内科".equals(text(decor(done), R.id.depart)));
        Map<String, String> visit = server.find("visit", "CZJBH", me[2]).get(0);
        assertEquals("挂号成功", text(decor(done), R.id.pay_info));
        assertEquals("王建华", text(decor(done), R.id.name));
        assertEquals(visit.get("CMZH"), text(decor(done), R.id.number));
        click(done, R.id.button_ok);
        toMain(next(MainActivity.class));
        shows(decor(main), "门诊号：" + visit.get("CMZH"));
    }

    /**
     * Three appointments are stored, the last one already confirmed (IYYQR 1). The main list shows
     * only the two unconfirmed ones and lets one be cancelled. The records screen lists all three,
     * shows each state, and offers cancel only for unconfirmed ones.
     */
    @Test
    public void appointmentsAreListedAndACancelledOneLeavesTheList() throws Exception {
        String[] me = newPatient("钱取消", true);
        String first = addAppt(me[2], 3, "王建华", "D101", "0");
        String second = addAppt(me[2], 4, "李秀英", "D102", "0");
        String confirmed = addAppt(me[2], 5, "赵强", "D104", "1");
        MainActivity main = atHospital(me[0], H1);
        // shows returns the screen text, so the confirmed number can be checked as absent from the
        // same snapshot.
        assertFalse(shows(decor(main), "预约号：" + first, "预约号：" + second).contains(confirmed));

        // holder climbs from the number's text to the row that holds its cancel button, so the
        // button of that appointment is tapped.
        tap(holder(findText(decor(main), "预约号：" + first), R.id.yy_buttom).findViewById(R.id.yy_buttom));
        tap(dialog(main.getString(R.string.isYY_quxiao)).findViewById(R.id.button_ok));
        toast("取消成功");
        waitFor("the list without it", () -> !screenText(decor(main)).contains(first));
        shows(decor(main), "预约号：" + second);

        tap(findText(decor(main), "预约记录"));
        YuyueDetailsActivity records = start(next(YuyueDetailsActivity.class));
        ListView list = (ListView) records.findViewById(R.id.yy_layout);
        shows(list, first, second, confirmed);
        assertEquals(records.getString(R.string.state_2), state(list, first));
        assertEquals("已确认", state(list, confirmed));
        // A confirmed appointment has no visible cancel button.
        assertFalse(holder(findText(list, "预约号：" + confirmed), R.id.yy_buttom).findViewById(R.id.yy_buttom).isShown());
        tap(holder(findText(list, "预约号：" + second), R.id.yy_buttom).findViewById(R.id.yy_buttom));
        tap(dialog(main.getString(R.string.isYY_quxiao)).findViewById(R.id.button_ok));
        waitFor("second cancelled", () -> records.getString(R.string.state_2).equals(state(list, second)));
        // Cancelling sets IZT to -1 on the server, while the confirmed one keeps 0.
        assertEquals("-1", server.find("appt", "CYYBH", second).get(0).get("IZT"));
        assertEquals("0", server.find("appt", "CYYBH", confirmed).get(0).get("IZT"));
    }

    /**
     * Of three visits (today just after midnight, tomorrow unseen, twenty days ago seen), the main
     * screen shows the first two, and exactly those two are cached in TreatmentDB. Tapping today's
     * visit opens a dialog showing its time to the minute. The visit records list shows the seen
     * visits, not tomorrow's.
     */
    @Test
    public void todaysVisitsAreCachedAndARowShowsItsBarcode() throws Exception {
        String[] me = newPatient("孙就诊", true);
        String today = addVisit(me[2], day(0) + " 00:30:00", "1");
        String tomorrow = addVisit(me[2], day(1) + " 09:00:00", "0");
        String old = addVisit(me[2], day(-20) + " 10:00:00", "1");
        MainActivity main = atHospital(me[0], H1);
        assertFalse(shows(decor(main), "门诊号：" + today, "门诊号：" + tomorrow).contains(old));
        assertEquals(2, TreatmentDB.queryRecord(main).size());

        tap(findText(decor(main), "门诊号：" + today));
        // The dialog is found by today's date and its time field drops the seconds: day(0)
        // 00:30:00 shows as day(0) 00:30.
        assertEquals(day(0) + " 00:30", text(dialog(day(0)).getWindow().getDecorView(), R.id.time));

        tap(findText(decor(main), "就诊记录"));
        RecipeActivity visits = start(next(RecipeActivity.class));
        assertFalse(shows(decor(visits), "门诊号：" + today, "门诊号：" + old).contains(tomorrow));
    }

    /**
     * A visit two days ahead can be refunded. The refund screen shows department and amount, and
     * submitting marks the visit BTH 1 and creates a refund of 6.00. Afterwards the row's button
     * reads 退号详情 and opens the progress view, which offers no submit button.
     */
    @Test
    public void refundingAFutureRegistrationAndFollowingItsProgress() throws Exception {
        String[] me = newPatient("冯退号", true);
        String visit = addVisit(me[2], day(2) + " 09:00:00", "0");
        MainActivity main = atHospital(me[0], H1);
        shows(decor(main), "门诊号：" + visit);
        View row = holder(findText(decor(main), "门诊号：" + visit), R.id.rebate);
        assertEquals("退号", text(row, R.id.txt_th));
        tap(row.findViewById(R.id.rebate));
        RebateTreatmentActivity refund = start(next(RebateTreatmentActivity.class));
        shows(decor(refund), "挂号科室：消化内科", "退费金额：6.00元");
        click(refund, R.id.btn_submit_edit_info);
        toast("申请退号成功");
        assertTrue(refund.isFinishing());
        assertEquals("1", server.find("visit", "CMZH", visit).get(0).get("BTH"));
        assertEquals("6.00", server.find("refund", "CMZH", visit).get(0).get("MTFJE"));

        // Pause and resume make the main screen reload, so the row shows the refund state.
        mainCtl.pause().resume();
        shows(decor(main), "退号详情");
        tap(holder(findText(decor(main), "门诊号：" + visit), R.id.rebate).findViewById(R.id.rebate));
        RebateTreatmentActivity progress = start(next(RebateTreatmentActivity.class));
        shows(decor(progress), "正在退号");
        assertFalse(progress.findViewById(R.id.btn_submit_edit_info).isShown());
    }

    /**
     * Three visits that cannot be refunded: one already seen, one starting within the next hour,
     * and one registered elsewhere (ITH 0). Each tap shows its own refusal dialog, no screen is
     * started, and the near visit keeps BTH 0.
     */
    @Test
    public void refundIsRefusedAfterTheVisitWithinTheHourLimitAndForWindowRegistrations() throws Exception {
        String[] me = newPatient("韩规则", true);
        String seen = addVisit(me[2], hoursFromNow(3), "1");
        String soon = addVisit(me[2], hoursFromNow(1), "0");
        String window = addVisit(me[2], day(2) + " 10:00:00", "0", "ITH", "0");
        MainActivity main = atHospital(me[0], H1);
        shows(decor(main), seen, soon, window);
        // Each pair is a visit number and the refusal text its tap must show, tried in this order.
        String[][] cases = { { seen, "抱歉，您已经就诊了，不能退号！" }, { soon, "抱歉，当前就诊号已超过退号期限，不可退号" },
                { window, "对不起，您不是在本软件挂的号，请使用其他途径进行退号!" } };
        for (String[] c : cases) {
            tap(holder(findText(decor(main), "门诊号：" + c[0]), R.id.rebate).findViewById(R.id.rebate));
            tap(dialog(c[1]).findViewById(R.id.button_ok));
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals("0", server.find("visit", "CMZH", soon).get(0).get("BTH"));
    }

    /**
     * Narrows the doctor search step by step: city, then specialty, then hospital, until only H1's
     * cardiologists remain. It then opens a doctor's profile and books the morning slot from that
     * doctor's own schedule screen.
     */
    @Test
    public void findADoctorAcrossHospitalsAndBookFromItsSchedule() throws Exception {
        String[] me = newPatient("林找医", true);
        atHospital(me[0], H1);
        // The search screen reads the last known location, so it is set before the screen starts.
        deviceAt(31.43, 119.48);
        SelectDoctorActivity find = start(new Intent(app(), SelectDoctorActivity.class));
        ListView doctors = (ListView) find.findViewById(R.id.lv_doctor_list);
        shows(doctors, "王建华", "周文", "吴刚");

        choose(find, R.id.ll_city, "江苏省", "常州市", "不限(直属)");
        waitFor("doctors of 常州市", () -> !screenText(doctors).contains("吴刚"));
        choose(find, R.id.zhuanchang, "内科疾病", "心血管疾病");
        waitFor("cardiologists", () -> !screenText(doctors).contains("周文"));
        choose(find, R.id.hospital, H1);
        // The hospital filter label shows the first six characters of H1 followed by "...".
        shows(decor(find), "心血管疾病", H1.substring(0, 6) + "...");
        assertEquals(2, doctors.getAdapter().getCount());
        shows(doctors, "王建华", "李秀英");

        doctors.performItemClick(rowOf(findText(doctors, "王建华")), 0, 0);
        DoctorDetailsActivity details = start(next(DoctorDetailsActivity.class));
        shows(decor(details), "王建华", "擅长高血压、冠心病", "暂无评论");

        // The doctor's schedule screen is started directly with the extras its list passes.
        SelectDoctorDetailsActivity schedule = start(new Intent(app(), SelectDoctorDetailsActivity.class)
                .putExtra("CYSBM", "D101").putExtra("hospitalID", "320481001").putExtra("hospitalName", H1)
                .putExtra("departID", "0101").putExtra("departName", "心血管内科").putExtra("GRID", ""));
        shows(decor(schedule), "主任医师", "4.8分(36人)");
        // morningCell skips grid child 0 and takes the first shown morning cell.
        tap(morningCell((ViewGroup) schedule.findViewById(R.id.gridview)));
        RegistrationInfoActivity legacy = start(next(RegistrationInfoActivity.class));
        legacySlot(legacy);
        click(legacy, R.id.button_yy);
        dialog("预约成功");
        Map<String, String> appt = server.find("appt", "CZJBH", me[2]).get(0);
        assertEquals("D101", appt.get("IYSBM"));
        assertEquals("林找医", appt.get("CJZRXM"));
    }

    /**
     * Books through the hospital and doctor browser, then checks PayDataView. It shows both
     * bookings, shows or hides a visit's result, and hides a row of type 2. Cancelling one booking
     * and refreshing drops it.
     */
    @Test
    public void oldRegistrationFromTheHospitalAndDoctorBrowser() throws Exception {
        String[] me = newPatient("何旧版", true);
        addVisit(me[2], day(-9) + " 09:00:00", "1", "CYSMC", "王建华", "CKSMC", "心血管内科", "CKSBM", "0101");
        // An appointment at H2, added directly, that must appear next to the one booked below.
        server.add("appt", "CJGBM", "320481002", "CJGMC", H2, "CYYBH", "YT2" + me[1], "CZJBH", me[2], "YSPBH", "",
                "DYYSJ", day(5) + " 08:00:00", "CSJD", "上午", "IDLXH", "3", "CKSMC", "中医内科", "CYSMC", "周文", "IYSBM",
                "D201", "MJE", "20.00", "IZT", "0", "IYYQR", "0");
        atHospital(me[0], H1);
        deviceAt(31.43, 119.48);
        HospitalDoctorAcitivty browser = start(new Intent(app(), HospitalDoctorAcitivty.class));
        ListView hospitals = (ListView) browser.findViewById(R.id.detail_workspace).findViewById(R.id.listview);
        shows(hospitals, "市一院", "市中医院", "苏州示范医院");
        tap(findText(hospitals, "市中医院"));
        Intent branch = next(HospitalBranchActivity.class);
        assertEquals("320481002", branch.getStringExtra("hospitalID"));
        // The browser passes the chosen hospital's code and registration type 2 to the department
        // screen.
        assertEquals("2", branch.getStringExtra("IGHLX"));

        click(browser, R.id.doctor_layout);
        ListView doctors = (ListView) ((ViewGroup) browser.findViewById(R.id.detail_workspace)).getChildAt(1)
                .findViewById(R.id.listview);
        shows(doctors, "王建华", "周文");
        tap(findText(doctors, "王建华"));
        View row = rowOf(findText(doctors, "王建华"));
        tap(morningCell((ViewGroup) row.findViewById(R.id.gridview)));
        RegistrationInfoActivity legacy = start(next(RegistrationInfoActivity.class));
        legacySlot(legacy);
        click(legacy, R.id.button_yy);
        dialog("预约成功");
        Map<String, String> booked = server.find("appt", "CZJBH", me[2], "IYSBM", "D101").get(0);

        // Three visits added to YiXinApp.treatmentList, which PayDataView lists. Only the first
        // gets a result, and the third gets IYLLX 2.
        TreatmentObject[] visits = new TreatmentObject[3]; // 有结果的、没有结果的、病历总结
        for (int i = 0; i < 3; i++) {
            visits[i] = new TreatmentObject();
            visits[i].setTreatmentHospital(H1);
            visits[i].setTreatmentTime(day(-1) + " 08:00:00");
            visits[i].setNowTime(day(0) + " 08:00:00");
            YiXinApp.treatmentList.add(visits[i]);
        }
        visits[0].setResult("已就诊");
        visits[2].setIYLLX("2");
        // A bare activity hosts PayDataView, so the view is tested apart from MainActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        PayDataView pays = new PayDataView(host);
        ListView mine = (ListView) pays.PayLoadingView();
        host.setContentView(mine);
        shows(mine, "预约号：" + booked.get("CYYBH"), "预约号：YT2" + me[1]);
        ListAdapter adapter = mine.getAdapter();
        // position finds each visit by identity in the adapter, so the row built for it can be
        // checked.
        View visitRow = adapter.getView(position(adapter, visits[0]), null, mine);
        assertEquals(View.VISIBLE, visitRow.findViewById(R.id.result).getVisibility());
        visitRow = adapter.getView(position(adapter, visits[1]), visitRow, mine); // 同一行换给下一条记录
        assertEquals(View.GONE, visitRow.findViewById(R.id.result).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getView(position(adapter, visits[2]), visitRow, mine).getVisibility());
        tap(holder(findText(mine, "预约号：" + booked.get("CYYBH")), R.id.yy_buttom).findViewById(R.id.yy_buttom));
        tap(dialog(host.getString(R.string.isYY_quxiao)).findViewById(R.id.button_ok));
        toast("取消成功");
        assertEquals("-1", server.find("appt", "CYYBH", booked.get("CYYBH")).get(0).get("IZT"));
        // refreshUI reloads the list after the server marked the booking cancelled.
        pays.refreshUI();
        settle();
        assertFalse(shows(mine, "预约号：YT2" + me[1]).contains("预约号：" + booked.get("CYYBH")));
    }

    /**
     * The department screen with IGHLX 2 lists doctors; booking one goes through payment and ends
     * in a registration. With IGHLX 1 it asks for a day and sends GHPayBefore for tomorrow. The
     * test then checks the guidance screen for that visit and the appointment summary's return to
     * the treatment tab.
     */
    @Test
    public void departmentDoctorsPayBeforeRegisteringAndGuidance() throws Exception {
        String[] me = newPatient("谢科室", true);
        atHospital(me[0], H1);
        Intent depart = new Intent(app(), DoctorOfDepartActivity.class).putExtra("hospitalID", "320481001")
                .putExtra("BranchID", "0101").putExtra("departName", "心血管内科").putExtra("hospitalName", H1)
                .putExtra("IPBXS", "2").putExtra("time", day(0)).putExtra("needTreatmentCard", true);
        DoctorOfDepartActivity doctors = start(new Intent(depart).putExtra("IGHLX", "2"));
        ListView list = (ListView) doctors.findViewById(R.id.doctor_list);
        shows(list, "王建华", "李秀英");
        tap(findText(list, "王建华"));
        DoctorDetailsActivity details = start(next(DoctorDetailsActivity.class));
        ViewGroup table = (ViewGroup) details.findViewById(R.id.detail_workspace).findViewById(R.id.gridview);
        tap(morningCell(table));
        RegistrationInfoActivity legacy = start(next(RegistrationInfoActivity.class));
        legacySlot(legacy);
        // needTreatmentCard makes the screen fill in the account's card, which must match the
        // server's card number.
        waitFor("the card", () -> text(decor(legacy), R.id.value_regiter_card).equals(
                server.find("card", "CGRID", me[1]).get(0).get("CYLKH")));
        click(legacy, R.id.btn_submmit);
        SelectPayActivity pay = start(next(SelectPayActivity.class));
        click(pay, R.id.pay_submit);
        Intent paid = next(PaySuccessActivity.class);
        assertTrue(server.markPaid(paid.getStringExtra("CDDH")));
        PaySuccessActivity done = start(paid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor("registration details", () -> "王建华".equals(text(decor(done), R.id.name)));
        Map<String, String> visit = server.find("visit", "CZJBH", me[2]).get(0);
        assertEquals("心血管内科", visit.get("CKSMC"));

        DoctorOfDepartActivity numbers = start(new Intent(depart).putExtra("IGHLX", "1"));
        Dialog days = dialog(numbers.getString(R.string.select_date));
        ListView dayList = (ListView) days.findViewById(R.id.list);
        shows(dayList, "(明天");
        // Position 1 of the day list is chosen; the expected date below is day(1).
        dayList.performItemClick(dayList.getChildAt(1), 1, 1);
        tap(days.findViewById(R.id.button_ok));
        shows(decor(numbers), day(1), "普通号", "6.00元");
        click(numbers, R.id.btn_submmit);
        // Submitting asks to confirm the card whose number the dialog shows.
        tap(dialog(server.find("card", "CGRID", me[1]).get(0).get("CYLKH")).findViewById(R.id.button_ok));
        Intent order = next(SelectPayActivity.class);
        assertEquals("KK10003|GHPayBefore", order.getStringExtra("payAction"));
        // The chosen day travels in pay_param as DKSSJ.
        assertEquals(day(1), ((Map<?, ?>) order.getSerializableExtra("pay_param")).get("DKSSJ"));

        com.calneno.cn.model.TreatmentObject seen = new com.calneno.cn.model.TreatmentObject();
        seen.setTreatmentID(visit.get("CMZH"));
        seen.setTreatmentHospitalID("320481001");
        seen.setTreatmentHospital(H1);
        seen.setTreatmentPort(visit.get("CKSMC"));
        seen.setTreatmentDoctor(visit.get("CYSMC"));
        seen.setTreatmentTime(visit.get("DJZ"));
        // The guidance screen reads the current visit from YiXinApp.treatmentObject, so it is set
        // before the screen starts.
        YiXinApp.treatmentObject = seen;
        deviceAt(31.43, 119.48);
        TreatementGuidanceActivity guide = start(new Intent(app(), TreatementGuidanceActivity.class)
                .putExtra("hospitalName", H1));
        ListView places = (ListView) guide.findViewById(R.id.maplist);
        shows(places, "医院内景图", "门诊楼2楼");
        tap(findText(places, "门诊楼2楼"));
        // Tapping a place starts GuidanceActivity with the department code 0101 as CID.
        assertEquals("0101", next(GuidanceActivity.class).getStringExtra("CID"));
        click(guide, R.id.map_nvi);
        Intent route = shadowOf(app()).getNextStartedActivity();
        // Navigation starts a baidumap direction URI whose origin is the device location set just
        // above.
        assertTrue(route.getDataString(), route.getDataString().startsWith("baidumap://map/direction?origin="));

        YuyuePayActivity summary = start(new Intent(app(), YuyuePayActivity.class).putExtra("C6", "谢科室")
                .putExtra("C4", H1).putExtra("C1", "心血管内科").putExtra("C3", "王建华").putExtra("C7", "15.00")
                .putExtra("C10", "专家号").putExtra("C5", "3").putExtra("C9", day(1) + " 08:00"));
        shows(decor(summary), "谢科室", "王建华(心血管内科)", "15.00元", "3号", "专家号");
        click(summary, R.id.yuyue_button);
        // The summary's button sends MainActivity to the treatment tab.
        assertEquals("TAG_TREATMENT", next(MainActivity.class).getStringExtra("to"));
    }

    /** Where the device's location service last placed the phone. */
    private static void deviceAt(double lat, double lng) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        // The shadow LocationManager returns this fix as the last known GPS location.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /** Opens a filter tab of SelectDoctorActivity and taps the names, level by level. */
    private static void choose(Activity find, int tab, String... names) throws InterruptedException {
        find.findViewById(tab).performClick();
        // The filter opens as a popup window with up to three nested lists, one per level;
        // names[i] is chosen in level i.
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        int[] levels = { R.id.lv_popup, R.id.lv_popup_second, R.id.lv_popup_three };
        for (int i = 0; i < names.length; i++) {
            ListView level = (ListView) popup.findViewById(levels[i]);
            shows(level, names[i]);
            findText(level, names[i]).performClick();
            // Each choice loads the next level or the filtered list, so settle runs before the
            // next level is searched.
            settle();
        }
    }

    /** The 上午 cell of the first day after today on which 王建华 works in the morning. */
    private static View morningCell(ViewGroup grid) throws InterruptedException {
        waitFor("schedule", () -> grid.getChildCount() > 0);
        // Starts at child 1, so child 0 is never chosen; the first visible morning cell after it
        // wins.
        for (int i = 1; i < grid.getChildCount(); i++) {
            View am = grid.getChildAt(i).findViewById(R.id.morning_tv);
            if (am.isShown()) {
                return am;
            }
        }
        throw new AssertionError("no morning session");
    }

    /** RegistrationInfoActivity asks for a time segment first (KK20130): takes the first one offered. */
    private static void legacySlot(Activity legacy) throws InterruptedException {
        // The segment dialog is recognised by 剩:, the prefix of each segment's remaining count.
        Dialog segments = dialog("剩:");
        ListView list = (ListView) segments.findViewById(R.id.list);
        // populateItems creates the list's child views so that child 0 can be clicked.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        tap(segments.findViewById(R.id.button_ok));
        // A chosen segment shows its time span with ~ on the registration screen.
        assertTrue(text(decor(legacy), R.id.time).contains("~"));
    }

    /** An appointment the hospital holds for the patient, days from today. */
    private static String addAppt(String id, int days, String doctor, String doctorId, String confirmed) {
        // seq followed by nanoTime % 1000, so seq 5 with a remainder of 123 gives YT5123.
        String no = "YT" + (++seq) + (System.nanoTime() % 1000);
        server.add("appt", "CJGBM", "320481001", "CJGMC", H1, "CYYBH", no, "CZJBH", id, "CJZRXM", "", "YSPBH", "",
                "DYYSJ", day(days) + " 08:20:00", "CSJD", "上午", "IDLXH", "2", "CKSMC", "心血管内科", "CKSBM", "0101",
                "CGHZL", "专家号", "CYSMC", doctor, "IYSBM", doctorId, "MJE", "15.00", "IZT", "0", "IYYQR", confirmed,
                "DCJSJ", day(-1) + " 10:00:00");
        return no;
    }

    /** A registration (visit) the hospital holds for the patient at the given time; extra fields after. */
    private static String addVisit(String id, String time, String seen, String... more) {
        String no = "MZT" + (++seq) + (System.nanoTime() % 1000);
        // Defaults for a 6.00 registration in department 0102; seen fills BJZ and decides the
        // status text.
        String[] kv = { "CJGBM", "320481001", "CZJBH", id, "CMZH", no, "CSJID", "SJ" + no, "CKSMC", "消化内科", "CKSBM",
                "0102", "CYSMC", "陈明", "DJZ", time, "DGH", day(-1) + " 20:00:00", "MJE", "6.00", "CZD", "", "CZS", "",
                "CXBS", "", "CJWS", "", "BTH", "0", "BTF", "0", "BJZ", seen, "IGHMS", "3", "IDLXH", "5", "CSJD", "上午",
                "CJTSJMC", "1".equals(seen) ? "已就诊" : "已挂号", "CSFD", "SF" + no, "YSPBH", "" };
        // Extra key-value pairs are appended after the defaults, as in the window-registration
        // case that adds ITH 0.
        String[] all = java.util.Arrays.copyOf(kv, kv.length + more.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        server.add("visit", all);
        return no;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar carries across months and years, so day(-20) early in a month lands in the
        // month before.
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String hoursFromNow(int hours) {
        // The long factor keeps the product in long arithmetic, so hours is multiplied without int
        // overflow.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    private static int position(ListAdapter adapter, Object item) {
        int i = 0;
        // Compares by identity, since the adapter must hold the very objects added to the list.
        while (adapter.getItem(i) != item) {
            i++;
        }
        return i;
    }

    /** The nearest ancestor of the view that holds a view with this id. */
    private static View holder(View v, int id) {
        assertNotNull(v);
        // findViewById also matches the view itself, so a view holding the id is returned
        // unchanged.
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static NewRegistrationInfoActivity registration(Intent intent) throws Exception {
        // The type witness makes launch's generic type NewRegistrationInfoActivity, so get needs
        // no cast.
        return RegistrationJobTest.<NewRegistrationInfoActivity>launch(intent).get();
    }

    /** Waits until the texts under the view include every part; returns them. */
    private static String shows(View root, String... parts) throws InterruptedException {
        waitFor(java.util.Arrays.toString(parts), () -> {
            if (root instanceof ListView) {
                // A ListView builds only the rows it lays out, so populateItems is run on every
                // poll before its text is read.
                shadowOf((ListView) root).populateItems();
            }
            String t = screenText(root);
            for (String part : parts) {
                if (!t.contains(part)) {
                    return false;
                }
            }
            return true;
        });
        // The text is read once more after the wait, so callers can check what else is on screen.
        return screenText(root);
    }

    /** The latest dialog still showing whose texts contain the part, once there is one. */
    private static Dialog dialog(String part) throws InterruptedException {
        // The one-element array lets the lambda hand the dialog back.
        Dialog[] found = new Dialog[1];
        waitFor("dialog " + part, () -> {
            // All shown dialogs are scanned and the last showing match is kept, so a newer dialog
            // with the same text wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && screenText(d.getWindow().getDecorView()).contains(part)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void toast(String part) throws InterruptedException {
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // failing.
        waitFor("toast " + part, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
    }

    /** The state text of the appointment row in YuyueDetailsActivity's list. */
    private static String state(ListView list, String no) {
        shadowOf(list).populateItems();
        // Finds the row holding the appointment number and returns that row's state text.
        return text(holder(findText(list, "预约号：" + no), R.id.yy_state), R.id.yy_state);
    }

    private static int sent(String action) {
        // Counts over every action received, unlike sentSince in LoginJobTest, so callers compare
        // two calls.
        int n = 0;
        for (String a : server.actions()) {
            n += a.equals(action) ? 1 : 0;
        }
        return n;
    }

    // ------------------------------------------------------------------ helpers

    /** The list row (direct child of a ListView) holding the view. */
    private static View rowOf(View v) {
        assertNotNull(v);
        // Climbs until the parent is the ListView; the view must lie inside one.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the view or its nearest ancestor that has a click listener. */
    private static void tap(View v) throws InterruptedException {
        assertNotNull(v);
        // Climbs to the nearest ancestor with a click listener, because inner texts of rows and
        // cells often have none.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        // settle lets the tap's requests and screen starts run before the caller looks.
        settle();
    }

    /** The next activity started, once the app has started one (after its request came back). */
    private static Intent next(Class<?> expected) throws InterruptedException {
        // The wait message lists every action received, which shows how far the flow got if no
        // screen starts.
        waitFor("start of " + expected.getSimpleName() + " " + server.actions(), () -> shadowOf(app()).peekNextStartedActivity() != null);
        return nextStarted(expected);
    }

    /** The first shown text view whose text contains the part. */
    private static View findPart(View root, String part) {
        // Hidden subtrees are skipped, so a text inside a folded row or a gone view is never
        // returned.
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findPart(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        // The view with this id must be a TextView; the text is returned as a String for
        // comparisons.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
