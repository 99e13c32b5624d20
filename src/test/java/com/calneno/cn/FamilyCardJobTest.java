/*
 * Runs whole user jobs of the app against the shared EsbServer: each test first seeds rows into
 * server tables (account, person, family, card, hcard, recharge) through the helpers, then logs in
 * from the MainActivity header so the app loads that data. Screens are chained by hand: the intent
 * an activity started is taken with nextStarted and started. Results go back to the caller through
 * returnResult, and new intents reach the running MainActivity or recharge screen through deliver.
 * Checks read what the screen shows, the app's SharedPreferences, the server's rows, and the
 * action names the server records, so seeding must come before the login that reads it.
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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.calneno.cn.ui.FamilyMemberActivity;
import com.calneno.cn.ui.HospitalCityActivity;
import com.calneno.cn.ui.HospitalListActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.MyFamilyMember;
import com.calneno.cn.ui.PaySuccessActivity;
import com.calneno.cn.ui.SelectFileActivity;
import com.calneno.cn.ui.SelectPayActivity;
import com.calneno.cn.ui.TreatmentCardActivity;
import com.calneno.cn.ui.TreatmentCardListActivity;
import com.calneno.cn.ui.TreatmentCardRecharge;
import com.calneno.cn.util.TreatmentCardDBUtils;
import com.calneno.esb.EsbServer;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Family members, current patient, hospital choice, treatment cards and recharge. */
public class FamilyCardJobTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE, so this opens the same preference files the app writes to, such
        // as "settings" (hospital, treatment_grid, idcard, relation) and "hospital".
        return app().getSharedPreferences(name, 0);
    }

    /** An account of the test's own (password 123456) whose person is grid. */
    private static void account(String mobile, String grid, String name, String idcard) {
        // The login row stores the MD5 of "123456", so logging in with that plain password
        // matches. The account id is "C" plus the person id; the remaining columns are empty
        // strings. The person row uses the name as the nickname too, with sex 男.
        server.add("account", "CID", "C" + grid, "CSJH", mobile, "CYBMM", EsbServer.md5("123456"), "CGRID", grid,
                "CWT", "", "CDA", "", "CPAR11", "", "CPAR12", "");
        person(grid, name, name, "男", idcard);
    }

    /**
     * Birth date, contact and health-file columns start empty; the app's own save later fills them
     * (for example DCSNY in addAndEditFamilyMember).
     */
    private static void person(String grid, String name, String nick, String sex, String idcard) {
        server.add("person", "CGRID", grid, "CXM", name, "CNC", nick, "CXB", sex, "CSFZH", idcard, "DCSNY", "",
                "CSJH", "", "CYX", "", "CGZLYBM", "", "CCZCSBM", "", "CCZCSMC", "", "CDAQYBM", "", "CDAQYMC", "",
                "CJKDAURL", "");
    }

    /**
     * A member is a person row plus a family row linking owner (CGLRID) to member (CBGLRID), with
     * the relation code IGX stored exactly as passed.
     */
    private static void member(String owner, String grid, String name, String nick, String sex, String idcard,
            String igx) {
        person(grid, name, nick, sex, idcard);
        server.add("family", "CGLRID", owner, "CBGLRID", grid, "IGX", igx);
    }

    /** MainActivity with the account logged in from the header. */
    private static MainActivity main(String mobile) throws Exception {
        // Same steps as loggedInMain, but for any seeded mobile number, all sharing the password
        // 123456.
        MainActivity main = start(MainActivity.class);
        findText(main.getWindow().getDecorView(), "登录").performClick();
        logIn(mobile, "123456");
        return main;
    }

    /** The hospital picked in the list of 常州市 (0 = 第一示范医院, 1 = 中医示范医院). */
    private static void chooseHospital(MainActivity main, int row) throws Exception {
        // Opens the hospital list directly with the city extra, skipping the province and city
        // screens. The chosen row sends an intent to MainActivity, which is handed to the running
        // instance so the hospital lands in "settings". Row 0 gives hospital code 320481001 in the
        // tests below.
        HospitalListActivity list = start(new Intent(app(), HospitalListActivity.class).putExtra("city", "常州市"));
        ListView hospitals = list.findViewById(R.id.listview);
        // Robolectric lays out no list rows on its own; populateItems builds them so
        // getChildAt(row) exists.
        shadowOf(hospitals).populateItems();
        hospitals.getChildAt(row).performClick();
        deliver(main, nextStarted(MainActivity.class));
    }

    private static void tab(MainActivity main, int index) throws InterruptedException {
        // Taps the tab's own indicator so TabHost runs its device code through DeviceTabHost.
        // Index 1 is the treatment tab (TAG_TREATMENT), and index 2 holds the family panel and
        // card entries.
        main.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
        settle();
    }

    /** The row of the list that shows the text. */
    private static View row(ListView list, String text) {
        // Rows only exist after populateItems. Each row is matched on all of its texts, so any
        // text inside the row, not only its title, selects it.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (screenText(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message carries the whole list's text so a wrong expectation shows what was
        // actually listed.
        throw new AssertionError("no row " + text + " in\n" + screenText(list));
    }

    private static void tapRow(ListView list, String text) throws InterruptedException {
        View row = row(list, text);
        // The child index is passed as both position and id; after populateItems the first child
        // is position 0, so the two agree here.
        int i = list.indexOfChild(row);
        list.performItemClick(row, i, i);
        settle();
    }

    private static String listText(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        shadowOf(list).populateItems();
        return screenText(list);
    }

    /** The intent reaches the running activity, as the system hands it to a singleTask activity. */
    private static void deliver(Activity activity, Intent intent) throws InterruptedException {
        // Robolectric does not route a started intent to an activity that is already running, so
        // onNewIntent is called directly.
        new android.app.Instrumentation().callActivityOnNewIntent(activity, intent);
        settle();
    }

    /** The finished child's result goes back to the activity that started it for a result. */
    private static void returnResult(Activity parent, Intent request, Activity child) throws InterruptedException {
        // The child must have called finish; its result code and data then go to the parent's
        // onActivityResult. The request intent is how Robolectric finds the request code the
        // parent used.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    private static void confirm() throws InterruptedException {
        // button_ok is the confirm button of the app's own dialogs; the latest dialog is assumed
        // to be the one just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        settle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The server lives for the whole run and its action list is never cleared. A test notes the
     * size before a step and looks only at entries added after it, each of the form
     * "KK20016|setFamily".
     */
    private static List<String> sentSince(int from) {
        List<String> all = server.actions();
        return all.subList(from, all.size());
    }

    // ------------------------------------------------------------------ jobs

    /** A member added (with a photo) from 我的家庭成员 "+", edited with a health file, then opened by id. */
    @Test
    public void addAndEditFamilyMember() throws Exception {
        // A fresh account with no members, so the family list shows only the user, marked (我).
        account("13600000012", "G9112", "赵六", "320481199001011234");
        MainActivity main = main("13600000012");
        tab(main, 2);
        main.findViewById(R.id.select_family).performClick();
        MyFamilyMember family = start(nextStarted(MyFamilyMember.class));
        assertEquals("赵六\n(我)\n", listText(family, R.id.familylist));

        family.findViewById(R.id.add_family_member).performClick();
        Intent add = nextStarted(FamilyMemberActivity.class);
        FamilyMemberActivity form = start(add);
        type(form, R.id.et_name, "赵小丽");
        type(form, R.id.et_nickname, "丽丽");
        type(form, R.id.et_tv_label_idcard, "320481201503031024");
        ((Spinner) form.findViewById(R.id.sp_relative)).setSelection(0);
        click(form, R.id.btn_select_pic);
        // Item 1 of the photo chooser asks for the gallery. The gallery answer (a content URI)
        // then makes the form start the crop action, whose answer carries the bitmap in "data".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        click(form, R.id.btn_submit_edit_family_info);
        // Submitting finishes the form, and its result makes the family list reload.
        returnResult(family, add, form);
        String shown = listText(family, R.id.familylist);
        assertTrue(shown, shown.contains("赵小丽\n(女儿)"));
        // The form derives sex and birth date from the ID card by the national format. In
        // 320481201503031024, digits 7–14 give 2015-03-03, and the odd-or-even 17th digit (2,
        // even) gives 女.
        Map<String, String> kid = server.find("person", "CSFZH", "320481201503031024").get(0);
        String kidGrid = kid.get("CGRID");
        assertEquals("女", kid.get("CXB"));
        assertEquals("丽丽", kid.get("CNC"));
        assertEquals("2015-03-03", kid.get("DCSNY"));
        assertEquals("0", server.find("family", "CGLRID", "G9112", "CBGLRID", kidGrid).get(0).get("IGX"));
        assertEquals(1, server.find("avatar", "CGRID", kidGrid).size());

        // Tapping a row opens the form for editing with the member's person id in "memberID".
        tapRow(family.findViewById(R.id.familylist), "赵小丽");
        Intent edit = nextStarted(FamilyMemberActivity.class);
        assertEquals(kidGrid, edit.getStringExtra("memberID"));
        form = start(edit);
        // The ID card is shown masked: first 6 and last 4 digits kept, the 8 digits between
        // replaced by stars.
        assertEquals("320481********1024", text(form, R.id.et_tv_label_idcard));
        type(form, R.id.et_name, "赵丽丽");
        // The health-file field opens a picker whose chosen entry returns as a result. The name is
        // shown on the form, and the entry's code (A01) is saved to the person's CDAQYBM.
        click(form, R.id.et_healthfile);
        Intent pickFile = nextStarted(SelectFileActivity.class);
        SelectFileActivity files = start(pickFile);
        tapRow(files.findViewById(R.id.list), "常州市居民健康档案");
        returnResult(form, pickFile, files);
        assertEquals("常州市居民健康档案", text(form, R.id.et_healthfile));
        click(form, R.id.btn_submit_edit_family_info);
        returnResult(family, edit, form);
        shown = listText(family, R.id.familylist);
        assertTrue(shown, shown.contains("赵丽丽\n(女儿)") && !shown.contains("赵小丽"));
        kid = server.find("person", "CGRID", kidGrid).get(0);
        assertEquals("赵丽丽", kid.get("CXM"));
        assertEquals("A01", kid.get("CDAQYBM"));

        // The form opened only by id with tag "file" loads the saved data itself. Its card entry
        // passes the member id on as "grid".
        form = start(new Intent(app(), FamilyMemberActivity.class).putExtra("memberID", kidGrid).putExtra("tag", "file"));
        assertEquals("赵丽丽", text(form, R.id.et_name));
        assertEquals("常州市居民健康档案", text(form, R.id.et_healthfile));
        click(form, R.id.rl_add_card);
        assertEquals(kidGrid, nextStarted(TreatmentCardListActivity.class).getStringExtra("grid"));

        click(main, R.id.rl_family_info); // the 我的 panel opens the form with the member id alone
        // The panel lists members by nickname, so the member is found by "丽丽".
        findText(main.findViewById(R.id.ll_person_family), "丽丽").performClick();
        form = start(nextStarted(FamilyMemberActivity.class));
        assertEquals("赵丽丽", text(form, R.id.et_name));
        assertEquals("丽丽", text(form, R.id.et_nickname));
    }

    /** The current patient switched from the header list and from 我的家庭成员. */
    @Test
    public void switchCurrentPatient() throws Exception {
        MainActivity main = loggedInMain();
        // The first seeded account has three people. Choosing hospital 0 sets hospital 320481001,
        // which the card lookup below is keyed on.
        chooseHospital(main, 0);
        int from = server.actions().size();
        // The header name opens a dialog listing each person as name(relation).
        main.findViewById(R.id.header_tv_welcome).performClick();
        settle();
        Dialog names = ShadowDialog.getLatestDialog();
        ListView list = names.findViewById(R.id.list);
        String shown = screenText(list);
        assertTrue(shown, shown.contains("李梅(老婆)") && shown.contains("张小明(儿子)") && shown.contains("张三(自己)"));
        tapRow(list, "李梅(老婆)");
        assertEquals("李梅", text(main, R.id.header_tv_welcome));
        // Switching the patient saves the person id and ID card, puts that person's card first for
        // the hospital, and moves the server session to that person. It does this through the four
        // requests checked below.
        assertEquals("G1002", prefs("settings").getString("treatment_grid", ""));
        assertEquals("320481198203152022", prefs("settings").getString("idcard", ""));
        assertEquals("100002", TreatmentCardDBUtils.getOrderCard(main, "320481001"));
        assertEquals("G1002", server.session("C1001").get("CGRID"));
        assertTrue(sentSince(from).toString(), sentSince(from).containsAll(Arrays.asList("KK20015|getFamilyMembers",
                "KK20002|changeFamily", "KK20111|queryTreatmentCard", "KK10026|GetRegInfo")));

        tab(main, 2);
        main.findViewById(R.id.select_family).performClick();
        MyFamilyMember family = start(nextStarted(MyFamilyMember.class));
        // Each row's check ring is green for the current patient and grey for the others.
        for (String[] ring : new String[][] { { "李梅", "#228B22" }, { "张小明", "#DDDDDD" } }) { // the current one reads as chosen
            View img = row(family.findViewById(R.id.familylist), ring[0]).findViewById(R.id.check_img);
            assertEquals(Color.parseColor(ring[1]), ((GradientDrawable) img.getBackground()).getColor().getDefaultColor());
        }
        // The row's check button sends an intent to MainActivity, and handing it over switches the
        // patient again, this time with the relation saved.
        row(family.findViewById(R.id.familylist), "张小明").findViewById(R.id.checked_member).performClick();
        settle();
        deliver(main, nextStarted(MainActivity.class));
        assertEquals("G1003", prefs("settings").getString("treatment_grid", ""));
        assertEquals("儿子", prefs("settings").getString("relation", ""));
        assertEquals("张小明(儿子)", text(main, R.id.name));
        assertEquals("G1003", server.session("C1001").get("CGRID"));
    }

    /** Members deleted from 我的家庭成员 and from the family panel of 我的. */
    @Test
    public void deleteFamilyMembers() throws Exception {
        account("13600000014", "G9114", "钱七", "320481199103031236");
        // Three members: one with relation code "1", two with "0".
        member("G9114", "G9115", "钱一", "小一", "男", "320481197002023019", "1");
        member("G9114", "G9116", "钱二", "小二", "女", "320481201604041029", "0");
        member("G9114", "G9117", "钱三", "小三", "男", "320481201705051031", "0");
        MainActivity main = main("13600000014");
        tab(main, 2);
        main.findViewById(R.id.select_family).performClick();
        MyFamilyMember family = start(nextStarted(MyFamilyMember.class));
        // details switches the list into edit mode, which shows each row's delete button.
        click(family, R.id.details);
        row(family.findViewById(R.id.familylist), "钱一").findViewById(R.id.deletperson).performClick();
        confirm();
        String shown = listText(family, R.id.familylist);
        assertTrue(shown, !shown.contains("钱一") && shown.contains("钱二") && shown.contains("钱三"));
        assertTrue(server.find("family", "CBGLRID", "G9115").isEmpty());

        // The panel deletes on long click after confirming. With 钱一 already gone and 钱三 removed
        // here, only 钱二's family row is left on the server.
        click(main, R.id.rl_family_info);
        assertNotNull(findText(main.findViewById(R.id.ll_person_family), "小二"));
        findText(main.findViewById(R.id.ll_person_family), "小三").performLongClick();
        confirm();
        View panel = main.findViewById(R.id.ll_person_family);
        assertNull(findText(panel, "小三"));
        assertNotNull(findText(panel, "小二"));
        assertEquals(1, server.find("family", "CGLRID", "G9114").size());
    }

    /** A hospital picked by city becomes the hospital of the 就诊 tab with its menu. */
    @Test
    public void chooseHospitalFillsTheTreatmentMenu() throws Exception {
        MainActivity main = loggedInMain();
        tab(main, 1);
        // Everything from here to the hospital choice must send province, city, hospital, menu and
        // registration-info requests.
        int from = server.actions().size();
        main.findViewById(R.id.hospital).performClick();
        HospitalCityActivity cities = start(nextStarted(HospitalCityActivity.class));
        ListView list = cities.findViewById(R.id.lv_city);
        // Province first, then city: the same list view is reused for both levels.
        tapRow(list, "江苏省");
        tapRow(list, "常州市");
        Intent toList = nextStarted(HospitalListActivity.class);
        assertEquals("常州市", toList.getStringExtra("city"));
        HospitalListActivity hospitals = start(toList);
        String shown = listText(hospitals, R.id.listview);
        assertTrue(shown, shown.contains("常州市第一示范医院") && shown.contains("常州市中医示范医院"));
        // Only hospitals of the chosen city are listed.
        assertFalse(shown, shown.contains("苏州市示范人民医院"));
        row(hospitals.findViewById(R.id.listview), "常州市中医示范医院").performClick();
        deliver(main, nextStarted(MainActivity.class));

        // After the new intent, MainActivity shows the treatment tab. It stores the hospital's
        // code, name, addresses and state list, and shows the hospital's menu entries in order.
        assertEquals("TAG_TREATMENT", main.getTabHost().getCurrentTabTag());
        SharedPreferences settings = prefs("settings");
        assertEquals("320481002", settings.getString("hospital", ""));
        assertEquals("常州市中医示范医院", settings.getString("hospitalname", ""));
        assertEquals("http://hosp2.example/h2/YxESB/http/noCheck", settings.getString("url", ""));
        assertEquals("http://hosp2.example/h2", settings.getString("payurl", ""));
        assertEquals("01|04|07|08", settings.getString("state", ""));
        assertEquals("1", prefs("hospital").getString("GHMS", ""));
        assertEquals("320481002", prefs("hospital").getString("hospitalid", ""));
        shown = screenText(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("常州市中医示范医院\n预约挂号\n预约记录\n报告查询\n病历查询\n就医指南"));
        assertTrue(sentSince(from).toString(), sentSince(from).containsAll(Arrays.asList("KK20024|loadProvinces",
                "KK20024|loadCities", "KK20004|Query", "KK20121|QryMenus", "KK10026|GetRegInfo")));
    }

    /** A card found at the chosen hospital is bound from 就诊卡 "+". */
    @Test
    public void bindTreatmentCard() throws Exception {
        account("13600000016", "G9116B", "孙八", "320481199204041230");
        // Two cards the hospital knows for this person's ID card, neither bound yet.
        for (String no : new String[] { "109161", "109162" }) {
            server.add("hcard", "CJGBM", "320481001", "CSFZH", "320481199204041230", "CXM", "孙八", "CYLKH", no,
                    "CNYLH", "NY" + no, "MZHYE", "0.00");
        }
        MainActivity main = main("13600000016");
        chooseHospital(main, 0);
        tab(main, 2);
        main.findViewById(R.id.rl_add_card).performClick();
        TreatmentCardListActivity cards = start(nextStarted(TreatmentCardListActivity.class));
        // No bound card yet, so the list shows its empty tip.
        assertEquals(View.VISIBLE, cards.findViewById(R.id.error_tip).getVisibility());
        click(cards, R.id.right_function);
        Intent add = nextStarted(TreatmentCardActivity.class);
        TreatmentCardActivity form = start(add);
        assertEquals("常州市第一示范医院", text(form, R.id.hospital));
        // The form opens a chooser of the hospital's cards for this ID card at once; the chosen
        // number fills the card field.
        Dialog chooser = ShadowDialog.getLatestDialog();
        tapRow(chooser.findViewById(R.id.list), "109162");
        assertEquals("109162", text(form, R.id.card));
        click(form, R.id.save);
        returnResult(cards, add, form);
        // The list shows the number with spaces between digits (109162 → "1 0 9 1 6 2"), then the
        // hospital and the row's enable button.
        assertEquals("卡号:1 0 9 1 6 2\n常州市第一示范医院\n停用\n", listText(cards, R.id.list));
        Map<String, String> card = server.find("card", "CGRID", "G9116B").get(0);
        assertEquals("320481001", card.get("CJGBM"));
        assertEquals("NY109162", card.get("CNYLH"));
        // A newly bound card becomes the card used for orders at its hospital.
        assertEquals("109162", TreatmentCardDBUtils.getOrderCard(cards, "320481001"));

        // A card at the second hospital. Switching hospitals inside the form reloads the card, yet
        // the app's chosen hospital in "settings" stays the first one.
        server.add("hcard", "CJGBM", "320481002", "CSFZH", "320481199204041230", "CXM", "孙八", "CYLKH", "209163",
                "CNYLH", "", "MZHYE", "0.00");
        click(cards, R.id.right_function); // 第一示范医院 stays the chosen one
        add = nextStarted(TreatmentCardActivity.class);
        form = start(add);
        click(form, R.id.hospital);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.list), "常州市中医示范医院");
        assertEquals("常州市中医示范医院", text(form, R.id.hospital));
        assertEquals("209163", text(form, R.id.card));
        click(form, R.id.save);
        returnResult(cards, add, form);
        assertEquals("320481002", server.find("card", "CYLKH", "209163").get(0).get("CJGBM"));
        assertEquals("320481001", prefs("settings").getString("hospital", ""));
    }

    /** A stopped card enabled (the other one of the hospital stops); in appointment mode a tap returns the card. */
    @Test
    public void manageTreatmentCards() throws Exception {
        account("13600000017", "G9117B", "周九", "320481199305051235");
        // Two cards at one hospital, the first enabled (BENABLE "1") and the second not. The row's
        // button names the opposite action: 停用 for an enabled card, 启用 for a stopped one.
        server.add("card", "CGRID", "G9117B", "CJGBM", "320481001", "CYLKH", "109171", "CNYLH", "", "BENABLE", "1",
                "ICZ", "1");
        server.add("card", "CGRID", "G9117B", "CJGBM", "320481001", "CYLKH", "109172", "CNYLH", "", "BENABLE", "0",
                "ICZ", "1");
        MainActivity main = main("13600000017");
        tab(main, 2);
        main.findViewById(R.id.rl_add_card).performClick();
        TreatmentCardListActivity cards = start(nextStarted(TreatmentCardListActivity.class));
        assertEquals("卡号:1 0 9 1 7 1\n常州市第一示范医院\n停用\n卡号:1 0 9 1 7 2\n常州市第一示范医院\n启用\n",
                listText(cards, R.id.list));
        row(cards.findViewById(R.id.list), "1 0 9 1 7 2").findViewById(R.id.menu_btn).performClick();
        // Enabling 109172 stops 109171, because one hospital keeps a single enabled card, and
        // 109172 becomes the order card.
        confirm();
        assertEquals("卡号:1 0 9 1 7 1\n常州市第一示范医院\n启用\n卡号:1 0 9 1 7 2\n常州市第一示范医院\n停用\n",
                listText(cards, R.id.list));
        assertEquals("0", server.find("card", "CYLKH", "109171").get(0).get("BENABLE"));
        assertEquals("1", server.find("card", "CYLKH", "109172").get(0).get("BENABLE"));
        assertEquals("109172", TreatmentCardDBUtils.getOrderCard(cards, "320481001"));

        // In appointment mode a tap on a row picks the card rather than opening it.
        TreatmentCardListActivity pick = start(new Intent(app(), TreatmentCardListActivity.class)
                .putExtra("grid", "G9117B").putExtra("appointment", true));
        row(pick.findViewById(R.id.list), "1 0 9 1 7 1").performClick();
        // A stopped card is refused with a toast and the screen stays open; an enabled one
        // finishes with RESULT_OK and its number in "card".
        assertEquals("启用该卡后才可操作", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        row(pick.findViewById(R.id.list), "1 0 9 1 7 2").performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("109172", shadowOf(pick).getResultIntent().getStringExtra("card"));
    }

    /** A recharge paid on the billing side shows in the balance and the records. */
    @Test
    public void rechargeTreatmentCard() throws Exception {
        TreatmentCardRecharge recharge = rechargeScreen("13600000018", "G9118", "109181", "32048119940606123X");
        // The balance is the hcard MZHYE value (20.00), and the single seeded recharge record is
        // listed.
        assertEquals("余额:20.00元", text(recharge, R.id.card_money));
        assertEquals(1, ((ListView) recharge.findViewById(R.id.record_list)).getAdapter().getCount());

        PaySuccessActivity result = pay(recharge, "50");
        // Marking the order paid on the server lets the result screen's status query succeed.
        // Orders are found by the card number in CJZRYLKH.
        server.markPaid(server.find("order", "CJZRYLKH", "109181").get(0).get("CDDH"));
        shown(result, "充值成功");
        click(result, R.id.button_ok);
        Intent back = nextStarted(TreatmentCardRecharge.class);
        // OK returns to the recharge screen with payed=true, and handing that intent over reloads
        // balance and records: 20.00 + 50.00 = 70.00, newest record first.
        assertTrue(back.getBooleanExtra("payed", false));
        deliver(recharge, back);
        assertEquals("余额:70.00元", text(recharge, R.id.card_money));
        String records = listText(recharge, R.id.record_list);
        assertTrue(records, records.startsWith("50.00\n网上支付\n") && records.contains("20.00\n现金\n"));
    }

    // ------------------------------------------------------------------ rules and error paths

    /** Rules of the member form: name and ID card checked, the user's own ID card refused, a member twice refused. */
    @Test
    public void memberFormRefusesBadInput() throws Exception {
        account("13600000019", "G9119", "吴十", "320481199609091236");
        // An existing member whose ID card 320481196808083016 passes the check.
        member("G9119", "G9120", "吴一", "一一", "男", "320481196808083016", "1");
        MainActivity main = main("13600000019");
        FamilyMemberActivity form = start(FamilyMemberActivity.class);
        int from = server.actions().size();
        click(form, R.id.btn_submit_edit_family_info);
        // An empty name is refused before any ID check.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "吴二");
        // Same digits as the member's valid ID but with the last digit changed, so the check digit
        // fails.
        type(form, R.id.et_tv_label_idcard, "320481196808083017");
        click(form, R.id.btn_submit_edit_family_info);
        assertEquals(form.getString(R.string.checkIdCard), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_tv_label_idcard, "320481199609091236");
        // The user's own ID card is refused on the device, with no setFamily request sent.
        click(form, R.id.btn_submit_edit_family_info);
        assertEquals("身份证号已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(sentSince(from).contains("KK20016|setFamily"));
        type(form, R.id.et_tv_label_idcard, "320481196808083016");
        // An existing member's ID card passes the device checks and is refused by the server
        // instead. The form stays open, and no second family row is added.
        click(form, R.id.btn_submit_edit_family_info);
        assertEquals("身份证号已存在", ShadowToast.getTextOfLatestToast());
        assertTrue(sentSince(from).contains("KK20016|setFamily"));
        assertFalse(form.isFinishing());
        assertEquals(1, server.find("family", "CGLRID", "G9119").size());
    }

    /** The current patient is not deleted: the panel refuses, the list only leaves edit mode. */
    @Test
    public void currentPatientCannotBeDeleted() throws Exception {
        account("13600000020", "G9123", "王十二", "320481199807071236");
        member("G9123", "G9124", "王一", "一一", "男", "320481197103033013", "1");
        MainActivity main = main("13600000020");
        main.findViewById(R.id.header_tv_welcome).performClick();
        settle();
        // Making the member the current patient first is what makes both deletes below refuse.
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.list), "王一(父亲)");
        tab(main, 2);
        click(main, R.id.rl_family_info);
        Dialog before = ShadowDialog.getLatestDialog();
        findText(main.findViewById(R.id.ll_person_family), "一一").performLongClick();
        assertEquals(main.getString(R.string.can_delete_treat), ShadowToast.getTextOfLatestToast());
        // The long click only shows a toast; no new dialog appears, so the latest dialog is still
        // the same instance.
        assertTrue(before == ShadowDialog.getLatestDialog());

        main.findViewById(R.id.select_family).performClick();
        MyFamilyMember family = start(nextStarted(MyFamilyMember.class));
        click(family, R.id.details);
        row(family.findViewById(R.id.familylist), "王一").findViewById(R.id.deletperson).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(family.getString(R.string.familymember_info_sure_delete),
                ((TextView) notice.findViewById(R.id.dialog_content)).getText().toString());
        int from = server.actions().size();
        // The list still asks for confirmation, but confirming sends no delete request and only
        // leaves edit mode, so the button reads 删除 again.
        confirm();
        assertFalse(sentSince(from).contains("KK20015|deleteFamilyRelation"));
        assertEquals("删除", text(family, R.id.right_function));
        assertEquals(1, server.find("family", "CGLRID", "G9123").size());
    }

    /** The card form when the hospital finds no card (nothing to save), and a card already bound. */
    @Test
    public void cardBindingRefusals() throws Exception {
        account("13600000021", "G9121", "郑十一", "320481199701011235");
        // The person's only card is at the second hospital and is already bound.
        server.add("hcard", "CJGBM", "320481002", "CSFZH", "320481199701011235", "CXM", "郑十一", "CYLKH", "209211",
                "CNYLH", "", "MZHYE", "0.00");
        server.add("card", "CGRID", "G9121", "CJGBM", "320481002", "CYLKH", "209211", "CNYLH", "", "BENABLE", "1",
                "ICZ", "1");
        MainActivity main = main("13600000021");
        chooseHospital(main, 0);
        TreatmentCardActivity form = start(new Intent(app(), TreatmentCardActivity.class).putExtra("grid", "G9121"));
        // At the chosen first hospital no card is found; the field says so in its hint and accepts
        // a typed number.
        assertEquals("该医院未查询到就诊卡", ((EditText) form.findViewById(R.id.card)).getHint().toString());
        assertTrue(form.findViewById(R.id.card).isFocusableInTouchMode()); // 卡号可以手填
        int from = server.actions().size();
        click(form, R.id.save);
        // Saving with no card number is refused on the device, with no save request.
        assertEquals(form.getString(R.string.no_found_card), ShadowToast.getTextOfLatestToast());
        assertFalse(sentSince(from).contains("KK20111|saveCardInfo"));

        click(form, R.id.hospital);
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.list), "常州市中医示范医院");
        assertEquals("209211", text(form, R.id.card));
        click(form, R.id.save);
        // At the second hospital the found card is already bound, so saving shows a refusal dialog
        // and keeps the form open.
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("该就诊卡已绑定", ((TextView) refused.findViewById(R.id.dialog_content)).getText().toString());
        assertFalse(form.isFinishing());
        assertEquals(1, server.find("card", "CGRID", "G9121").size());
    }

    /** A family of five takes no more: "+" shows the limit, the panel has no "添加". */
    @Test
    public void familyOfFiveTakesNoMore() throws Exception {
        account("13600000023", "G9125", "陈十三", "320481199808081233");
        for (int i = 1; i <= 5; i++) {
            // Five members with empty ID cards fill the family, which allows no more than five.
            member("G9125", "G9125" + i, "陈" + i, "陈" + i, "男", "", "0");
        }
        MainActivity main = main("13600000023");
        tab(main, 2);
        click(main, R.id.rl_family_info);
        assertNotNull(findText(main.findViewById(R.id.ll_person_family), "陈5"));
        assertNull(findText(main.findViewById(R.id.ll_person_family), "+ 添加家庭成员"));
        main.findViewById(R.id.select_family).performClick();
        MyFamilyMember family = start(nextStarted(MyFamilyMember.class));
        click(family, R.id.add_family_member);
        // "+" shows the limit dialog and starts no form.
        assertEquals(family.getString(R.string.add_warming_info),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // After one long-click delete the family has four members, and the panel's add entry comes
        // back.
        findText(main.findViewById(R.id.ll_person_family), "陈5").performLongClick(); // 删掉一个又能添加
        confirm();
        assertNotNull(findText(main.findViewById(R.id.ll_person_family), "+ 添加家庭成员"));
    }

    /** A wrong amount is not sent; an order left unpaid shows the failed query until the billing side pays it. */
    @Test
    public void unpaidRechargeShowsFailedQuery() throws Exception {
        TreatmentCardRecharge recharge = rechargeScreen("13600000022", "G9122", "109221", "320481199507071234");
        click(recharge, R.id.recharge);
        SelectPayActivity pay = start(nextStarted(SelectPayActivity.class));
        // An amount of 0 is refused on the pay screen, with no pay request sent.
        type(pay, R.id.money_input, "0");
        int from = server.actions().size();
        click(pay, R.id.pay_submit);
        assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        assertFalse(sentSince(from).contains("KK10027|doPayRequest"));

        PaySuccessActivity result = pay(recharge, "30");
        // The order stays unpaid (IZT "0") and the balance unchanged, so after its status queries
        // the result screen shows failure with a retry button and the refund entry.
        shown(result, "查询失败");
        assertEquals("重试", text(result, R.id.button_ok));
        assertEquals(View.VISIBLE, result.findViewById(R.id.return_money).getVisibility());
        assertEquals("0", server.find("order", "CJZRYLKH", "109221").get(0).get("IZT"));
        assertEquals("20.00", server.find("hcard", "CYLKH", "109221").get(0).get("MZHYE"));

        // Once the order is paid, retry queries again, finds it paid, and the balance becomes
        // 20.00 + 30.00 = 50.00.
        server.markPaid(server.find("order", "CJZRYLKH", "109221").get(0).get("CDDH"));
        click(result, R.id.button_ok);
        assertEquals("充值成功", text(result, R.id.pay_info));
        assertEquals("50.00", server.find("hcard", "CYLKH", "109221").get(0).get("MZHYE"));
    }

    /** Own account with a rechargeable card at 第一示范医院 (balance 20.00, one record); its recharge screen. */
    private static TreatmentCardRecharge rechargeScreen(String mobile, String grid, String no, String idcard)
            throws Exception {
        // The person gets a bound enabled card at hospital 320481001, the hospital's record of
        // that card with balance 20.00, and one cash recharge record.
        account(mobile, grid, "冯" + no, idcard);
        server.add("card", "CGRID", grid, "CJGBM", "320481001", "CYLKH", no, "CNYLH", "", "BENABLE", "1", "ICZ", "1");
        server.add("hcard", "CJGBM", "320481001", "CSFZH", idcard, "CXM", "冯" + no, "CYLKH", no,
                "CNYLH", "", "MZHYE", "20.00");
        server.add("recharge", "CJGBM", "320481001", "CYLKH", no, "MJE", "20.00", "CZFFS", "现金", "DCZSJ",
                "2020-01-02 10:00:00");
        MainActivity main = main(mobile);
        tab(main, 2);
        main.findViewById(R.id.rl_add_card).performClick();
        TreatmentCardListActivity cards = start(nextStarted(TreatmentCardListActivity.class));
        // Tapping the card row opens its recharge screen.
        row(cards.findViewById(R.id.list), "常州市第一示范医院").performClick();
        return start(nextStarted(TreatmentCardRecharge.class));
    }

    /** The result screen queries the status 10 s after it opens (again after an unpaid answer, 3 times). */
    private static void shown(PaySuccessActivity result, String info) throws InterruptedException {
        // The first status query is posted 10 s ahead, so the looper's clock is moved past it.
        // waitFor then lets the answer arrive, and any repeat queries run, until the text shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(info, () -> info.equals(text(result, R.id.pay_info)));
    }

    /** 充值 → SelectPayActivity (pay_type 3) with the amount → the order → PaySuccessActivity (payType 300). */
    private static PaySuccessActivity pay(TreatmentCardRecharge recharge, String amount) throws Exception {
        click(recharge, R.id.recharge);
        Intent toPay = nextStarted(SelectPayActivity.class);
        // pay_type "3" marks a card recharge on the pay screen, and the order leads to the result
        // screen with payType 300.
        assertEquals("3", toPay.getStringExtra("pay_type"));
        SelectPayActivity pay = start(toPay);
        type(pay, R.id.money_input, amount);
        click(pay, R.id.pay_submit);
        Intent toResult = nextStarted(PaySuccessActivity.class);
        assertEquals(300, toResult.getIntExtra("payType", 0));
        return start(toResult);
    }
}
