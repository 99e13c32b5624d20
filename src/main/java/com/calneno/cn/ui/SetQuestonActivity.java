/*
 * Lets the user pick a security question from a spinner and type its answer, then sends them to
 * the web service in one of three ways chosen by two flags. During registration, the mobile,
 * password, question and answer go to a register call whose reply holds the new account id; local
 * settings are then reset and the profile editor opens. Outside registration, a question already
 * stored locally under CTSDLWT must first be proven by answering it. A passing check clears the
 * validate flag and unlocks the spinner, so the next submit saves a new question. Each submit runs
 * hasError first, which also copies the chosen question and answer into the fields the requests
 * read.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 安全问题设置界面
 */
public class SetQuestonActivity extends Activity{
	
	/** 注册-提示 **/
	private TextView tips;
	/** 注册-返回键 **/
	private LinearLayout mBtnBack;
	
	/** 问题 */
	private Spinner mSpQuestion;
	/**
	 * Answer input; hasError reads it and trims it into pwdAnswer.
	 */
	private EditText mEtQuestion;
	
	private Button mBtnReg;
	
	private Button mBtnViewPwd;
	private Button mBtnViewPwd2;
	
	private TextView mTitle;
	private Activity context;
	
	private String mError;
	
	private String mobile;
	private String password;
	
	private String pwdQuestion;
	
	private String pwdAnswer;
	/**
	 * Question texts from the pwd_questions array, shown by the spinner in the same order, so a
	 * selected position indexes straight into it.
	 */
	String[] pwdQuestions;
	
	/**
	 * True while a stored question must still be answered correctly. It is set in setUpView when
	 * CTSDLWT is non-empty and cleared once the forgetPwd check returns 1, which turns the next
	 * submit from validate() into save().
	 */
	private boolean validate = false;
	/**
	 * Read once from the isRegister extra; when true, every valid submit goes to register()
	 * whatever validate holds, and leaving asks for confirmation.
	 */
	private boolean isRegister = false;
	
