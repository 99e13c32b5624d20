/*
 * Runs the security step of a registration whose profile fields arrive as intent extras. After the
 * views and listeners are set up, submitting runs hasError. That method checks the password pair,
 * a question picked from a spinner and its answer. On success it stores password, pwdQuestion and
 * pwdAnswer, and register joins them with the profile fields into one '|'-separated string for the
 * web service. A successful reply saves the returned ID and the names, then shows a dialog whose
 * buttons are routed by listener.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.TreatmentUtils;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

/**
 * 新用户注册--安全设置页面
 * 
 */
public class RegisterSecurityActivity extends Activity {

	private Button mBtnReg, mBtnViewPwd, mBtnViewPwd2, mAddTreatment;
	private EditText mEtPwd, mEtSurePwd, mEtQuestion;
	private Spinner mSpQuestion;
	/**
	 * Set only by a failing hasError call. The submit listener shows it in a toast.
	 */
	private String mError;
	private Activity context;

	private LinearLayout mBtnBack;
	private TextView mTitle;
	private ProgressDialog mpbRegister;
	private SharedPreferences settings;
	private String password;
	/**
	 * setUpView replaces the defaults of sex, city and cityCode with intent extras, and a missing
	 * extra gives null. email is not read from the intent.
	 */
	private String mobile, name, nickName, sex = "1", email = "未知", birthday, city = "未知", cityCode = "未知", idcard, pwdQuestion,
			pwdAnswer;

