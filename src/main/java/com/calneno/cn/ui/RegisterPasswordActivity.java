/*
 * Runs the password step of registration by mobile number. setUpView reads the "mobile" intent
 * extra and binds the views, and steUpController then attaches the listeners. Pressing submit runs
 * hasError, which either sets mError or stores the validated password. Only then does register
 * send the mobile number and the MD5.crypt result to the web service. A success reply saves the
 * returned ID, builds YiXinApp.sessionID, resets the stored profile preferences and moves on to
 * EditPersonInfoActivity.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.MD5;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

/**
 * 新用户注册--安全设置页面
 * 
 */
public class RegisterPasswordActivity extends Activity {

	private Button mBtnReg, mBtnViewPwd, mBtnViewPwd2, mAddTreatment;
	private EditText mEtPwd, mEtSurePwd, mEtQuestion;

	/**
	 * Holds the message from the last failed hasError check. The submit listener shows it in a
	 * toast, so it is only current right after hasError returns true.
	 */
	private String mError;
	private Activity context;

	private LinearLayout mBtnBack;
	private TextView mTitle;
	private ProgressDialog mpbRegister;
	private SharedPreferences settings;
	/**
	 * Only hasError sets this, after every check passes, and register reads it. It stays null
	 * until a submit has validated.
	 */
	private String password;
	/**
	 * Comes from the launching intent's "mobile" extra and is sent as the account number. It is
	 * null if the extra was absent.
	 */
	private String mobile;

