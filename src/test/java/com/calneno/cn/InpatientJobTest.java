/*
 * Tests the inpatient screens end to end with Robolectric, driving the activities and checking
 * their text and the records kept by the shared server. Each test reaches the stay list through
 * inpatientRecords, which logs in, picks the hospital and opens the 住院记录 menu. From there, taps on
 * a row open further pages: the test takes each launch Intent with nextStarted and starts it
 * itself with start. Two tests seed a fresh account with newInpatient; the other two rely on
 * records the server already holds for 13800000001. Records stay on the server from one test to
 * the next, so every seeded value carries a per-call number to keep tests apart.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import com.calneno.cn.datepickerview.WheelView;
import com.calneno.cn.ui.BingrenTIYanDanActivity;
import com.calneno.cn.ui.HospitalListActivity;
import com.calneno.cn.ui.HospitalizedCostActivity;
import com.calneno.cn.ui.HospitalizedReprotActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.PaySuccessActivity;
import com.calneno.cn.ui.PrepaidPaymentActivity;
import com.calneno.cn.ui.RecipeActivity;
import com.calneno.cn.ui.ReportCheckDetailActivity;
import com.calneno.cn.ui.SelectPayActivity;
import com.calneno.cn.ui.TreatementViewActivity;
import com.calneno.esb.EsbServer;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Inpatient stays, deposit top-up, costs and reports at the first hospital on the stand-in. */
public class InpatientJobTest extends AppTestBase {

    /**
     * Added to the time-based number so two calls within the same microsecond still produce
     * different numbers.
     */
    private static int seq;

    @Test
    public void staysAndDepositTopUpShowsTheDepositOncePaid() throws Exception {
        // The mobile "1359" + no matches the CSJH given to the seeded account and person.
        String no = newInpatient();
        RecipeActivity recipe = inpatientRecords("1359" + no);
        String shown = text(recipe);
        assertTrue(shown, shown.contains("住院号: ZYA" + no) && shown.contains("未出院"));
        // Stay B has a discharge time, so it should appear only after switching tabs.
        assertFalse("the first tab lists stays still in hospital", shown.contains("ZYB" + no));

        // summary_layout switches to the tab listing every stay, discharged ones included.
        click(recipe, R.id.summary_layout);
        shown = text(recipe);
        assertTrue(shown, shown.contains("住院号: ZYA" + no) && shown.contains("住院号: ZYB" + no)
                && shown.contains("已出院") && shown.contains("总费用: 120.00元"));
        // The 120.00 comes from the single seeded stayfee row and the settle row for stay A.
        tap(row(recipe, "ZYA" + no).findViewById(R.id.hospital_money));
        String settled = screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(settled, settled.contains("至今产生费用120.00元"));
        ShadowDialog.getLatestDialog().dismiss();

        tap(row(recipe, "ZYA" + no).findViewById(R.id.yujiaojin));
        PrepaidPaymentActivity prepaid = start(nextStarted(PrepaidPaymentActivity.class));
        shown = text(prepaid);
        // The balance is the deposit minus the cost so far: 1000.00 − 120.00 = 880.00.
        assertTrue(shown, shown.contains("总费用: 120.00元") && shown.contains("预交金总额: 1000.00元")
                && shown.contains("余额: 880.00元") && shown.contains("现金"));

        click(prepaid, R.id.recharge);
        SelectPayActivity pay = start(nextStarted(SelectPayActivity.class));
        assertTrue(text(pay).contains("住院预交金"));
        ((EditText) pay.findViewById(R.id.money_input)).setText("500");
        click(pay, R.id.pay_submit);
        Intent result = nextStarted(PaySuccessActivity.class);
        assertEquals(400, result.getIntExtra("payType", 0));
        // The order is looked up by the CDDH the pay page passed on; MJE shows the typed 500 with
        // two decimals, and CZYH ties the order to stay A.
        Map<String, String> order = server.find("order", "CDDH", result.getStringExtra("CDDH")).get(0);
        assertEquals("500.00", order.get("MJE"));
        assertEquals("ZYA" + no, order.get("CZYH"));

        // Marked paid before the page opens, so its first status query already sees a paid order.
        assertTrue(server.markPaid(order.get("CDDH")));
        PaySuccessActivity done = start(result);
        // Moves the clock on so the success page's delayed status query runs.
        afterTenSeconds();
        assertTrue(text(done), text(done).contains("充值成功"));
        assertTrue(server.actions().contains("KK20135|getPayStatus"));
        click(done, R.id.button_ok);
        Intent back = nextStarted(PrepaidPaymentActivity.class);
        assertTrue(back.getBooleanExtra("payed", false));
        // PrepaidPaymentActivity is singleTask: the intent comes back to the open page.
        ReflectionHelpers.callInstanceMethod(prepaid, "onNewIntent", ClassParameter.from(Intent.class, back));
        settle();
        shown = text(prepaid);
        // The total is 1000.00 + 500.00 = 1500.00 and the balance is 1500.00 − 120.00 = 1380.00;
        // the new online row shows 500.00.
        assertTrue(shown, shown.contains("预交金总额: 1500.00元") && shown.contains("余额: 1380.00元")
                && shown.contains("网上支付") && shown.contains("500.00"));
    }