	/**
	 * hasError treats position 0 as "no question chosen", so a real question needs an index of 1
	 * or more.
	 */
	String[] pwdQuestions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_security);
		/* 注册Activity */
		ActivityStackManager.add(this);

		// Kept so the anonymous listeners can pass this activity to Settings and dialog calls.
		context = this;

		setUpView();

		Record.trackAccessEvent(context, "9999", "04", Settings.getGrid(context), "注册时的安全设置", "2");

		steUpController();
	}

	private void steUpController() {
		mBtnReg.setOnClickListener(submitBtnOnclick);
		mBtnBack.setOnClickListener(backListener);
		mBtnViewPwd.setOnTouchListener(pwdTouch);
		mBtnViewPwd2.setOnTouchListener(pwdTouch);
	}

	private void setUpView() {
		mBtnBack = (LinearLayout) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.user_register_security));
		final LinearLayout mLlDetails = (LinearLayout) findViewById(R.id.details);
		// INVISIBLE, unlike GONE, keeps the space this container takes in the layout.
		mLlDetails.setVisibility(View.INVISIBLE);

		mSpQuestion = (Spinner) findViewById(R.id.sp_pwd_question);
		pwdQuestions = getResources().getStringArray(R.array.pwd_questions);
		ArrayAdapter<String> questionsAdapter = new ArrayAdapter<String>(this, R.layout.custom_simple_spinner_layout, pwdQuestions);

		// The spinner shows the same array that hasError indexes, so spinner positions and array
		// indices line up.
		mSpQuestion.setAdapter(questionsAdapter);
		mBtnReg = (Button) findViewById(R.id.btn_submit_register);
		mAddTreatment = (Button) findViewById(R.id.add_treatment);
		mEtPwd = (EditText) findViewById(R.id.et_pwd);
		mEtSurePwd = (EditText) findViewById(R.id.et_sure_pwd);
		mEtQuestion = (EditText) findViewById(R.id.sp_pwd_question_answer);

		Intent intent = getIntent();

		mBtnViewPwd = (Button) findViewById(R.id.btn_v);
		mBtnViewPwd2 = (Button) findViewById(R.id.btn_v2);
		// Every value read here is sent unchanged inside the register string.
		mobile = intent.getStringExtra("mobile");
		name = intent.getStringExtra("name");
		nickName = intent.getStringExtra("nickName");
		sex = intent.getStringExtra("sex");
		birthday = intent.getStringExtra("birthday");
		city = intent.getStringExtra("city");
		cityCode = intent.getStringExtra("cityCode");
		idcard = intent.getStringExtra("idcard");

		mpbRegister = new ProgressDialog(this);
		mpbRegister.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpbRegister.setMessage(getResources().getString(R.string.loading));

		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	View.OnTouchListener pwdTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN shows the matching field as plain text and ACTION_UP masks it again, so
			// it stays readable only while the button is held.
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

			// Returning false leaves the touch unconsumed, so normal button handling still takes
			// place.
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
			// hasError runs first because register reads the password, question and answer that it
			// stores.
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

	private void register() {
		// The order of the twelve values is fixed, and the fifth slot is always "暂无". Nulls are
		// concatenated as the text "null". For example, name "Li" and nickName "L" start the
		// string as "Li|L|".
		String params = name + "|" + nickName + "|" + sex + "|" + mobile + "|" + "暂无" + "|" + idcard + "|" + birthday + "|" + password + "|"
				+ pwdQuestion + "|" + pwdAnswer + "|" + city + "|" + cityCode;

		HashMap<String, String> p = new HashMap<String, String>();
		p.put("PAR.3", params);
		// The result arrives through registerTask.
		new WSTask(this, registerTask, "KK20008|register", p, 2).execute();
	}

	WSTask.TaskListener registerTask = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			if (null != result) {
				XMLDataObject o = (XMLDataObject) result;
				String data = o.getData();
				// "1" and "0" select error messages, and any other value is treated as the new ID.
				if ("1".equals(data)) {
					Toast.makeText(RegisterSecurityActivity.this, getResources().getString(R.string.register_error_sfz), Toast.LENGTH_LONG)
							.show();
				} else if ("0".equals(data)) {
					Toast.makeText(RegisterSecurityActivity.this, getResources().getString(R.string.register_error), Toast.LENGTH_LONG)
							.show();
				} else {
					// The ID is saved as both grid and treatment grid before registerSuccess. The
					// dialog's card button later reads the grid back.
					Settings.setGrid(context, data);
					Settings.setTreatmentGrid(context, data);
					registerSuccess();
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// Every failure gets the same generic message, whatever errcode holds.
			Toast.makeText(RegisterSecurityActivity.this, getString(R.string.e_save), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * The values from the intent are saved through Settings, with nickName also used as the
	 * treatment name. A dialog then offers booking, adding a family member, adding a card or going
	 * home.
	 */
	private void registerSuccess() {
		Settings.setMobile(context, mobile);
		Settings.setNickName(context, nickName);
		Settings.setMyNickName(context, nickName);
		Settings.setTreatmentCNC(context, nickName);
		Settings.setName(context, name);
		Settings.setMyName(context, name);

		// No parent is given, so the layout's root parameters are not applied against a container.
		View view = getLayoutInflater().inflate(R.layout.register_success_dialog, null);
		view.findViewById(R.id.button_guahao).setOnClickListener(listener);
		view.findViewById(R.id.button_add_family).setOnClickListener(listener);
		view.findViewById(R.id.button_cancel).setOnClickListener(listener);
		view.findViewById(R.id.add_ylk).setOnClickListener(listener);
		new CustomViewDialog(context, view);
		// This is called right after the dialog is built, without waiting for any button.
		TreatmentUtils.TreatmentLast(context, false);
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
				password = pwdAsString;
				int mQuestionIndex = mSpQuestion.getSelectedItemPosition();
				if (mQuestionIndex == 0) {
					mError = resources.getString(R.string.e_question);
					mSpQuestion.requestFocus();
				} else {
					// Trimming removes stray spaces from the resource text and the typed answer
					// before both are sent.
					pwdQuestion = pwdQuestions[mQuestionIndex].trim();
					Editable textQuestion = mEtQuestion.getText();
					pwdAnswer = textQuestion.toString().trim();
					if (textQuestion == null || Tools.isEmpty(pwdAnswer)) {
						mError = resources.getString(R.string.e_answer);
						mEtQuestion.requestFocus();
					} else {
						has_error = false;
					}
				}
			}
		}

		return has_error;
	}

	@Override
	public void onBackPressed() {
		// Back behaves the same as the on-screen back control: it finishes without registering.
		onBack(null);
	}

	/**
	 * Every dialog button finishes this activity after starting its target. Booking and family
	 * pass isRegister=true, cancel asks MainActivity for its first page, and the card route passes
	 * the saved grid.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button_guahao: {
					Intent itGuahao = new Intent(RegisterSecurityActivity.this, HospitalDoctorAcitivty.class);
					itGuahao.putExtra("isRegister", true);
					startActivity(itGuahao);
					finish();
					break;
				}
				case R.id.button_add_family: {
					Intent itAddFamily = new Intent(RegisterSecurityActivity.this, FamilyMemberActivity.class);
					itAddFamily.putExtra("isRegister", true);
					startActivity(itAddFamily);
					finish();
					break;
				}
				case R.id.button_cancel: {
					Intent intent = new Intent(RegisterSecurityActivity.this, MainActivity.class);
					intent.putExtra("to", "TAG_FIRST_PAGE");
					startActivity(intent);
					finish();
					break;
				}
				case R.id.add_ylk:
					Intent itAdd = new Intent(RegisterSecurityActivity.this, TreatmentCardActivity.class);
					itAdd.putExtra("grid", Settings.getGrid(context));
					startActivity(itAdd);
					finish();
					break;
			}
		}
	};

}
