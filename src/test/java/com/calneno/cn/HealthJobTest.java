/*
 * Robolectric tests that drive the health screens as a user would: they tap views, fill dialogs
 * and pickers, then check what the screens show and what the inherited server recorded. Most tests
 * first log in through MainActivity, either with an account that ownAccount adds once or through
 * the inherited login helpers, and then open each next screen from the intent the previous one
 * started. Helpers find views by text or type, use the top showing dialog, the latest popup's grid
 * or AlertDialog items, and count server actions so a test can show that a refused entry sent
 * nothing. Tests that use the symptom, sickness or hospital pickers first wait for the startup
 * asset import to fill the local tables.
 */
package com.calneno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;
import com.calneno.cn.datepickerview.WheelView;
import com.calneno.cn.db.SelfTreatmentDB;
import com.calneno.cn.ui.EditPersonInfoActivity;
import com.calneno.cn.ui.ExaminRegisterDetailActivity;
import com.calneno.cn.ui.FluxTip;
import com.calneno.cn.ui.HealthArchiveActivity;
import com.calneno.cn.ui.HealthArchiveDetailsActivity;
import com.calneno.cn.ui.HealthArchiveUploadActivity;
import com.calneno.cn.ui.HealthDiaryActivity;
import com.calneno.cn.ui.HealthDiaryDetailsActivity;
import com.calneno.cn.ui.HealthDiaryHistoryActivity;
import com.calneno.cn.ui.HealthExaminationActivity;
import com.calneno.cn.ui.HealthExaminationDetailsActivity;
import com.calneno.cn.ui.HealthExaminationDetailsListActivity;
import com.calneno.cn.ui.HealthExaminationDetailsWeb;
import com.calneno.cn.ui.HealthFileListActivity;
import com.calneno.cn.ui.HealthTestActivity;
import com.calneno.cn.ui.HospitalListActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.MediaclGuideWebActivity;
import com.calneno.cn.ui.PersonHealthActivity;
import com.calneno.cn.ui.RegisterExaminationActivity;
import com.calneno.cn.ui.RegisterExaminationHistoryActivity;
import com.calneno.cn.ui.TreatmentActivity;
import com.calneno.cn.ui.UploadMedicalActivity;
import com.calneno.esb.EsbServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.dom4j.Element;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal health records, diary, lifestyle data, physical exams, health files. */
public class HealthJobTest extends AppTestBase {

    /** MainActivity with an account of the test's own (added once), so its writes touch no seeded data. */
    private static MainActivity ownAccount(String mobile, String grid, String name, String sex) throws Exception {
        // The lookup by mobile stops the account and person rows from being added twice, so a
        // second call with the same mobile reuses the rows that already exist.
        if (server.find("account", "CSJH", mobile).isEmpty()) {
            // CGRID links this account row to the person row added next, and the stored password
            // is EsbServer.md5 of the same 123456 that logIn passes below.
            server.add("account", "CID", "C" + grid, "CSJH", mobile, "CYBMM", EsbServer.md5("123456"), "CGRID", grid,
                    "CWT", "", "CDA", "");
            // The ID number puts the grid, minus its first letter, between fixed parts: G3401
            // gives 3204811990 + 3401 + 1X, so each test account gets its own number.
            server.add("person", "CGRID", grid, "CXM", name, "CNC", name, "CXB", sex, "CSFZH",
                    "3204811990" + grid.substring(1) + "1X", "DCSNY", "1990-01-01", "CSJH", mobile);
        }
        // Login starts from the main screen's 登录 entry, so the session is set up the way a user
        // sets it up, and the returned screen is what the tab and menu helpers work on.
        MainActivity main = start(MainActivity.class);
        findText(main.getWindow().getDecorView(), "登录").performClick();
        logIn(mobile, "123456");
        return main;
    }

    /** Taps a tab of the main screen (its indicator, as the user does). */
    private static void tab(MainActivity main, String label) throws InterruptedException {
        View v = findText(main.getWindow().getDecorView(), label);
        // The label's TextView sits inside the tab indicator, so the loop climbs until the parent
        // is the TabWidget; that ancestor is the indicator that takes the tap.
        while (!(v.getParent() instanceof TabWidget)) {
            v = (View) v.getParent();
        }
        v.performClick();
        // The settle call lets the tab switch finish before the caller looks for views on the new
        // tab.
        settle();
    }

