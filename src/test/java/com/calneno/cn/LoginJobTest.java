/*
 * Drives the app through Robolectric against the inherited server field. Each test starts FluxTip
 * or MainActivity, submits credentials with logIn, and polls with waitFor until the asynchronous
 * answer has arrived. It then checks the settings preferences, YiXinApp.sessionID, the server's
 * sessions and received actions, the broadcasts and the latest toast. Login state is read from the
 * preference cid, which login fills and logout empties. Action counts are taken relative to a
 * count captured before the step, so only that step's requests count. An expired session is
 * produced by sending the logout action directly with WSTask, so the app still believes it is
 * logged in.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.ui.EditPersonInfoActivity;
import com.calneno.cn.ui.FluxTip;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.util.TreatmentCardDBUtils;
import com.calneno.cn.webservice.WSTask;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, stay logged in, log out, and the main screen's three tabs in both states. */
public class LoginJobTest extends AppTestBase {

    /**
     * Logs in from the welcome page on a later run, then checks each mark a successful login
     * leaves: the stored profile keys, a session id starting with the client id, a server session,
     * exactly one treatment-card query, the LOGIN_SUCCESS broadcast, and a header that shows the
     * account name instead of the login label.
     */
    @Test
    public void logInFromTheWelcomePage() throws Exception {
        // Count of actions received so far, so that sentSince below counts only the requests this
        // login sends.
        int before = server.actions().size();
        FluxTip flux = laterRun();
        click(flux, R.id.instruction_login);
        logIn("13800000001", "123456");
        waitFor("login", () -> loggedIn());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // nextStarted yields the intent FluxTip started, and start builds the activity from it, so
        // this is the main screen created after the login.
        MainActivity main = start(nextStarted(MainActivity.class));

        SharedPreferences p = prefs();
        assertEquals("C1001", p.getString("cid", ""));
        assertEquals("G1001", p.getString("grid", ""));
        assertEquals("张三", p.getString("name", ""));
        assertEquals("320481198001011213", p.getString("sfzh", ""));
        assertEquals("13800000001", p.getString("mobile", ""));
        // Only the first nine characters are compared: a prefix and the client id C1001. The rest
        // of the session id is not fixed by this test.
        assertEquals("A7|C1001=", YiXinApp.sessionID.substring(0, 9));
        assertNotNull(server.session("C1001"));
        assertEquals(1, sentSince(before, "KK20111|queryTreatmentCard"));
        assertTrue(broadcast(CommonsLogin.LOGIN_SUCCESS));
        View root = main.getWindow().getDecorView();
        assertNotNull(findText(root, "张三"));
        // A null from findText means no view shows the login label any more, so the header has
        // switched to the logged-in state.
        assertNull(findText(root, "登录"));
    }

