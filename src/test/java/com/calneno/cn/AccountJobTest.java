/*
 * Robolectric tests that drive the account screens end to end: registration by mobile and SMS
 * code, profile editing, avatar capture and crop, password recovery and change, mobile and
 * security-question changes, bank accounts and personal parameters. Each test seeds rows in the
 * server object, starts activities, and types and clicks through them. It follows started intents
 * with nextStarted and start. It then checks the rows the server holds, plus the toasts, dialogs
 * and shared preferences the app leaves. The helpers at the bottom seed accounts, log in, open the
 * 我的 tab, pick list rows and build valid ID card numbers.
 */
package com.calneno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.calneno.cn.busy.AccountInfoBusy;
import com.calneno.cn.ui.AcountInfoActivity;
import com.calneno.cn.ui.ChangePasswordActivity;
import com.calneno.cn.ui.EditPersonInfoActivity;
import com.calneno.cn.ui.FamilyMemberActivity;
import com.calneno.cn.ui.ForgetPwdActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.NewPwdActivity;
import com.calneno.cn.ui.RegisterActivity;
import com.calneno.cn.ui.RegisterMobileActivity;
import com.calneno.cn.ui.RegisterPasswordActivity;
import com.calneno.cn.ui.RegisterSecurityActivity;
import com.calneno.cn.ui.RegisterSuccess;
import com.calneno.cn.ui.SecuritySetActivity;
import com.calneno.cn.ui.SelectCityActivity;
import com.calneno.cn.ui.SelectFileActivity;
import com.calneno.cn.ui.SelectProvinceActivity;
import com.calneno.cn.ui.SetAvatarActivity;
import com.calneno.cn.ui.SetQuestonActivity;
import com.calneno.cn.ui.WebviewActivity;
import com.calneno.esb.EsbServer;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, profile, avatar, passwords, mobile, security question, bank accounts. */
public class AccountJobTest extends AppTestBase {

    /**
     * Full registration covers mobile and SMS code, password, profile and a skipped family step,
     * then logs in with the new credentials.
     */
    @Test
    public void registerWithSmsCodeCompleteProfileSkipFamilyThenLogIn() throws Exception {
        String mobile = "15250050001";
        MainActivity main = start(MainActivity.class);
        findText(main.getWindow().getDecorView(), "登录").performClick();
        // The login dialog's register link leads to the mobile-number step.
        ShadowDialog.getLatestDialog().findViewById(R.id.please_register).performClick();
        RegisterMobileActivity reg = start(nextStarted(RegisterMobileActivity.class));

        click(reg, R.id.pro_text);
        // The protocol link opens a web view whose URL extra is fixed.
        assertEquals("http://203.0.113.10:8820//KKCLOUD/other/protocol.html",
                nextStarted(WebviewActivity.class).getStringExtra("URL"));
        type(reg, R.id.et_register_mobile, mobile);
        click(reg, R.id.btn_get_verify_code);
        // lastSmsCode returns the code the server sent to that number, so the real code is typed.
        type(reg, R.id.et_verify_code, server.lastSmsCode(mobile));
        click(reg, R.id.btn_next_step);
        RegisterPasswordActivity pwd = start(nextStarted(RegisterPasswordActivity.class));
        assertFalse(pwd.findViewById(R.id.sp_pwd_question_answer).isShown()); // its answer is never sent

        type(pwd, R.id.et_pwd, "reg888");
        type(pwd, R.id.et_sure_pwd, "reg888");
        click(pwd, R.id.btn_submit_register);
        Map<String, String> account = server.find("account", "CSJH", mobile).get(0);
        // The account row stores the MD5 of the password, not the typed text.
        assertEquals(EsbServer.md5("reg888"), account.get("CYBMM"));
        Intent next = nextStarted(EditPersonInfoActivity.class);
        // isRegister marks the profile screen as part of sign-up.
        assertTrue(next.getBooleanExtra("isRegister", false));

        EditPersonInfoActivity info = start(next);
        assertEquals(mobile, text(info, R.id.et_mobile));
        type(info, R.id.et_name, "赵六");
        type(info, R.id.et_nickname, "小六");
        // idcard appends the check character, so the number passes validation.
        String idcard = idcard("32048119900505123");
        type(info, R.id.et_tv_label_idcard, idcard);
        click(info, R.id.btn_submit_edit_info);
        Map<String, String> person = server.find("person", "CSFZH", idcard).get(0);
        assertEquals("赵六", person.get("CXM"));
        assertEquals("小六", person.get("CNC"));
        // The birth date is taken from ID digits 7 to 14: 19900505 becomes 1990-05-05.
        assertEquals("1990-05-05", person.get("DCSNY"));
        // The person and account rows are joined by the same CGRID.
        assertEquals(person.get("CGRID"), server.find("account", "CSJH", mobile).get(0).get("CGRID"));

        FamilyMemberActivity family = start(nextStarted(FamilyMemberActivity.class));
        assertTrue(family.getIntent().getBooleanExtra("isRegister", false));
        // Cancelling the family step ends registration on the main screen.
        click(family, R.id.btn_cancel_family_edit);
        nextStarted(MainActivity.class);

        // Logging in from a MainActivity started with login true must open a session for the new
        // CID and show the entered name.
        MainActivity again = start(new Intent(app(), MainActivity.class).putExtra("login", true));
        logIn(mobile, "reg888");
        assertNotNull(server.session(account.get("CID")));
        assertTrue(screenText(again.getWindow().getDecorView()).contains("赵六"));
    }