    /** The popup picker's grid (view/UploadTreatmentSelectView): taps the entry with this text. */
    private static void pick(String text) throws InterruptedException {
        // Only the most recent popup is searched, so the caller must have opened the picker just
        // before.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        GridView grid = popup.getContentView().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is a dom4j Element whose CMC attribute holds the label shown, and the
            // first match wins.
            if (text.equals(((Element) grid.getAdapter().getItem(i)).attributeValue("CMC"))) {
                // The item-click listener gets the position as both position and id with no view,
                // and settle lets its work finish before the caller reads the form.
                grid.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // A label missing from the grid fails the test at once instead of leaving the form
        // unchanged.
        throw new AssertionError("no " + text + " in the picker");
    }

    /** The program's start fills the pickers' tables (SYMPTOM, SICKNESS, HOSPITAL) from the assets. */
    private static SelfTreatmentDB importAssets() throws Exception {
        // Starting StartActivity is what runs the import, so the database is opened on that screen
        // and the three tables are polled until all of them report inited.
        SelfTreatmentDB db = new SelfTreatmentDB(start(StartActivity.class));
        waitFor("asset import", () -> db.isInited("HOSPITAL") && db.isInited("SYMPTOM") && db.isInited("SICKNESS"));
        // The start screen is expected to move on to FluxTip once the import ends; taking that
        // intent here keeps it out of the way of the test's own started screens.
        nextStarted(FluxTip.class);
        return db;
    }

    @Test
    public void uploadOwnVisitRecordWithPhotos() throws Exception {
        SelfTreatmentDB db = importAssets();
        // A separate account means the later lookup of upload rows by GRID G3401 finds only this
        // test's record, which the size-one check depends on.
        MainActivity main = ownAccount("13600000341", "G3401", "赵上传", "男");
        tab(main, "我的");
        click(main, R.id.my_tretment_record);
        TreatmentActivity records = start(nextStarted(TreatmentActivity.class));
        click(records, R.id.right_function);
        // The intent is kept so the records screen can later receive the upload screen's result
        // for this same request.
        Intent uploadIntent = nextStarted(UploadMedicalActivity.class);
        UploadMedicalActivity upload = start(uploadIntent);

        click(upload, R.id.hospital);
        pick("市中医院");
        click(upload, R.id.symptom1);
        pick("咳嗽");
        click(upload, R.id.symptom2); // 自己输入的症状，保存到本地表里
        // The second symptom field opens a popup for free text; saving it also adds the text to
        // the local SYMPTOM table, which is checked a few lines down.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ((TextView) popup.getContentView().findViewById(R.id.key_value)).setText("嗓子哑");
        popup.getContentView().findViewById(R.id.btn_save).performClick();
        click(upload, R.id.sickness);
        pick("上呼吸道感染");
        // One year back keeps the visit date in the past whenever the test runs.
        int year = java.time.LocalDate.now().getYear() - 1;
        click(upload, R.id.treatment_sj); // 就诊日期：去年 9 月 1 日
        // DatePicker months count from zero, so month 8 below is September; the neutral button
        // confirms the date.
        android.app.AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.DatePicker) shadowOf(date).getView()).updateDate(year, 8, 1);
        date.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        ((TextView) upload.findViewById(R.id.treatment_money)).setText("56.5");
        ((TextView) upload.findViewById(R.id.bl_shuoming)).setText("门诊病历两页");
        assertEquals("市中医院", ((TextView) upload.findViewById(R.id.hospital)).getText().toString());
        assertEquals("嗓子哑", ((TextView) upload.findViewById(R.id.symptom2)).getText().toString());
        assertTrue(db.isExists("SYMPTOM", "嗓子哑"));

