/*
 * Drives the app's update, knowledge-search, hospital-information and seldom-reached screens end
 * to end under Robolectric, checking what each screen sends to the test server, loads in its
 * WebView, or starts as an intent. Each test starts activities through the base class and acts the
 * way a user would, by tapping visible text or clicking view ids. It then polls until the expected
 * dialogs, toasts, screen text or stored server rows appear. The private helpers at the end do
 * that polling and tapping. The tests that raise the server's advertised app version put back
 * version 1 in a finally block, so later tests still see no update.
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
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.ui.AboutUsActivity;
import com.calneno.cn.ui.AppSearch;
import com.calneno.cn.ui.CheckResultCategoryActivity;
import com.calneno.cn.ui.CheckResultDetailsActivity;
import com.calneno.cn.ui.HealthArchiveActivity;
import com.calneno.cn.ui.HealthDiaryActivity;
import com.calneno.cn.ui.HistoricalCasesActivity;
import com.calneno.cn.ui.HospitalActivity;
import com.calneno.cn.ui.HospitalBranchActivity;
import com.calneno.cn.ui.HospitalListActivity;
import com.calneno.cn.ui.HumanBodyActivity;
import com.calneno.cn.ui.HumanBodyPlaceActivity;
import com.calneno.cn.ui.HumanBodyPlaceQuestionActivity;
import com.calneno.cn.ui.HumanBodyPlaceSicknessActivity;
import com.calneno.cn.ui.JiangKangManager;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.MapSearchActivity;
import com.calneno.cn.ui.MediaclGuideActivity;
import com.calneno.cn.ui.MediaclGuideWebActivity;
import com.calneno.cn.ui.MedicineCategoryItemsDetailsActivity;
import com.calneno.cn.ui.MedicineDetailsActivity;
import com.calneno.cn.ui.MedicineNoticeDetails;
import com.calneno.cn.ui.NewsActivity;
import com.calneno.cn.ui.NewsDetailsActivity;
import com.calneno.cn.ui.NewsMoreActivity;
import com.calneno.cn.ui.ReportListActivty;
import com.calneno.cn.ui.RoutePlan;
import com.calneno.cn.ui.SelectDoctorActivity;
import com.calneno.cn.ui.SicknessDetailsActivity;
import com.calneno.cn.ui.TimeActivity;
import com.calneno.cn.ui.UserFeedBackActivity;
import com.calneno.cn.ui.WebviewActivity;
import com.calneno.cn.update.UpdateService;
import com.calneno.cn.util.IOUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.view.ApplicationView;
import com.calneno.cn.view.DoctorCardView;
import com.calneno.cn.view.FoorView;
import com.calneno.cn.view.NewsMoreView;
import com.calneno.cn.view.TipsView;
import com.calneno.cn.view.TreatmentRecodeListView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Update, knowledge search, hospital information, and the dormant information screens. */
@Config(qualifiers = "w360dp-h1000dp")
public class InfoJobTest extends AppTestBase {

    /**
     * Prefix that every cloud page URL in these assertions starts with; the doubled slash is part
     * of the expected value, so paths appended to it must not start with a slash.
     */
    private static final String CLOUD = "http://203.0.113.10:8820//KKCLOUD/";

    // ------------------------------------------------------------------ update

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // Version code "2" is newer than the installed 1.0. The false flag gives an optional
        // offer, unlike the true flag used further down, where cancelling closes the app.
        server.setAppVersion("2", "2.0", false);
        // The finally block restores version 1 even when an assertion fails, so the next test does
        // not meet an update offer.
        try {
            MainActivity main = start(MainActivity.class);
            View offer = dialogShowing("最新版本：2.0");
            assertTrue(screenText(offer).contains("当前版本：1.0"));
            tap(offer, "确定");
            // Taken right after confirming, while the download runs, so its final progress text
            // can be read once the installer has started.
            Dialog progress = ShadowDialog.getLatestDialog();
            // peek leaves the queued intent in place, so the getNextStartedActivity call below
            // still returns it.
            waitFor("installer", () -> shadowOf(app()).peekNextStartedActivity() != null);
            Intent install = shadowOf(app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            // The package is always written to this fixed file name in the app's directory,
            // whatever version is being downloaded.
            assertEquals(new File(IOUtils.KK_DIR, "calneno.apk"), apk);
            // The exact byte count shows the whole download body reached the file.
            assertEquals(22, apk.length());
            // The progress dialog must already read 100% by the time the installer intent has been
            // started.
            assertTrue(screenText(progress.getWindow().getDecorView()).contains("下载中(100%)..."));
            // Starting the installer also finishes the main activity.
            assertTrue("installing closes the app", main.isFinishing());
        } finally {
            server.setAppVersion("1", "1.0", false);
        }
    }