    /**
     * Checks rejections at the mobile and password steps, then a number that already has an
     * account.
     */
    @Test
    public void registerRefusesWrongCodeUsedMobileAndUnequalPasswords() throws Exception {
        String mobile = "15250050002";
        RegisterMobileActivity reg = start(RegisterMobileActivity.class);
        type(reg, R.id.et_register_mobile, mobile);
        click(reg, R.id.btn_get_verify_code);
        String code = server.lastSmsCode(mobile);
        // Swaps the sixth character for a different digit so the code is always wrong: 482319
        // becomes 482310, and 482310 becomes 482319.
        type(reg, R.id.et_verify_code, code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : '9'));
        click(reg, R.id.btn_next_step);
        assertEquals(app().getString(R.string.e_verify_code1), ShadowToast.getTextOfLatestToast());
        // A refused code starts no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        type(reg, R.id.et_verify_code, code);
        click(reg, R.id.btn_next_step);
        RegisterPasswordActivity pwd = start(nextStarted(RegisterPasswordActivity.class));
        type(pwd, R.id.et_pwd, "abc123");
        type(pwd, R.id.et_sure_pwd, "abc124");
        click(pwd, R.id.btn_submit_register);
        assertEquals(app().getString(R.string.e_pwd_def), ShadowToast.getTextOfLatestToast());
        // Unequal passwords create no account row.
        assertTrue(server.find("account", "CSJH", mobile).isEmpty());

