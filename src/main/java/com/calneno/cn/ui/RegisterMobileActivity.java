/*
 * Runs the phone-number step of registration, or of changing an existing number when the
 * "isChangeMobile" extra is set. The user types an 11-digit number and asks the server for a
 * verification code through getVerifyCodeListener. The number and code are then submitted through
 * the next button, and sendTask and nextTask receive the server's reply as a short result string.
 * A background thread counts waitSecond down and posts to two handlers that grey out and later
 * restore the get-code button; canReGet is shared by the click handler, the callbacks and those
 * handlers. A verified code either saves the new number or clears the stored user fields and opens
 * the password screen.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class RegisterMobileActivity extends Activity {
	/**
	 * Filled by hasError and hasMobileError whenever they return true; the click handlers show it
	 * in a toast, so it only holds a current message right after one of those checks fails.
	 */
	private String mError;
	
	private EditText mEtMobile;
	private EditText mEtVerifyCode;
	private TextView mTitle;
	private Button   mBtnGetVerifyCode;
	private Button   mBtnNext;
	private LinearLayout mBtnBack;
	private Resources resources;
	private TextView mProtocolText;
	private CheckBox mProtocol;
	//是否可以重新获取验证码
	private boolean canReGet = true;
	//等待重新获取验证码的剩余秒数
	private int waitSecond = 60;
	/**
	 * Read from the intent in setUpView; it switches the title, the button text, the server
	 * actions called and what a successful verification does.
	 */
	private boolean isChangeMobile;

	SharedPreferences demo=null;
	/**
	 * Set when the send-code reply is "2" and cleared before each new send request; nextTask reads
	 * it to show the already-registered dialog instead of going on to the password screen.
	 */
	private boolean isUsed=false;
	/**
	 * Assigned in onCreate after setUpView, before any listener can fire.
	 */
	private Activity context;
	/**
	 * Starts as the "mobile" extra and is overwritten with the typed number when next is pressed;
	 * toRegisterActivity passes this value on.
	 */
	private String mobile;
	/**
	 * Taken from the "isHome" extra; when true, both the back button and the back key open
	 * MainActivity at its first page.
	 */
	private boolean isHomeLogin = false;
	/**
	 * 校验验证码服务接口任务回调函数
	 */
	WSTask.TaskListener nextTask = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			// "1" means the code was accepted, "2" means the number is already registered, and any
			// other value is treated as a wrong code.
			XMLDataObject dataObject = (XMLDataObject)result;
			String res = dataObject.getData();
			// 验证通过
			if ("1".equals(res)) {
				// In change mode the new number is written to the Settings preferences together
				// with refresh_user set to true, and the screen closes.
				if (isChangeMobile) {
					Toast.makeText(getBaseContext(), getString(R.string.change_mobile_success),Toast.LENGTH_LONG).show();
					SharedPreferences mPreferences = getSharedPreferences("settings",
							Context.MODE_PRIVATE);
					SharedPreferences prefs = Settings.instance(getBaseContext());
					Editor mEditor = prefs.edit();
					mEditor.putString("mobile", mobile);
					mEditor.putBoolean("refresh_user", true);
					mEditor.commit();
					finish();
				} else {
					// Even when the code verifies, a number flagged as used by the earlier send
					// reply leads to the login prompt rather than registration.
					if (isUsed) {
						CustomAlertDialog alert= new CustomAlertDialog(context,getString(R.string.alert_used_mobile));
						alert.setOnPositiveClickListener(onAlertUsedOk);
					}else{
						toRegisterActivity();
					}
				}
			}
			else if("2".equals(res)){  //是否已经注册,已注册则提示是否登录
				if (isChangeMobile) {
					ToastShowUtil.showToast(context, getString(R.string.alert_used_mobile2));
				} else {
					CustomAlertDialog alert= new CustomAlertDialog(context,getString(R.string.alert_used_mobile));
					alert.setOnPositiveClickListener(onAlertUsedOk);
				}
			}else{
				// 验证未通过
				ToastShowUtil.showToast(context, resources.getString(R.string.e_verify_code1));
				// Lets the user edit the code field again to retry.
				mEtVerifyCode.setFocusable(true);
				mEtVerifyCode.setFocusableInTouchMode(true);
			}
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			// Tracking is wrapped so that a failure while recording the error cannot stop the
			// toast below.
			try {
				Record.trackErrorEvent(context, "2", "9999",
						"03", ex, errcode+"->onError", null);
			} catch (Exception e) {
				
			}
			ToastShowUtil.showToast(context, getString(R.string.e_operation));
		}
	};
	View.OnClickListener onAlertUsedOk = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens MainActivity at the first page with the login flag set, then closes this
			// screen.
			Intent intent = new Intent(context,MainActivity.class);
			intent.putExtra("to", "TAG_FIRST_PAGE");
			intent.putExtra("login", true);
			context.startActivity(intent);
			finish();
		}
	};
	/**
	 * On success continues to the password screen; on failure shows the generic operation error.
	 */
	WSTask.TaskListener clearTask = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			toRegisterActivity();
		}

		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(context, getString(R.string.e_operation), Toast.LENGTH_LONG).show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		setContentView(R.layout.register_mobile);
		isHomeLogin = getIntent().getBooleanExtra("isHome", false);
		// setUpView must run before setUpController, because the listeners are attached to the
		// views it looks up.
		setUpView();
		context=this;
		Record.trackAccessEvent(context, "9999", "03", Settings.getGrid(context), "注册", "2");
		setUpController();
	}
	private void setUpController() {
		
		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hasError checks the number, then the code, then the protocol box, and leaves the
				// first failure's text in mError.
				if (hasError()) {
					Toast.makeText(RegisterMobileActivity.this, mError, Toast.LENGTH_LONG).show();
				} else {
					mobile = mEtMobile.getText().toString();
					// In change mode, entering the number already stored in Settings is rejected
					// before any request is made.
					if (isChangeMobile && (mobile != null ) && mobile.equals(Settings.getMobile(context))) {
						Toast.makeText(context, getString(R.string.is_current_mobile), Toast.LENGTH_LONG).show();
					} else {
						Record.trackAccessEvent(context, "9999", "03", Settings.getGrid(context), "发送验证码"+mobile, "1");
						String verifyCode = mEtVerifyCode.getText().toString();
						HashMap<String,String> params = new HashMap<String,String>();
						// 手机号码|验证码
						params.put("PAR.3",mobile+"|"+verifyCode);
						if (isChangeMobile) {
							params.put("PAR.4", "oldMobile|"+getIntent().getStringExtra("mobile"));
						}
						new WSTask(RegisterMobileActivity.this,nextTask,"KK20008|validate", params, 2).execute();
					}
				}
			}
		});
		mBtnBack.setOnClickListener(backListener);
		// 当点击获取验证码，通过了基本的验证后，进入到等待状态
		mBtnGetVerifyCode.setOnClickListener(getVerifyCodeListener);
		// Tapping the underlined protocol text shows the agreement in WebviewActivity under the
		// protocol title.
		mProtocolText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,WebviewActivity.class);
				intent.putExtra("URL", "http://203.0.113.10:8820//KKCLOUD/other/protocol.html");
				intent.putExtra("TITLE", getString(R.string.protocol));
				startActivity(intent);
			}
		});
	}
	private void toRegisterActivity() {
		// Marks the user logged out and blanks the stored identity fields, so no earlier account's
		// data is carried into the new registration.
		SharedPreferences mPreferences = context.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		Editor mEditor = mPreferences.edit();
		mEditor.putBoolean("isLogin",false);
		mEditor.putString("grid", "");
		mEditor.putString("my_name", "");// 姓名
		mEditor.putString("name", "");// 姓名
		mEditor.putString("nickname", "");// 昵称
		mEditor.putString("treatment_grid", "");
		mEditor.putString("treatment_cnc", "");
		mEditor.putString("cid", "");
		mEditor.putString("sfzh", "");// 身份证号
		mEditor.putString("sex", "");// 性别
		mEditor.putString("CTSDLWT", "");
		mEditor.putString("mysex", "");// 性别
		mEditor.putString("my_nickname", "");// 昵称
		mEditor.putString("YLKH", "");
		mEditor.putString("idcard", "");// 身份证号
		mEditor.commit();
		// The number is passed in the "mobile" extra, and finish removes this screen from the back
		// stack.
		Intent it = new Intent(context, RegisterPasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("mobile", mobile);
		it.putExtras(bundle);
		startActivity(it);
		finish();
	}
	/**
	 * 设置控件
	 */
	private void setUpView() {
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText(getString(R.string.user_register_mobile));
		LinearLayout layDetail =((LinearLayout)findViewById(R.id.details));
		layDetail.setVisibility(View.INVISIBLE);
		mobile = getIntent().getStringExtra("mobile");
		mProtocolText = (TextView)findViewById(R.id.pro_text);
		mProtocolText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mProtocol = (CheckBox)findViewById(R.id.protocol);
		mBtnNext = (Button) findViewById(R.id.btn_next_step);
		isChangeMobile = getIntent().getBooleanExtra("isChangeMobile", false);
		if (isChangeMobile) {
			mTitle.setText(getString(R.string.set_new_mobile));
			mBtnNext.setText(getString(R.string.ok));
		}
		mBtnBack = (LinearLayout) findViewById(R.id.back);
		mEtMobile = (EditText) findViewById(R.id.et_register_mobile);
		mEtVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		// 获取验证码Button
		mBtnGetVerifyCode = (Button) findViewById(R.id.btn_get_verify_code);
		resources = getResources();
		demo = getSharedPreferences("demo", Context.MODE_PRIVATE);
	}
	/**
	 * 获取验证码任务回调函数
	 */
	WSTask.TaskListener sendTask = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			XMLDataObject dataObject = (XMLDataObject)result;
			String res = dataObject.getData();
			// Focus moves to the code field whatever the reply is.
			mEtVerifyCode.setFocusable(true);
			mEtVerifyCode.setFocusableInTouchMode(true);
			mEtVerifyCode.requestFocus();
			mEtVerifyCode.requestFocusFromTouch();
			// "1" and "2" both mean a code was sent and start the countdown; "2" also marks the
			// number as used. "3" and any other value start no countdown, so canReGet goes back to
			// true and the user can ask again at once.
			if ("1".equals(res)) {
				Toast.makeText(RegisterMobileActivity.this,
						resources.getString(R.string.send_code_ok),
						Toast.LENGTH_LONG).show();
				setWaitReGetAble();
			}else if("2".equals(res)){
				isUsed=true;
				setWaitReGetAble();
				Toast.makeText(RegisterMobileActivity.this, resources.getString(R.string.send_code_ok),
						Toast.LENGTH_LONG).show();
			}else if("3".equals(res)){
				canReGet = true;
      	Toast.makeText(RegisterMobileActivity.this,
						resources.getString(R.string.e_verify_code3),
						Toast.LENGTH_LONG).show();	
			}else {
				canReGet = true;
				Toast.makeText(RegisterMobileActivity.this,
						resources.getString(R.string.e_send), Toast.LENGTH_LONG)
						.show();
			}
		}
		
				
		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(RegisterMobileActivity.this,
					resources.getString(R.string.e_send), Toast.LENGTH_LONG)
					.show();
			// After a failed request, canReGet and the button are restored so another request can
			// be made.
			canReGet = true;
			mBtnGetVerifyCode.setClickable(true);
			mBtnGetVerifyCode
					.setBackgroundResource(R.drawable.hotkey_6);
		}
	};
  
  /**
   * 获取验证码事件处理
   */
	private View.OnClickListener getVerifyCodeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//检查手机有效性，并给用户提示
			if (hasMobileError(getResources())) {
				Toast.makeText(RegisterMobileActivity.this,mError,Toast.LENGTH_LONG).show();
			} else {
				// canReGet stays false while a request or a countdown is running, so extra taps do
				// nothing.
				if (canReGet) {
						//检查手机有效性，并给用户提示
						if (hasMobileError(getResources())) {
							Toast.makeText(RegisterMobileActivity.this,mError,Toast.LENGTH_LONG).show();
						} else {
							isUsed=false;
							// Cleared before the request goes out, so a second tap during the
							// network call is ignored.
							canReGet = false;
							String tempphone = mEtMobile.getText().toString();
							HashMap<String,String> params = new HashMap<String,String>();
							// Change mode sends the number with "|2" appended to a different
							// service action; registration sends the bare number.
							if (isChangeMobile) {
								params.put("PAR.3",tempphone+"|"+2);
								params.put("APPNAME", "示例应用");
								new WSTask(RegisterMobileActivity.this,sendTask,"KK20001|sendValiCode", params, 2).execute();
							} else {
								params.put("PAR.3", tempphone);
								params.put("APPNAME", "示例应用");
								new WSTask(RegisterMobileActivity.this,sendTask,"KK20008|sendValidateCode", params, 2).execute();
							}
						}
				}
			}
		}
	};
	/**
	 * 设置等待重新获取
	 */
	private void setWaitReGetAble() {
		new Thread() {
			@Override
			public void run() {
				// Sleeps one second per step and asks mWaitHandler to redraw the label, so it
				// counts down from about 60. Once the count reaches zero, the restore handler is
				// posted and waitSecond is reset to 60 for the next round.
				while (waitSecond > 0) {
					try {
						//每隔一秒去修改按钮条上的文字
						Thread.sleep(1000);
						// This worker thread must not touch views, so updates go through Handlers
						// created on the activity's main thread.
						mWaitHandler.sendEmptyMessage(0);
						waitSecond--;
					} catch (InterruptedException e) {
					}
				}
				mCanReGetVerifyCodeHandler.sendEmptyMessage(0);
				waitSecond = 60;
			}
		}.start();
	}
	   
	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * 用于控制按钮的文字显示 
	 */
	private Handler mWaitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The label is the re-get text followed by the remaining seconds in brackets, e.g.
			// "(42)"; the button is disabled and shown grey.
			String text = resources.getString(R.string.re_get);
			text += "(" + waitSecond + ")";
			mBtnGetVerifyCode.setTextColor(getResources().getColor(R.color.gray_3));
			mBtnGetVerifyCode.setText(text); 
			mBtnGetVerifyCode.setEnabled(false); 
			//控制按钮背景为灰色 
			mBtnGetVerifyCode.setBackgroundResource(R.drawable.hotkey_6_gray);
		};
	};
  /**
   * 可以重新获取验证码时，相关UI控制
   */
	private Handler mCanReGetVerifyCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String text = resources.getString(R.string.re_get);
			mBtnGetVerifyCode.setText(text);
			// The only place the countdown sets canReGet back to true; the button becomes
			// clickable and enabled again.
			canReGet = true;
			mBtnGetVerifyCode.setBackgroundResource(R.drawable.hotkey_6);
			mBtnGetVerifyCode.setTextColor(Color.BLACK);
			mBtnGetVerifyCode.setClickable(true);
			mBtnGetVerifyCode.setEnabled(true);
		};
	};
	private View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When opened from home, back opens MainActivity at the first page instead of
			// finishing.
			if (isHomeLogin) {
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("to", "TAG_FIRST_PAGE");
				context.startActivity(intent);
			} else {
				finish();
			}
		}
	};

	/**
   * 检查输入的验证码是否有错误
   */	
	private boolean hasError() {
		// Stays true unless every check passes; if the number fails, mError keeps the message set
		// by hasMobileError.
		boolean result = true;
		Resources resources = getResources();
		// 手机检查
		if (!hasMobileError(resources)) {
			// 验证码检查
			Editable textVerifyCode = mEtVerifyCode.getText();
			String verifyCodeAsString = textVerifyCode.toString();
			if (textVerifyCode == null || Tools.isEmpty(verifyCodeAsString)) {
				mError = resources.getString(R.string.e_verify_code);
    			mEtVerifyCode.requestFocus();
			} else if(verifyCodeAsString.length()<4){
				mError = resources.getString(R.string.e_verify_code1);
				mEtVerifyCode.requestFocus(); 
			}else if (!mProtocol.isChecked()) {
				// The protocol box must be ticked; unlike the other failures, this one moves no
				// focus.
				mError = resources.getString(R.string.e_protocol);
			} else {
				result = false;
			}
		}
		return result;
	}
	/**
	 * 检查输入的手机号码是否有错误
	 * @param resources
	 * @return true 有错误
	 */
	private boolean hasMobileError(Resources resources) {
		boolean result = true;
		Editable textMobile = mEtMobile.getText();
		String mobileAsString = textMobile.toString();
		// An empty field gives the e_mobile message; any malformed value gives e_mobile_length.
		if (textMobile == null || Tools.isEmpty(mobileAsString)) {
			mError = resources.getString(R.string.e_mobile);
			mEtMobile.requestFocus();
		} else {
			boolean isLong = true;
    		try {
    			// Parsing as a long serves as the digit check: "1380000000a" fails here,
    			// "23800000000" fails the leading "1" test, and "1380000000" fails the
    			// 11-character length test.
    			Long.valueOf(mobileAsString);
    		} catch (Exception e) {
    			isLong = false;
    		}
    		if (mobileAsString.length() != 11 || !mobileAsString.startsWith("1") || !isLong) {
    			mError = resources.getString(R.string.e_mobile_length);
    			mEtMobile.requestFocus();
    		} else {
    			result = false;
    		}
		}
		return result;
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity; in home mode MainActivity is then opened at
		// its first page.
		super.onBackPressed();
		if (isHomeLogin) {
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("to", "TAG_FIRST_PAGE");
			context.startActivity(intent);
		}
	}
}