        // 病历照片：一张拍照，一张从相册选
        click(upload, R.id.iv_add_binli);
        // Item 0 of the photo dialog is the camera and item 1 is the gallery, as the two branches
        // here use them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        // The screen reads the camera's output from temp.jpg in external storage, so the test
        // writes the image bytes there before sending the result.
        File photo = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png());
        }
        // The result carries no data intent, because the photo is taken from the file rather than
        // from the returned intent.
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        assertFalse(photo.exists()); // the photo is not left in shared storage
        click(upload, R.id.iv_add_binli);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering a stream for the Uri lets the screen open the picked image through the
        // content resolver.
        shadowOf(app().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // After two photos the row is expected to hold three child views, one more than the photo
        // count.
        assertEquals(3, ((ViewGroup) upload.findViewById(R.id.ll_bl)).getChildCount());
        click(upload, R.id.back); // 返回，再选择不退出：照片仍在
        // Cancelling the leave prompt keeps the screen open with both photos still attached.
        dialog().findViewById(R.id.button_cancel).performClick();

        click(upload, R.id.save);
        // Saving runs in the background, so the test waits until the screen finishes instead of
        // checking the server straight away.
        waitFor("upload done", upload::isFinishing);
        List<Map<String, String>> saved = server.find("upload", "GRID", "G3401");
        assertEquals(1, saved.size());
        Map<String, String> rec = saved.get(0);
        assertEquals("市中医院", rec.get("CJGMC"));
        // The symptom field holds both the picked and the typed symptom; the field's value is the
        // failure message.
        assertTrue(rec.get("CZZMC"), rec.get("CZZMC").contains("咳嗽") && rec.get("CZZMC").contains("嗓子哑"));
        assertTrue(rec.get("CJBMC").contains("上呼吸道感染"));
        assertEquals("56.5", rec.get("MZJE"));
        // September 1 of last year, as chosen above, is stored as year-09-01 with a midnight time
        // part.
        assertEquals(year + "-09-01 00:00:00", rec.get("DJZ")); // the hospital records' form, so timelines order it
        // Image rows are tied to the upload row by its SJID, and the BL prefix selects the record
        // photos: one from the camera and one from the gallery.
        assertEquals(2, server.find("uploadImg", "SJID", rec.get("SJID"), "preFix", "BL").size());

        // Passing the upload's result code back to the records screen makes it refresh, so the new
        // visit appears in its list.
        shadowOf(records).receiveResult(uploadIntent, shadowOf(upload).getResultCode(), null);
        settle();
        String shown = screenText(records.getWindow().getDecorView());
        assertTrue(shown, shown.contains("市中医院"));
    }

    @Test
    public void uploadChecksMoneyHospitalAndSymptoms() throws Exception {
        importAssets();
        loggedInMain();
        UploadMedicalActivity upload = start(UploadMedicalActivity.class);
        // The action count is taken before any save, so any refused save that still reached the
        // server would change it.
        int sent = count("KK20091|upload");
        ((TextView) upload.findViewById(R.id.treatment_money)).setText("1.2.3");
        click(upload, R.id.save);
        assertEquals(upload.getString(R.string.e_money), ShadowToast.getTextOfLatestToast());
        ((TextView) upload.findViewById(R.id.treatment_money)).setText("");
        click(upload, R.id.save);
        assertEquals(upload.getString(R.string.input_hospital), ShadowToast.getTextOfLatestToast());
        click(upload, R.id.hospital);
        pick("省立医院");
        click(upload, R.id.save);
        assertEquals(upload.getString(R.string.e_input_symptom), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, count("KK20091|upload"));
    }

    /**
     * Counts exact matches in the server's action log; entries compared here have the form
     * code|name, such as KK20091|upload.
     */
    private static int count(String action) {
        int n = 0;
        for (String a : server.actions()) {
            n += a.equals(action) ? 1 : 0;
        }
        return n;
    }

    /** The dialog showing on top (not a finished loading dialog). */
    private static android.app.Dialog dialog() {
        // Searching from the end gives the newest dialog that is still showing, skipping dismissed
        // ones such as a finished loading dialog that stays in the shown list.
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog showing");
    }

    /** The view with this id in the dialog showing. */
    private static View inDialog(int id) {
        // The assertion names the id, so a missing view or a dialog already closed fails with a
        // clear message instead of a null pointer.
        View v = dialog().findViewById(id);
        assertNotNull("no view " + id + " in the dialog", v);
        return v;
    }

    /** Opens a diary item's dialog, sets its bar(s) and saves. */
    private static void record(Activity diary, int add, int progress, int progress2) throws InterruptedException {
        // The add button opens the item's dialog; items with a single bar pass a negative second
        // progress so ratingBar2 is left alone.
        click(diary, add);
        ((SeekBar) inDialog(R.id.ratingBar1)).setProgress(progress);
        if (progress2 >= 0) {
            ((SeekBar) inDialog(R.id.ratingBar2)).setProgress(progress2);
        }
        inDialog(R.id.save).performClick();
    }

    @Test
    public void keepHealthDiaryAndSeeItInHistory() throws Exception {
        // A separate account keeps the diary rows it writes apart from other tests' data.
        MainActivity main = ownAccount("13600000361", "G3601", "钱日记", "女");
        tab(main, "我的");
        click(main, R.id.my_health_note);
        HealthDiaryActivity diary = start(nextStarted(HealthDiaryActivity.class));
        // With no blood pressure recorded yet, the field shows 暂无.
        assertEquals("暂无", text(diary, R.id.bp_value));

        // The mood dialog uses a RatingBar and its own save_mood button, so it cannot go through
        // record.
        click(diary, R.id.add_mood);
        ((RatingBar) inDialog(R.id.ratingBar1)).setRating(4);
        inDialog(R.id.save_mood).performClick();
        record(diary, R.id.add_bp, 75, 25); // 135/85
        record(diary, R.id.add_xl, 22, -1); // 72
        record(diary, R.id.add_tw, 25, -1); // 37.5
        record(diary, R.id.add_bs, 10, -1); // 60
        // The menses dialog takes two radio choices and a colour; the server row later expects 暗红,
        // 中 and 轻度 from these taps.
        click(diary, R.id.add_mouth);
        ((RadioButton) inDialog(R.id.cb_4)).setChecked(true);
        ((RadioButton) inDialog(R.id.cb_1)).setChecked(true);
        inDialog(R.id.color4).performClick();
        inDialog(R.id.save).performClick();
        click(diary, R.id.add_zz);
        // Symptoms are chosen by tapping their labels, and the saved text keeps the tap order: 头痛
        // then 咳嗽 becomes 头痛,咳嗽.
        findText(dialog().getWindow().getDecorView(), "头痛").performClick();
        findText(dialog().getWindow().getDecorView(), "咳嗽").performClick();
        inDialog(R.id.save).performClick();
        click(diary, R.id.add_rj);
        ((TextView) inDialog(R.id.rj_value)).setText("晚饭后散步半小时");
        inDialog(R.id.save).performClick();
        // The value shows as soon as the item dialog saves, before the diary itself is saved to
        // the server.
        assertEquals("135/85", text(diary, R.id.bp_value));
        click(diary, R.id.save);
        assertEquals(diary.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());

        // Each diary item is its own server row keyed by COL; the blood pressure row XY keeps the
        // systolic value 135 in V1.
        assertEquals("135", server.find("diary", "CGRID", "G3601", "COL", "XY").get(0).get("V1"));
        assertEquals("37.5", server.find("diary", "CGRID", "G3601", "COL", "TW").get(0).get("TEXT"));
        assertEquals("头痛,咳嗽", server.find("diary", "CGRID", "G3601", "COL", "ZZ").get(0).get("TEXT"));
        // The menses row keeps colour, amount and pain in separate fields, while the screen shows
        // them joined by commas.
        Map<String, String> menses = server.find("diary", "CGRID", "G3601", "COL", "YJ").get(0);
        assertEquals("暗红|中|轻度", menses.get("CYJYS") + "|" + menses.get("CYJL") + "|" + menses.get("CYJTT"));

        // A fresh diary screen shows the saved values, so the check covers loading as well as
        // saving.
        HealthDiaryActivity again = start(HealthDiaryActivity.class);
        assertEquals("135/85", text(again, R.id.bp_value));
        assertEquals("72", text(again, R.id.xl_value));
        assertEquals("晚饭后散步半小时", text(again, R.id.diary_value));
        assertEquals("暗红,中,轻度", text(again, R.id.mouth_value));

        click(again, R.id.history);
        HealthDiaryHistoryActivity history = start(nextStarted(HealthDiaryHistoryActivity.class));
        WebView mood = history.findViewById(R.id.webView01);
        // The mood history page's parameter is the grid and XQ joined by a URL-encoded vertical
        // bar, %7C.
        assertTrue(shadowOf(mood).getLastLoadedUrl().endsWith("healthDiary.jsp?par=G3601%7CXQ"));
        click(history, R.id.bp_layout);
        // Opening the blood pressure section and switching to the chart puts a chart view first in
        // history_content.
        click(history, R.id.chart_switch);
        View chart = ((ViewGroup) history.findViewById(R.id.history_content)).getChildAt(0);
        final List<String> drawn = new ArrayList<>();
        // The Canvas subclass records every string passed to drawText while other drawing goes to
        // the bitmap; the 1080 by 1300 bitmap gives the chart a size to lay out in.
        chart.draw(new Canvas(Bitmap.createBitmap(1080, 1300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // Chart values are drawn as floats, so the recorded 135 and 85 appear as 135.0 and 85.0.
        assertTrue(drawn.toString(), drawn.contains("135.0") && drawn.contains("85.0"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void diaryDialogsRefuseEmptyOrWrongEntries() throws Exception {
        loggedInMain();
        HealthDiaryActivity diary = start(HealthDiaryActivity.class);
        // The modify action count is taken first, so the final check shows that none of the
        // refused entries reached the server.
        int sent = count("KK20058|modify");
        String bp = text(diary, R.id.bp_value);
        // Saving with no item added is refused with no_add.
        click(diary, R.id.save);
        assertEquals(diary.getString(R.string.no_add), ShadowToast.getTextOfLatestToast());
        // Systolic must not be lower than diastolic; the comment's reading is rejected with the
        // toast checked next.
        record(diary, R.id.add_bp, 0, 30); // 60/90
        assertEquals("收缩压不能小于舒张压", ShadowToast.getTextOfLatestToast());
        // A refused entry leaves its dialog open, so it is cancelled here; otherwise the next
        // item's dialog would open on top of it.
        inDialog(R.id.cancle).performClick(); // the dialog stayed open
        click(diary, R.id.add_rj);
        // The diary text dialog opens empty, so saving right away tests the empty-text rule.
        assertEquals("", ((TextView) inDialog(R.id.rj_value)).getText().toString());
        inDialog(R.id.save).performClick();
        assertEquals(diary.getString(R.string.scr_input_rj), ShadowToast.getTextOfLatestToast());
        inDialog(R.id.cancle).performClick();
        click(diary, R.id.add_zz);
        inDialog(R.id.save).performClick();
        assertEquals(diary.getString(R.string.input_zz), ShadowToast.getTextOfLatestToast());
        // None of the refused dialogs changed the value shown on the screen.
        assertEquals(bp, text(diary, R.id.bp_value));
        assertEquals(sent, count("KK20058|modify"));
    }

    @Test
    public void diaryTextScreen() throws Exception {
        // The text screen takes its starting content from the content extra.
        HealthDiaryDetailsActivity details = start(new Intent(app(), HealthDiaryDetailsActivity.class)
                .putExtra("content", "今天血压平稳"));
        assertEquals("编辑健康日记", text(details, R.id.title_head));
        assertEquals("今天血压平稳", text(details, R.id.et_content));
        click(details, R.id.btn_save);
        // Saving finishes the screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void keepLifestyleHealthData() throws Exception {
        MainActivity main = ownAccount("13600000371", "G3701", "孙资料", "男");
        tab(main, "我的");
        click(main, R.id.rl_person_health);
        PersonHealthActivity health = start(nextStarted(PersonHealthActivity.class));
        // A new account has no weight yet, so the field starts empty.
        assertEquals("", text(health, R.id.et_weight));
        click(health, R.id.et_weight);
        ((SeekBar) inDialog(R.id.ratingBar1)).setProgress(69);
        inDialog(R.id.save).performClick();
        click(health, R.id.et_height);
        ((SeekBar) inDialog(R.id.ratingBar1)).setProgress(92);
        inDialog(R.id.save).performClick();
        click(health, R.id.et_wine);
        // Item 2 of the drinking list and item 1 of the sport list are chosen; the screen shows
        // their labels.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(health, R.id.et_sport);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("70|172|经常饮酒|跑步", text(health, R.id.et_weight) + "|" + text(health, R.id.et_height) + "|"
                + text(health, R.id.et_wine) + "|" + text(health, R.id.et_sport));
        click(health, R.id.btn_submit_edit_info);
        assertTrue(health.isFinishing());
        Map<String, String> saved = server.find("harchive", "CGRID", "G3701").get(0);
        // The server keeps codes, not labels: drinking item 2 is stored as YJ03 and sport item 1
        // as YD02.
        assertEquals("70|172|YJ03|YD02", saved.get("NTZ") + "|" + saved.get("NSG") + "|" + saved.get("CYJLXBM") + "|"
                + saved.get("CYDFSBM"));

        // A new screen maps the stored codes back to the labels the user picked.
        PersonHealthActivity again = start(PersonHealthActivity.class);
        assertEquals("172", text(again, R.id.et_height));
        assertEquals("经常饮酒", text(again, R.id.et_wine));
        assertEquals("跑步", text(again, R.id.et_sport));
    }

    /** 张三 logged in, with the city's first hospital chosen in the hospital list (where the 就诊 tab's header leads). */
    private static MainActivity withHospital(String city) throws Exception {
        MainActivity main = loggedInMain();
        // The city extra selects which hospitals are listed; the first row is taken.
        HospitalListActivity list = start(new Intent(app(), HospitalListActivity.class).putExtra("city", city));
        ListView hospitals = list.findViewById(R.id.listview);
        // Rows only exist as child views after the list is populated, which getChildAt below
        // needs.
        shadowOf(hospitals).populateItems();
        hospitals.getChildAt(0).performClick();
        // Picking a hospital starts MainActivity again; the test hands that intent to the existing
        // main screen through onNewIntent so it takes up the chosen hospital.
        new android.app.Instrumentation().callActivityOnNewIntent(main, nextStarted(MainActivity.class));
        settle();
        tab(main, "就诊");
        return main;
    }

    /** The PayView menu cell with this label. */
    private static View menu(MainActivity main, String label) {
        // The first shown GridView holds the menu; populating it creates the cells, then the climb
        // from the label stops at the cell that is a direct child of the grid.
        GridView grid = find(main.getWindow().getDecorView(), GridView.class);
        shadowOf(grid).populateItems();
        View cell = findText(grid, label);
        while (cell.getParent() != grid) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Hidden views are skipped, so a grid on a tab that is not showing is never returned; the
        // search is depth-first and returns the first match or null.
        if (type.isInstance(root) && root.isShown()) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void seePhysicalExamResultsOfAYear() throws Exception {
        MainActivity main = withHospital("常州市");
        menu(main, "健康体检").performClick();
        HealthExaminationActivity exams = start(nextStarted(HealthExaminationActivity.class));
        // The exam timeline opens on the current year, which the first URL check expects.
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        WebView web = exams.findViewById(R.id.webView01);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://hosp1.example/h1/KKHIS/examination/TimeAxis.jsp?year=" + year
                + "&csfzh=320481198001011213&csjh=13800000001&cylk=100001&cjgbm=320481001"));
        click(exams, R.id.details);
        ListView years = (ListView) inDialog(R.id.mylistview);
        // The check below expects position 2 to be two years back, so the year list counts down
        // from the current year.
        years.performItemClick(null, 2, 2);
        assertEquals(String.valueOf(year - 2), text(exams, R.id.right_function));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("TimeAxis.jsp?year=" + (year - 2) + "&"));

        // The report screen shows the hospital name with the date part of dateTime, its first ten
        // characters, in brackets.
        HealthExaminationDetailsWeb report = start(new Intent(app(), HealthExaminationDetailsWeb.class)
                .putExtra("CSJID", "TJ1001").putExtra("dateTime", "2025-03-01 08:00:00")
                .putExtra("hospitalName", "市一院体检中心"));
        assertEquals("市一院体检中心(2025-03-01)", text(report, R.id.head_info));
        assertTrue(shadowOf((WebView) report.findViewById(R.id.webView01)).getLastLoadedUrl()
                .endsWith("/KKCLOUD/JKJC/examination.jsp?csjid=TJ1001"));
    }

    @Test
    public void bookPhysicalExamLocally() throws Exception {
        MainActivity main = withHospital("苏州市"); // a hospital with no menus: the fixed buttons
        click(main, R.id.health_test);
        HealthTestActivity hub = start(nextStarted(HealthTestActivity.class));
        // Booking is kept on the device: the total server action count is taken here and must be
        // the same at the end.
        int sent = server.actions().size();
        click(hub, R.id.hospital_introduction);
        RegisterExaminationActivity form = start(nextStarted(RegisterExaminationActivity.class));
        click(form, R.id.pick_date);
        // Confirming the date dialog without changes accepts its default range, shown as a start
        // and an end joined by 到.
        inDialog(R.id.set).performClick();
        String dates = text(form, R.id.pick_date);
        assertTrue(dates, dates.contains("到"));
        ((TextView) form.findViewById(R.id.my_mobile)).setText("13800000001");
        ((Spinner) form.findViewById(R.id.examin_type)).setSelection(1);
        ((Spinner) form.findViewById(R.id.examin_way)).setSelection(2);
        // The settle call lets the spinner selection callbacks run before the form is submitted.
        settle();
        click(form, R.id.button_yy);
        ExaminRegisterDetailActivity detail = start(nextStarted(ExaminRegisterDetailActivity.class));
        String shown = screenText(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("体检日期：" + dates) && shown.contains("联系电话：13800000001")
                && shown.contains("体检类型：个人体检") && shown.contains("体检方法：心脏检查套餐")
                && shown.contains("1. 心脏彩超\n2. 动态血压"));
        click(detail, R.id.button_yy);
        // Confirming the booking opens the booking history, which lists the plan just booked.
        inDialog(R.id.button_ok).performClick();
        RegisterExaminationHistoryActivity booked = start(nextStarted(RegisterExaminationHistoryActivity.class));
        assertTrue(screenText(booked.getWindow().getDecorView()).contains("体检方法：心脏检查套餐"));
        assertEquals(sent, server.actions().size());
    }

    @Test
    public void examBookingChecksDatesPhoneTypeAndPlan() throws Exception {
        // The checks run in a fixed order (date, date range, mobile length, type, plan), and each
        // save below stops at the first rule still broken.
        RegisterExaminationActivity form = start(RegisterExaminationActivity.class);
        click(form, R.id.button_yy);
        assertEquals("请选择日期", ShadowToast.getTextOfLatestToast());
        click(form, R.id.pick_date);
        WheelView endYear = (WheelView) inDialog(R.id.endyear);
        // Moving the end year one step back puts the end before the start, which the dialog
        // refuses.
        endYear.setCurrentItem(endYear.getCurrentItem() - 1);
        inDialog(R.id.set).performClick();
        assertEquals("开始时间不能大于结束时间，请重新选择", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, so the same wheel is moved forward again and
        // confirmed.
        endYear.setCurrentItem(endYear.getCurrentItem() + 1);
        inDialog(R.id.set).performClick();
        ((TextView) form.findViewById(R.id.my_mobile)).setText("1380000");
        click(form, R.id.button_yy);
        assertEquals(form.getString(R.string.e_mobile_length), ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.my_mobile)).setText("13800000001");
        click(form, R.id.button_yy);
        assertEquals("请选择体检类型", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.examin_type)).setSelection(3);
        click(form, R.id.button_yy);
        assertEquals("请选择体检方案", ShadowToast.getTextOfLatestToast());
        // None of the refused bookings closed the form.
        assertFalse(form.isFinishing());
    }

    @Test
    public void residentHealthFilePages() throws Exception {
        loggedInMain();
        HealthFileListActivity files = start(HealthFileListActivity.class);
        // For an account with an archive region, the file menu is shown straight away.
        assertTrue(files.findViewById(R.id.my_menu).isShown());
        click(files, R.id.person_healthfile);
        Intent page = nextStarted(MediaclGuideWebActivity.class);
        // The page address carries the logged-in account's ID number, and the title comes from the
        // tapped entry.
        assertEquals("http://archive.example/cz/KKAHIS/app/archives/personal.html?CSFZH=320481198001011213",
                page.getStringExtra("url"));
        assertEquals("个人基本档案", page.getStringExtra("titleName"));
        Thread.sleep(1000); // MultipleClickProcess drops a second tap within one second (wall clock)
        click(files, R.id.gxy_healthfile);
        assertEquals("http://archive.example/cz/KKAHIS/app/diseases/hypertension.html?BR320481198001011213",
                nextStarted(MediaclGuideWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void healthFileWithoutRegionAsksToSetIt() throws Exception {
        MainActivity main = start(MainActivity.class);
        findText(main.getWindow().getDecorView(), "登录").performClick();
        // This account has no archive region, so the file list asks the user to set one instead of
        // showing the menu.
        logIn("13900000002", "654321");
        HealthFileListActivity files = start(HealthFileListActivity.class);
        android.app.Dialog ask = dialog();
        assertEquals("档案地址未设置，是否去个人中心设置？",
                ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        ask.findViewById(R.id.button_ok).performClick();
        // Accepting opens the personal info editor with the tag extra set to file.
        assertEquals("file", nextStarted(EditPersonInfoActivity.class).getStringExtra("tag"));
        // Without a region, the menu stays hidden behind the prompt.
        assertFalse(files.findViewById(R.id.my_menu).isShown());
    }

    @Test
    public void healthArchiveUpload() throws Exception {
        // Only the login matters here; the returned main screen is not used.
        ownAccount("13600000381", "G3801", "周档案", "男");
        HealthArchiveActivity archive = start(HealthArchiveActivity.class);
        ListView list = archive.findViewById(R.id.list);
        shadowOf(list).populateItems();
        // The archive list is expected to show two entries for this account, one of them dated
        // 2015-07-12.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(screenText(list).contains("2015-07-12"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        HealthArchiveDetailsActivity details = start(nextStarted(HealthArchiveDetailsActivity.class));
        click(details, R.id.et_food);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Choosing item 2 of the food list fills the field with a label.
        assertFalse(text(details, R.id.et_food).isEmpty());
        click(details, R.id.upload);
        HealthArchiveUploadActivity form = start(nextStarted(HealthArchiveUploadActivity.class));
        click(form, R.id.et_smoke);
        ((SeekBar) inDialog(R.id.ratingBar1)).setProgress(5);
        inDialog(R.id.save).performClick();
        click(form, R.id.et_food);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        click(form, R.id.btn_submit_edit_info);
        assertTrue(form.isFinishing());
        Map<String, String> saved = server.find("harchive", "CGRID", "G3801").get(0);
        // Food item 2 is stored as YS03, the same index-to-code pattern as the lifestyle screen's
        // drinking and sport lists.
        assertEquals("5|YS03", saved.get("IRXYL") + "|" + saved.get("CYSXGBM"));
    }

    @Test
    public void nativeExamReportWithItsParts() throws Exception {
        withHospital("常州市");
        HealthExaminationDetailsActivity report = start(new Intent(app(), HealthExaminationDetailsActivity.class)
                .putExtra("CSJID", "TJ1001").putExtra("DZJRQ", "2025-03-06").putExtra("dateTime", "2025-03-01 08:00:00")
                .putExtra("hospitalName", "市一院体检中心"));
        assertEquals("市一院体检中心(2025-03-01)", text(report, R.id.head_info));
        // The report holds four pages in order: summary, departments, a third page with items such
        // as 腹部B超, and lab groups.
        ViewGroup pages = report.findViewById(R.id.detail_workspace);
        String summary = listText(pages.getChildAt(0));
        assertTrue(summary, summary.contains("1、血脂偏高") && summary.contains("2、轻度脂肪肝"));
        String depts = listText(pages.getChildAt(1));
        assertTrue(depts, depts.contains("1、内科") && depts.contains("血压") && depts.contains("心率"));
        assertTrue(listText(pages.getChildAt(2)).contains("腹部B超"));
        ListView labs = pages.getChildAt(3).findViewById(R.id.list);
        assertTrue(listText(pages.getChildAt(3)).contains("血脂四项(2项)"));
        // Tapping the first lab group opens its item list, which shows the group name and its
        // items.
        labs.performItemClick(null, 0, 0);
        HealthExaminationDetailsListActivity items = start(nextStarted(HealthExaminationDetailsListActivity.class));
        String shown = screenText(items.getWindow().getDecorView());
        assertTrue(shown, shown.contains("血脂四项") && shown.contains("总胆固醇") && shown.contains("甘油三酯"));
    }

    /** Texts of a page's list rows. */
    private static String listText(View page) {
        // Rows are built from the adapter with no view to reuse, so every row is included whether
        // or not it would fit on the screen.
        ListView list = page.findViewById(R.id.list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(allText(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    private static String allText(View v) {
        // Collects text depth-first, each TextView's text followed by a newline, so subclasses
        // such as buttons are included too.
        String t = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                t += allText(((ViewGroup) v).getChildAt(i));
            }
        }
        return t;
    }

    private static byte[] png() {
        // Flag 0 is Base64.DEFAULT; the decoded bytes serve as image content for both the camera
        // file and the gallery stream.
        return android.util.Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
    }
}