    @Test
    public void rechargeOnlyForStaysInHospitalWithRightAmountAndPaidOrder() throws Exception {
        String no = newInpatient();
        RecipeActivity recipe = inpatientRecords("1359" + no);
        click(recipe, R.id.summary_layout);
        tap(row(recipe, "ZYB" + no).findViewById(R.id.yujiaojin));
        PrepaidPaymentActivity discharged = start(nextStarted(PrepaidPaymentActivity.class));
        // Stay B is discharged, so its deposit page hides the top-up button.
        assertFalse("no top-up after discharge", discharged.findViewById(R.id.recharge).isShown());

        tap(row(recipe, "ZYA" + no).findViewById(R.id.yujiaojin));
        PrepaidPaymentActivity prepaid = start(nextStarted(PrepaidPaymentActivity.class));
        click(prepaid, R.id.recharge);
        SelectPayActivity pay = start(nextStarted(SelectPayActivity.class));
        // Empty, zero and non-numeric amounts each raise the same toast.
        for (String wrong : new String[] { "", "0", "abc" }) {
            ((EditText) pay.findViewById(R.id.money_input)).setText(wrong);
            click(pay, R.id.pay_submit);
            assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        }
        // None of the three rejected amounts may start another activity.
        assertNull(shadowOf(app()).peekNextStartedActivity());

        ((EditText) pay.findViewById(R.id.money_input)).setText("200");
        click(pay, R.id.pay_submit);
        // This 200 order is never marked paid, so every status query finds it unpaid.
        PaySuccessActivity waiting = start(nextStarted(PaySuccessActivity.class));
        afterTenSeconds();
        // waitFor keeps checking until the page gives up and shows 查询失败.
        waitFor("three status queries", () -> text(waiting).contains("查询失败"));
        assertTrue(text(waiting).contains("重试"));
        // Only the seeded cash deposit remains for stay A.
        assertEquals("unpaid order adds no deposit", 1, server.find("deposit", "CZYH", "ZYA" + no).size());
    }

    @Test
    public void costsByPeriodGroupedByKind() throws Exception {
        // Uses an account and stay ZY1001 that this file does not seed.
        RecipeActivity recipe = inpatientRecords("13800000001");
        tap(row(recipe, "ZY1001").findViewById(R.id.feiyong));
        HospitalizedCostActivity cost = start(nextStarted(HospitalizedCostActivity.class));
        // The cost page opens on today's period, which has no fee.
        assertTrue("no fee today", text(cost).contains("暂无费用信息"));

        click(cost, R.id.summary_layout);
        String shown = text(cost);
        // The summary_layout period holds the bed fee (120.00) but no drug fee.
        assertTrue(shown, shown.contains("床位费") && shown.contains("总费用：120.00元") && !shown.contains("药品费"));

        // pay_layout shows a longer period, which adds drug and lab fees for 178.40 in all.
        click(cost, R.id.pay_layout);
        shown = text(cost);
        assertTrue(shown, shown.contains("药品费") && shown.contains("检验费") && shown.contains("床位费")
                && shown.contains("总费用：178.40元"));
        // Tapping a kind's group expands its items, here the drug names.
        tap(findText(cost.getWindow().getDecorView(), "药品费"));
        assertTrue(text(cost).contains("项  目: 硝苯地平控释片"));

        click(cost, R.id.report_layout);
        Dialog picker = ShadowDialog.getLatestDialog();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        ((WheelView) picker.findViewById(R.id.endyear)).setCurrentItem(year - 1 - 1950);
        tap(picker.findViewById(R.id.set));
        assertEquals("开始时间不能大于结束时间，请重新选择", ShadowToast.getTextOfLatestToast());
        ((WheelView) picker.findViewById(R.id.endyear)).setCurrentItem(year - 1950);
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(year - 1 - 1950);
        tap(picker.findViewById(R.id.set));
        assertFalse(picker.isShowing());
        shown = text(cost);
        // The range shown now starts at today's date one year back.
        assertTrue(shown, shown.contains(LocalDate.now().minusYears(1).toString()) && shown.contains("总费用：178.40元"));
    }

