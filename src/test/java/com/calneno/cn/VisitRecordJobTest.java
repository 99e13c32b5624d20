/*
 * Runs the visit-related journeys end to end against the server field: logging in and picking a
 * hospital to reach the visits, paying part of a bill and polling its result, guidance to a floor
 * plan, records, prescriptions and reports with their period filters, rating a visit,
 * payment-record paging, and the cloud timeline with uploaded records. Some tests seed rows of
 * their own with server.add before opening any screen. Several read back what the app stored with
 * server.find, so assertions cover both the screens and the saved data. The helpers find a view by
 * its shown text and walk up its parents to the view that takes the tap, then let the looper
 * settle before the next step.
 */
package com.calneno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import com.calneno.cn.datepickerview.WheelView;
import com.calneno.cn.ui.BingrenTIYanDanActivity;
import com.calneno.cn.ui.CustomSummaryActivity;
import com.calneno.cn.ui.FoorActivity;
import com.calneno.cn.ui.FoorMapActivity;
import com.calneno.cn.ui.GuidanceActivity;
import com.calneno.cn.ui.HospitalListActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.MyGuidanceActivity;
import com.calneno.cn.ui.PayRecordActivity;
import com.calneno.cn.ui.PayRecordDetailsActivity;
import com.calneno.cn.ui.PaySuccessActivity;
import com.calneno.cn.ui.PayedRecordActivity;
import com.calneno.cn.ui.PreviewImageActivity;
import com.calneno.cn.ui.RecipeActivity;
import com.calneno.cn.ui.RegisterSuccess;
import com.calneno.cn.ui.ReportCheckDetailActivity;
import com.calneno.cn.ui.SelectPayActivity;
import com.calneno.cn.ui.TreatementHistroyActivity;
import com.calneno.cn.ui.TreatementViewActivity;
import com.calneno.cn.ui.TreatmentActivity;
import com.calneno.cn.ui.TreatmentFeedbackActivity;
import com.calneno.cn.ui.TreatmentFeedbackActivity2;
import com.calneno.cn.ui.TreatmentPayActivity;
import com.calneno.cn.ui.WebviewActivity;
import com.calneno.esb.EsbServer;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The visit's bill, guidance, records and rating; payment records; the cloud timeline. */
public class VisitRecordJobTest extends AppTestBase {

    /** Logs the account in from MainActivity's header, chooses 常州市第一示范医院 in the hospital list (as
     *  HospitalListActivity writes it) and returns MainActivity on the 就诊 tab with the visit rows. */
    private static MainActivity visitsTab(String mobile, String password) throws Exception {
        // MainActivity is started first and kept, because the hospital choice later comes back to
        // this same instance through deliver.
        MainActivity main = start(MainActivity.class);
        findText(main.getWindow().getDecorView(), "登录").performClick();
        logIn(mobile, password);
        // The hospital list is opened directly with the city extra rather than through the app's
        // own navigation.
        HospitalListActivity list = start(new Intent(app(), HospitalListActivity.class).putExtra("city", "常州市"));
        ListView hospitals = rows(list, R.id.listview);
        // Row 0 is only a child after rows has populated the list; the assertion pins that the
        // first row is the expected hospital before it is tapped.
        View row = hospitals.getChildAt(0);
        assertTrue(screenText(row).contains("常州市第一示范医院"));
        row.performClick();
        // Handing the started intent to the existing MainActivity lets the returned instance show
        // the visit rows for the chosen hospital.
        deliver(main, nextStarted(MainActivity.class));
        return main;
    }

    /** A patient of the test's own: account (password 123456), today's visit at 常州市第一示范医院 with
     *  unpaid 检验费 and 处方费 items and a paid 挂号费. */
    private static void ownPatient(String mobile, String idCard, String visit) {
        // The person id is derived from the mobile number, e.g. 13600000033 gives G13600000033.
        // paymentRecords and cloudTreatmentTimeline use that same value as PAYER and GRID, so
        // their seeded rows belong to this account.
        String grid = "G" + mobile, today = LocalDate.now().toString();
        // The stored password is the md5 of 123456, which is why every caller logs in with
        // "123456".
        server.add("account", "CID", "C" + mobile, "CSJH", mobile, "CYBMM", EsbServer.md5("123456"), "CGRID", grid,
                "CWT", "", "CDA", "");
        server.add("person", "CGRID", grid, "CXM", "赵" + visit, "CNC", "", "CXB", "男", "CSFZH", idCard,
                "DCSNY", "1990-01-01", "CSJH", mobile);
        // The visit is tied to the person by id card in CZJBH and uses hospital code 320481001,
        // the code the start flow stores. CSJID is "SJ" plus the visit number, e.g. SJMZ35 for
        // MZ35, which other seeded rows refer to. The visit is dated today, so it stays inside the
        // payment period that billRules shows expiring for an older visit.
        server.add("visit", "CJGBM", "320481001", "CZJBH", idCard, "CMZH", visit, "CSJID", "SJ" + visit,
                "CKSMC", "消化内科", "CKSBM", "0102", "CYSMC", "陈明", "DJZ", today + " 08:30:00",
                "DGH", today + " 07:30:00", "MJE", "6.00", "CZD", "慢性胃炎", "CZS", "胃痛三天", "BTH", "0", "BTF", "0",
                "BJZ", "1", "IGHMS", "3", "IDLXH", "9", "CSJD", "上午", "CJTSJMC", "已就诊", "CSFD", "SF" + visit);
        // Each entry is fee type, item name, amount and paid flag. The two unpaid items total
        // 20.00 + 26.80 = 46.80, the sum the bill first shows. The paid 挂号费 appears only among
        // paid items.
        String[][] fees = { { "2", "血常规", "20.00", "0" }, { "1", "奥美拉唑肠溶胶囊", "26.80", "0" },
                { "0", "普通挂号费", "6.00", "1" } };
        for (String[] f : fees) {
            // CDJH is the visit number followed by the fee type, e.g. MZ24 and type 1 give MZ241.
            // That value returns in the order's ITEMS field as "MZ241,1;".
            server.add("fee", "CJGBM", "320481001", "CMZH", visit, "CDJH", visit + f[0], "IFYLX", f[0], "CXMMC", f[1],
                    "CYSMC", "陈明", "MSSJE", f[2], "MJZJE", f[2], "CYYKSBM", "0102", "CYYKSMC", "消化内科",
                    "DKDSJ", today + " 08:50:00", "BPAID", f[3], "CSFFS", "1".equals(f[3]) ? "网上支付" : "",
                    "DJZRQ", today + " 07:30:00", "BTF", "0", "CSFD", "");
        }
    }