	String[] pwdQuestions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_pwd);
		/* 注册Activity */
		ActivityStackManager.add(this);

		context = this;

		// This must follow setContentView, because every findViewById call here resolves against
		// the inflated register_pwd layout.
		setUpView();

		Record.trackAccessEvent(context, "9999", "04", Settings.getGrid(context), "注册时的安全设置", "2");

		// Listeners are attached after setUpView because that method assigns the buttons they go
		// on. Running this first would call methods on null fields.
		steUpController();
	}

	private void steUpController() {
		mBtnReg.setOnClickListener(submitBtnOnclick);
		mBtnBack.setOnClickListener(backListener);
		mBtnViewPwd.setOnTouchListener(pwdTouch);
		mBtnViewPwd2.setOnTouchListener(pwdTouch);
	}

	private void setUpView() {
		pwdQuestions = getResources().getStringArray(R.array.pwd_questions);
		ArrayAdapter<String> questionsAdapter = new ArrayAdapter<String>(this, R.layout.custom_simple_spinner_layout, pwdQuestions);
		mBtnReg = (Button) findViewById(R.id.btn_submit_register);
		mAddTreatment = (Button) findViewById(R.id.add_treatment);
		mBtnBack = (LinearLayout) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.user_register_security));
		final LinearLayout mLlDetails = (LinearLayout) findViewById(R.id.details);
		// INVISIBLE, unlike GONE, keeps the space this container takes in the layout.
		mLlDetails.setVisibility(View.INVISIBLE);

		mEtPwd = (EditText) findViewById(R.id.et_pwd);
		// Long-press is turned off on both password fields, so no long-press action or menu opens
		// on them.
		mEtPwd.setLongClickable(false);
		mEtSurePwd = (EditText) findViewById(R.id.et_sure_pwd);
		mEtSurePwd.setLongClickable(false);
		mEtQuestion = (EditText) findViewById(R.id.sp_pwd_question_answer);

		Intent intent = getIntent();

		mBtnViewPwd = (Button) findViewById(R.id.btn_v);
		mBtnViewPwd2 = (Button) findViewById(R.id.btn_v2);
		mobile = intent.getStringExtra("mobile");

		mpbRegister = new ProgressDialog(this);
		mpbRegister.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpbRegister.setMessage(getResources().getString(R.string.loading));

		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * The visible state lasts only while a button is held: ACTION_DOWN shows the matching field as
	 * plain text and ACTION_UP masks it again.
	 */
	View.OnTouchListener pwdTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
				case R.id.btn_v:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mEtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					break;
				case R.id.btn_v2:
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mEtSurePwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mEtSurePwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					break;

				default:
					break;
			}

			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBack(v);
		}
	};

	private View.OnClickListener submitBtnOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// hasError must come first, because register depends on the password it stores.
			if (hasError()) {
				Toast.makeText(getBaseContext(), mError, Toast.LENGTH_LONG).show();
			} else {
				register();
			}
		}

	};

	public void onBack(View v) {
		finish();
	}

	/**
	 * The mobile number goes under CSJH and the password, run through MD5.crypt, under CYBMM. CWT
	 * and CDA are sent as empty strings.
	 */
	private void register() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("CSJH", mobile);
		p.put("CYBMM", MD5.crypt(password));
		p.put("CWT", "");
		p.put("CDA", "");

		// The reply comes back asynchronously through registerTask.
		new WSTask(context, registerTask, "KK20008|registerWithMobile", p, 2).execute();
	}

	WSTask.TaskListener registerTask = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			// A null result shows no message and leaves the user on this screen.
			if (null != result) {
				XMLDataObject o = (XMLDataObject) result;
				String data = o.getDAT();
				// DAT serves as both status and payload. "1" and "0" each map to an error message,
				// and any other value is taken as the new user's ID.
				if ("1".equals(data)) {
					Toast.makeText(context, getResources().getString(R.string.register_error_sfz), Toast.LENGTH_LONG).show();
				} else if ("0".equals(data)) {
					Toast.makeText(context, getResources().getString(R.string.register_error), Toast.LENGTH_LONG).show();
				} else {
					ToastShowUtil.showToast(context, "注册成功");
					Settings.setCID(context, data);
					// The session ID joins a fixed prefix, the returned ID and the device ESN. For
					// example, ID "12345" gives "A7|12345=" followed by the ESN.
					YiXinApp.sessionID = "A7|" + data + "=" + PhoneUtil.getEsn(context);
					registerSuccess();
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// A non-empty error code from the service is shown as the message itself. Otherwise a
			// generic save-failure string is used.
			if (!StringUtils.isNull(errcode)) {
				ToastShowUtil.showToast(context, errcode);
			} else {
				Toast.makeText(context, getString(R.string.e_save), Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Writes placeholders over the profile values in the "settings" preferences: "未设置" for the
	 * name fields and empty strings for the rest. Remember and auto-login are switched off.
	 */
	private void registerSuccess() {
		final SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		final SharedPreferences.Editor edit = settings.edit();
		edit.putString("grid", "");
		edit.putString("my_name", "未设置");
		edit.putString("name", "未设置");
		edit.putString("nickname", "未设置");
		edit.putString("treatment_grid", "");
		edit.putString("treatment_cnc", "未设置");
		edit.putString("sfzh", "");
		edit.putString("sex", "");
		edit.putString("mysex", "");
		edit.putString("my_nickname", "");
		edit.putString("YLKH", "");
		edit.putString("idcard", "");
		edit.putString("CTSDLWT", "");
		edit.putString("password", "");
		edit.putBoolean("remember", false);
		edit.putBoolean("auto_login", false);
		// commit writes synchronously, so the reset is stored before the Settings calls below and
		// before the next screen starts.
		edit.commit();
		Settings.setMobile(context, mobile);
		Settings.setNickName(context, "未设置");
		Settings.setMyNickName(context, "未设置");
		Settings.setTreatmentCNC(context, "未设置");
		Settings.setName(context, "未设置");
		Settings.setMyName(context, "未设置");
		Settings.setRelationShip(context, "");
		Settings.setIGX(context, "");

		// isRegister=true is passed so that EditPersonInfoActivity receives the registration flag.
		Intent itQuestion = new Intent(context, EditPersonInfoActivity.class);
		itQuestion.putExtra("isRegister", true);
		startActivity(itQuestion);
		// Finishing here takes this screen off the back stack, so Back from the profile screen
		// does not return to password entry.
		finish();
	}

	/*
	 * Validate fields
	 */
	private boolean hasError() {
		boolean has_error = true;
		Resources resources = getResources(); // get strings to show

		Editable textPwd = mEtPwd.getText();
		String pwdAsString = textPwd.toString();
		if (pwdAsString == null || Tools.isEmpty(pwdAsString)) {
			mError = resources.getString(R.string.e_pwd);
			mEtPwd.requestFocus();
		} else if (pwdAsString.length() > 15 || pwdAsString.length() < 6) {
			mError = resources.getString(R.string.e_pwd_length);
			mEtPwd.requestFocus();
		} else {

			Editable textSurePwd = mEtSurePwd.getText();
			String surePwdAsString = textSurePwd.toString();

			if (textSurePwd == null || Tools.isEmpty(surePwdAsString)) {
				mError = resources.getString(R.string.e_sure_pwd);
				mEtSurePwd.requestFocus();
			} else if (!pwdAsString.equals(surePwdAsString)) {
				mError = resources.getString(R.string.e_pwd_def);
				mEtPwd.requestFocus();
			} else {
				// This is the only branch that saves the password and returns false.
				password = pwdAsString;
				has_error = false;
			}
		}

		return has_error;
	}

	@Override
	public void onBackPressed() {
		onBack(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each branch opens a follow-up screen and finishes this one. The cancel route sends
	 * "to"=TAG_FIRST_PAGE instead of isRegister, and the card route sends the grid held in
	 * Settings.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_guahao: {
					Intent itGuahao = new Intent(RegisterPasswordActivity.this, EditPersonInfoActivity.class);
					itGuahao.putExtra("isRegister", true);
					startActivity(itGuahao);
					finish();
					break;
				}
				case R.id.button_add_family: {
					Intent itAddFamily = new Intent(RegisterPasswordActivity.this, FamilyMemberActivity.class);
					itAddFamily.putExtra("isRegister", true);
					startActivity(itAddFamily);
					finish();
					break;
				}
				case R.id.button_set_question: {
					Intent itQuestion = new Intent(RegisterPasswordActivity.this, SetQuestonActivity.class);
					itQuestion.putExtra("isRegister", true);
					startActivity(itQuestion);
					finish();
					break;
				}
				case R.id.button_cancel: {
					Intent intent = new Intent(RegisterPasswordActivity.this, MainActivity.class);
					intent.putExtra("to", "TAG_FIRST_PAGE");
					startActivity(intent);
					finish();
					break;
				}
				case R.id.add_ylk:
					Intent itAdd = new Intent(RegisterPasswordActivity.this, TreatmentCardActivity.class);
					itAdd.putExtra("grid", Settings.getGrid(context));
					startActivity(itAdd);
					finish();
					break;
			}
		}
	};

}