        // An existing account for the same number makes the mobile step show the used-mobile
        // dialog.
        addAccount("02", "15250050102", "pwd102", "褚二", idcard("32048119810202012"));
        RegisterMobileActivity used = start(RegisterMobileActivity.class);
        type(used, R.id.et_register_mobile, "15250050102");
        click(used, R.id.btn_get_verify_code);
        type(used, R.id.et_verify_code, server.lastSmsCode("15250050102"));
        click(used, R.id.btn_next_step);
        assertTrue(screenText(latestDialog()).contains(app().getString(R.string.alert_used_mobile)));
        latestDialog().findViewById(R.id.button_ok).performClick();
        // Its OK button leads to the main screen with login set.
        assertTrue(nextStarted(MainActivity.class).getBooleanExtra("login", false));
    }

    /**
     * Edits the profile through province and city picking, a health file choice and service areas,
     * then checks the person row.
     */
    @Test
    public void editMyProfileWithCityHealthFileAndServiceAreas() throws Exception {
        String id = idcard("32048119850301234");
        String grid = addAccount("06", "15250050006", "pwd666", "钱七", id);
        MainActivity main = logInMain("15250050006", "pwd666");
        personTab(main).findViewById(R.id.rl_person_info).performClick();
        EditPersonInfoActivity info = start(nextStarted(EditPersonInfoActivity.class));
        assertEquals("钱七", text(info, R.id.et_name));
        // The ID card shows its first six and last four characters with eight stars between.
        assertEquals(id.substring(0, 6) + "********" + id.substring(14), text(info, R.id.et_tv_label_idcard));
        // 心脑血管 comes from the seeded CGZLYBM value "01;".
        assertEquals("心脑血管", text(info, R.id.et_area).trim());

        Intent toProvince = clickForResult(info, R.id.et_city, SelectProvinceActivity.class);
        SelectProvinceActivity province = start(toProvince);
        pick(province.findViewById(R.id.lv_province), "江苏省");
        SelectCityActivity city = start(nextStarted(SelectCityActivity.class));
        pick(city.findViewById(R.id.lv_city), "常州市");
        // Results travel back one screen at a time: from city to province, then from province to
        // the profile.
        answer(province, city);
        answer(info, province);
        assertEquals("常州市", text(info, R.id.et_city));

        SelectFileActivity file = start(clickForResult(info, R.id.et_healthfile, SelectFileActivity.class));
        pick(file.findViewById(R.id.list), "苏州市居民健康档案");
        answer(info, file);

        click(info, R.id.btn_edit_area);
        pick(latestDialog().findViewById(R.id.lv_my_area), "糖尿病");
        latestDialog().findViewById(R.id.btn_ok).performClick();
        // The dialog adds 糖尿病 to the existing area, and the saved codes become "01;02;".
        assertEquals("心脑血管 糖尿病", text(info, R.id.et_area).trim());
        type(info, R.id.et_nickname, "七七");
        type(info, R.id.et_email, "qiqi@example.com");
        click(info, R.id.btn_submit_edit_info);

        Map<String, String> p = server.find("person", "CGRID", grid).get(0);
        assertEquals("七七", p.get("CNC"));
        // Email is checked on a freshly started profile screen rather than in the row.
        assertEquals("qiqi@example.com", text(start(EditPersonInfoActivity.class), R.id.et_email));
        assertEquals("320400", p.get("CCZCSBM"));
        assertEquals("常州市", p.get("CCZCSMC"));
        assertEquals("A02", p.get("CDAQYBM"));
        assertEquals("01;02;", p.get("CGZLYBM"));
        assertEquals(id, p.get("CSFZH"));
        // The profile screen finishes with RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
    }

    /**
     * Invalid input is refused before any server call, and an ID card held by another account is
     * refused as well.
     */
    @Test
    public void profileRefusesBadIdCardEmptyNameAndIdCardOfAnotherAccount() throws Exception {
        String grid = addAccount("07", "15250050007", "pwd777", "孙八", idcard("32048119880808345"));
        logInMain("15250050007", "pwd777");
        EditPersonInfoActivity info = start(EditPersonInfoActivity.class);
        // Counts the actions first, so the later assert proves the refused submits sent nothing.
        int before = server.actions().size();
        // Uses the same 17 digits as the seeded number but check character 1, where idcard
        // computes 3, so ID validation fails.
        type(info, R.id.et_tv_label_idcard, "320481198808083451");
        click(info, R.id.btn_submit_edit_info);
        assertEquals(app().getString(R.string.checkIdCard), ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_name, "");
        click(info, R.id.btn_submit_edit_info);
        assertEquals(app().getString(R.string.e_name), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.actions().size());

        type(info, R.id.et_name, "孙八");
        // This valid number already belongs to another account, which produces has_idcard.
        type(info, R.id.et_tv_label_idcard, "320481198001011213");
        click(info, R.id.btn_submit_edit_info);
        assertEquals(app().getString(R.string.has_idcard), ShadowToast.getTextOfLatestToast());
        // The stored ID card is unchanged and the screen stays open.
        assertEquals(idcard("32048119880808345"), server.find("person", "CGRID", grid).get(0).get("CSFZH"));
        assertFalse(info.isFinishing());
    }

    /**
     * Sets the avatar from the camera, then from the gallery, each through the crop intent, then
     * saves it.
     */
    @Test
    public void setAvatarFromCameraThenGalleryThroughCrop() throws Exception {
        String grid = addAccount("17", "15250050017", "pwd717", "周九", idcard("32048119750707456"));
        MainActivity main = logInMain("15250050017", "pwd717");
        personTab(main).findViewById(R.id.person_avatar).performClick();
        SetAvatarActivity avatar = start(nextStarted(SetAvatarActivity.class));

        click(avatar, R.id.select);
        // The select button fires an implicit image-capture intent, which the test answers itself.
        Intent camera = nextDevice("android.media.action.IMAGE_CAPTURE");
        shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = nextDevice("com.android.camera.action.CROP");
        // Crop asks for 300 px output.
        assertEquals(300, crop.getIntExtra("outputX", 0));
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));

        click(avatar, R.id.take);
        Intent gallery = nextDevice(Intent.ACTION_GET_CONTENT);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(avatar).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The gallery's content URI becomes the crop intent's data.
        assertEquals(picked, nextDevice("com.android.camera.action.CROP").getData());
        shadowOf(avatar).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565)));
        click(avatar, R.id.save);

        // The saved avatar is Base64 text that must decode to bytes starting with the JPEG
        // start-of-image marker FF D8.
        String data = server.find("avatar", "CGRID", grid).get(0).get("DATA");
        byte[] jpeg = java.util.Base64.getDecoder().decode(data);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        assertTrue(avatar.isFinishing());
    }

    /**
     * Recovers the password twice, first by SMS code and then by security question, and logs in
     * with the last one.
     */
    @Test
    public void forgotPasswordBySmsCodeThenBySecurityQuestionAndLogIn() throws Exception {
        String mobile = "15250050008";
        addAccount("08", mobile, "old888", "吴十", idcard("32048119700101567"));
        MainActivity main = start(MainActivity.class);
        findText(main.getWindow().getDecorView(), "登录").performClick();
        // The forget-password link is in the login dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.forget_pwd).performClick();
        ForgetPwdActivity forget = start(nextStarted(ForgetPwdActivity.class));
        type(forget, R.id.et_mobile, mobile);
        click(forget, R.id.btn_get_verify_code);
        type(forget, R.id.et_verify_code, server.lastSmsCode(mobile));
        click(forget, R.id.btn_find_pwd_next);
        NewPwdActivity newPwd = start(nextStarted(NewPwdActivity.class));
        type(newPwd, R.id.et_new_pwd, "new888");
        type(newPwd, R.id.et_sure_pwd, "new888");
        click(newPwd, R.id.btn_save_new_pwd);
        assertEquals(EsbServer.md5("new888"), server.find("account", "CSJH", mobile).get(0).get("CYBMM"));

        MainActivity home = start(nextStarted(MainActivity.class));
        findText(home.getWindow().getDecorView(), "登录").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forget_pwd).performClick();
        ForgetPwdActivity byQuestion = start(nextStarted(ForgetPwdActivity.class));
        type(byQuestion, R.id.et_mobile, mobile);
        // check_list switches recovery from SMS code to security question.
        click(byQuestion, R.id.check_list);
        ((Spinner) byQuestion.findViewById(R.id.sp_pwd_question)).setSelection(4);
        // The fifth question together with the seeded answer 常州 passes.
        type(byQuestion, R.id.et_tv_label_pwd_answer, "常州");
        click(byQuestion, R.id.btn_find_pwd_next);
        NewPwdActivity again = start(nextStarted(NewPwdActivity.class));
        type(again, R.id.et_new_pwd, "third8");
        type(again, R.id.et_sure_pwd, "third8");
        click(again, R.id.btn_save_new_pwd);

        start(nextStarted(MainActivity.class).putExtra("login", true));
        logIn(mobile, "third8");
        // CH508 is the CID that addAccount builds from suffix 08.
        assertNotNull(server.session("CH508"));
    }

    /**
     * Each password check shows its own refusal, and the stored hash stays unchanged.
     */
    @Test
    public void passwordChecksRefuseWrongCodeWrongAnswerWrongOldPassword() throws Exception {
        String mobile = "15250050018";
        addAccount("18", mobile, "pwd818", "郑一", idcard("32048119720202678"));
        ForgetPwdActivity forget = start(ForgetPwdActivity.class);
        type(forget, R.id.et_mobile, mobile);
        click(forget, R.id.btn_get_verify_code);
        String code = server.lastSmsCode(mobile);
        type(forget, R.id.et_verify_code, code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : '9'));
        click(forget, R.id.btn_find_pwd_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // Question mode with the default question selected: the right answer to the wrong question
        // gives e_question.
        click(forget, R.id.check_list);
        type(forget, R.id.et_tv_label_pwd_answer, "常州");
        click(forget, R.id.btn_find_pwd_next);
        assertEquals(app().getString(R.string.e_question), ShadowToast.getTextOfLatestToast());
        ((Spinner) forget.findViewById(R.id.sp_pwd_question)).setSelection(4);
        // The right question with a wrong answer gives e_no_mobile and still starts nothing.
        type(forget, R.id.et_tv_label_pwd_answer, "苏州");
        click(forget, R.id.btn_find_pwd_next);
        assertEquals(app().getString(R.string.e_no_mobile), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        logInMain(mobile, "pwd818");
        ChangePasswordActivity change = start(ChangePasswordActivity.class);
        // A wrong old password is refused with e_c_pwd.
        type(change, R.id.et_old_pwd, "pwd000");
        type(change, R.id.et_new_pwd, "pwd999");
        type(change, R.id.et_new_sure_pwd, "pwd999");
        click(change, R.id.btn_save_new_pwd);
        assertEquals(app().getString(R.string.e_c_pwd), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_old_pwd, "pwd818");
        // A correct old password with a differing confirmation gives e_new_pwd_def.
        type(change, R.id.et_new_sure_pwd, "pwd998");
        click(change, R.id.btn_save_new_pwd);
        assertEquals(app().getString(R.string.e_new_pwd_def), ShadowToast.getTextOfLatestToast());
        assertEquals(EsbServer.md5("pwd818"), server.find("account", "CSJH", mobile).get(0).get("CYBMM"));
        assertFalse(change.isFinishing());
    }

    /**
     * Changing the password from security settings updates both the hash and the saved login.
     */
    @Test
    public void changePasswordFromAccountSecurity() throws Exception {
        String mobile = "15250050009";
        addAccount("09", mobile, "pwd909", "王二", idcard("32048119660606789"));
        SecuritySetActivity security = securitySet(logInMain(mobile, "pwd909"));
        click(security, R.id.rl_change_pwd);
        ChangePasswordActivity change = start(nextStarted(ChangePasswordActivity.class));
        type(change, R.id.et_old_pwd, "pwd909");
        type(change, R.id.et_new_pwd, "pwd990");
        type(change, R.id.et_new_sure_pwd, "pwd990");
        click(change, R.id.btn_save_new_pwd);
        assertEquals(EsbServer.md5("pwd990"), server.find("account", "CSJH", mobile).get(0).get("CYBMM"));
        // The new password is also written to the settings preferences.
        assertEquals("pwd990", app().getSharedPreferences("settings", 0).getString("password", ""));
        assertTrue(change.isFinishing());
    }

    /**
     * Verifies the old number by SMS, then registers the new number on the same account.
     */
    @Test
    public void changeMobileAfterVerifyingTheOldNumber() throws Exception {
        String old = "15250050010", mobile = "15250050110";
        addAccount("10", old, "pwd010", "冯三", idcard("32048119800909890"));
        SecuritySetActivity security = securitySet(logInMain(old, "pwd010"));
        click(security, R.id.rl_change_mobile);
        ForgetPwdActivity verify = start(nextStarted(ForgetPwdActivity.class));
        // The old number shows its first three and last four digits.
        assertEquals("152****0010", text(verify, R.id.et_mobile));
        click(verify, R.id.btn_get_verify_code);
        type(verify, R.id.et_verify_code, server.lastSmsCode(old));
        click(verify, R.id.btn_find_pwd_next);
        Intent next = nextStarted(RegisterMobileActivity.class);
        // The old number travels to the registration screen as the mobile extra.
        assertEquals(old, next.getStringExtra("mobile"));

        RegisterMobileActivity change = start(next);
        type(change, R.id.et_register_mobile, mobile);
        click(change, R.id.btn_get_verify_code);
        type(change, R.id.et_verify_code, server.lastSmsCode(mobile));
        click(change, R.id.btn_next_step);
        assertEquals(app().getString(R.string.change_mobile_success), ShadowToast.getTextOfLatestToast());
        // The account keeps CID CH510 and is now found only under the new number.
        assertEquals("CH510", server.find("account", "CSJH", mobile).get(0).get("CID"));
        assertTrue(server.find("account", "CSJH", old).isEmpty());
        assertEquals(mobile, app().getSharedPreferences("settings", 0).getString("mobile", ""));
    }

    /**
     * The security question stays locked until the old answer is verified.
     */
    @Test
    public void changeSecurityQuestionAfterAnsweringTheOldOne() throws Exception {
        String mobile = "15250050011";
        addAccount("11", mobile, "pwd011", "陈四", idcard("32048119781111901"));
        SecuritySetActivity security = securitySet(logInMain(mobile, "pwd011"));
        // An account that has a question shows the change-question label.
        assertEquals(app().getString(R.string.change_question), text(security, R.id.set_question));
        click(security, R.id.rl_set_question);
        SetQuestonActivity question = start(nextStarted(SetQuestonActivity.class));
        Spinner spinner = question.findViewById(R.id.sp_pwd_question);
        assertEquals("您的出生地是？", spinner.getSelectedItem());
        assertFalse(spinner.isEnabled());

        type(question, R.id.sp_pwd_question_answer, "苏州");
        click(question, R.id.btn_submit_register);
        assertFalse("a wrong answer keeps the question locked", spinner.isEnabled());
        type(question, R.id.sp_pwd_question_answer, "常州");
        click(question, R.id.btn_submit_register);
        assertTrue(screenText(latestDialog()).contains(app().getString(R.string.question_validate_ok)));
        assertTrue(spinner.isEnabled());

        // The third entry is the father's-name question; it is saved with its answer and copied to
        // preferences as CTSDLWT.
        spinner.setSelection(2);
        type(question, R.id.sp_pwd_question_answer, "陈大");
        click(question, R.id.btn_submit_register);
        Map<String, String> account = server.find("account", "CSJH", mobile).get(0);
        assertEquals("您父亲的姓名是？", account.get("CWT"));
        assertEquals("陈大", account.get("CDA"));
        assertEquals("您父亲的姓名是？", app().getSharedPreferences("settings", 0).getString("CTSDLWT", ""));
    }

    /**
     * Adds two bank accounts, lists them on the person page, edits one and deletes the other.
     */
    @Test
    public void bankAccountsAddListModifyAndDelete() throws Exception {
        String grid = addAccount("19", "15250050019", "pwd919", "褚五", idcard("32048119690303012"));
        MainActivity main = logInMain("15250050019", "pwd919");
        // Spinner indices 1 and 2 show as the bank names asserted below.
        addBankAccount(1, "6217000011112222333");
        addBankAccount(2, "6228480011112222");
        assertEquals(2, server.find("bankacc", "CGRID", grid).size());

        View panel = main.getLayoutInflater().inflate(R.layout.person_center, null);
        // AccountInfoBusy wires the inflated panel to the logged-in activity.
        new AccountInfoBusy(main, panel);
        panel.findViewById(R.id.rl_account_info).performClick();
        settle();
        TextView first = panel.findViewById(R.id.tv_account_1);
        assertEquals("中国建设银行", first.getText().toString());
        assertEquals("江苏银行", ((TextView) panel.findViewById(R.id.tv_account_2)).getText().toString());

        // Only an ACTION_UP at 0,0 is sent to the first row, and that opens the edit screen.
        first.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent edit = nextStarted(AcountInfoActivity.class);
        AcountInfoActivity modify = start(edit);
        assertEquals("中国建设银行", ((Spinner) modify.findViewById(R.id.sp_bank)).getSelectedItem());
        assertEquals("6217000011112222333", text(modify, R.id.et_card));
        type(modify, R.id.et_card, "6217000099998888777");
        click(modify, R.id.btn_submit_edit_info);
        // The edit screen's CBM extra names the row that must now hold the new card number.
        assertEquals("6217000099998888777",
                server.find("bankacc", "CBM", edit.getStringExtra("CBM")).get(0).get("CZHH"));

        panel.findViewById(R.id.btn_delele_account_2).performClick();
        // Confirming the deletion removes one row and hides the second line.
        latestDialog().findViewById(R.id.button_ok).performClick();
        settle();
        assertEquals(1, server.find("bankacc", "CGRID", grid).size());
        assertEquals(View.GONE, panel.findViewById(R.id.tv_account_2).getVisibility());
    }

    /**
     * Personal parameters load as 0 and save only when both fields are numbers.
     */
    @Test
    public void personParametersLoadAndSaveFromMyPage() throws Exception {
        addAccount("20", "15250050020", "pwd020", "卫六", idcard("32048119600404123"));
        View person = personTab(logInMain("15250050020", "pwd020"));
        person.findViewById(R.id.rl_params).performClick();
        settle();
        EditText perTime = person.findViewById(R.id.et_per_time);
        EditText perDay = person.findViewById(R.id.et_per_day);
        assertEquals("0", perTime.getText().toString());
        perTime.setText("2");
        perDay.setText("x");
        person.findViewById(R.id.btn_save_params).performClick();
        settle();
        // "x" is refused with e_number and nothing is saved.
        assertEquals(app().getString(R.string.e_number), ShadowToast.getTextOfLatestToast());
        perDay.setText("3");
        person.findViewById(R.id.btn_save_params).performClick();
        settle();
        Map<String, String> account = server.find("account", "CSJH", "15250050020").get(0);
        // The two values land in CPAR11 and CPAR12.
        assertEquals("2", account.get("CPAR11"));
        assertEquals("3", account.get("CPAR12"));
    }

    /**
     * The older RegisterActivity flow takes name and ID card first, then password and security
     * question.
     */
    @Test
    public void olderRegisterFlowWithIdCardCheckAndSecurityQuestion() throws Exception {
        String mobile = "15250050021";
        Intent form = new Intent(app(), RegisterActivity.class).putExtra("mobile", mobile);
        RegisterActivity used = start(form);
        type(used, R.id.et_name, "张三");
        // This number is already registered, so the register_error_sfz dialog shows and no screen
        // starts.
        type(used, R.id.et_register_idcard, "320481198001011213");
        click(used, R.id.btn_submit_register);
        assertTrue(screenText(latestDialog()).contains(app().getString(R.string.register_error_sfz)));
        assertNull(shadowOf(app()).getNextStartedActivity());

        RegisterActivity reg = start(form);
        type(reg, R.id.et_name, "蒋七");
        // Typing the name fills the nickname too.
        assertEquals("蒋七", text(reg, R.id.et_nickname));
        String idcard = idcard("32048119920612234");
        type(reg, R.id.et_register_idcard, idcard);
        click(reg, R.id.btn_submit_register);
        RegisterSecurityActivity security = start(nextStarted(RegisterSecurityActivity.class));
        type(security, R.id.et_pwd, "old123");
        type(security, R.id.et_sure_pwd, "old123");
        ((Spinner) security.findViewById(R.id.sp_pwd_question)).setSelection(1);
        // The second question entry is the mother's-name question, as the saved CWT confirms.
        type(security, R.id.sp_pwd_question_answer, "沈英");
        click(security, R.id.btn_submit_register);
        Map<String, String> account = server.find("account", "CSJH", mobile).get(0);
        assertEquals("您母亲的姓名是？", account.get("CWT"));
        assertEquals(idcard, server.find("person", "CGRID", account.get("CGRID")).get(0).get("CSFZH"));
        // Cancelling the success dialog leads to the main screen.
        latestDialog().findViewById(R.id.button_cancel).performClick();

        start(nextStarted(MainActivity.class).putExtra("login", true));
        logIn(mobile, "old123");
        assertNotNull(server.session(account.get("CID")));

        // With a hospital URL in settings, RegisterSuccess loads orders for a CSFD. Its last
        // server action must be GetRegInfo, and no toast may appear.
        app().getSharedPreferences("settings", 0).edit()
                .putString("url", "http://hosp1.example/h1/YxESB/http/noCheck").commit();
        int toasts = ShadowToast.shownToastCount();
        RegisterSuccess orders = start(new Intent(app(), RegisterSuccess.class).putExtra("CSFD", "SF1001"));
        assertEquals("挂号订单", text(orders, R.id.title));
        assertEquals("KK10026|GetRegInfo", last(server.actions()));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // ------------------------------------------------------------------ helpers

    /** An account of this test's own with its profile: the stand-in's rows, as the server would hold them. */
    private static String addAccount(String n, String mobile, String pwd, String name, String idcard) {
        // IDs are built from n, so distinct two-digit suffixes keep each test's rows apart: "08"
        // gives GH508 and CH508.
        String grid = "GH5" + n;
        server.add("person", "CGRID", grid, "CXM", name, "CNC", "", "CXB", "女", "DCSNY", "", "CSFZH", idcard,
                "CSJH", mobile, "CYX", "", "CGZLYBM", "01;", "CCZCSBM", "", "CCZCSMC", "", "CDAQYBM", "",
                "CDAQYMC", "", "CJKDAURL", "");
        // Every seeded account has the birthplace question with answer 常州, which the recovery and
        // question tests depend on.
        server.add("account", "CID", "CH5" + n, "CSJH", mobile, "CYBMM", EsbServer.md5(pwd), "CGRID", grid,
                "CWT", "您的出生地是？", "CDA", "常州", "CPAR11", "", "CPAR12", "");
        return grid;
    }

    private static MainActivity logInMain(String mobile, String pwd) throws Exception {
        // Opens the login dialog from the 登录 text, logs in and returns the same main activity.
        MainActivity main = start(MainActivity.class);
        findText(main.getWindow().getDecorView(), "登录").performClick();
        logIn(mobile, pwd);
        return main;
    }

    /** Taps the 我的 tab; returns the page. */
    private static View personTab(MainActivity main) throws InterruptedException {
        // Tab index 2 is 我的; settle lets posted work finish before the page is read.
        main.getTabHost().getTabWidget().getChildTabViewAt(2).performClick();
        settle();
        return main.getTabHost().getCurrentView();
    }

    private static SecuritySetActivity securitySet(MainActivity main) throws Exception {
        personTab(main).findViewById(R.id.security_set).performClick();
        return start(nextStarted(SecuritySetActivity.class));
    }

    private static void addBankAccount(int bank, String card) throws Exception {
        // The closing assert fails when saving was refused and the screen stayed open.
        AcountInfoActivity add = start(AcountInfoActivity.class);
        ((Spinner) add.findViewById(R.id.sp_bank)).setSelection(bank);
        type(add, R.id.et_card, card);
        click(add, R.id.btn_submit_edit_info);
        assertTrue(add.isFinishing());
    }

    private static Intent clickForResult(Activity activity, int id, Class<?> expected) throws InterruptedException {
        click(activity, id);
        return nextStarted(expected);
    }

    /** Hands what the finished screen set as its result to the screen that started it. */
    private static void answer(Activity caller, Activity callee) throws InterruptedException {
        // Fails unless the callee has finished, then hands its result code and intent to the
        // caller.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
                shadowOf(callee).getResultIntent());
        settle();
    }

    /** The next started activity that is the device's (camera, gallery, crop): an implicit intent. */
    private static Intent nextDevice(String action) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + action, next);
        assertEquals(action, next.getAction());
        return next;
    }

    /** Taps the list row that shows the text. */
    private static void pick(ListView list, String text) throws InterruptedException {
        // Each row is built fresh with getView and no convertView, then clicked through the list;
        // if no row matches, the test fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (allText(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        fail("no row " + text);
    }

    private static String allText(View v) {
        // Depth-first: the view's own text, then that of every descendant, joined without
        // separators.
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(allText(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static String last(java.util.List<String> list) {
        // An empty list throws instead of returning null.
        return list.get(list.size() - 1);
    }

    private static View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        // The decor view lets findViewById and screenText search the dialog.
        return dialog.getWindow().getDecorView();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An ID card number that passes IdcardValidator: 17 digits plus their check code. */
    private static String idcard(String first17) {
        // Weighted mod 11 check: for 32048119880808345 the weighted sum is 372, 372 % 11 = 9, and
        // character 9 of the table is '3'.
        int[] power = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * power[i];
        }
        // Remainder 0 maps to '1', 2 to 'X' and 10 to '2'.
        return first17 + "10X98765432".charAt(sum % 11);
    }
}