    /**
     * Input checks run on the device. Each of three bad inputs gets its own toast, and the
     * unchanged action count proves none reached the server. Only the wrong password is sent and
     * answered, and the dialog stays open for another try.
     */
    @Test
    public void loginChecksItsFieldsAndAWrongPassword() throws Exception {
        MainActivity main = start(MainActivity.class);
        findText(main.getWindow().getDecorView(), "登录").performClick();
        Dialog login = loginDialog();
        int sent = server.actions().size();
        // Order: empty mobile, then ten digits, then empty password. Each call replaces the latest
        // toast, which the next assertion reads.
        logIn("", "123456");
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        logIn("1380000000", "123456");
        assertEquals("手机号码应为11位数字", ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.actions().size());

        logIn("13800000001", "654321");
        // The answer arrives asynchronously, so the test polls for a toast starting with the
        // password prefix instead of reading it at once.
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast().startsWith("密码"));
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog stays for another try", login.isShowing());
        // A failed login stores nothing, so cid still reads as the default "".
        assertEquals("", prefs().getString("cid", ""));
        assertNotNull(findText(main.getWindow().getDecorView(), "登录"));
    }

    /**
     * An auto login is stored in one run, used by the splash of the next run, and then used again
     * when the server ends the session in the middle of a request.
     */
    @Test
    public void stayLoggedInAtStartAndWhenTheSessionExpires() throws Exception {
        FluxTip flux = laterRun();
        click(flux, R.id.instruction_login);
        // Ticks auto login before submitting. The assertion below shows that this stores both
        // remember and auto_login as true.
        loginDialog().findViewById(R.id.auto_login).performClick();
        logIn("13800000001", "123456");
        waitFor("login", () -> loggedIn());
        assertTrue(prefs().getBoolean("remember", false) && prefs().getBoolean("auto_login", false));
        nextStarted(MainActivity.class);

        YiXinApp.sessionID = ""; // the next run: a new process
        FluxTip next = start(FluxTip.class);
        click(next, R.id.iv_init);
        Intent started = nextStarted(MainActivity.class);
        // With a stored auto login the splash logs in by itself, so MainActivity is started with
        // the login extra false and opens no dialog.
        assertFalse(started.getBooleanExtra("login", false));
        MainActivity main = start(started);
        assertNotNull(server.session("C1001"));
        assertNotNull(findText(main.getWindow().getDecorView(), "张三"));

        new WSTask(main, null, "KK20016|logout", null, 0, false).execute(); // the server ends the session
        settle();
        int before = server.actions().size();
        // Tapping the header name opens the patient switcher, whose family request meets the ended
        // session. The app logs in again with the stored password and repeats the request, so
        // getFamilyMembers goes out twice with loginUser between the two.
        findText(main.getWindow().getDecorView(), "张三").performClick();
        waitFor("the replayed request", () -> familyList() != null);
        assertEquals(List.of("KK20015|getFamilyMembers", "KK20002|loginUser"), server.actions().subList(before, before + 2));
        assertEquals(2, sentSince(before, "KK20015|getFamilyMembers"));
        assertEquals("李梅(老婆)", familyList().getAdapter().getItem(0));
    }

    /**
     * A remembered password that the server no longer accepts is tried twice at start. Then the
     * user is asked to log in, and a later expiry without remember asks again.
     */
    @Test
    public void autoLoginRetriesOnceThenAsksAndAnExpiredSessionAsksToo() throws Exception {
        // left by a login with 记住密码 whose password has been changed since
        prefs().edit().putBoolean("remember", true).putString("grid", "G1001").putString("cid", "C1001")
                .putString("mobile", "13800000001").putString("password", "000000").commit();
        int before = server.actions().size();
        laterRun();
        // The splash starts an activity only after both login attempts have been answered, so this
        // wait covers both tries.
        waitFor("two tries", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(List.of("KK20002|loginUser", "KK20002|loginUser"), server.actions().subList(before, before + 2));
        // Default "x" tells an emptied password from a missing key: the failed auto login left ""
        // behind.
        assertEquals("", prefs().getString("password", "x"));
        Intent started = nextStarted(MainActivity.class);
        // The login extra set to true makes MainActivity show the login dialog at once, which is
        // asserted two lines below.
        assertTrue(started.getBooleanExtra("login", false));
        MainActivity main = start(started);
        assertTrue(loginDialog().isShowing());
        logIn("13800000001", "123456");
        waitFor("login", () -> YiXinApp.sessionID.length() > 0);
        // Remember was not ticked in this dialog, so it is stored as false. The later expiry
        // therefore cannot be handled by a silent login.
        assertFalse(prefs().getBoolean("remember", true));

        new WSTask(main, null, "KK20016|logout", null, 0, false).execute(); // the server ends the session
        settle();
        before = server.actions().size();
        findText(main.getWindow().getDecorView(), "张三").performClick();
        // Without a stored password the app does not log in again by itself; it shows this toast
        // and the login dialog instead.
        waitFor("the expired answer", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        Dialog login = loginDialog();
        logIn("13800000001", "654321"); // a wrong password logs out: the header shows 登录
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast().startsWith("密码"));
        assertNotNull(findText(main.getWindow().getDecorView(), "登录"));
        assertTrue(login.isShowing());
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_submit_login).performClick();
        waitFor("the replayed request", () -> familyList() != null);
        assertEquals(2, sentSince(before, "KK20015|getFamilyMembers"));
        assertEquals("张小明(儿子)", familyList().getAdapter().getItem(1));
        assertNotNull(findText(main.getWindow().getDecorView(), "张三"));
        assertNull(findText(main.getWindow().getDecorView(), "登录"));
    }

    /**
     * Two logout paths: the person center's logout button, and the last entry of the header's
     * patient switcher for a second account. Each must empty the local login state and end the
     * server session.
     */
    @Test
    public void logOutFromThePersonCenterAndFromTheHeaderSwitcher() throws Exception {
        MainActivity main = loggedInMain();
        waitFor("login", () -> loggedIn());
        tab(main, "我的");
        click(main, R.id.iv_logout);
        // Logout asks for confirmation first; button_ok of the newest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor("logout", () -> !loggedIn());
        SharedPreferences p = prefs();
        // Each key is read with default "x". An empty result proves logout wrote "" to it, rather
        // than leaving the old value.
        for (String key : new String[] { "grid", "name", "treatment_grid", "sfzh", "idcard", "CTSDLWT" }) {
            assertEquals(key, "", p.getString(key, "x"));
        }
        assertTrue(broadcast(CommonsLogin.LOGIN_OUT));
        // The server has dropped the session, so the logout request reached it.
        assertNull(server.session("C1001"));
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());

        // A second account logs in from the person center header, to exercise the switcher's
        // logout.
        click(main, R.id.person_header_tv_login);
        logIn("13900000002", "654321");
        waitFor("login", () -> loggedIn());
        tab(main, "首页");
        findText(main.getWindow().getDecorView(), "王芳").performClick();
        waitFor("the switcher", () -> familyList() != null);
        ListView list = familyList();
        // The logout entry is always last in the switcher, so the last position is tapped.
        assertEquals("注销登录", list.getAdapter().getItem(list.getCount() - 1));
        list.performItemClick(null, list.getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitFor("logout", () -> !loggedIn());
        assertNull(server.session("C1002"));
        View root = main.getWindow().getDecorView();
        assertNotNull(findText(root, "登录"));
        assertNull(findText(root, "王芳"));
    }

    /**
     * Skips the guide while logged out, then opens the treatment tab. It logs in from the dialog
     * that tab raises and checks the treatment requests, the stored order card and the person
     * tab's text.
     */
    @Test
    public void mainScreenBeforeAndAfterLogin() throws Exception {
        int before = server.actions().size();
        FluxTip flux = laterRun();
        click(flux, R.id.instruction_skip);
        MainActivity main = start(nextStarted(MainActivity.class));
        View root = main.getWindow().getDecorView();
        // A non-empty hospital url shows that the startup requests have been answered.
        waitFor("the hospital", () -> prefs().getString("url", "").length() > 0);
        assertNotNull(findText(root, "登录"));
        // The version check runs exactly once during startup.
        assertEquals(1, sentSince(before, "KK20099|loadAppVersion"));

        tab(main, "就诊");
        // The treatment tab raises the login dialog while logged out; its menus still load behind
        // the dialog.
        assertTrue("就诊 asks for login", loginDialog().isShowing());
        waitFor("the menus", () -> screenText(root).contains("住院记录"));
        logIn("13800000001", "123456");
        waitFor("the visits", () -> screenText(root).contains("陈明"));
        assertNotNull(findText(root, "张三"));
        // Each of the three treatment-tab requests must have been sent at least once since the
        // start.
        for (String action : new String[] { "KK20121|QryMenus", "KK10026|GetRegInfo", "KK10026|Query" }) {
            assertTrue(action, sentSince(before, action) > 0);
        }
        // Login leaves the order card for hospital code 320481001 in the local database that
        // TreatmentCardDBUtils reads.
        assertEquals("100001", TreatmentCardDBUtils.getOrderCard(main, "320481001"));

        tab(main, "我的");
        String shown = screenText(root);
        // The person tab shows the account name and the mobile with its middle four digits masked
        // by asterisks.
        assertTrue(shown, shown.contains("张三") && shown.contains("138****0001"));
    }

    /**
     * An account without a stored ID number logs in from the treatment tab. Coming back to that
     * tab then raises a prompt to complete the profile, and confirming it opens
     * EditPersonInfoActivity.
     */
    @Test
    public void treatmentTabAsksForTheIdNumberWhenNoneIsStored() throws Exception {
        MainActivity main = start(MainActivity.class);
        tab(main, "就诊");
        logIn("13700000003", "111111");
        waitFor("login", () -> loggedIn());
        // Leaves the tab and enters it again after the login has finished; the prompt is checked
        // on this second entry.
        tab(main, "首页");
        tab(main, "就诊");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNotNull(findText(ask.getWindow().getDecorView(), "您还未完善身份证信息，是否现在去完善个人信息？"));
        ask.findViewById(R.id.button_ok).performClick();
        assertEquals("100001", nextStarted(EditPersonInfoActivity.class).getStringExtra("tag"));
    }

    // ------------------------------------------------------------------ helpers

    /** FluxTip of a run after the first (the guide was seen), tapped past its splash. */
    private static FluxTip laterRun() throws Exception {
        // first_used "false" marks the guide as seen, so FluxTip goes straight to its welcome page
        // once iv_init is tapped.
        prefs().edit().putString("first_used", "false").commit();
        FluxTip flux = start(FluxTip.class);
        click(flux, R.id.iv_init);
        return flux;
    }

    /** How many times the action reached the stand-in since the given count of actions. */
    private static long sentSince(int before, String action) {
        List<String> all = server.actions();
        // Only actions from index before to the end are counted. For actions [a, b, a] with before
        // 1, counting a gives 1.
        return all.subList(before, all.size()).stream().filter(action::equals).count();
    }

    private static boolean loggedIn() {
        // Login fills cid and logout empties it, so its length stands for the login state in every
        // test.
        return prefs().getString("cid", "").length() > 0;
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. Tests and app share the one "settings" file.
        return app().getSharedPreferences("settings", 0);
    }

    private static boolean broadcast(String action) {
        // Scans every broadcast the application has sent in this test, so an earlier matching
        // broadcast also counts.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static Dialog loginDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The newest dialog passes as the login dialog only if it holds et_username; otherwise the
        // test fails with "no login dialog".
        assertNotNull("no login dialog", d == null ? null : d.findViewById(R.id.et_username));
        return d;
    }

    /** The list of the header's patient switcher, when it is showing. */
    private static ListView familyList() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null while no switcher is showing, which lets waitFor poll until the family
        // request has filled it.
        return d != null && d.isShowing() ? (ListView) d.findViewById(R.id.list) : null;
    }

    private static void tab(Activity main, String label) throws InterruptedException {
        ((View) findText(main.getWindow().getDecorView(), label).getParent()).performClick();
        settle();
    }
}