    /**
     * h1200dp makes the screen tall enough for the list to lay out every report group, so findText
     * can reach each row.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void reportsOpenLabCheckAndMultiReportDetails() throws Exception {
        RecipeActivity recipe = inpatientRecords("13800000001");
        tap(row(recipe, "ZY1001").findViewById(R.id.report));
        HospitalizedReprotActivity reports = start(nextStarted(HospitalizedReprotActivity.class));
        String shown = text(reports);
        assertTrue(shown, shown.contains("住院血常规") && shown.contains("住院CT检查申请单") && shown.contains("肾功能")
                && shown.contains("已报告") && shown.contains("床旁心电图") && shown.contains("已收费"));
        View ecg = group(reports, "住院心电图申请单");
        // A requisition without a report hides its detail button.
        assertFalse("no report yet, no detail button", ecg.findViewById(R.id.look_detail).isShown());

        tap(group(reports, "住院血常规").findViewById(R.id.look_detail));
        BingrenTIYanDanActivity lab = start(nextStarted(BingrenTIYanDanActivity.class));
        shown = text(lab);
        assertTrue(shown, shown.contains("白细胞计数") && shown.contains("11.2↑") && shown.contains("3.5~9.5"));

        tap(group(reports, "住院CT检查申请单").findViewById(R.id.look_detail));
        ReportCheckDetailActivity check = start(nextStarted(ReportCheckDetailActivity.class));
        shown = text(check);
        assertTrue(shown, shown.contains("双肺纹理增多") && shown.contains("建议随访"));

        tap(group(reports, "住院生化检验申请单").findViewById(R.id.look_detail));
        // A requisition with more than one report opens a list of them, and each entry then opens
        // its own detail page.
        TreatementViewActivity several = start(nextStarted(TreatementViewActivity.class));
        shown = text(several);
        assertTrue(shown, shown.contains("肝功能") && shown.contains("肾功能"));
        tap(findText(several.getWindow().getDecorView(), "肾功能"));
        BingrenTIYanDanActivity kidney = start(nextStarted(BingrenTIYanDanActivity.class));
        assertTrue(text(kidney), text(kidney).contains("肌酐") && text(kidney).contains("142↑"));

        // ZY0901 is listed only on the all-stays tab.
        click(recipe, R.id.summary_layout);
        tap(row(recipe, "ZY0901").findViewById(R.id.report));
        HospitalizedReprotActivity none = start(nextStarted(HospitalizedReprotActivity.class));
        assertTrue(text(none).contains("暂无报告单"));
    }

    // ---------------------------------------------------------------- helpers

    /** A new account whose patient has a stay in hospital (A) and a discharged one (B); returns the number part. */
    private static String newInpatient() {
        // Keeps seven digits, zero-padded: 1234567890123 µs + seq 1 gives 1234567890124, and %
        // 10000000 leaves "7890124".
        String no = String.format("%07d", (System.nanoTime() / 1000 + ++seq) % 10000000);
        // The id takes no's last four digits ("7890124" → "0124") to make 18 characters; both
        // stays use it as CZJBH.
        String grid = "GI" + no, id = "32048119850101" + no.substring(3);
        // The stored password is the MD5 of "123456", the password inpatientRecords logs in with.
        server.add("account", "CID", "CI" + no, "CSJH", "1359" + no, "CYBMM", EsbServer.md5("123456"), "CGRID", grid,
                "CWT", "", "CDA", "");
        server.add("person", "CGRID", grid, "CXM", "住院" + no.substring(4), "CNC", "", "CXB", "女", "CSFZH", id,
                "DCSNY", "1985-01-01", "CSJH", "1359" + no);
        // Stay A has an empty DCYSJ (no discharge time), so it counts as still in hospital.
        server.add("stay", "CJGBM", "320481001", "CZJBH", id, "CZYH", "ZYA" + no, "CZYYS", "王建华", "CZYKS", "心血管内科",
                "DRYSJ", day(-5) + " 09:00:00", "DCYSJ", "", "ICYZL", "0", "DJZRQ", day(-5), "IGDSTATUS", "0", "DGDSJ", "",
                "IZTJZCS", "0");
        // Stay B left 35 days ago, with its IGDSTATUS set to 1.
        server.add("stay", "CJGBM", "320481001", "CZJBH", id, "CZYH", "ZYB" + no, "CZYYS", "陈明", "CZYKS", "消化内科",
                "DRYSJ", day(-40) + " 09:00:00", "DCYSJ", day(-35) + " 10:00:00", "ICYZL", "1", "DJZRQ", day(-40),
                "IGDSTATUS", "1", "DGDSJ", day(-35) + " 16:00:00", "IZTJZCS", "0");
        // One bed fee of 120.00 for stay A, dated yesterday.
        server.add("stayfee", "CZYH", "ZYA" + no, "CFYTJ", "床位费", "CSFXM", "普通病房床位", "CDYLB", "甲类", "CZXKSMC",
                "心血管内科", "MSJ", "120.00", "ISL", "3", "CDW", "天", "DRQ", day(-1), "MJE", "120.00");
        // The 1000.00 cash deposit that the top-up adds to.
        server.add("deposit", "CZYH", "ZYA" + no, "CBZ", "预交金", "CZFFS", "现金", "MJE", "1000.00", "DSJ",
                day(-5) + " 09:30:00", "IZTJZCS", "0", "MSJFY", "");
        server.add("settle", "CZYH", "ZYA" + no, "DBEGIN", day(-5), "DEND", "至今", "MSJ", "120.00");
        return no;
    }