    /** Taps the view with the id inside the nearest row/block around the shown text. */
    private static void tapNear(Activity activity, String text, int id) throws InterruptedException {
        // If the text is not on screen the assertion fails with the text named, rather than a null
        // pointer in the walk.
        View v = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, v);
        // The nearest ancestor holding the id wins, so in a list the button in the same row as the
        // text is tapped, not the first row's. If no ancestor holds it, the walk runs off the view
        // tree and throws.
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(id).performClick();
        settle();
    }

    /** Taps the shown text where the user would: the nearest view around it that reacts to a tap. */
    private static void tap(Activity activity, String text) throws InterruptedException {
        View v = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("not shown: " + text, v);
        // Plain text views have no listener of their own, so the walk climbs to the row or block
        // that handles the tap.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    private static void tapRow(ListView list, int position) throws InterruptedException {
        // This goes through the list's item-click listener, which row views' own listeners would
        // not reach.
        shadowOf(list).performItemClick(position);
        settle();
    }

    /** Lays out the list's rows so they can be seen and tapped. */
    private static ListView rows(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        // Without populateItems the list has no child views, so getChildAt, findText and
        // screenText would find no rows.
        shadowOf(list).populateItems();
        return list;
    }

    /** The intent reaches the running activity (singleTask), as the system hands it over. */
    private static void deliver(Activity activity, Intent intent) throws InterruptedException {
        new android.app.Instrumentation().callActivityOnNewIntent(activity, intent);
        // Settling lets the activity's reload after the new intent finish before callers read the
        // screen.
        settle();
    }

    @Test
    public void payOutstandingBill() throws Exception {
        // The patient is used only by this test, so the order it creates can be found by visit
        // MZ24 alone.
        ownPatient("13600000024", "320481199001010024", "MZ24");
        // tapNear picks the pay button in the row that shows MZ24, not one in another visit's row.
        tapNear(visitsTab("13600000024", "123456"), "门诊号：MZ24", R.id.pay);
        TreatmentPayActivity bill = start(nextStarted(TreatmentPayActivity.class));
        View screen = bill.getWindow().getDecorView();
        String shown = screenText(screen);
        // screenText joins visible texts with newlines in screen order, so each check reads group
        // name, amount and item in that sequence. 46.80 is the sum of both unpaid items.
        assertTrue(shown, shown.contains("检验费\n20.00\n血常规") && shown.contains("处方费\n26.80\n奥美拉唑肠溶胶囊")
                && shown.contains("46.80元"));
        ((View) findText(screen, "检验费").getParent()).performClick(); // 这次只缴处方费
        // With 检验费 unticked only the 26.80 prescription remains in the total.
        assertEquals("26.80元", ((TextView) bill.findViewById(R.id.pay_money)).getText().toString());
        ((View) findText(screen, "处方费").getParent()).performClick();
        click(bill, R.id.select_all_lay); // 两项都去掉后全选
        // After both items were unticked, select-all ticks them again and the total returns to
        // 20.00 + 26.80 = 46.80.
        assertEquals("46.80元", ((TextView) bill.findViewById(R.id.pay_money)).getText().toString());
        ((View) findText(screen, "检验费").getParent()).performClick();
        settle();
        click(bill, R.id.btn_submmit);

        Intent toPay = nextStarted(SelectPayActivity.class);
        // The bill passes pay_type "2" to the payment screen.
        assertEquals("2", toPay.getStringExtra("pay_type"));
        SelectPayActivity confirm = start(toPay);
        assertTrue(screenText(confirm.getWindow().getDecorView()).contains("勾选项目费合计26.80元"));
        click(confirm, R.id.pay_submit);
        // Confirming writes an order row whose MJE is the ticked total, 26.80, and whose ITEMS
        // lists the prescription's CDJH and fee type.
        Map<String, String> order = server.find("order", "CMZH", "MZ24").get(0);
        assertEquals("26.80", order.get("MJE"));
        assertEquals("MZ241,1;", order.get("ITEMS"));

        PaySuccessActivity result = start(nextStarted(PaySuccessActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // 支付后十秒再查结果
        TextView info = result.findViewById(R.id.pay_info);
        // The server has not marked the order paid, so the status queries end in 查询失败 and the
        // button turns into 重试.
        waitFor("status queries", () -> "查询失败".contentEquals(info.getText()));
        assertEquals("重试", ((Button) result.findViewById(R.id.button_ok)).getText().toString());

        // markPaid works by order number and returns true when it finds the order; the 重试 tap then
        // queries again and now succeeds.
        assertTrue(server.markPaid(order.get("CDDH"))); // 账单服务确认已付
        click(result, R.id.button_ok);
        // The result lists only the paid prescription item, never the 检验费 left unpaid.
        waitFor("paid", () -> "缴费成功".contentEquals(info.getText()));
        shown = screenText(result.getWindow().getDecorView());
        assertTrue(shown, shown.contains("处方费") && shown.contains("奥美拉唑肠溶胶囊") && !shown.contains("血常规"));
        click(result, R.id.button_ok);
        Intent back = nextStarted(TreatmentPayActivity.class);
        // Leaving the result page restarts the bill with reload_pay "1". Delivering it to the
        // existing bill makes the earlier captured decor view show the reloaded data.
        assertEquals("1", back.getStringExtra("reload_pay"));
        deliver(bill, back);
        shown = screenText(screen);
        // The paid tab now shows the paid 挂号费 and the newly paid prescription. The unpaid tab
        // opened next shows only 血常规.
        assertTrue(shown, shown.contains("挂号费\n6.00") && shown.contains("处方费\n26.80")
                && shown.contains("奥美拉唑肠溶胶囊") && !shown.contains("血常规"));
        click(bill, R.id.unpay_layout);
        shown = screenText(screen);
        assertTrue(shown, shown.contains("血常规") && !shown.contains("奥美拉唑肠溶胶囊"));
    }

    @Test
    public void guidanceToFloorMap() throws Exception {
        // The default account 13800000001 with visit MZ1001 is used here, with no rows seeded by
        // this test.
        tapNear(visitsTab("13800000001", "123456"), "门诊号：MZ1001", R.id.guidance);
        MyGuidanceActivity guide = start(nextStarted(MyGuidanceActivity.class));
        rows(guide, R.id.guidance_list);
        String shown = screenText(guide.getWindow().getDecorView());
        // Each guidance block reads its label, status, department and location in that order.
        assertTrue(shown, shown.contains("门诊科室:\n已就诊\n心血管内科\n地点：\n门诊楼2楼")
                && shown.contains("检验科室:\n未检验\n检验科\n地点：\n医技楼1楼") && shown.contains("药房名称:\n未取药"));
        tapNear(guide, "门诊楼2楼", R.id.address_detail);
        Intent map = nextStarted(GuidanceActivity.class);
        // Tapping the clinic's address passes its department code 0101 to GuidanceActivity, which
        // starts the floor list.
        assertEquals("0101", map.getStringExtra("IZXKSBM"));
        start(map); // 科室所在楼的楼层列表
        FoorActivity floors = start(nextStarted(FoorActivity.class));
        ListView list = rows(floors, R.id.listview);
        shown = screenText(floors.getWindow().getDecorView());
        // Floors are listed from top to bottom, and right_function names the floor of the
        // department the guidance began from.
        assertTrue(shown, shown.contains("3F\n消化内科\n2F\n心血管内科\n1F\n挂号收费、药房、骨科"));
        assertEquals("2F", ((TextView) floors.findViewById(R.id.right_function)).getText().toString());
        // Row 1 is 2F; the expected PAR.3 value is checked exactly as the plan screen receives it.
        tapRow(list, 1);
        Intent floor = nextStarted(FoorMapActivity.class);
        assertEquals("40|F12|null|1", floor.getStringExtra("PAR.3"));
        FoorMapActivity plan = start(floor);
        ViewGroup image = plan.findViewById(R.id.image_lay);
        assertEquals(View.VISIBLE, image.getVisibility());
        // The floor plan is loaded into the first child of image_lay, which must be visible with a
        // drawable set.
        assertNotNull(((ImageView) image.getChildAt(0)).getDrawable());

        RegisterSuccess order = start(new Intent(app(), RegisterSuccess.class).putExtra("CSFD", "SF1001")); // 挂号订单
        shown = screenText(rows(order, R.id.guidance_list));
        assertTrue(shown, shown.contains("王建华"));
    }

    @Test
    public void visitSummaryAndMedicalRecords() throws Exception {
        MainActivity main = visitsTab("13800000001", "123456");
        tap(main, "病历查询");
        RecipeActivity records = start(nextStarted(RecipeActivity.class));
        ListView list = rows(records, R.id.list);
        String shown = screenText(list);
        // The default period leaves out the record with 头痛头晕; the three-month period chosen next
        // brings it in.
        assertTrue(shown, shown.contains("诊断:\n高血压病\n症状:\n头晕一周") && shown.contains("慢性胃炎")
                && !shown.contains("头痛头晕"));
        click(records, R.id.summary_layout); // 近三个月
        list = rows(records, R.id.list);
        assertTrue(screenText(list).contains("头痛头晕"));
        // Row 1 of the wider list is visit SJ1002, the record whose summary is opened.
        tapRow(list, 1);
        Intent one = nextStarted(TreatementViewActivity.class);
        assertEquals("SJ1002", one.getStringExtra("CSJID"));
        TreatementViewActivity summary = start(one);
        shown = screenText(summary.getWindow().getDecorView());
        // The summary lists diagnosis, prescriptions, the check and the lab items, while the 检查所见
        // label itself is absent.
        assertTrue(shown, shown.contains("陈明（消化内科）") && shown.contains("慢性胃炎\n主诉：\n上腹隐痛一周")
                && shown.contains("奥美拉唑肠溶胶囊") && shown.contains("铝碳酸镁咀嚼片")
                && shown.contains("电子胃镜") && shown.contains("慢性浅表性胃炎") && !shown.contains("检查所见")
                && shown.contains("血常规") && shown.contains("白细胞计数"));
        click(summary, R.id.feedback); // 评价没有页面可开，打开即关闭
        assertTrue(start(nextStarted(TreatementViewActivity.class)).isFinishing());
        tap(summary, "血常规"); // 检验单的明细
        Intent lab = nextStarted(BingrenTIYanDanActivity.class);
        // The lab row opens its report detail by report number.
        assertEquals("BG1001", lab.getStringExtra("CBGDH"));
        assertTrue(screenText(rows(start(lab), R.id.list)).contains("白细胞计数"));

        // The visits tab of main is still live behind the other screens, so tapNear can use it
        // directly.
        tapNear(main, "门诊号：MZ1001", R.id.summary); // 今天就诊的小结
        summary = start(nextStarted(TreatementViewActivity.class));
        shown = screenText(summary.getWindow().getDecorView());
        assertTrue(shown, shown.contains("王建华（心血管内科）") && shown.contains("高血压病")
                && shown.contains("硝苯地平控释片"));
    }

    @Test
    public void prescriptions() throws Exception {
        tap(visitsTab("13800000001", "123456"), "处方查询");
        RecipeActivity recipes = start(nextStarted(RecipeActivity.class));
        String shown = screenText(rows(recipes, R.id.list));
        // Prescriptions are grouped by kind with names joined by commas; the default period leaves
        // out the herbal one.
        assertTrue(shown, shown.contains("西药:\n奥美拉唑肠溶胶囊，铝碳酸镁咀嚼片") && !shown.contains("天麻"));
        click(recipes, R.id.summary_layout); // 近三个月
        ListView list = rows(recipes, R.id.list);
        assertTrue(screenText(list).contains("中药:\n天麻，钩藤"));
        // Row 3 of the wider list is prescription CF1003, the herbal one.
        tapRow(list, 3);
        Intent one = nextStarted(TreatementViewActivity.class);
        assertEquals("CF1003", one.getStringExtra("CCFH"));
        TreatementViewActivity herbal = start(one);
        shown = screenText(herbal.getWindow().getDecorView());
        // Herbal doses are shown with one decimal, e.g. 7.0剂, followed by the usage line.
        assertTrue(shown, shown.contains("中药处方\n天麻\n7.0剂\n钩藤\n7.0剂\n用法：水煎服，每日一剂"));
    }

    @Test
    public void checkAndLabReports() throws Exception {
        tap(visitsTab("13800000001", "123456"), "报告查询");
        RecipeActivity reports = start(nextStarted(RecipeActivity.class));
        String shown = screenText(rows(reports, R.id.report_list));
        // Each report row shows its request name and items, and a status such as 未收费 or 已报告.
        assertTrue(shown, shown.contains("生化检验申请单\n肝功能") && shown.contains("未收费")
                && shown.contains("血常规检验申请单") && shown.contains("胃镜检查申请单") && shown.contains("已报告"));
        tapNear(reports, "血常规检验申请单", R.id.look_detail);
        Intent labIntent = nextStarted(BingrenTIYanDanActivity.class);
        // A lab report opens with IBGLX "1".
        assertEquals("1", labIntent.getStringExtra("IBGLX"));
        BingrenTIYanDanActivity lab = start(labIntent);
        assertEquals("检验医生:陈明", ((TextView) lab.findViewById(R.id.doctor_name)).getText().toString());
        shown = screenText(rows(lab, R.id.list));
        // Values outside their range get an arrow: 78.5 above 40~75 shows ↑, 15.2 below 20~50
        // shows ↓, and 6.5 inside 3.5~9.5 shows none.
        assertTrue(shown, shown.contains("白细胞计数\n6.5\n3.5~9.5") && shown.contains("中性粒细胞百分比\n78.5↑\n40~75")
                && shown.contains("淋巴细胞百分比\n15.2↓\n20~50"));
        // The report list stays open underneath, so a second request can be opened from it after
        // the lab screen.
        tapNear(reports, "胃镜检查申请单", R.id.look_detail);
        shown = screenText(start(nextStarted(ReportCheckDetailActivity.class)).getWindow().getDecorView());
        assertTrue(shown, shown.contains("电子胃镜") && shown.contains("慢性浅表性胃炎"));

        click(reports, R.id.summary_layout); // 近三个月：一张申请单出了两份报告
        rows(reports, R.id.report_list);
        tapNear(reports, "心电图检查申请单", R.id.look_detail);
        // A request that produced two reports opens a list of both instead of a single report
        // detail.
        TreatementViewActivity two = start(nextStarted(TreatementViewActivity.class));
        ListView list = rows(two, R.id.list);
        shown = screenText(list);
        assertTrue(shown, shown.contains("常规心电图\n检查") && shown.contains("动态心电图\n检查"));
        // Row 1 is the second report, whose findings then open in the check detail.
        tapRow(list, 1);
        shown = screenText(start(nextStarted(ReportCheckDetailActivity.class)).getWindow().getDecorView());
        assertTrue(shown, shown.contains("偶发房性早搏") && shown.contains("建议随访"));
    }

    @Test
    public void rateVisit() throws Exception {
        ownPatient("13600000029", "320481199001010029", "MZ29");
        MainActivity main = visitsTab("13600000029", "123456");
        tapNear(main, "门诊号：MZ29", R.id.feedback);
        Intent rateIntent = nextStarted(TreatmentFeedbackActivity.class);
        TreatmentFeedbackActivity rate = start(rateIntent);
        click(rate, R.id.btn_submmit); // 没选总体评价
        assertEquals("请选择总体评价", ShadowToast.getTextOfLatestToast());
        // A submit without an overall rating stores nothing, shown by no rating row for MZ29.
        assertTrue(server.find("rating", "CMZH", "MZ29").isEmpty());
        rate.findViewById(R.id.rb_feedback_best).performClick();
        ((RatingBar) rate.findViewById(R.id.grade_bar1)).setRating(4f);
        ((EditText) rate.findViewById(R.id.persion_comm)).setText("医生很耐心");
        ((EditText) rate.findViewById(R.id.hospital_comm)).setText("候诊时间稍长");
        // The first grade bar's value is shown with one decimal, so 4f becomes 4.0分.
        assertEquals("4.0分", ((TextView) rate.findViewById(R.id.worker_skill_value)).getText().toString());
        click(rate, R.id.btn_submmit);
        assertTrue(rate.isFinishing());
        Map<String, String> stored = server.find("rating", "CMZH", "MZ29").get(0);
        // The best overall rating is stored as ILX "1", grade_bar1's value as NPJDF2, and the two
        // comments as CJY and CJY2.
        assertEquals("1", stored.get("ILX"));
        assertEquals("4.0", stored.get("NPJDF2"));
        assertEquals("医生很耐心", stored.get("CJY"));
        assertEquals("候诊时间稍长", stored.get("CJY2"));

        tapNear(main, "门诊号：MZ29", R.id.feedback); // 再次打开看到已提交的评价
        rate = start(nextStarted(TreatmentFeedbackActivity.class));
        // A second open loads the stored rating back into the radio button, grade and comment
        // fields.
        assertTrue(((RadioButton) rate.findViewById(R.id.rb_feedback_best)).isChecked());
        assertEquals("4.0分", ((TextView) rate.findViewById(R.id.worker_skill_value)).getText().toString());
        assertEquals("候诊时间稍长", ((EditText) rate.findViewById(R.id.hospital_comm)).getText().toString());

        // The older rating screen gets the same extras and shows the same stored rating. Choosing
        // better and stepping through both pages before submitting changes the stored ILX to "2".
        TreatmentFeedbackActivity2 older = start(new Intent(app(), TreatmentFeedbackActivity2.class)
                .putExtras(rateIntent.getExtras()));
        assertTrue(((RadioButton) older.findViewById(R.id.rb_feedback_best)).isChecked());
        assertEquals("医生很耐心", ((EditText) older.findViewById(R.id.persion_comm)).getText().toString());
        older.findViewById(R.id.rb_feedback_better).performClick();
        click(older, R.id.first_next);
        click(older, R.id.grade_next);
        click(older, R.id.btn_submmit);
        assertEquals("2", server.find("rating", "CMZH", "MZ29").get(0).get("ILX"));
    }

    @Test
    public void paymentRecords() throws Exception {
        ownPatient("13600000033", "320481199001010033", "MZ33");
        for (int i = 1; i <= 10; i++) { // 更早的订单：共 12 条，每页 10 条
            server.add("order", "CDDH", "DD33X" + i, "TYPE", "GH", "CSPMC", "挂号费" + i, "MJE", "5.00", "IZT", "0",
                    "ZFZT", "未支付", "DJLSJ", "2016-01-01 08:00:00", "CJGBM", "320481001", "PAYER", "G13600000033");
        }
        // Each entry is order number, type, name, amount, IZT, ZFZT, payment method and time; only
        // the paid one (IZT 1) gets the receipt number SF33A.
        String[][] orders = { { "DD33A", "JF", "门诊缴费", "26.80", "1", "支付成功", "网上支付", "2015-06-01 10:20:00" },
                { "DD33B", "GH", "挂号费", "15.00", "0", "未支付", "", "2015-06-03 08:00:00" } };
        for (String[] o : orders) {
            server.add("order", "CDDH", o[0], "TYPE", o[1], "CSPMC", o[2], "CDDMS", o[2] + o[3] + "元", "MJE", o[3],
                    "IZT", o[4], "ZFZT", o[5], "CZFFS", o[6], "CSFD", "1".equals(o[4]) ? "SF33A" : "", "DJLSJ", o[7],
                    "CJGBM", "320481001", "CJGMC", "常州市第一示范医院", "CMZH", "MZ33", "PAYER", "G13600000033");
        }
        tap(visitsTab("13600000033", "123456"), "缴费记录");
        PayedRecordActivity payed = start(nextStarted(PayedRecordActivity.class));
        ListView payedList = rows(payed, R.id.guidance_list);
        String shown = screenText(payedList);
        // The adapter holds one item more than the shown records, so a count of 11 means the first
        // page of 10. After scrolling to the end the second page brings it to 12.
        assertEquals(10, payedList.getAdapter().getCount() - 1);
        scrollToEnd(payedList);
        assertEquals(12, payedList.getAdapter().getCount() - 1);
        // This list shows 未支付 as 待支付 and 支付成功 as 交易成功, while the other record screen shows the
        // stored ZFZT text.
        assertTrue(shown, shown.contains("挂号费\n待支付\n金额：\n15.00")
                && shown.contains("门诊缴费\n交易成功\n金额：\n26.80\n支付方式：\n网上支付\n2015-06-01"));

        PayRecordActivity records = start(PayRecordActivity.class); // 个人中心里隐藏的缴费记录
        ListView list = rows(records, R.id.lv_pay_list);
        shown = screenText(list);
        assertTrue(shown, shown.contains("支付成功") && shown.contains("总金额(元)：26.80")
                && shown.contains("未支付") && shown.contains("总金额(元)：15.00"));
        // Row 1 opens order DD33A, whose details show its number, amount, receipt number and
        // method.
        tapRow(list, 1);
        PayRecordDetailsActivity details = start(nextStarted(PayRecordDetailsActivity.class));
        shown = screenText(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("DD33A") && shown.contains("26.80") && shown.contains("SF33A")
                && shown.contains("网上支付"));
        // Stepping to the previous year finds no orders and only shows a toast.
        click(records, R.id.pre); // 更早的年份没有记录
        assertEquals("没有该年度的缴费记录", ShadowToast.getTextOfLatestToast());
    }

    /** A 1x1 PNG, as a photo the user uploaded with a record of their own. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    @Test
    public void cloudTreatmentTimeline() throws Exception {
        ownPatient("13600000035", "320481199001010035", "MZ35");
        for (int i = 1; i <= 6; i++) { // 更早的就诊，共 8 条记录，每页 6 条
            // Older visits fall every ten days back, e.g. i=1 is ten days ago and i=6 sixty. With
            // today's visit and the upload three days ago the first page of six ends at 复诊4, so
            // 复诊5 and 复诊6 come only on the second page.
            server.add("visit", "CJGBM", "320481001", "CZJBH", "320481199001010035", "CMZH", "MZ35" + i,
                    "CSJID", "SJ35" + i, "CKSMC", "消化内科", "CYSMC", "陈明", "DJZ",
                    LocalDate.now().minusDays(10 * i) + " 09:00:00", "CZD", "慢性胃炎", "CZS", "复诊" + i,
                    "BTH", "0", "BJZ", "1");
        }
        // The prescription is linked to today's visit through CSJID SJMZ35, the value ownPatient
        // gives MZ35.
        server.add("rx", "CJGBM", "320481001", "CSJID", "SJMZ35", "CCFH", "CF35", "CLX", "西药", "CYSMC", "陈明",
                "CYPMC", "奥美拉唑肠溶胶囊", "CYPYF", "口服", "CYPYC", "每日两次", "IYPSL", "1", "CYFDW", "盒",
                "IDCYL", "20", "CJLDW", "mg");
        // The report uses the same visit link, and its item below is joined by report number BG35;
        // the item's ↑ is shown after 12.1.
        server.add("report", "CJGBM", "320481001", "CZJBH", "320481199001010035", "CSJID", "SJMZ35", "CSQDH", "SQ35",
                "CBGDH", "BG35", "CBGDMC", "血常规", "IBGLX", "1", "IZT", "3", "DBGSJ",
                LocalDate.now() + " 10:00:00", "CSJYSMC", "陈明");
        server.add("ritem", "CBGDH", "BG35", "CXMMC", "白细胞计数", "CJG", "12.1", "CFWXX", "3.5", "CFWSX", "9.5",
                "CDW", "10^9/L", "CDX", "↑");
        // The upload belongs to the account through GRID and has no hospital code; its amount 35.5
        // is shown as 35.50元.
        server.add("upload", "SJID", "SJU35", "GRID", "G13600000035", "CJGMC", "社区卫生服务中心", "CJGBM", "",
                "DJZ", LocalDate.now().minusDays(3) + " 00:00:00", "CZZMC", "咳嗽", "CJBMC", "感冒",
                "MZJE", "35.5", "CJZSM", "社区就诊", "CBLSM", "病历两页");
        // Two images with IDX 0 and 1, so the thumbnail and the detail's second image can each be
        // matched to their index in the preview.
        for (String idx : new String[] { "0", "1" }) {
            server.add("uploadImg", "SJID", "SJU35", "GRID", "G13600000035", "IDX", idx, "preFix", "BL",
                    "imageData", PHOTO);
        }
        MainActivity main = visitsTab("13600000035", "123456");
        // The third tab holds the entry 我的诊疗记录.
        main.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        tap(main, "我的诊疗记录");
        TreatmentActivity timeline = start(nextStarted(TreatmentActivity.class));
        // The workspace's children 0, 1 and 2 are the summary, prescription and report pages, each
        // with its own listview.
        ViewGroup pages = timeline.findViewById(R.id.detail_workspace);
        ListView summaries = pages.getChildAt(0).findViewById(R.id.listview);
        shadowOf(summaries).populateItems();
        assertEquals(6, summaries.getAdapter().getCount());
        String shown = screenText(summaries);
        assertTrue(shown, shown.contains("主诉：胃痛三天\n诊断：慢性胃炎") && shown.contains("社区卫生服务中心\n症状：咳嗽\n疾病：感冒")
                && !shown.contains("复诊5"));
        scrollToEnd(summaries); // 滑到底部再取下一页
        assertEquals(8, summaries.getAdapter().getCount());

        // Rows follow date order, so row 0 is today's hospital visit and row 1 the upload from
        // three days ago.
        View own = rowAt(summaries, 1); // 自己上传的记录：缩略图、摘要、大图
        own.findViewById(R.id.image1).performClick();
        assertPreview(nextStarted(PreviewImageActivity.class), "0");
        own.performClick();
        Intent custom = nextStarted(CustomSummaryActivity.class);
        CustomSummaryActivity record = start(custom);
        shown = screenText(record.getWindow().getDecorView());
        assertTrue(shown, shown.contains("社区卫生服务中心") && shown.contains("35.50元") && shown.contains("感冒")
                && shown.contains("病历两页") && shown.contains(LocalDate.now().minusDays(3).toString()));
        record.findViewById(R.id.img2).performClick();
        assertPreview(nextStarted(PreviewImageActivity.class), "1");

        rowAt(summaries, 0).performClick(); // 医院的就诊记录
        shown = screenText(start(nextStarted(TreatementViewActivity.class)).getWindow().getDecorView());
        assertTrue(shown, shown.contains("胃痛三天") && shown.contains("奥美拉唑肠溶胶囊") && shown.contains("白细胞计数"));

        // Switching tabs makes page 1's list the one to read; page 2 holds the reports.
        click(timeline, R.id.prescription_layout);
        ListView prescriptions = pages.getChildAt(1).findViewById(R.id.listview);
        assertTrue(screenText(rowAt(prescriptions, 0)).contains("处方说明：奥美拉唑肠溶胶囊"));
        rowAt(prescriptions, 0).performClick();
        shown = screenText(start(nextStarted(TreatementViewActivity.class)).getWindow().getDecorView());
        assertTrue(shown, shown.contains("奥美拉唑肠溶胶囊") && shown.contains("用法：口服"));

        click(timeline, R.id.report_layout);
        ListView reports = pages.getChildAt(2).findViewById(R.id.listview);
        rowAt(reports, 0).performClick();
        // Settling lets the report row's tap start the lab screen before nextStarted reads it.
        settle();
        BingrenTIYanDanActivity lab = start(nextStarted(BingrenTIYanDanActivity.class));
        assertTrue(screenText(rows(lab, R.id.list)).contains("白细胞计数\n12.1↑"));
    }

    /** The row at the position, scrolled into view. */
    private static View rowAt(ListView list, int position) throws InterruptedException {
        // Selecting the position scrolls it into the laid-out rows; the child index is the
        // position minus the first visible one, e.g. position 7 with 4 first visible gives child
        // 3.
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens the preview and checks the large image arrived. */
    private static void assertPreview(Intent intent, String index) throws Exception {
        assertEquals(index, intent.getStringExtra("index"));
        PreviewImageActivity preview = start(intent);
        // The preview puts the image in the view's background, so a non-null background means the
        // large image arrived.
        assertNotNull(preview.findViewById(R.id.image).getBackground());
    }

    /** The user drags the list to its last row and lets go. */
    private static void scrollToEnd(ListView list) throws InterruptedException {
        // Selecting the last item lays out the end of the list before the scroll states are
        // reported.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle();
        // reportScrollStateChange is not public, so it is called by reflection to give the list's
        // scroll listener a touch scroll followed by idle, the pair that loads the next page.
        for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE }) {
            ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
                    ClassParameter.from(int.class, state));
        }
        settle();
    }

    @Test
    public void treatmentHistoryWorkspace() throws Exception {
        loggedInMain();
        // The history screen is opened directly with the hospital code, visit id SJ1002, display
        // time and type "2".
        TreatementHistroyActivity history = start(new Intent(app(), TreatementHistroyActivity.class)
                .putExtra("hospitalID", "320481001").putExtra("TreamentID", "SJ1002")
                .putExtra("showTime", "2026-01-01 10:30:00").putExtra("TreamentType", "2"));
        String shown = screenText(history.getWindow().getDecorView());
        assertTrue(shown, shown.contains("奥美拉唑肠溶胶囊") && shown.contains("铝碳酸镁咀嚼片"));
        click(history, R.id.report_layout);
        ViewGroup pages = history.findViewById(R.id.detail_workspace);
        // The report page's list has id list, unlike the timeline's pages, and needs populating
        // before its rows can be read.
        ListView reports = pages.getChildAt(2).findViewById(R.id.list);
        shadowOf(reports).populateItems();
        shown = screenText(reports);
        assertTrue(shown, shown.contains("血常规\n检验") && shown.contains("电子胃镜\n检查"));
        tapRow(reports, 1); // 检查报告的结果直接弹出
        // The check result is read from the latest dialog's window, not from a new activity.
        shown = screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("胃窦黏膜充血水肿") && shown.contains("慢性浅表性胃炎"));
        click(history, R.id.summary_layout); // 小结：病历摘要
        shown = screenText(pages.getChildAt(0));
        assertTrue(shown, shown.contains("陈明（消化内科）") && shown.contains("慢性胃炎\n主诉：\n上腹隐痛一周"));
    }

    @Test
    public void billRules() throws Exception {
        MainActivity main = visitsTab("13800000001", "123456");
        tapNear(main, "门诊号：MZ1001", R.id.pay);
        TreatmentPayActivity bill = start(nextStarted(TreatmentPayActivity.class));
        click(bill, R.id.select_all_lay); // 全不选再缴费
        click(bill, R.id.btn_submmit);
        assertEquals("请选择需要缴费的项目", ShadowToast.getTextOfLatestToast());
        // With no item ticked the submit only shows a toast and starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());

        tap(main, "就诊记录"); // 十天前的就诊已过七天缴费期
        RecipeActivity visits = start(nextStarted(RecipeActivity.class));
        // The pay button in MZ1002's row is inside treatment_list, which must be populated before
        // tapNear can find it.
        rows(visits, R.id.treatment_list);
        tapNear(visits, "门诊号：MZ1002", R.id.pay);
        TreatmentPayActivity old = start(nextStarted(TreatmentPayActivity.class));
        String shown = screenText(old.getWindow().getDecorView()); // 打开即是已缴费
        // The paid total covers all of the older visit's paid items.
        assertTrue(shown, shown.contains("奥美拉唑肠溶胶囊") && shown.contains("结账金额总计:306.80元"));
        click(old, R.id.unpay_layout);
        shown = screenText(old.getWindow().getDecorView());
        // The unpaid tab of an expired visit shows the expiry message in place of the select-all
        // control.
        assertTrue(shown, shown.contains("该次挂号已超过有效期，无法提供缴费功能") && !shown.contains("全选"));
    }

    @Test
    public void payPageRoutesBack() throws Exception {
        // Each route is a link the payment page may go to, paired with the activity it should
        // start, or null when the page should close instead.
        String[][] routes = { { "http://203.0.113.10:8820/KKCLOUD/goGuide/", "MainActivity" },
                { "http://203.0.113.10:8820//KKCLOUD/goPayOutpatient?CDDH=DD1", "TreatmentPayActivity" },
                { "http://hosp1.example/h1/KKCLOUD/goPayFail?CDDH=DD1", "TreatmentPayActivity" },
                { "http://203.0.113.10:8820//KKCLOUD/goPayFail", null } };
        for (String[] route : routes) {
            // A fresh payment page is opened for every route, so each check sees only that route's
            // result.
            WebviewActivity page = start(new Intent(app(), WebviewActivity.class).putExtra("TITLE", "支付")
                    .putExtra("URL", "http://203.0.113.10:8820//KKCLOUD/Account/PayNotify.jsp?CDDH=DD1"));
            ViewGroup wraper = page.findViewById(R.id.wraper);
            // The WebView is the last child of wraper; its client decides what each link opens.
            WebView web = (WebView) wraper.getChildAt(wraper.getChildCount() - 1);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, route[0]); // 支付页跳转
            settle();
            if (route[1] == null) {
                assertTrue(page.isFinishing());
                assertEquals("重新挂号", ShadowToast.getTextOfLatestToast());
                // The link for a failed payment without an order number finishes the page, shows
                // 重新挂号 and starts nothing.
                assertNull(shadowOf(app()).getNextStartedActivity());
            } else {
                Intent next = shadowOf(app()).getNextStartedActivity();
                assertTrue(next.getComponent().getClassName().endsWith(route[1]));
                // Only the route back to MainActivity carries to=TAG_TREATMENT; the bill routes
                // carry no to extra.
                assertEquals(route[1].startsWith("Main") ? "TAG_TREATMENT" : null, next.getStringExtra("to"));
            }
        }
        WebviewActivity paying = start(new Intent(app(), WebviewActivity.class).putExtra("TITLE", "支付")
                .putExtra("URL", "http://203.0.113.10:8820//KKCLOUD/Account/PayNotify.jsp?CDDH=DD1").putExtra("noback", true));
        paying.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // 支付中不能返回
        // With noback set, a back key press leaves the page running.
        assertFalse(paying.isFinishing());
    }

    @Test
    public void customPeriodOfRecords() throws Exception {
        tap(visitsTab("13800000001", "123456"), "病历查询");
        RecipeActivity records = start(nextStarted(RecipeActivity.class));
        LocalDate today = LocalDate.now();
        click(records, R.id.report_layout); // 自定义时间段
        pickPeriod(today.minusDays(20), today.minusDays(50)); // 开始晚于结束
        assertEquals("开始时间不能大于结束时间，请重新选择", ShadowToast.getTextOfLatestToast());
        // A rejected period leaves the dialog open so the dates can be picked again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pickPeriod(today.minusDays(50), today.minusDays(20));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        String shown = screenText(rows(records, R.id.list));
        // Fifty to twenty days ago holds the 头痛头晕 record but neither today's visit nor the 慢性胃炎
        // one.
        assertTrue(shown, shown.contains("头痛头晕") && !shown.contains("慢性胃炎") && !shown.contains("头晕一周"));
    }

    /** Turns the date wheels of the period dialog to the dates (days kept to 1..28, which every
     *  month's day wheel holds) and taps 确定. */
    private static void pickPeriod(LocalDate from, LocalDate to) throws InterruptedException {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Days above 28 are cut to 28, e.g. the 31st becomes the 28th, so the index always exists
        // on the day wheel.
        from = from.withDayOfMonth(Math.min(from.getDayOfMonth(), 28));
        to = to.withDayOfMonth(Math.min(to.getDayOfMonth(), 28));
        // Wheel indexes count from 1950 for years and from zero for months and days. For example
        // 2024-03-28 gives year 74, month 2 and day 27.
        int[][] wheels = { { R.id.year, from.getYear() - 1950 }, { R.id.month, from.getMonthValue() - 1 },
                { R.id.day, from.getDayOfMonth() - 1 }, { R.id.endyear, to.getYear() - 1950 },
                { R.id.endmonth, to.getMonthValue() - 1 }, { R.id.endday, to.getDayOfMonth() - 1 } };
        for (int[] w : wheels) {
            ((WheelView) dialog.findViewById(w[0])).setCurrentItem(w[1]);
        }
        // The set button confirms the period; settling lets the list reload before callers read
        // it.
        dialog.findViewById(R.id.set).performClick();
        settle();
    }
}