    @Test
    public void sameVersionOffersNothingForceUpdateClosesOnCancelAndOldPackageIsRemoved() throws Exception {
        // Counts earlier version checks first, so the wait below only passes on a check made by
        // this activity, not on one made in an earlier test.
        int checks = count("KK20099|loadAppVersion");
        MainActivity main = start(MainActivity.class);
        waitFor("version check", () -> count("KK20099|loadAppVersion") > checks);
        // Settling lets the server's reply be handled. Without it, a null dialog could only mean
        // the reply had not arrived yet.
        settle();
        assertNull("no dialog for the same version", ShadowDialog.getLatestDialog());
        // Startup also starts UpdateService, which is then run by hand below.
        assertEquals(UpdateService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // a package of the installed version left from an update: the service removes it
        Properties config = new Properties();
        // Robolectric's test config names a real resource APK. Copying it to the update path
        // leaves a genuine package file for the service to find.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File apk = new File(IOUtils.KK_DIR, "calneno.apk");
        // The app directory may not exist yet in a fresh test sandbox, and the copy would fail
        // without it.
        apk.getParentFile().mkdirs();
        Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // Creates the service and delivers one start command with flags 0 and start id 1 directly.
        // The file must be gone once this returns.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        assertFalse(apk.exists());

        tap(main.getWindow().getDecorView(), "我的");
        tap(main.getWindow().getDecorView(), "关于我们");
        AboutUsActivity about = start(nextStarted(AboutUsActivity.class));
        // A manual check from the about screen finds the same version and reports that it is
        // current.
        click(about, R.id.update_version);
        dialogShowing("当前已是最新版本");

        // A forced version: the dialog says the current version is no longer usable, and
        // cancelling it must finish the activity.
        server.setAppVersion("3", "3.0", true);
        try {
            MainActivity forced = start(MainActivity.class);
            tap(dialogShowing("当前版本已停止使用"), "取消");
            assertTrue(forced.isFinishing());
        } finally {
            server.setAppVersion("1", "1.0", false);
        }
    }

    // ------------------------------------------------------------------ knowledge search

    @Test
    public void knowledgeSearchAndMedicineRating() throws Exception {
        // Both home entries open the same AppSearch screen; only the category type in the loaded
        // URL tells them apart.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.diseasedata);
        AppSearch diseases = start(nextStarted(AppSearch.class));
        assertEquals(CLOUD + "appsearch/commons_category.jsp?type=TBZDRTBW", url(diseases));
        assertEquals("疾病库", ((TextView) diseases.findViewById(R.id.title)).getText().toString());
        click(main, R.id.medicinedata);
        AppSearch medicines = start(nextStarted(AppSearch.class));
        assertEquals(CLOUD + "appsearch/commons_category.jsp?type=TBZDYPFL", url(medicines));

        assertNotNull(findText(medicines.getWindow().getDecorView(), "搜索"));
        // Opens the search dialog; saving it replaces the WebView page with a search URL.
        click(medicines, R.id.search_right);
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.et_content)).setText("阿莫西林");
        box.findViewById(R.id.save).performClick();
        // The typed key must arrive percent-encoded in the query, with type=0 for a medicine
        // search.
        assertEquals(CLOUD + "appsearch/search.jsp?key=%E9%98%BF%E8%8E%AB%E8%A5%BF%E6%9E%97&type=0", url(medicines));

