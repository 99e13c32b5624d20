/*
 * Lets a signed-in user change the login password. The save button runs hasErros, which checks the
 * three fields and leaves the MD5-hashed old and new passwords in oldPwd and newPwd and the plain
 * new password in password. Only then does the listener read the mobile number from the "settings"
 * preferences and send CSJH, CYMM and CXMM through WSTask. saveTask treats a returned data value
 * of "1" as success: it stores the plain new password with Settings.setPassWord and closes the
 * screen; other values and errors only show a toast.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.MD5;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.NetAPI;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

/**
 * 修改登录密码窗口
 * 
 */
public class ChangePasswordActivity extends Activity {
	/* 布局控件 */
	private LinearLayout mBtnBack;// 返回按钮
	private Button mBtnSave;// 保存
	private EditText mEtOldPwd;// 原密码
	private EditText mEtNewPwd;// 新密码
	private EditText mEtSureNewPwd;// 确认新密码
	private TextView mTitle;
	/* pwd */
	private String mobile;
	private String password;
	private String newPwd;
	private String oldPwd;
	private String mError;
	private Activity context;
	private SharedPreferences settings;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_layout);
		setUpView();
		// context is assigned here, after setUpView, and must come before the Record call and any
		// callback that uses it.
		context = this;
		// APP访问监控数据的添加
		Record.trackAccessEvent(context, "4000", "05",Settings.getGrid(context), "", "2");
		ActivityStackManager.add(this);
		setUpController();
	}

	private void setUpController() {
		// 返回
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangePasswordActivity.this.finish();
			}
		});

		mBtnSave.setOnClickListener(saveListener);
	}

	// 取得布局控件
	private void setUpView() {
		mBtnBack = (LinearLayout) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.change_password));
		LinearLayout details=(LinearLayout)findViewById(R.id.details);
		// INVISIBLE hides the header's details area but keeps its space in the layout.
		details.setVisibility(View.INVISIBLE);
		mBtnBack = (LinearLayout) findViewById(R.id.back);
		mBtnSave = (Button) findViewById(R.id.btn_save_new_pwd);
		mEtOldPwd = (EditText) findViewById(R.id.et_old_pwd);
		mEtNewPwd = (EditText) findViewById(R.id.et_new_pwd);
		mEtSureNewPwd = (EditText) findViewById(R.id.et_new_sure_pwd);
		// Turning off long-press on the three password fields stops the text selection menu, with
		// its copy and paste actions, from opening.
		mEtOldPwd.setLongClickable(false);
		mEtNewPwd.setLongClickable(false);
		mEtSureNewPwd.setLongClickable(false);
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * 登陆后SharedPreferences中存储的密码为原未加密的密码，请求接口需要保存的密码为新密码加密后的密码。
	 * */
	private View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (hasErros()) {
				Toast.makeText(ChangePasswordActivity.this, mError,
						Toast.LENGTH_LONG).show();
			} else {
				// An unset mobile is sent as an empty CSJH.
				mobile = settings.getString("mobile", "");
				String strPwd = mobile + "|" 
						+ newPwd + "|" + oldPwd;
				// 服务是验证的密码为传递原密码和新密码的加密过的密码字符串。
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("CSJH", mobile);
				params.put("CYMM", oldPwd);
				params.put("CXMM", newPwd);
				// Runs only after hasErros returned false, so oldPwd and newPwd already hold
				// hashes here.
				new WSTask(ChangePasswordActivity.this, saveTask,
						NetAPI.CHAGNE_PWD, params, 2).execute();
			}
		}
	};

	WSTask.TaskListener saveTask = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			// A null result shows nothing and keeps the screen open.
			if (result != null) {
				XMLDataObject xmlObj = (XMLDataObject) result;
				String data = xmlObj.getData();
				if ("1".equals(data)) {
					// Saves the plain password kept by hasErros, not the hash that was sent to the
					// server.
					Settings.setPassWord( context,password);
					Toast.makeText(ChangePasswordActivity.this,
							getString(R.string.change_pwd_success),
							Toast.LENGTH_LONG).show();
					ChangePasswordActivity.this.finish();
				} else {
					Toast.makeText(ChangePasswordActivity.this, getString(R.string.e_c_pwd),
							Toast.LENGTH_LONG).show();
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// A non-empty error code is shown through ToastShowUtil; an empty or null code shows
			// the generic e_operation text.
			if (!StringUtils.isNull(errcode)) {
				ToastShowUtil.showToast(context, errcode);
			} else {
				Toast.makeText(ChangePasswordActivity.this, getString(R.string.e_operation),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * 故障检查
	 * 
	 * @return 有错误返回true否则返回false
	 */
	private boolean hasErros() {
		// Checks the fields in the order old, new, confirm and stops at the first failure, setting
		// mError and focusing a field. oldPwd is replaced by its hash as soon as it passes. On
		// full success password keeps the plain new password and newPwd is hashed; the confirm
		// check compares plain texts, so it must run before that hashing.
		Resources res = getResources();
		Editable editOldPwd = mEtOldPwd.getText();
		oldPwd = editOldPwd.toString();
		// 原密码判断
		if (editOldPwd == null || Tools.isEmpty(oldPwd)) {
			mError = res.getString(R.string.e_old_pwd);
			mEtOldPwd.requestFocus();
			return true;
		}
		oldPwd = MD5.crypt(oldPwd); //旧密码加密

		// 新密码判断
		Editable editNewPwd = mEtNewPwd.getText();
		newPwd = editNewPwd.toString();
		if (editNewPwd == null || Tools.isEmpty(newPwd)) {
			mError = res.getString(R.string.e_new_pwd);
			mEtNewPwd.requestFocus();
			return true;
		}else if(newPwd.length()>15 || newPwd.length()<6){
			mError = res.getString(R.string.e_pwd_length);
			mEtNewPwd.requestFocus();
			return true;
		}
		
		// 确认密码判断
		Editable editSureNewPwd = mEtSureNewPwd.getText();
		String sureNewPwd = editSureNewPwd.toString();
		if (editSureNewPwd == null || Tools.isEmpty(sureNewPwd)) {
			mError = res.getString(R.string.e_sure_new_pwd);
			mEtSureNewPwd.requestFocus();
			return true;
		} else if (!newPwd.equals(sureNewPwd)) {
			// On a mismatch, focus goes to the new-password field rather than the confirm field.
			mError = res.getString(R.string.e_new_pwd_def);
			mEtNewPwd.requestFocus();
			return true;
		}
		password = newPwd;
		newPwd = MD5.crypt(newPwd);
		return false;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "ChangePasswordActivity is destroy");
	}
}
