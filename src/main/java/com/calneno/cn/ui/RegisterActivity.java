/*
 * Collects a new user's name, nickname, ID-card number, sex and city, checks them on the device,
 * then asks a web service about the ID number before handing everything to
 * RegisterSecurityActivity. A submit click runs hasError, which fills the name, nickName, idcard
 * and birthday fields and sets mError on the first failure. nextStep then reads the sex radio
 * button and starts a WSTask whose result goes to checkIDcard. The city comes either from the
 * device location at start-up or from SelectProvinceActivity. The registerTask and registerSuccess
 * pair stores the returned grid and login flags, then lets the user choose the next screen.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.IdcardValidator;
import com.calneno.cn.util.LocationUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class RegisterActivity extends Activity {
    private Button mBtnReg;
    private Button mBtnBack;
    private EditText mEtNickName;
    private EditText mEtName;
    /**
     * mobile arrives with the launch intent; the other value fields below are filled by hasError
     * and nextStep and read later by checkIDcard when it builds the next intent.
     */
    private String mobile;
    private String name;
    private String nickName;
    private EditText mEtIdcard;
    private String birthday;
    /**
     * "1" when the rd_male button is checked and "0" otherwise, reassigned in nextStep on every
     * submit.
     */
    private String sex = "1";
    private String idcard;
    /**
     * Message for the most recent failed check in hasError, shown by the submit handler as a
     * toast.
     */
    private String mError;
    private EditText mEtCity;
    /**
     * Request code for the city picker; onActivityResult only looks at the result code, not at
     * this value.
     */
    private static final int SELECT_CITY = 1;
    private ProgressDialog mpbRegister;
    private SharedPreferences settings;
    /**
     * Defaults sent onward until a city is found; the located city only replaces city, so cityCode
     * keeps this default unless the picker returns one.
     */
    private String city = "暂无";
    private String cityCode = "暂无";
    Activity context;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        ActivityStackManager.add(this);

        // Kept so the anonymous listeners can open dialogs and start activities from this screen.
        context = this;
        setUpView();
        Record.trackAccessEvent(context, "9999", "04", Settings.getGrid(context), "注册基本信息",
                "2");
        // Must run after setUpView, because the listeners are attached to the views that setUpView
        // looks up.
        steUpController();
    }

    private void steUpController() {
        mBtnReg.setOnClickListener(submitBtnOnclick);
        mBtnBack.setOnClickListener(backListener);
        // With both focus flags off, tapping the city field opens the picker through cityClick
        // instead of bringing up a keyboard.
        mEtCity.setFocusable(false);
        mEtCity.setFocusableInTouchMode(false);
        mEtCity.setOnClickListener(cityClick);
        mEtIdcard.setOnFocusChangeListener(changeListener);
        // Every edit to the name is copied into the nickname field, which replaces any nickname
        // typed before it.
        mEtName.addTextChangedListener(new NameWatcher());

    }

    private void setUpView() {
        mBtnReg = (Button) findViewById(R.id.btn_submit_register);
        mBtnBack = (Button) findViewById(R.id.back);
        mEtNickName = (EditText) findViewById(R.id.et_nickname);
        mEtName = (EditText) findViewById(R.id.et_name);
        mEtIdcard = (EditText) findViewById(R.id.et_register_idcard);
        Intent intent = getIntent();
        // The launch intent must carry extras holding "mobile"; getExtras() returning null would
        // throw here.
        mobile = intent.getExtras().getString("mobile");

        mpbRegister = new ProgressDialog(RegisterActivity.this);
        mpbRegister.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpbRegister.setMessage(getResources().getString(R.string.loading));
        mEtCity = (EditText) findViewById(R.id.et_city);

        settings = getSharedPreferences("settings", Activity.MODE_PRIVATE);

        // 获取定位信息
        String cityName = LocationUtils.getCityName(RegisterActivity.this);
        // Rejects null, the literal text "null" and blank names, so the field and city keep their
        // defaults unless a real name is found.
        if (!"null".equals(cityName) && (cityName != null && !cityName.trim().equals(""))) {
            mEtCity.setText("" + cityName);
            city = cityName;
        }
    }

    /**
     * Runs only after hasError has passed, so idcard is already trimmed and validated when it is
     * sent under key "PAR.3".
     */
    private void nextStep() {
        RadioButton rbSex = (RadioButton) findViewById(R.id.rd_male);
        if (rbSex.isChecked()) {
            sex = "1";
        } else {
            sex = "0";
        }
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("PAR.3", idcard);
        new WSTask(context, checkIDcard, "KK20008|checkIDCard", p, 2).execute();

    }

    /**
     * A data value of "1" shows the register_error_sfz dialog and keeps the user here; any other
     * value, including null, starts RegisterSecurityActivity with the captured fields.
     */
    WSTask.TaskListener checkIDcard = new WSTask.TaskListener() {
        @Override
        public void onSuccess(String action, Object result) {
            XMLDataObject o = (XMLDataObject) result;
            String data = o.getData();
            if ("1".equals(data)) {// 警告
                new CustomAlertDialog(context, getString(R.string.register_error_sfz));
            } else {
                Intent it = new Intent(context, RegisterSecurityActivity.class);
                it.putExtra("name", name);
                it.putExtra("nickName", nickName);
                it.putExtra("sex", sex);
                it.putExtra("mobile", mobile);
                it.putExtra("idcard", idcard);
                it.putExtra("birthday", birthday);
                it.putExtra("city", city);
                it.putExtra("cityCode", cityCode);
                startActivity(it);
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            // Failures of the ID check request only show a toast; the form stays as it was so the
            // user can submit again.
            Toast.makeText(RegisterActivity.this, getString(R.string.register_error), Toast.LENGTH_LONG)
                    .show();
        }

    };

    /**
     * The reply is read as a code: "1" is an ID-card error, "0" a general error, and any other
     * value is treated as the new grid.
     */
    WSTask.TaskListener registerTask = new WSTask.TaskListener() {
        @Override
        public void onSuccess(String action, Object result) {
            XMLDataObject o = (XMLDataObject) result;
            String data = o.getData();
            if ("1".equals(data)) {
                Toast.makeText(RegisterActivity.this,
                        getResources().getString(R.string.register_error_sfz), Toast.LENGTH_LONG)
                        .show();
            } else if ("0".equals(data)) {
                Toast.makeText(RegisterActivity.this, getResources().getString(R.string.register_error),
                        Toast.LENGTH_LONG)
                        .show();
            } else {
                // 注册成功保存grid
                SharedPreferences.Editor edit = settings.edit();
                edit.putString("grid", data);
                // commit writes synchronously, so the grid is stored before registerSuccess opens
                // another editor on the same preferences.
                edit.commit();
                registerSuccess();
            }
        }

        @Override
        public void onError(String action, String errcode, Exception ex) {
            Toast.makeText(RegisterActivity.this, getString(R.string.e_save), Toast.LENGTH_LONG)
                    .show();
        }

    };

    /**
     * Marks the user as logged in under "mobile", "isLogin" and "nickname", then offers two exits.
     * Both finish this activity: the positive button goes to FamilyMemberActivity, the negative
     * one to MainActivity with "to" set to TAG_FIRST_PAGE.
     */
    private void registerSuccess() {
        SharedPreferences.Editor edit = settings.edit();
        edit.putString("mobile", mobile);
        edit.putBoolean("isLogin", true);
        edit.putString("nickname", nickName);
        edit.commit();

        CustomAlertDialog alert = new CustomAlertDialog(this,
                getResources().getString(R.string.register_success));

        alert.setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(context, FamilyMemberActivity.class);
                startActivity(it);
                finish();
            }
        });
        alert.setOnNegativeBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                intent.putExtra("to", "TAG_FIRST_PAGE");
                startActivity(intent);
                finish();
            }
        });
    }

    class NameWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Writing to the nickname field does not fire this watcher again, because the watcher
            // is only attached to the name field.
            mEtNickName.setText(mEtName.getText());
        }
    }

    /**
     * Returns true at the first failing check, in the order name, nickname, ID card, and leaves
     * focus on the field at fault. For example, an 11-character name stops at e_name_length before
     * the nickname is ever read.
     */
    private boolean hasError() {
        boolean error = true;
        final Resources resources = getResources();
        final Editable textName = mEtName.getText();
        name = textName.toString().trim();
        if (textName == null || Tools.isEmpty(name)) {
            mError = resources.getString(R.string.e_name);
            mEtName.requestFocus();
            return error;
        }
        if (name.length() > 10) {
            mError = resources.getString(R.string.e_name_length);
            mEtName.requestFocus();
            return error;
        }
        final Editable textNickName = mEtNickName.getText();
        nickName = textNickName.toString().trim();
        if (textNickName == null || Tools.isEmpty(nickName)) {
            mError = resources.getString(R.string.e_nick_name);
            mEtNickName.requestFocus();
            return error;
        }
        if (nickName.length() > 10) {
            mError = resources.getString(R.string.e_nick_name_length);
            mEtNickName.requestFocus();
            return error;
        }
        final Editable textIdcard = mEtIdcard.getText();
        idcard = textIdcard.toString().trim();
        boolean validate18Idcard = new IdcardValidator().isValidate18Idcard(idcard);
        if (!validate18Idcard) {
            mError = resources.getString(R.string.e_idcard_format);
            mEtIdcard.requestFocus();
        } else if ("1900".compareTo(idcard.substring(6, 10)) < 0) {
            birthday = subIdcard(idcard);
            error = false;
        } else {
            mError = resources.getString(R.string.e_idcard_format);
            mEtIdcard.requestFocus();
        }

        // Stays true unless the year check succeeded and set birthday.
        return error;
    }

    /**
     * Fills birthday early when the ID field loses focus with a valid number; hasError sets it
     * again from the trimmed text on submit.
     */
    View.OnFocusChangeListener changeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                String thisIdCard = mEtIdcard.getText().toString();
                IdcardValidator validator = new IdcardValidator();
                boolean validate18Idcard = validator.isValidate18Idcard(thisIdCard);
                if (validate18Idcard) {
                    birthday = subIdcard(thisIdCard);
                }
            }
        }
    };

    /**
     * 身份证截取
     */
    private String subIdcard(String thisIdCard) {
        // Characters 6–9 give the year, 10–11 the month and 12–13 the day, so an ID with
        // "19850307" at positions 6–13 gives "1985-03-07". Text shorter than 14 characters throws
        // inside the try and yields an empty string.
        String year;
        String mont;
        String day;
        String birth = "";
        try {
            year = thisIdCard.substring(6, 10);
            mont = thisIdCard.substring(10, 12);
            day = thisIdCard.substring(12, 14);
            birth = year + "-" + mont + "-" + day;
        } catch (Exception e) {
            birth = "";
        }
        return birth;
    }

    private View.OnClickListener birthdayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    private View.OnClickListener cityClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(new Intent(RegisterActivity.this, SelectProvinceActivity.class),
                    SELECT_CITY);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the picker must return an intent; its "city_cmc" extra becomes the city
        // name and "city_cbm" the city code.
        if (resultCode == Activity.RESULT_OK) {
            city = data.getStringExtra("city_cmc");
            mEtCity.setText("" + city);
            cityCode = data.getStringExtra("city_cbm");
        }
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBack(v);
        }
    };

    /**
     * Only the positive button finishes the activity; the view argument is never read, so
     * onBackPressed can pass null.
     */
    public void onBack(View v) {
        CustomAlertDialog alert = new CustomAlertDialog(context, getString(R.string.register_tips_back));
        alert.setOnPositiveClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the system back key also asks for confirmation
        // instead of closing the form at once.
        onBack(null);
    }

    private View.OnClickListener submitBtnOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {// 判断注册信息不为空

            // hasError must run before nextStep, because it fills name, nickName, idcard and
            // birthday, which the web-service callback then sends onward.
            if (hasError()) {
                Toast.makeText(getBaseContext(), mError, Toast.LENGTH_LONG).show();
            } else {
                nextStep();
            }
        }
    };
}
