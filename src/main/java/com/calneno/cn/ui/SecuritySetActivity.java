/*
 * An account-management menu screen. setUpview binds the rows and sets the title. It labels the
 * question row by whether the stored CTSDLWT setting is empty, and attaches one shared click
 * listener to every row and the back button. The listener switches on the view id to open the
 * password, mobile, profile or question screens, show a login dialog, or finish. onActivityResult
 * repeats the label check when a result comes back OK.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.busy.OnCompleteListener;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;

public class SecuritySetActivity extends Activity {

    private Activity context;
    private TextView mTitle;
    private TextView mQText;

    private RelativeLayout setQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_set_layout);
        context = this;

        setUpview();
    }

    /**
     * A single listener serves every row, so a new row needs both a setOnClickListener call in
     * setUpview and a case here.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_change_pwd:
                    //修改密码
                    startActivity(new Intent(context, ChangePasswordActivity.class));
                    break;
                case R.id.rl_change_account:
                    //切换登录
                    CommonsLogin commonsLogin = new CommonsLogin(context);
                    commonsLogin.showLoginDialog();
                    commonsLogin.setOnCompleteListener(new OnCompleteListener() {
                        @Override
                        public void onComplete(int statusCode, String result) {
                            // The two-argument callback closes this screen only for a non-zero
                            // status, while the one-argument callback always closes it.
                            if (statusCode != 0){
                                finish();
                            }
                        }

                        @Override
                        public void onComplete(int result) {
                            finish();
                        }
                    });

                    break;
                case R.id.rl_change_mobile:
                    //修改手机号
                    Intent it = new Intent();
                    it.setClass(context, ForgetPwdActivity.class);
                    it.putExtra("isChangeMobile",true);
                    context.startActivity(it);
                    break;
                case R.id.my_info:
                    //我的信息
                    startActivity(new Intent(context,EditPersonInfoActivity.class));
                    break;
                case R.id.back:
                    finish();
                    break;
                case R.id.rl_set_question:
                    Intent intent=new Intent(context,SetQuestonActivity.class);
                    // The extra "it" is passed as the fixed string "1000.1".
                    intent.putExtra("it","1000.1");
                    startActivity(intent);
                    break;
            }
        }
    };

    private void setUpview() {

        RelativeLayout changePwd = (RelativeLayout) findViewById(R.id.rl_change_pwd);
        RelativeLayout changeAccount = (RelativeLayout) findViewById(R.id.rl_change_account);
        RelativeLayout changeMobile = (RelativeLayout) findViewById(R.id.rl_change_mobile);
        RelativeLayout changeInfo=(RelativeLayout)findViewById(R.id.my_info);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("账户管理");

        LinearLayout details = (LinearLayout) findViewById(R.id.details);
        details.setVisibility(View.INVISIBLE);

        mQText=(TextView)findViewById(R.id.set_question);
        setQuestion=(RelativeLayout)findViewById(R.id.rl_set_question);


        // A null or empty stored CTSDLWT shows the set-question label; any other value shows the
        // change-question label.
        if(StringUtils.isNull(Settings.getString(this, "CTSDLWT"))){
            mQText.setText(getString(R.string.set_question));
        }else{
            mQText.setText(getString(R.string.change_question));
        }

        LinearLayout back = (LinearLayout) findViewById(R.id.back);

        changePwd.setOnClickListener(listener);
        changeAccount.setOnClickListener(listener);
        changeMobile.setOnClickListener(listener);
        changeInfo.setOnClickListener(listener);
        // The back button shares the row listener and finishes through its R.id.back case.
        back.setOnClickListener(listener);
        setQuestion.setOnClickListener(listener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK refreshes the label, using the same check as setUpview; other result
        // codes leave it unchanged.
        if(resultCode==RESULT_OK){
            if(StringUtils.isNull(Settings.getString(this, "CTSDLWT"))){
                mQText.setText(getString(R.string.set_question));
            }else{
                mQText.setText(getString(R.string.change_question));
            }
        }
        // The superclass call comes after the label update.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