        // the page opens a medicine and reports it loaded; its name becomes the title
        WebView page = (WebView) medicines.findViewById(R.id.wb);
        // The shadow WebView does not run pages, so the test loads the URL itself and reports
        // progress 100 by hand. The app then takes the title from finalPageTitle.
        page.loadUrl(CLOUD + "appsearch/medicine.jsp?cbm=YP004&finalPageTitle=阿莫西林胶囊");
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertEquals("阿莫西林胶囊", ((TextView) medicines.findViewById(R.id.title)).getText().toString());
        // The first tap while logged out brings up the login dialog, which logInZhang completes.
        // Only the second tap opens the rating dialog.
        click(medicines, R.id.comment);
        logInZhang();
        click(medicines, R.id.comment);
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingBar1)).setRating(4);
        ((RatingBar) rate.findViewById(R.id.ratingBar2)).setRating(5);
        ((RatingBar) rate.findViewById(R.id.ratingBar3)).setRating(3);
        ((EditText) rate.findViewById(R.id.comment_content)).setText("疗效不错");
        rate.findViewById(R.id.save).performClick();
        // The stored row is keyed by the code from the page's cbm parameter, the logged-in user's
        // id and the comment text.
        waitFor("rating stored", () -> !server.find("comment", "CBM", "YP004", "GRID", "G1001", "CNR", "疗效不错").isEmpty());
        settle();
        List<Map<String, String>> stored = server.find("comment", "CBM", "YP004", "GRID", "G1001", "CNR", "疗效不错");
        // The three bars are stored as float strings in order: 4, 5 and 3 become "4.0|5.0|3.0".
        assertEquals("4.0|5.0|3.0", stored.get(0).get("R1") + "|" + stored.get(0).get("R2") + "|"
                + stored.get(0).get("R3"));
        // On success the rating dialog is dismissed and a toast confirms it.
        assertFalse(rate.isShowing());
        toast("评论成功!");
    }

    // ------------------------------------------------------------------ hospital information

    @Test
    public void hospitalNewsAndMedicalGuide() throws Exception {
        MainActivity main = loggedInMain();
        waitFor("login", () -> Settings.getGrid(app()).length() > 0);
        // Before a hospital is chosen, the news list adapter is empty rather than missing.
        click(main, R.id.news); // no hospital chosen yet: the central address names none, so no news
        NewsActivity none = start(nextStarted(NewsActivity.class));
        assertEquals(0, ((ListView) none.findViewById(R.id.news_list)).getAdapter().getCount());
        chooseHospital("常州市第一示范医院");
        // MainActivity is singleTask: the running one gets the intent (to = 就诊 tab)
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, nextStarted(MainActivity.class)));
        settle();
        tap(main.getWindow().getDecorView(), "就医指南");
        MediaclGuideActivity guide = start(nextStarted(MediaclGuideActivity.class));
        // rows and pages are parallel arrays: click i must start a web screen with URL pages[i][0]
        // and title pages[i][1], so both need the same length.
        int[] rows = { R.id.hospital_introduction, R.id.introduction_section, R.id.doctors, R.id.tingzhen_notice };
        String[][] pages = { { "http://hosp1.example/h1/KKHIS/intro.html", "常州市第一示范医院" },
                { "http://hosp1.example/h1/KKHIS/medicalGuide/introductionSection.jsp?type=1", "科室介绍" },
                { "http://hosp1.example/h1/KKHIS/medicalGuide/introductionSection.jsp?type=2", "专家介绍" },
                { "http://hosp1.example/h1/KKHIS/notice/TZXX.jsp", "停诊通知" } };
        for (int i = 0; i < rows.length; i++) {
            click(guide, rows[i]);
            Intent web = nextStarted(MediaclGuideWebActivity.class);
            assertEquals(pages[i][0], web.getStringExtra("url"));
            assertEquals(pages[i][1], web.getStringExtra("titleName"));
        }
        click(guide, R.id.help);
        // The help button explains the guide's items in a dialog.
        dialogShowing("医院介绍、科室、医生、停诊");

        tap(main.getWindow().getDecorView(), "首页");
        click(main, R.id.news);
        NewsActivity news = start(nextStarted(NewsActivity.class));
        assertNotNull(findText(news.getWindow().getDecorView(), "医院介绍"));
        // Waits for the last expected headline, then checks order and content: the registration
        // notice must come before the flu lecture, and an item from outside this list must not
        // appear.
        String list = showing(news.getWindow().getDecorView(), "春季流感防治讲座");
        assertTrue(list, list.indexOf("我院开通手机预约挂号") >= 0
                && list.indexOf("我院开通手机预约挂号") < list.indexOf("春季流感防治讲座")
                && list.contains("心内科新增下午专家门诊") && !list.contains("冬病夏治"));
        tap(news.getWindow().getDecorView(), "春季流感防治讲座");
        MediaclGuideWebActivity article = start(nextStarted(MediaclGuideWebActivity.class));
        assertNotNull(findText(article.getWindow().getDecorView(), "帮助"));
        // Tapping a headline opens the article at the hospital's base URL with the news code in
        // CBH.
        assertEquals("http://hosp1.example/h1/KKHIS/ZB/LYZYY/News.html?CBH=N1002", url(article));
        assertNotNull(findText(article.getWindow().getDecorView(), "春季流感防治讲座"));
    }

    @Test
    public void emergencyCallHelpPagesAndFeedback() throws Exception {
        MainActivity main = loggedInMain();
        waitFor("login", () -> Settings.getGrid(app()).length() > 0);
        click(main, R.id.jkda);
        MediaclGuideWebActivity emergency = start(nextStarted(MediaclGuideWebActivity.class));
        // This emergency page comes from a hospital server, not from CLOUD.
        assertEquals("http://203.0.113.10:8255/KKHIS/ZB/HOSP/YQJJ.html", url(emergency));
        click(emergency, R.id.help);
        // The help dialog's number entry places a direct call rather than opening the dialer.
        tap(dialogShowing("拨打急救电话"), "120");
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:120", call.getDataString());

        tap(main.getWindow().getDecorView(), "我的");
        tap(main.getWindow().getDecorView(), "关于我们");
        AboutUsActivity about = start(nextStarted(AboutUsActivity.class));
        click(about, R.id.helps);
        WebviewActivity help = start(nextStarted(WebviewActivity.class));
        assertEquals(CLOUD + "other/help.jsp", url(help));
        click(about, R.id.policy);
        // Only the started intent is inspected here; the policy screen is never created.
        assertEquals(CLOUD + "other/protocol.html", nextStarted(WebviewActivity.class).getStringExtra("URL"));
        click(about, R.id.feedback);
        UserFeedBackActivity feedback = start(nextStarted(UserFeedBackActivity.class));
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000001");
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加夜间门诊查询");
        click(feedback, R.id.btn_send);
        waitFor("feedback stored", () -> !server.find("feedback", "CONTENT", "希望增加夜间门诊查询").isEmpty());
        List<Map<String, String>> sent = server.find("feedback", "CONTENT", "希望增加夜间门诊查询");
        assertEquals(1, sent.size());
        // GRID comes from the login awaited above, not from the form.
        assertEquals("G1001", sent.get(0).get("GRID"));
        assertEquals("13800000001", sent.get(0).get("CONTACT"));
        assertEquals("ANDROID", sent.get(0).get("CTYPE"));
        // A successful send finishes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void emptySearchRatingAndFeedbackAreRefused() throws Exception {
        // Remembers the action log's length, so the checks at the end only see actions sent during
        // this test.
        int before = server.actions().size();
        UserFeedBackActivity feedback = start(UserFeedBackActivity.class);
        // Contact is checked before content: the first press fails on the empty contact, the
        // second on the empty content.
        click(feedback, R.id.btn_send);
        toast(feedback.getString(R.string.write_contact));
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("13800000001");
        click(feedback, R.id.btn_send);
        toast(feedback.getString(R.string.write_something));
        assertFalse(feedback.isFinishing());

        // Started directly with the same extras the home screen's medicine entry would pass.
        AppSearch search = start(new Intent(app(), AppSearch.class).putExtra("TITLE", "药物库")
                .putExtra("URL", CLOUD + "appsearch/commons_category.jsp?type=TBZDYPFL").putExtra("searchType", "0"));
        click(search, R.id.search_right);
        Dialog box = ShadowDialog.getLatestDialog();
        // An empty key is refused: the dialog stays open and the WebView keeps its category page.
        box.findViewById(R.id.save).performClick();
        toast("输入内容不能为空");
        assertTrue(box.isShowing());
        assertEquals(CLOUD + "appsearch/commons_category.jsp?type=TBZDYPFL", url(search));

        click(search, R.id.comment);
        logInZhang();
        click(search, R.id.comment);
        Dialog rate = ShadowDialog.getLatestDialog();
        // An empty rating is refused and the dialog stays open.
        rate.findViewById(R.id.save).performClick();
        settle();
        toast("写点啥吧？");
        assertTrue(rate.isShowing());
        // Neither refused form may have reached the server during this test.
        assertFalse(server.actions().subList(before, server.actions().size()).contains("KK20073|commentMedicine"));
        assertFalse(server.actions().subList(before, server.actions().size()).contains("KK20099|sendFeedBack"));
    }

    // ------------------------------------------------------------------ screens started by explicit intents

    @Test
    public void hospitalPortalMenus() throws Exception {
        // The portal page is loaded with the hospital code from JGBM.
        HospitalActivity portal = start(new Intent(app(), HospitalActivity.class).putExtra("JGBM", "320481001")
                .putExtra("JGMC", "常州市第一示范医院"));
        View root = portal.getWindow().getDecorView();
        assertEquals(CLOUD + "HOSPITAL/index.jsp?JGBM=320481001", url(portal));
        showing(root, "常州市第一示范医院", "医院概况", "就医服务");
        tap(root, "医院概况");
        assertEquals("http://hosp1.example/h1/KKHIS/intro.html", url(portal));
        tap(root, "就医服务");
        // Each tap on the service menu opens a new popup, so the menu is reopened before each
        // item.
        tap(shadowOf(app()).getLatestPopupWindow().getContentView(), "预约挂号");
        Intent register = nextStarted(HospitalBranchActivity.class);
        assertEquals("320481001", register.getStringExtra("hospitalID"));
        // The registration flags and the card requirement are passed on to the branch screen
        // unchanged.
        assertEquals("1|2", register.getStringExtra("IGHLX"));
        assertTrue(register.getBooleanExtra("needTreatmentCard", false));
        tap(root, "就医服务");
        tap(shadowOf(app()).getLatestPopupWindow().getContentView(), "找医生");
        assertEquals("常州市第一示范医院", nextStarted(SelectDoctorActivity.class).getStringExtra("hospitalName"));
        tap(root, "就医服务");
        tap(shadowOf(app()).getLatestPopupWindow().getContentView(), "停诊通知");
        assertEquals("http://hosp1.example/h1/KKHIS/notice/TZXX.jsp", url(portal));

        // Code 999 has no menu on the server, so the portal reports the failure in a toast.
        start(new Intent(app(), HospitalActivity.class).putExtra("JGBM", "999").putExtra("JGMC", "未知"));
        toast("获取医院菜单失败");
    }

    @Test
    public void selfDiagnosisByBodyPart() throws Exception {
        HumanBodyActivity body = start(HumanBodyActivity.class);
        click(body, R.id.btn_tou);
        HumanBodyPlaceActivity place = start(nextStarted(HumanBodyPlaceActivity.class));
        // Only head symptoms are listed; a chest symptom from another body part must not appear.
        String shown = showing(place.getWindow().getDecorView(), "头部", "头痛", "头晕");
        assertFalse(shown, shown.contains("胸痛"));
        tap(place.getWindow().getDecorView(), "头痛");
        HumanBodyPlaceQuestionActivity question = start(nextStarted(HumanBodyPlaceQuestionActivity.class));
        shown = showing(question.getWindow().getDecorView(), "头晕", "发热", "恶心");
        assertFalse(shown, shown.contains("胸痛"));
        tap(question.getWindow().getDecorView(), "发热");
        click(question, R.id.btn_next);
        // Chosen symptoms build up into a comma-joined list, and the follow-up questions change
        // with it.
        shown = showing(question.getWindow().getDecorView(), "头痛,发热", "咳嗽", "咽痛");
        assertFalse(shown, shown.contains("恶心"));
        tap(question.getWindow().getDecorView(), "咳嗽");
        click(question, R.id.btn_next);
        HumanBodyPlaceSicknessActivity sickness = start(nextStarted(HumanBodyPlaceSicknessActivity.class));
        // The lowest percentage is the last row, so waiting for it means the whole list has
        // loaded. The exact text then checks that rows are sorted by likelihood, each with its
        // description.
        shown = showing(sickness.getWindow().getDecorView(), "33%");
        assertTrue(shown, shown.contains("感冒\n75%\n急性上呼吸道病毒感染\n偏头痛\n50%\n反复发作的搏动性头痛\n高血压\n33%")
                && !shown.contains("冠心病"));
        tap(sickness.getWindow().getDecorView(), "感冒");
        // A sickness row opens AppSearch on a host different from CLOUD, with the name as both key
        // and title.
        assertEquals("http://203.0.113.42:8820//KKCLOUD/appsearch/sickness.jsp?cbm=JB02&key=感冒&finalPageTitle=感冒",
                nextStarted(AppSearch.class).getStringExtra("URL"));

        click(body, R.id.btn_yao);
        start(nextStarted(HumanBodyPlaceActivity.class));
        // This body part has no data on the server, so the place screen only shows a toast.
        toast("未找到相关数据");
        SicknessDetailsActivity details = start(new Intent(app(), SicknessDetailsActivity.class).putExtra("CMC", "高血压"));
        shown = screenText(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("高血压") && shown.contains("动脉收缩"));
    }

    @Test
    public void healthNewsFeedCommentsAndMarks() throws Exception {
        // The praise count is read first, so the later checks expect one more than this, whatever
        // earlier tests did.
        int praise = Integer.parseInt(server.find("hnews", "CBM", "XW1002").get(0).get("PRAISE"));
        NewsMoreActivity feed = start(new Intent(app(), NewsMoreActivity.class).putExtra("type", "1")
                .putExtra("typeName", "健康资讯"));
        String shown = showing(feed.getWindow().getDecorView(), "健康资讯", "流感季节如何保护儿童", "昨天 10:00");
        assertFalse(shown, shown.contains("医保报销"));
        tap(feed.getWindow().getDecorView(), "高血压患者的运动建议");
        // The feed opens the article for a result, so the changed count can flow back to the feed.
        Intent open = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals("XW1002", open.getStringExtra("CBH"));
        NewsDetailsActivity details = start(open);
        assertEquals(CLOUD + "news/detail.jsp?CBM=XW1002", url(details));
        click(details, R.id.btn_commit);
        // After the first tap, with the box still empty, the existing replies must be listed.
        showing(details.getWindow().getDecorView(), "老王", "每天快走半小时，血压稳定多了");
        ((EditText) details.findViewById(R.id.comment)).setText("收藏了，明天开始快走");
        // Committing text while logged out asks for login. The reply is stored once, under the
        // logged-in user's nickname.
        click(details, R.id.btn_commit);
        logInZhang();
        showing(details.getWindow().getDecorView(), "收藏了，明天开始快走");
        assertEquals(1, server.find("hreply", "CBH", "XW1002", "CNR", "收藏了，明天开始快走", "CNC", "三哥").size());
        click(details, R.id.laugh);
        // A laugh mark raises PRAISE by one on the server; the screen shows the new value after
        // settling.
        waitFor("mark", () -> !server.find("hnews", "CBM", "XW1002", "PRAISE", String.valueOf(praise + 1)).isEmpty());
        settle();
        assertEquals(String.valueOf(praise + 1), ((TextView) details.findViewById(R.id.laugh_value)).getText().toString());
        // Any second mark is refused, and STEP stays at 0 on the server.
        click(details, R.id.cry);
        toast("您已经评价过了");
        assertEquals("0", server.find("hnews", "CBM", "XW1002").get(0).get("STEP"));
        // Two goBack calls are needed before the activity finishes.
        details.goBack(null);
        details.goBack(null);
        assertTrue(details.isFinishing());
        // The activity result is handed back by hand; the feed must then show the raised count.
        shadowOf(feed).receiveResult(open, Activity.RESULT_OK, shadowOf(details).getResultIntent());
        settle();
        assertNotNull(findText(feed.getWindow().getDecorView(), String.valueOf(praise + 1)));

        // the category strip: categories already shown are left out; a tap opens that category
        NewsMoreView more = new NewsMoreView(feed, Collections.singletonList("1"));
        View strip = more.createView();
        ArrayList<HashMap<String, String>> cats = new ArrayList<>();
        for (String[] c : new String[][] { { "1", "健康资讯" }, { "2", "医保政策" } }) {
            HashMap<String, String> m = new HashMap<>();
            m.put("CBM", c[0]);
            m.put("CMC", c[1]);
            m.put("CXWLXTPLJ", "img/cat" + c[0] + ".png");
            cats.add(m);
        }
        more.initData(cats);
        ViewGroup list = (ViewGroup) strip.findViewById(R.id.cat_list);
        // Of the two categories, only "2" remains, which gives one child.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        Intent category = shadowOf(feed).getNextStartedActivityForResult().intent;
        assertEquals("2", category.getStringExtra("type"));
        assertEquals("医保政策", category.getStringExtra("typeName"));
    }

    @Test
    public void labIndexDictionary() throws Exception {
        CheckResultCategoryActivity dict = start(CheckResultCategoryActivity.class);
        View root = dict.getWindow().getDecorView();
        showing(root, "血液检查", "尿液检查");
        tap(root, "血液检查");
        String shown = showing(root, "血常规", "血生化");
        assertFalse(shown, shown.contains("尿常规"));
        tap(root, "血常规");
        // The first page stops before the lymphocyte rows; the load-more row brings them in.
        shown = showing(root, "白细胞计数", "中性粒细胞百分比", "加载更多");
        assertFalse(shown, shown.contains("淋巴细胞"));
        tap(root, "加载更多");
        showing(root, "淋巴细胞百分比");
        tap(root, "加载更多");
        // A further load returns nothing and says so in a toast.
        toast("没有更多结果了");
        tap(root, "血红蛋白");
        CheckResultDetailsActivity item = start(nextStarted(CheckResultDetailsActivity.class));
        showing(item.getWindow().getDecorView(), "提示贫血", "130-175g/L");

        click(dict, R.id.search_right);
        // An empty search field is refused with a toast.
        toast("请输入检查项目名称");
        ((EditText) dict.findViewById(R.id.search_left)).setText("胆固醇");
        click(dict, R.id.search_right);
        // A search replaces the list with matches only; an earlier row must disappear.
        shown = showing(root, "总胆固醇");
        assertFalse(shown, shown.contains("血红蛋白"));
    }

    // ------------------------------------------------------------------ screens nothing starts

    @Test
    public void localScreensNothingStarts() throws Exception {
        TimeActivity time = start(TimeActivity.class);
        // These screens show data built into the app; no server request is awaited.
        showing(time.getWindow().getDecorView(), "健康时间轴", "2014-09-01", "[门]都江堰医疗中心 [感冒] 痊愈");

        MedicineCategoryItemsDetailsActivity items = start(new Intent(app(), MedicineCategoryItemsDetailsActivity.class)
                .putExtra("name", "青霉素类"));
        showing(items.getWindow().getDecorView(), "青霉素类", "天然青霉素", "综合疗效:83.5分(共346人评分)");
        tap(items.getWindow().getDecorView(), "广谱青霉素");
        MedicineDetailsActivity medicine = start(nextStarted(MedicineDetailsActivity.class));
        assertNotNull(findText(medicine.getWindow().getDecorView(), "广谱青霉素"));
        // The adapt section starts hidden, and each tap on its header toggles it.
        assertFalse(medicine.findViewById(R.id.tv_adapt_content).isShown());
        click(medicine, R.id.rl_adapt);
        assertTrue(medicine.findViewById(R.id.tv_adapt_content).isShown());
        click(medicine, R.id.rl_adapt);
        assertFalse(medicine.findViewById(R.id.tv_adapt_content).isShown());
        MedicineNoticeDetails notice = start(new Intent(app(), MedicineNoticeDetails.class).putExtra("CMC", "阿莫西林胶囊"));
        assertNotNull(findText(notice.getWindow().getDecorView(), "阿莫西林胶囊"));

        ReportListActivty reports = start(ReportListActivty.class);
        ((RadioButton) reports.findViewById(R.id.inspection_list)).setChecked(true);
        // Checking one tab turns its text white and leaves the other tab black.
        assertEquals(Color.WHITE,
                ((TextView) reports.findViewById(R.id.inspection_list)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) reports.findViewById(R.id.check_list)).getCurrentTextColor());

        HistoricalCasesActivity cases = start(HistoricalCasesActivity.class);
        assertEquals(3, ((ListView) cases.findViewById(R.id.case_list)).getAdapter().getCount());
        showing(cases.getWindow().getDecorView(), "历史病例", "高血压性心脏病", "成都军区医院");

        InitActivity init = start(InitActivity.class);
        assertNotNull(init.findViewById(R.id.init_dot_05));
        // Back asks for confirmation, and confirming finishes the activity.
        init.onBackPressed();
        tap(dialogShowing("确定要退出程序吗？"), "确定");
        assertTrue(init.isFinishing());
        init = start(InitActivity.class);
        // Tapping anywhere on the layout moves on to the main screen and finishes this one.
        click(init, R.id.init_layout);
        nextStarted(MainActivity.class);
        assertTrue(init.isFinishing());
    }

    @Test
    public void routePlanAndNearbySearch() throws Exception {
        RoutePlan plan = start(RoutePlan.class);
        click(plan, R.id.walk);
        Intent walk = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, walk.getAction());
        // The data string is encoded, so it is decoded before being compared with the readable
        // direction URI.
        assertEquals("baidumap://map/direction?origin=latlng:34.264642646862,108.95108518068&destination=name:大雁塔"
                + "&mode=walking&region=西安", Uri.decode(walk.getDataString()));
        click(plan, R.id.transit);
        assertEquals("baidumap://map/direction?origin=name:天安门&destination=latlng:40.056858,116.308194&mode=transit",
                Uri.decode(shadowOf(app()).getNextStartedActivity().getDataString()));

        MapSearchActivity nearby = start(new Intent(app(), MapSearchActivity.class).putExtra("city", "常州市")
                .putExtra("address", "常州市示范路1号"));
        assertNotNull(findText(nearby.getWindow().getDecorView(), "常州市示范路1号周边"));
        click(nearby, R.id.search);
        toast("请输入要搜索的内容");
        // An empty key starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());
        ((EditText) nearby.findViewById(R.id.search_key)).setText("停车场");
        click(nearby, R.id.search);
        // City and address are joined with no separator, then a space and the key: "常州市" +
        // "常州市示范路1号" + " " + "停车场".
        assertEquals("geo:0,0?q=常州市常州市示范路1号 停车场",
                Uri.decode(shadowOf(app()).getNextStartedActivity().getDataString()));
    }

    @Test
    public void applicationTilesAndSpareViews() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The tile view is built on its own and clicked directly; the main screen is used only as
        // its context.
        View tiles = new ApplicationView(main).createView();
        tiles.findViewById(R.id.rl_health_manage).performClick();
        JiangKangManager health = start(nextStarted(JiangKangManager.class));
        showing(health.getWindow().getDecorView(), "健康管理", "心脑血管", "糖尿病");
        tiles.findViewById(R.id.health_archive).performClick();
        nextStarted(HealthArchiveActivity.class);
        tiles.findViewById(R.id.zzz).performClick();
        assertEquals(CLOUD + "appsearch/commons_category.jsp?type=TBZDRTBW&isZZ=true",
                nextStarted(AppSearch.class).getStringExtra("URL"));
        // The diary tile needs a logged-in user: the first click asks for login, and only the
        // second opens the diary.
        tiles.findViewById(R.id.diary).performClick();
        logInZhang();
        tiles.findViewById(R.id.diary).performClick();
        nextStarted(HealthDiaryActivity.class);

        ArrayList<HashMap<String, String>> floors = new ArrayList<>();
        HashMap<String, String> floor = new HashMap<>();
        floor.put("CMC", "2楼");
        floor.put("CNR", "心血管内科");
        floors.add(floor);
        FoorView foor = new FoorView(main, floors);
        ListView rows = (ListView) foor.createView();
        // Asks the adapter for row 0 directly, so the binding of CMC and CNR is checked without
        // laying out the list.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("2楼", ((TextView) row.findViewById(R.id.foor_name)).getText().toString());
        assertEquals("心血管内科", ((TextView) row.findViewById(R.id.foor_des)).getText().toString());
        ArrayList<TreatmentObject> visits = new ArrayList<>();
        TreatmentObject visit = new TreatmentObject();
        visit.setTreatmentHospital("常州市第一示范医院");
        visit.setTreatmentDoctor("王建华");
        visits.add(visit);
        TreatmentRecodeListView records = new TreatmentRecodeListView(main, visits);
        records.createView();
        row = records.listView.getAdapter().getView(0, null, records.listView);
        assertEquals("王建华", ((TextView) row.findViewById(R.id.doctor)).getText().toString());
        assertEquals("医生名片",
                ((TextView) ((ViewGroup) new DoctorCardView(main).createView()).getChildAt(0)).getText().toString());

        // An AtomicBoolean lets the anonymous listener record the callback into a variable the
        // test can read afterwards.
        AtomicBoolean closed = new AtomicBoolean();
        TipsView tips = new TipsView(main, new com.calneno.cn.webservice.WSTask.TaskListener() {
            public void onSuccess(String action, Object result) {
                closed.set(true);
            }

            public void onError(String action, String errcode, Exception ex) {
            }
        });
        // The tip is shown as a popup on the given anchor; the wait below covers the time it takes
        // to appear.
        tips.notifyTip(main.getWindow().getDecorView(), "点这里切换就诊人", TipsView.NOTIFY_MAIN_TIP);
        waitFor("tip", () -> shadowOf(app()).getLatestPopupWindow() != null);
        View tip = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals("点这里切换就诊人", ((TextView) tip.findViewById(R.id.tip_content)).getText().toString());
        // Tapping the tip must call the listener's onSuccess.
        tip.performClick();
        settle();
        assertTrue(closed.get());
    }

    // ------------------------------------------------------------------ helpers

    /** Chooses a hospital of 常州市 the way the hospital list does (it then opens the 就诊 tab). */
    private static void chooseHospital(String name) throws Exception {
        // The city extra limits the list to that city's hospitals.
        HospitalListActivity list = start(new Intent(app(), HospitalListActivity.class).putExtra("city", "常州市"));
        tap(list.getWindow().getDecorView(), name);
    }

    /** Waits until all the texts are shown under the view; returns what is shown. */
    private static String showing(View root, String... texts) throws InterruptedException {
        // The check rereads the screen text on each call, so it sees views added since the last
        // poll.
        BooleanSupplier all = () -> {
            String shown = screenText(root);
            return Arrays.stream(texts).allMatch(shown::contains);
        };
        // Polls up to 100 times, idling 100 ms of looper time between tries, about ten seconds in
        // all. With no texts, allMatch is true at once.
        for (int i = 0; i < 100 && !all.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
        }
        // On failure the message lists the missing texts together with the whole screen text.
        assertTrue("not shown: " + String.join(", ", texts) + "\n" + screenText(root), all.getAsBoolean());
        return screenText(root);
    }

    /** The window of the latest dialog, once it shows the text. */
    private static View dialogShowing(String text) throws InterruptedException {
        waitFor("a dialog showing " + text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog must be showing and contain the text. An older dialog with the
            // same text does not count once a newer one exists.
            return d != null && d.isShowing() && screenText(d.getWindow().getDecorView()).contains(text);
        });
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Logs 张三 in through the login dialog that is showing. */
    private static void logInZhang() throws InterruptedException {
        logIn("13800000001", "123456");
        // The login is done once the stored GRID is non-empty.
        waitFor("login", () -> Settings.getGrid(app()).length() > 0);
    }

    private static void toast(String text) throws InterruptedException {
        // Compares only the latest toast's text, and the match must be exact.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int count(String action) {
        // Counts exact matches of the entry in the server's action log, such as
        // "KK20099|loadAppVersion".
        return Collections.frequency(server.actions(), action);
    }

    /** Taps the shown text: the nearest view with a click listener, or its row in a list. */
    private static void tap(View root, String text) throws InterruptedException {
        // Waits for the text first, so callers can tap rows that are still loading.
        showing(root, text);
        View v = findText(root, text);
        // Walks up from the view that holds the text. Example: a label inside a list row has no
        // listener; its row's parent is a list, so the row gets an item click at its position.
        for (View c = v; ; c = (View) c.getParent()) {
            if (c.hasOnClickListeners()) {
                c.performClick();
                break;
            }
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                break;
            }
            // At the top of the tree with nothing clickable, the view holding the text is clicked
            // itself.
            if (!(c.getParent() instanceof View)) {
                v.performClick();
                break;
            }
        }
        // Settles after every tap, so the next step sees what the click started.
        settle();
    }

    /** The URL the screen's (first) WebView was last asked to load. */
    private static String url(Activity activity) {
        WebView web = webView(activity.getWindow().getDecorView());
        assertNotNull("no WebView", web);
        // Shows which URL the shadow WebView was last asked to load; no page is actually loaded.
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Depth-first search in child order: returns the first WebView found, or null when the tree
     * has none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