    /**
     * Returns today plus offset days as an ISO date, for example day(-5) five days back.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    /** Logs in from MainActivity, chooses the first hospital through HospitalListActivity, taps menu 住院记录. */
    private static RecipeActivity inpatientRecords(String mobile) throws Exception {
        MainActivity main = start(MainActivity.class);
        findText(main.getWindow().getDecorView(), "登录").performClick();
        logIn(mobile, "123456");
        HospitalListActivity list = start(new Intent(app(), HospitalListActivity.class).putExtra("city", "常州市"));
        tap(findText(list.getWindow().getDecorView(), "常州市第一示范医院"));
        // Choosing a hospital sends an Intent back to MainActivity; it is handed to the open page
        // rather than starting a new one.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                ClassParameter.from(Intent.class, nextStarted(MainActivity.class)));
        settle();
        tap(findText(main.getWindow().getDecorView(), "住院记录"));
        Intent intent = nextStarted(RecipeActivity.class);
        // The records page must be opened with TYPE "101".
        assertEquals("101", intent.getStringExtra("TYPE"));
        return start(intent);
    }

    private static void afterTenSeconds() throws InterruptedException {
        // idleFor moves the main looper's clock forward and runs tasks posted with a delay up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
    }

    /** Clicks the view, or the nearest ancestor that listens for clicks. */
    private static void tap(View v) throws InterruptedException {
        assertNotNull(v);
        // The climb stops at a list's child because list rows take item clicks, not click
        // listeners.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            // Reached only when the loop stopped at a list row without a listener; the click goes
            // through the list at that row's position.
            AbsListView list = (AbsListView) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        }
        // Lets the work the click posts finish before the test checks the screen.
        settle();
    }

    /** The shown stay row holding 住院号 no. */
    private static View row(Activity a, String no) {
        return listChild(findText(a.getWindow().getDecorView(), "住院号: " + no));
    }

    /** The report group row with this requisition name. */
    private static View group(Activity a, String name) {
        return listChild(findText(a.getWindow().getDecorView(), name));
    }

    private static View listChild(View v) {
        assertNotNull(v);
        // Climbs from the matched text up to the view whose parent is a list, which is the whole
        // row.
        while (!(v.getParent() instanceof AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static String text(Activity a) {
        // Gathers the text on the activity's whole window so tests can search it.
        return screenText(a.getWindow().getDecorView());
    }
}