	/**
	 * Value of the it extra; 1000.1 marks the personal settings entry, which picks the title and
	 * shows the back button.
	 */
	private String tag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_question_layout);
		ActivityStackManager.add(this);
		context = this;
		
		isRegister = getIntent().getBooleanExtra("isRegister", false);
		mobile = getIntent().getStringExtra("mobile");
		password = getIntent().getStringExtra("password");
		tag = getIntent().getStringExtra("it");
		
		// Views must be looked up before steUpController attaches listeners to mBtnReg and
		// mBtnBack, otherwise those fields would still be null.
		setUpView();
		steUpController();
		
	}
	
	private void steUpController() {
		mBtnReg.setOnClickListener(submitBtnOnclick);
		mBtnBack.setOnClickListener(backListener);
	}
	
	private void setUpView() {
		tips = (TextView) findViewById(R.id.register_tips);
		mSpQuestion = (Spinner) findViewById(R.id.sp_pwd_question);
		
		pwdQuestions = getResources().getStringArray(R.array.pwd_questions);
		ArrayAdapter<String> questionsAdapter = new ArrayAdapter<String>(this,
				R.layout.custom_simple_spinner_layout, pwdQuestions);
		mSpQuestion.setAdapter(questionsAdapter);
		
		mBtnBack = (LinearLayout) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		LinearLayout ll = (LinearLayout) findViewById(R.id.details);
		ll.setVisibility(View.INVISIBLE);
		if("1000.1".equals(tag)){ //个人设置，显示重设安全问题
			// The title depends on whether a question is already stored: none gives the set title,
			// one gives the change title.
			if(StringUtils.isNull(Settings.getString(this, "CTSDLWT"))){
				mTitle.setText(getString(R.string.set_question));
			}else{
				mTitle.setText(getString(R.string.change_question));
			}
			mBtnBack.setVisibility(View.VISIBLE);
		}else{ //注册时，显示设置安全问题
			mTitle.setText(getString(R.string.set_question));
		}
		
		//已经设置过安全问题的状态
		String CTSDLWT = Settings.getString(this, "CTSDLWT");
		if(!StringUtils.isNull(CTSDLWT)){
			// indexOf gives -1 when the stored text matches no array entry, and then the selection
			// is left as it is; text equal to entry 3 selects position 3.
			int idx = Arrays.asList(pwdQuestions).indexOf(CTSDLWT);
			if (idx >= 0) {
				mSpQuestion.setSelection(idx);
			}
			// Locked so the existing question is answered before another is chosen;
			// forgetPwdTaskListener enables it again.
			mSpQuestion.setEnabled(false);
			
			validate = true;
			tips.setVisibility(View.GONE);
			mSpQuestion.setBackgroundDrawable(null);
		}
		
		mBtnReg = (Button) findViewById(R.id.btn_submit_register);
		
		if(isRegister){
			mBtnReg.setText(context.getString(R.string.register));
		}
		
		mEtQuestion = (EditText) findViewById(R.id.sp_pwd_question_answer);
		
		mBtnViewPwd = (Button) findViewById(R.id.btn_v);
		mBtnViewPwd2 = (Button) findViewById(R.id.btn_v2);
	}
	
	
	/** 注册返回键监听 **/
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBack(v);
		}
	};
	
	/**
	 * During registration, leaving goes through a dialog whose positive button finishes the
	 * activity; outside registration it finishes at once.
	 */
	public void onBack(View v) {
		if(isRegister){
			CustomAlertDialog alert = new CustomAlertDialog(context, getString(R.string.register_tips_back));
		    alert.setOnPositiveClickListener(new View.OnClickListener() {
		    	@Override
		    	public void onClick(View v) {
		    		finish();
		    	}
		    });
		}else{
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		onBack(null);
	}
	
	/** 提交按钮监听 **/
	private View.OnClickListener submitBtnOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// hasError also fills pwdQuestion and pwdAnswer, so it has to run before any of the
			// three request methods, which read those fields.
			if (hasError()) {
				Toast.makeText(getBaseContext(), mError, Toast.LENGTH_LONG).show();
			} else {
				if(isRegister){
					register();
				}else{
					if(validate){
						validate();
					}else{
						save();
					}
				}
			}
		}
	};
	
	private void register(){
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("CSJH", mobile);
		p.put("CYBMM", password);
		p.put("CWT", pwdQuestion);
		p.put("CDA", pwdAnswer);
		// The reply is handled by registerTask.
		new WSTask(context, registerTask,"KK20008|registerWithMobile", p, 2).execute();
	}
	
	
	WSTask.TaskListener registerTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLDataObject o = (XMLDataObject) result;
				String data = o.getDAT();
				// DAT carries either a status or an id: 1 and 0 are failure codes with different
				// messages, and any other value is taken as the new account id.
				if ("1".equals(data)) {
					Toast.makeText(
							context,
							getResources().getString(R.string.register_error_sfz),
							Toast.LENGTH_LONG).show();
				} else if ("0".equals(data)) {
					Toast.makeText(context,
							getResources().getString(R.string.register_error),
							Toast.LENGTH_LONG).show();
				} else {//注册成功
					ToastShowUtil.showToast(context, "注册成功");
					Settings.setCID(context, data);
					// The session id joins that id with the device ESN, e.g. data 57 gives
					// A7|57=<esn>.
					YiXinApp.sessionID = "A7|" + data + "=" + PhoneUtil.getEsn(context);
					registerSuccess();
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			if(!StringUtils.isNull(errcode)){
				ToastShowUtil.showToast(context, errcode);
			}else{
				Toast.makeText(context, getString(R.string.e_save), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/** 注册成功，重置本地设置并进入个人信息界面 */
	private void registerSuccess() {
		//重置SharedPreferences
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Overwrites the profile keys of the settings file with defaults, keeps the new question
		// under CTSDLWT and clears the saved password and login flags. All of this is written in
		// one commit, which writes synchronously before the Settings setters below run.
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("grid", "");
		edit.putString("my_name", "未设置");
		edit.putString("name", "未设置");
		edit.putString("nickname", "未设置");
		//默认就诊人信息
		edit.putString("treatment_grid", "");
		edit.putString("treatment_cnc", "未设置");
		edit.putString("sfzh", "");
		edit.putString("sex", "");
		edit.putString("mysex", "");
		edit.putString("my_nickname", "");
		edit.putString("YLKH", "");
		edit.putString("idcard", "");
		edit.putString("CTSDLWT", pwdQuestion);
		edit.putString("password", "");
		edit.putBoolean("remember", false);
		edit.putBoolean("auto_login", false);
		
		edit.commit();
		
		// The mobile from the intent extras becomes the stored mobile, which validate() later
		// reads back through Settings.getMobile.
		Settings.setMobile(context, mobile);
		Settings.setNickName(context, "未设置");
		Settings.setMyNickName(context, "未设置");
		Settings.setTreatmentCNC(context, "未设置");
		Settings.setName(context, "未设置");
		Settings.setMyName(context, "未设置");
		Settings.setRelationShip(context, "");
		Settings.setIGX(context, "");
		Intent itQuestion = new Intent(context, EditPersonInfoActivity.class);
		itQuestion.putExtra("isRegister", true);
		startActivity(itQuestion);
		// finish removes this screen from the back stack, so going back from the profile editor
		// does not return here.
		finish();
	}
	
	private void save() {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("question", pwdQuestion);
		p.put("answer", pwdAnswer);
		// The reply is handled by setTask, which on success also records the question locally.
		new WSTask(this, setTask, "KK20016|modifyQuestion",p, 2).execute();
	}
	
	WSTask.TaskListener setTask = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			Toast.makeText(SetQuestonActivity.this, getString(R.string.add_success), Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_OK);
			if(isRegister){
				Settings.setRefreshUser(context, true);
				if("1000.1".equals(tag)){
					finish();
				}else{
					Intent itGuahao = new Intent(SetQuestonActivity.this, EditPersonInfoActivity.class);
					itGuahao.putExtra("isRegister", true);
					startActivity(itGuahao);
					finish();
				}
				
			}else{
				finish();
			}
			// This runs after finish() has been requested, which only schedules the close, so the
			// question still reaches CTSDLWT and the spinner is locked the next time this screen
			// opens.
			Settings.setCTSDLWT(context, pwdQuestion);
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(SetQuestonActivity.this, getString(R.string.e_save), Toast.LENGTH_LONG).show();
		}
	};
	
	protected void validate() {
		// The three values are joined into one pipe-separated parameter; mobile m, question q and
		// answer a give m|q|a.
		String p = Settings.getMobile(context) + "|"+pwdQuestion +"|" + pwdAnswer;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("PAR.3", p);
		new WSTask(context, forgetPwdTaskListener, "KK20016|forgetPwd", params, 2).execute();
	}
	
	WSTask.TaskListener forgetPwdTaskListener = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			if(result != null){
				XMLDataObject o = (XMLDataObject) result;
				String resultAsString = o.getData();
				// 1 means the answer matched and 2 means it did not; 0 produces no message.
				if("1".equals(resultAsString)){
					CustomAlertDialog d = new CustomAlertDialog(context, getString(R.string.question_validate_ok));
					// 隐藏取消按钮
					d.hiddenCancel();
					
					// Resets to an unlocked form with position 0 selected and the answer cleared,
					// so a new question must be chosen and answered; the next submit sends it
					// through save().
					validate = false;
					mSpQuestion.setEnabled(true);
					mSpQuestion.setSelection(0);
					mEtQuestion.setText("");
					tips.setVisibility(View.GONE);
					mSpQuestion.setBackgroundResource(R.drawable.spinner_bg);
				}else if("0".equals(resultAsString)){
				}else if("2".equals(resultAsString)){
					Toast.makeText(context, getString(R.string.e_question_answer), Toast.LENGTH_LONG).show();
				}
			}
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(context, getString(R.string.e_operation), Toast.LENGTH_LONG).show();
		}
	};
	
	private void ViewDialog() {
		View view = getLayoutInflater().inflate(R.layout.register_success_dialog, null);
		view.findViewById(R.id.button_guahao).setOnClickListener(listener);
		view.findViewById(R.id.button_add_family).setOnClickListener(listener);
		view.findViewById(R.id.button_cancel).setOnClickListener(listener);
		view.findViewById(R.id.button_set_question).setVisibility(View.GONE);
		view.findViewById(R.id.add_ylk).setOnClickListener(listener);
		
		CustomViewDialog tips = new CustomViewDialog(context, view);
		tips.getDialog().setCancelable(false);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_guahao:
				Intent itGuahao = new Intent(SetQuestonActivity.this, EditPersonInfoActivity.class);
				itGuahao.putExtra("isRegister", true);
				startActivity(itGuahao);
				finish();
				break;
			case R.id.button_add_family:
				Intent itAddFamily = new Intent(SetQuestonActivity.this, FamilyMemberActivity.class);
				itAddFamily.putExtra("isRegister", true);
				startActivity(itAddFamily);
				finish();
				break;
			case R.id.button_cancel:
				Intent intent = new Intent(SetQuestonActivity.this, MainActivity.class);
				intent.putExtra("to", "TAG_FIRST_PAGE");
				startActivity(intent);
				finish();
				break;
			case R.id.add_ylk:
				Intent itAdd = new Intent(SetQuestonActivity.this, TreatmentCardActivity.class);
				itAdd.putExtra("grid", Settings.getGrid(context));
				startActivity(itAdd);
				finish();
				break;

			default:
				break;
			}

		}
	};
	
	private boolean hasError() {
		//问题
		Resources res = getResources();
		// Starts true and is cleared only when both the question check and the answer check pass;
		// mError keeps the message of the first check that fails.
		boolean hasError = true;
		int pos = mSpQuestion.getSelectedItemPosition();
		// Position 0 counts as no question chosen: pos 0 gives e_question, while pos 2 reads
		// pwdQuestions[2].
		if (pos == 0) {
			mError = res.getString(R.string.e_question);
			mSpQuestion.requestFocus();
		}else{
			pwdQuestion = pwdQuestions[pos].trim();
			//答案
			Editable textQuestion  = mEtQuestion.getText();
			// The answer is trimmed before the emptiness check, so input made only of spaces
			// counts as empty.
			pwdAnswer = textQuestion.toString().trim();
			if (textQuestion == null || Tools.isEmpty(pwdAnswer)) {
				mError = res.getString(R.string.e_answer);
				mEtQuestion.requestFocus();
			} else {
				hasError = false;
			}
		}
		return hasError;
	}

}
