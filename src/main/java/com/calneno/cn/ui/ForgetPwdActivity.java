/*
 * Runs the first step of password recovery, or of changing the bound mobile number when the
 * "isChangeMobile" extra is set. The user enters a mobile number and picks, with a radio group,
 * either an SMS code or a security question and answer. hasErrors() checks the form and fills the
 * shared fields mobile, answerAsString, questionPosition and mError, which the click handler then
 * reads to build a "|"-joined PAR.3 parameter for a WSTask request. The request listeners show
 * errors, or on a "1" result open NewPwdActivity or RegisterMobileActivity. After a code is sent,
 * a background thread counts down 60 seconds and posts to two main-thread handlers that disable
 * the resend button and later re-enable it.
 */
package com.calneno.cn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 找回密码的第一步
 */
@SuppressLint("HandlerLeak")
public class ForgetPwdActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

    /**
     * 前台显示控件
     */
    private Button mBtnNext;

    /**
     * Filled from the pwd_questions array; hasErrors treats position 0 as "no question chosen".
     */
    private Spinner mSpQuestion;

    private EditText mEtAnswer, mEtMobile;

    private LinearLayout mBtnBack;

    private Button mBtnGetVerifycode;

    private EditText mEtVerifycode;

    /**
     * Set to this activity in onCreate; used wherever an Activity or Context is needed.
     */
    private Activity context;

    private TextView mTitle;

    /**
     * 密码保护问题
     */
    private String[] pwdQuestions;

    /**
     * 临时变量
     */
    private String mobile, answerAsString;

    /**
     * Set by hasErrors only in security-question mode and used as an index into pwdQuestions.
     */
    private int questionPosition;

    /**
     * SharedPreference对象
     */
    private SharedPreferences settings;

    /**
     * Loaded from the "settings" preferences in setUpView; the question branch of the click
     * handler overwrites it with the chosen spinner text before sending.
     */
    private String questionFromSettings;

    /**
     * 是否为更换手机；是否从首页进入
     */
    private boolean isChangeMobile = false, isHomeLogin = false;

    /**
     * In change-mobile mode, holds the four middle digits hidden in the displayed number, for
     * example "1234" for a stored "13812345678" shown as "138****5678". It stays null otherwise,
     * and the click handler uses it to turn "****" back into the full number.
     */
    private String subMobile;

    private RadioGroup rdoGop;

    private RadioButton radBtnSecurity, radBtnMobile;

    private LinearLayout mobileVerity, questionSecurity;

    /**
     * 是手机验证还是安全问题 true是手机验证 false是安全问题 默认是手机验证
     */
    private boolean isMobileVerification = true;

    /**
     * 倒计时秒数
     */
    private int waitSecond = 60;

    /**
     * 倒计时是否正在进行（仅在主线程读写）
     */
    private boolean isWaiting = false;

    /**
     * Message from the last failed hasErrors call, shown in a Toast by the click handler.
     */
    private String mError;

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Handles the back button, the get-code button and the next button, all registered in
            // setUpController.
            switch (v.getId()) {
                case R.id.back:
                    // When the screen was opened from the home page, going back starts
                    // MainActivity with the "to" extra instead of just closing this screen.
                    if (isHomeLogin) {
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("to", "TAG_FIRST_PAGE");
                        context.startActivity(intent);
                    } else {
                        finish();
                    }
                    break;
                case R.id.btn_get_verify_code:
                    if (hasErrors()) {
                        Toast.makeText(ForgetPwdActivity.this, mError, Toast.LENGTH_LONG).show();
                    } else {
                        // 获取验证码

                        String inputText;
                        // Change-mobile mode sends the stored number with type 2. Otherwise it
                        // sends the typed number, type 4 and a purpose text, all joined by "|".
                        if (isChangeMobile) {
                            inputText = Settings.getMobile(context) + "|" + 2;
                        } else {
                            inputText = mobile + "|" + 4 + "|" + "找回密码";
                        }

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("PAR.3", inputText);
                        params.put("APPNAME", "示例应用");

                        // The reply goes to the getVerifyCode listener, which starts the resend
                        // countdown on success.
                        new WSTask(ForgetPwdActivity.this, getVerifyCode, "KK20001|sendValiCode", params, 2).execute();
                    }

                    break;
                case R.id.btn_find_pwd_next:
                    if (hasErrors()) {
                        Toast.makeText(ForgetPwdActivity.this, mError, Toast.LENGTH_LONG).show();
                    } else {

                        /*------------------------选择手机号验证方式，默认是选中的-----------*/
                        if (isMobileVerification) {

                            // Mobile-code path. hasErrors has just re-read mobile from the field,
                            // so in change-mobile mode it still holds the masked text, and the
                            // replace below restores the full number on every click.
                            String verityCode = mEtVerifycode.getText().toString().trim();
                            if (subMobile != null) {
                                mobile = mobile.replace("****", subMobile);
                            }
                            if ((verityCode != null) && (!"".equals(verityCode))) {

                                String inputText;
                                if (isChangeMobile) {
                                    inputText = Settings.getMobile(context) + "|" + 2 + "|" + verityCode;
                                } else {
                                    inputText = mobile + "|" + 4 + "|" + verityCode;
                                }


                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("PAR.3", inputText);

                                new WSTask(ForgetPwdActivity.this, forgetPwdTaskListener, "KK20001|validate", params, 2).execute();
                            } else {
                                Toast.makeText(ForgetPwdActivity.this, "验证码不能为空", Toast.LENGTH_LONG).show();
                            }
                        } else {//选择安全问题
                            if (subMobile != null) {
                                mobile = mobile.replace("****", subMobile);
                            }
                            // Security-question path: sends the mobile number, the full text of
                            // the chosen question and the answer, joined by "|".
                            questionFromSettings = pwdQuestions[questionPosition];
                            String inputText = mobile + "|" + questionFromSettings + "|" + answerAsString;
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("PAR.3", inputText);
                            new WSTask(ForgetPwdActivity.this, forgetPwdTaskListener,
                                    "KK20016|forgetPwd", params, 2).execute();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 验证码或安全问题校验的异步请求类
     */
    WSTask.TaskListener forgetPwdTaskListener = new WSTask.TaskListener() {
        @Override
        public void onSuccess(String action, Object result) {
            // A null result is ignored, so the user gets no message.
            if (result != null) {
                XMLDataObject xmlData = (XMLDataObject) result;
                String resultAsString = xmlData.getDAT();
                Intent nextIntent;

                // 如果返回的是1，则跳转下一个页面
                if ("1".equals(resultAsString)) {
                    if (isChangeMobile) {
                        nextIntent = new Intent(ForgetPwdActivity.this, RegisterMobileActivity.class);
                        nextIntent.putExtra("isChangeMobile", true);
                    } else {
                        nextIntent = new Intent(ForgetPwdActivity.this, NewPwdActivity.class);
                    }
                    // Passes the full, unmasked number on to the next screen.
                    nextIntent.putExtra("mobile", mobile);
                    startActivity(nextIntent);
                    finish();
                } else if ("0".equals(resultAsString)) {//如果返回的是0，则说明输入的问题或者手机验证码错误
                    if (isMobileVerification) {
                        ToastShowUtil.showToast(context, "验证码错误");
                    } else {
                        Toast.makeText(ForgetPwdActivity.this, getString(R.string.e_no_mobile), Toast.LENGTH_LONG).show();
                    }
                } else if ("2".equals(resultAsString)) {//如果返回的是2，则说明输入有误
                    Toast.makeText(ForgetPwdActivity.this, getString(R.string.e_question_answer), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            // Shows the server's error code text if there is one, otherwise a generic operation
            // error.
            if (!StringUtils.isNull(errcode)) {
                ToastShowUtil.showToast(context, errcode);
            } else {
                Toast.makeText(ForgetPwdActivity.this, getString(R.string.e_operation), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 获取验证码的异步请求类
     */
    WSTask.TaskListener getVerifyCode = new WSTask.TaskListener() {
        @Override
        public void onSuccess(String action, Object result) {
            if (result != null) {
                XMLDataObject xmlData = (XMLDataObject) result;
                String res = xmlData.getData();
                // Both "1" and "2" count as a successful send and start the countdown; any other
                // value shows a send failure.
                if ("1".equals(res)) {
                    Toast.makeText(ForgetPwdActivity.this, getString(R.string.send_code_ok), Toast.LENGTH_LONG).show();
                    // 每隔1s刷新一次（重新设置Button的不可点击状态）
                    setWaitReGetAble();
                } else if ("2".equals(res)) {
                    Toast.makeText(ForgetPwdActivity.this, getString(R.string.send_code_ok), Toast.LENGTH_LONG).show();
                    // 每隔1s刷新一次（重新设置Button的不可点击状态）
                    setWaitReGetAble();
                } else {
                    Toast.makeText(ForgetPwdActivity.this, getString(R.string.e_send), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            // Shows a fixed server-error text when errcode is empty.
            Toast.makeText(ForgetPwdActivity.this, StringUtils.isNull(errcode) ? "服务器异常" : errcode, Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd_question);
        context = this;
        // Read before setUpView so the back button and onBackPressed know whether to return to
        // MainActivity.
        isHomeLogin = this.getIntent().getBooleanExtra("isHome", false);
        setUpView();
        // Logs an access event for this screen through Record, with the grid value from Settings.
        Record.trackAccessEvent(context, "4000", "06", Settings.getGrid(context), "", "2");

        // 添加到ActivityStack栈里面
        ActivityStackManager.add(this);

        // Must run after setUpView, because the buttons it wires up are looked up there.
        setUpController();
    }

    @Override
    public void onBackPressed() {
        // The superclass call closes this screen first; coming from the home page, MainActivity is
        // then shown on its first page.
        super.onBackPressed();
        if (isHomeLogin) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("to", "TAG_FIRST_PAGE");
            context.startActivity(intent);
        }
    }

    private void setUpController() {
        mBtnNext.setOnClickListener(onClick);
        mBtnBack.setOnClickListener(onClick);

        // 获取验证码
        mBtnGetVerifycode.setOnClickListener(onClick);
    }

    /**
     * 表单的输入验证
     */
    private boolean hasErrors() {

        // The return value is true when an error was found. It starts true and is set to false
        // only when every check for the current mode passes. As side effects, it sets mobile,
        // answerAsString, questionPosition and mError.
        boolean valid = true;

        Resources resources = getResources();

        Editable furryEditable = mEtMobile.getText();
        mobile = furryEditable.toString();

        // The mobile number must be exactly 11 characters; the content is not checked further.
        if (furryEditable == null || Tools.isEmpty(mobile) || mobile.length() != 11) {

            mError = resources.getString(R.string.checkPhone);
            mEtMobile.requestFocus();

        } else {
            // The answer and question are checked only in security-question mode; in code mode a
            // valid number is enough.
            if (!isMobileVerification) {
                Editable answerEditable = mEtAnswer.getText();
                answerAsString = answerEditable.toString();

                if (answerEditable == null || Tools.isEmpty(answerAsString)) {
                    mError = resources.getString(R.string.e_answer);
                    mEtAnswer.requestFocus();
                } else {
                    questionPosition = mSpQuestion.getSelectedItemPosition();

                    // Position 0 of the question list counts as no selection.
                    if (questionPosition == 0) {
                        mError = resources.getString(R.string.e_question);
                    } else {
                        valid = false;
                    }
                }
            } else {
                valid = false;
            }
        }

        return valid;
    }

    private void setUpView() {
        // Read first, because the title, the masking of the mobile number and the question display
        // below all depend on it.
        isChangeMobile = this.getIntent().getBooleanExtra("isChangeMobile", false);//判断是否为更换手机
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getString(R.string.find_password));

        mBtnBack = (LinearLayout) findViewById(R.id.back);

        LinearLayout mBtnMore = (LinearLayout) findViewById(R.id.details);
        mBtnMore.setVisibility(View.INVISIBLE);

        mEtMobile = (EditText) findViewById(R.id.et_mobile);

        mobileVerity = (LinearLayout) findViewById(R.id.mobile_verify);//手机验证
        questionSecurity = (LinearLayout) findViewById(R.id.security_verity);//安全问题
        rdoGop = (RadioGroup) findViewById(R.id.rdoGrp_report);

        radBtnSecurity = (RadioButton) findViewById(R.id.check_list);
        radBtnMobile = (RadioButton) findViewById(R.id.inspection_list);
        // Checks the mobile-code option before the change listener is attached, so
        // onCheckedChanged does not run here; the starting mode comes from the default
        // isMobileVerification = true.
        radBtnMobile.performClick();
        rdoGop.setOnCheckedChangeListener(this);

        /*------------------------------------ 更换手机的业务需求 ----------------------------------------*/
        if (isChangeMobile) {
            mTitle.setText(getString(R.string.change_mobile));
            String mobileValue = Settings.getMobile(context);
            // Numbers longer than 10 characters are masked: "13812345678" becomes "138****5678",
            // and subMobile keeps "1234".
            if (mobileValue.length() > 10) {
                subMobile = mobileValue.substring(3, 7);
                mobileValue = mobileValue.substring(0, 3) + "****" + mobileValue.substring(7);
            }

            mEtMobile.setText(mobileValue);
            mEtMobile.setEnabled(false);
        }
        TextView exsitQuestion = (TextView) findViewById(R.id.exsit_question);

        mBtnNext = (Button) findViewById(R.id.btn_find_pwd_next);
        mSpQuestion = (Spinner) findViewById(R.id.sp_pwd_question);

        // In change-mobile mode the saved question text is shown in exsitQuestion and the spinner
        // ends up hidden. Otherwise only the spinner is shown.
        if (isChangeMobile) {
            mSpQuestion.setVisibility(View.VISIBLE);//下拉安全问题框
            exsitQuestion.setText(Settings.getCTSDLWT(context));//密码安全问题
            mSpQuestion.setVisibility(View.GONE);
        } else {
            exsitQuestion.setVisibility(View.GONE);//密码安全问题
            mSpQuestion.setVisibility(View.VISIBLE);
        }

        pwdQuestions = getResources().getStringArray(R.array.pwd_questions);

        ArrayAdapter<String> questionsAdapter = new ArrayAdapter<String>(this, R.layout.custom_simple_spinner_layout, pwdQuestions);
        mSpQuestion.setAdapter(questionsAdapter);

        /*------------如果是更换手机，则默认选中已保存的安全问题---------------*/
        if (isChangeMobile) {
            // Preselects the saved question by exact text match; if no text matches, the spinner
            // stays at position 0.
            String temp = Settings.getCTSDLWT(context);
            if (!StringUtils.isNull(temp)) {
                int savedIndex = Arrays.asList(pwdQuestions).indexOf(temp);
                if (savedIndex >= 0) {
                    mSpQuestion.setSelection(savedIndex);
                }
            }
        }

        // Moves focus to the answer field after a choice. mEtAnswer is assigned just below, which
        // is before any selection callback can run.
        mSpQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mEtAnswer.requestFocus();
                mEtAnswer.requestFocusFromTouch();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mEtAnswer.requestFocus();
                mEtAnswer.requestFocusFromTouch();
            }
        });

        mEtAnswer = (EditText) findViewById(R.id.et_tv_label_pwd_answer);

        // Private preferences file "settings", read here only for the saved question.
        settings = this.getSharedPreferences("settings", Activity.MODE_PRIVATE);
        questionFromSettings = settings.getString("my_pwdQuestion", "");

        // ------>设置焦点为手机号码输入框
        mEtMobile.requestFocus();
        mEtMobile.requestFocusFromTouch();

        mBtnGetVerifycode = (Button) findViewById(R.id.btn_get_verify_code);

        mEtVerifycode = (EditText) findViewById(R.id.et_verify_code);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int which) {
        // Switches the visible section and the button styles, and sets isMobileVerification, which
        // hasErrors and the next button read to choose their path.
        if (which == radBtnSecurity.getId()) {
            radBtnSecurity.setTextColor(Color.parseColor("#ffffff"));
            radBtnSecurity.setBackgroundResource(R.drawable.shape_mobile);
            radBtnMobile.setTextColor(Color.parseColor("#228b22"));
            radBtnMobile.setBackgroundDrawable(null);
            mobileVerity.setVisibility(View.GONE);
            questionSecurity.setVisibility(View.VISIBLE);
            isMobileVerification = false;
        } else {
            radBtnMobile.setTextColor(Color.parseColor("#ffffff"));
            radBtnMobile.setBackgroundResource(R.drawable.shape_qeustion);
            radBtnSecurity.setTextColor(Color.parseColor("#228b22"));
            radBtnSecurity.setBackgroundDrawable(null);
            mobileVerity.setVisibility(View.VISIBLE);
            questionSecurity.setVisibility(View.GONE);
            isMobileVerification = true;
        }
    }

    /**
     * Created on the main thread as a field, so handleMessage runs there; it shows the remaining
     * seconds, for example "(60)", on the disabled button.
     */
    private Handler mWaitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text = getString(R.string.re_get);
            text += ("(" + waitSecond + ")");

            mBtnGetVerifycode.setTextColor(getResources().getColor(R.color.gray_3));
            mBtnGetVerifycode.setText(text);
            mBtnGetVerifycode.setEnabled(false);
            mBtnGetVerifycode.setBackgroundResource(R.drawable.hotkey_6_gray);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mCanReGetVerifyCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text = getString(R.string.re_get);
            mBtnGetVerifycode.setText(text);
            mBtnGetVerifycode.setBackgroundResource(R.drawable.hotkey_6);
            mBtnGetVerifycode.setTextColor(Color.BLACK);
            mBtnGetVerifycode.setClickable(true);
            mBtnGetVerifycode.setEnabled(true);
            isWaiting = false;
        }
    };

    /**
     * The isWaiting guard keeps a second successful send from starting another countdown thread
     * while one is running.
     */
    private void setWaitReGetAble() {
        if (isWaiting) {
            return;
        }
        isWaiting = true;
        new Thread() {
            public void run() {
                // Each pass sleeps one second, posts an update, then decrements. Starting at 60,
                // the button shows 60 down to 1, and the loop stops once the count reaches 0,
                // about 60 seconds later. An interrupt skips that pass's update and decrement, so
                // that second is retried.
                while (true) {
                    try {
                        if (waitSecond <= 0)
                            break;

                        Thread.sleep(1000);

                        mWaitHandler.sendEmptyMessage(0);

                        waitSecond--;
                    } catch (InterruptedException e) {
                    }
                }

                // 重新生效获取验证码按钮
                waitSecond = 60;
                // waitSecond is reset to 60 before the re-enable message is sent, so the next
                // countdown starts from the full count.
                mCanReGetVerifyCodeHandler.sendEmptyMessage(0);
            }
        }.start();
    }
}
