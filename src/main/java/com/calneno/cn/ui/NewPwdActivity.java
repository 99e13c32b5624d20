/*
 * Lets the user set a new password for the mobile number passed in the "mobile" extra. The save
 * button runs hasErros, which checks both fields; when they pass, newPwd holds the MD5 form and
 * password holds the typed text. The hash is sent as CMM and the number as CSJH through WSTask. On
 * success, submitTask stores the typed password with Settings, opens MainActivity on its first
 * page and closes this screen.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.MD5;
import com.calneno.cn.util.Settings;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

// 设置新密码页面
public class NewPwdActivity extends Activity {

    private LinearLayout mBtnBack;
    private Activity context;
    //-------------------View-------------------------
    private EditText mEtNewPwd;
    private EditText mEtSureNewPwd;
    private Button mBtnSave;
    private TextView mTitle;
    // -----------------View----------------------------
    private SharedPreferences settings;
    /**
     * Message from the last failed check. hasErros sets it and saveListener shows it in a toast.
     */
    private String mError;
    private String mobile;
    /**
     * Holds the typed text until validation passes, then its MD5 hash. password keeps the typed
     * text.
     */
    private String newPwd;
    private String password;
    private String surePwd;
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // hasErros must run before the params are built, because it is the step that turns
            // newPwd into the hash sent to the server.
            if (hasErros()) {
                Toast.makeText(NewPwdActivity.this, mError, Toast.LENGTH_LONG)
                        .show();
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("CSJH", mobile);
                params.put("CMM", newPwd);
                new WSTask(NewPwdActivity.this, submitTask,
                        "KK20016|setNewPwd", params, 0)
                        .execute();
            }

        }
    };
    WSTask.TaskListener submitTask = new WSTask.TaskListener() {

        @Override
        public void onSuccess(String action, Object result) {
            Toast.makeText(NewPwdActivity.this,
                    getString(R.string.set_new_pwd_success), Toast.LENGTH_LONG)
                    .show();
            // Stores the typed password from hasErros, not the hash that was sent.
            Settings.setPassWord(context, password);
            Intent intent = new Intent(NewPwdActivity.this, MainActivity.class);
            intent.putExtra("to", "TAG_FIRST_PAGE");
            startActivity(intent);
            finish();

        }

        // Always shows the fixed e_operation message; errcode and ex are not used.
        @Override
        public void onError(String action, String errcode, Exception ex) {
            Toast.makeText(NewPwdActivity.this,
                    NewPwdActivity.this.getString(R.string.e_operation),
                    Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.set_new_pwd_layout);
        setUpView();
        // Registers this screen with ActivityStackManager once its views are set up.
        ActivityStackManager.add(this);
        setUpController();
    }

    private void setUpController() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBtnSave.setOnClickListener(saveListener);

    }

    private void setUpView() {
        mBtnBack = (LinearLayout) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getString(R.string.set_new_pwd));
        LinearLayout back = (LinearLayout) findViewById(R.id.details);
        back.setVisibility(View.INVISIBLE);
        mBtnSave = (Button) findViewById(R.id.btn_save_new_pwd);
        mEtNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        mEtSureNewPwd = (EditText) findViewById(R.id.et_sure_pwd);
        // Long-press is turned off on both password fields, so the text selection menu (copy,
        // paste) does not open on them.
        mEtSureNewPwd.setLongClickable(false);
        mEtNewPwd.setLongClickable(false);
        settings = getSharedPreferences("settings",
                MODE_PRIVATE);
        // The number from the launching intent, later sent as CSJH.
        mobile = getIntent().getStringExtra("mobile");
    }

    /**
     * Runs the checks in order and stops at the first failure, which sets mError and focuses a
     * field: new password empty, confirmation empty, new password length outside 6–15, then
     * mismatch. For example, "abc12" typed twice fails on length (5 characters), while "abc123"
     * against "abc124" fails on mismatch. Length is measured on the typed text, before hashing.
     */
    private boolean hasErros() {
        boolean hasErros = true;
        Resources resources = getResources();
        Editable textNewPwd = mEtNewPwd.getText();
        newPwd = textNewPwd.toString();
        if (textNewPwd == null || Tools.isEmpty(newPwd)) {
            mError = resources.getString(R.string.e_new_pwd);
            mEtNewPwd.requestFocus();
        } else {
            Editable textSureNewPwd = mEtSureNewPwd.getText();
            surePwd = textSureNewPwd.toString();
            if (textSureNewPwd == null || Tools.isEmpty(surePwd)) {
                mError = resources.getString(R.string.e_sure_new_pwd);
                mEtSureNewPwd.requestFocus();
            } else if (newPwd.length() > 15 || newPwd.length() < 6) {
                mError = resources.getString(R.string.e_pwd_length);
                mEtNewPwd.requestFocus();
            } else if (!newPwd.equals(surePwd)) {
                mError = resources.getString(R.string.e_new_pwd_def);
                mEtNewPwd.requestFocus();
            } else {
                hasErros = false;
                password = newPwd;
                newPwd = MD5.crypt(newPwd);
            }
        }

        return hasErros;
    }

}
