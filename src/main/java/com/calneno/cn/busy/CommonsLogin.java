/*
 * Builds and runs a phone-and-password login dialog for an activity and handles the login
 * web-service reply. setUpControl creates both click listeners, and showLoginDialog calls the
 * dialog-building one only while the shared "showing" flag is off. Submitting validates the
 * number, restores its masked digits, hashes the password and sends the loginUser task. The task's
 * success path dismisses the dialog and passes the reply to loginSuccess, which saves the first
 * result row to the "settings" preferences, notifies the completion listener, runs a pending task,
 * queries medical cards and broadcasts LOGIN_SUCCESS. autoLogin sends the same request without
 * showing a dialog.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.db.TreatmentDB;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.ui.ForgetPwdActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.RegisterMobileActivity;
import com.calneno.cn.util.AvatarUtil;
import com.calneno.cn.util.IOUtils;
import com.calneno.cn.util.MD5;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.util.TreatmentCardDBUtils;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录公共 Busy
 */
public class CommonsLogin extends AbsBusy {
	
	/**
	 * Builds and shows the dialog; created in setUpControl, so showLoginDialog needs setUpControl
	 * to have run first.
	 */
	private View.OnClickListener mLoginClickListener;
	/**
	 * Validates the dialog's fields and sends the login request; attached to the dialog's login
	 * button each time the dialog is built.
	 */
	private View.OnClickListener mMobileLoginClickListener;
	private EditText mEtMobile;
	private EditText mEtPwd;
	private ImageView mDelete;
	public static final String LOGIN_SUCCESS="LOGIN_SUCCESS";
	public static final String LOGIN_OUT="LOGIN_OUT";
	/**
	 * The dialog built by the latest mLoginClickListener run; the task listener reshows or
	 * dismisses it.
	 */
	private Dialog show;
	
	private Activity mContext;
	private String mobile;
	private String password;
	/**
	 * The four middle digits hidden behind "****" in the number field. For example, a stored
	 * 13812345678 is shown as 138****5678 and this holds 1234.
	 */
	private String subMobile="";

	private CustomViewDialog dialog;
	private SharedPreferences settings;
	private CheckBox mRemember;
	private CheckBox mAutoLogin;
	private Button mBtnLogin;
	private OnCompleteListener listener=null;
	/**
	 * Set by autoLogin; while true, loginSuccess leaves the stored remember, password and
	 * auto_login values as they are.
	 */
	public boolean isAutoLogin=false;
	
	/**
	 * When true, cancel and back send the user to MainActivity's first page instead of only
	 * closing the dialog.
	 */
	private boolean ishomelogin=false;
	
	public CommonsLogin(Activity context) {
		super(context);
	}

	@Override
	public void init() {
		// loginSuccess writes to these preferences, so init must run before any login reply
		// arrives.
		mContext = getContext();
		settings = mContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
	}

	@Override
	public void setUpControl() {
		loginListener();
		mMobileLoginClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the treatment table on a background thread on every submit, before and
				// regardless of validation.
				new Thread(){
					public void run() {
						try {
							TreatmentDB.delete(mContext, "treatment", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
				Editable mEtMobileText = mEtMobile.getText();
				Editable mEtPwdText = mEtPwd.getText();
				mobile = mEtMobileText.toString();
				// Puts the hidden digits back. If the user typed a fresh number, there is no
				// "****" in it and the text is kept as typed.
				mobile=mobile.replace("****", subMobile);
				//获取真实的手机号码
				String pwd = mEtPwdText.toString();
				// Checks run in order: an empty number, then a length other than 11, then an empty
				// password. Each shows its own toast and sends nothing.
				if (mEtMobileText == null || Tools.isEmpty(mobile)) {
					ToastShowUtil.showToast(mContext, R.string.e_mobile);
				} else if (mobile.length() != 11){
					ToastShowUtil.showToast(mContext, R.string.e_mobile1);
				} else if (mEtPwdText == null || Tools.isEmpty(pwd)) {
					ToastShowUtil.showToast(mContext, R.string.e_pwd);
				} else {
					// The plain password is kept in the field so loginSuccess can save it when
					// "remember" is checked; only the MD5 hash is sent.
					mEtPwd.setText("");
					HashMap<String, String> params=new HashMap<String, String>();
					
					password=pwd;
					
					pwd = MD5.crypt(pwd);
					
					params.put("CSJH",mobile);
					params.put("CYBMM",pwd);
					// The reply goes to loginListener, the same listener autoLogin uses.
					WSTask task = new WSTask(mContext, loginListener, "KK20002|loginUser",
							params,
							1,
							"http://203.0.113.10:8820//YxESB/http/noCheck");
					task.execute();
				}
			}
		};
		

	}

	private void loginListener() {
		mLoginClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Record.trackAccessEvent(mContext, "9999",
						"01", "登陆", "", "1");
				// Called with a null view from showLoginDialog, so the view argument is never
				// used.
				if(mContext == null || mContext.isFinishing() ){
					return ;
				}
				final View mLoginView = LayoutInflater.from(mContext).inflate(
						R.layout.login, null);
				Button mBtnCancelLogin = (Button) mLoginView
						.findViewById(R.id.btn_cancel_login);
				TextView mTvForgetPwd = (TextView) mLoginView.findViewById(R.id.forget_pwd);


				mRemember = (CheckBox) mLoginView.findViewById(R.id.remember);

				mAutoLogin = (CheckBox) mLoginView.findViewById(R.id.auto_login);
				// The two boxes are coupled: checking auto-login also checks remember.
				mAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(isChecked){
							mRemember.setChecked(true);
						}
					}
				});
				// Unchecking remember also unchecks auto-login.
				mRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if(!isChecked){
							mAutoLogin.setChecked(false);
						}
					}
				});
				mBtnLogin = (Button) mLoginView.findViewById(R.id.btn_submit_login);
				mEtMobile = (EditText) mLoginView.findViewById(R.id.et_username);
				mEtMobile.requestFocus();
				mEtMobile.requestFocusFromTouch();

				String mobileValue = com.calneno.cn.util.Settings.getMobile(mContext);

				mEtPwd = (EditText) mLoginView.findViewById(R.id.et_password);

				mEtPwd.setLongClickable(false);
				mobile = mobileValue;
				// Only an 11-digit stored number is masked and prefilled, and focus then moves to
				// the password field.
				if (mobile != null && mobile.length() == 11) {
					subMobile = mobile.substring(3, 7);
					mEtMobile.setText(mobileValue.substring(0, 3) + "****"
							+ mobileValue.substring(mobileValue.length()-4));
					mEtPwd.requestFocus();
					mEtPwd.requestFocusFromTouch();
				}

				SharedPreferences settings = mContext.getSharedPreferences(
						"settings", Context.MODE_PRIVATE);
				// Refills a saved password only when "remember" was stored as true and the
				// password is non-empty.
				if (settings.getBoolean("remember", false)) {
					if (settings.getString("password", "").length() > 0) {
						mEtPwd.setText(settings.getString("password", ""));
						mEtPwd.setSelection(mEtPwd.getText().length());
					}
				}

				mDelete = (ImageView) mLoginView.findViewById(R.id.delete);
				mDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEtMobile.setText("");
						mEtPwd.setText("");
						mEtMobile.requestFocus();
						mEtMobile.requestFocusFromTouch();
					}
				});
				dialog = new CustomViewDialog(mContext, mLoginView);
				// Marks the dialog as shown. Each closing path below sets the flag back to false,
				// or showLoginDialog would refuse to open it again.
				com.calneno.cn.util.Settings.setIsShowing(mContext, true);
				mBtnLogin.setOnClickListener(mMobileLoginClickListener);
				show = dialog.getDialog();
				// Cancel reports result code 0 to the completion listener.
				mBtnCancelLogin.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						com.calneno.cn.util.Settings.setIsShowing(mContext, false);
						show.dismiss();
						if(listener!=null){
							listener.onComplete(0,"");
						}
						if(ishomelogin){
							Intent i=new Intent(mContext,MainActivity.class);
							i.putExtra("to","TAG_FIRST_PAGE");
							mContext.startActivity(i);
						}
					}
				});
				// 忘记密码
				mTvForgetPwd.setClickable(true);
				mTvForgetPwd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i=new Intent(mContext,ForgetPwdActivity.class);
						i.putExtra("isHome",ishomelogin);
						mContext.startActivity(i);
						show.dismiss();
						com.calneno.cn.util.Settings.setIsShowing(mContext, false);
						if(listener!=null){
							listener.onComplete(0,"");
						}
					}
				});
				
				TextView tvregister=(TextView)mLoginView.findViewById(R.id.please_register);
				tvregister.setClickable(true);
				tvregister.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i=new Intent(mContext,RegisterMobileActivity.class);
						i.putExtra("isHome",ishomelogin);
						mContext.startActivity(i);
						show.dismiss();
						com.calneno.cn.util.Settings.setIsShowing(mContext, false);
						if(listener!=null){
							listener.onComplete(0,"");
						}
					}
				});
				
				//首次按返回键不关闭对话框
				show.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// Counts back presses for this dialog instance only; a newly built dialog
					// starts again at 0.
					int click = 0;
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// For a home login, the first back press opens the first page and returns
						// false, so default handling proceeds. Otherwise the first press is
						// consumed (click 1 returns true) and the second dismisses the dialog
						// (click 2).
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							click++;
							
							if(ishomelogin){
								Intent i=new Intent(mContext,MainActivity.class);
								i.putExtra("to","TAG_FIRST_PAGE");
								mContext.startActivity(i);
								com.calneno.cn.util.Settings.setIsShowing(mContext, false);
								return false;
							}
							
							if (click > 1) {
								show.dismiss();
								com.calneno.cn.util.Settings.setIsShowing(mContext, false);
								return false;
							}
							return true;
						} else {
							return false;
						}
					}
				});
			}
		};

	}

	/**
	 * Handles the loginUser reply for both the dialog and autoLogin.
	 */
	WSTask.TaskListener loginListener = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			
			if (result != null) {
				XMLObjectList objectList = (XMLObjectList) result;
				// A reply flagged with an error shows a toast and reopens the dialog if it was
				// hidden, so the user can retry.
				if (objectList == null || objectList.hasError()) {
					ToastShowUtil.showToast(mContext, R.string.e_login);
					if (show != null && !show.isShowing()) {
						show.show();
					}
				} else {
					Toast.makeText(mContext,mContext.getString(R.string.login_success),Toast.LENGTH_LONG).show();
					// The dialog is absent after autoLogin, hence the null check before
					// dismissing.
					if (show != null && show.isShowing()) {
						com.calneno.cn.util.Settings.setIsShowing(mContext, false);
						show.dismiss();
					}
					loginSuccess((XMLObjectList) objectList);
				}
			}
			
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			
			// Shows the server's error code, or a fixed message when the code is empty.
			ToastShowUtil.showToast(mContext, StringUtils.isNull(errcode) ? "服务器异常" : errcode);
			try {
				// For this action, clears the stored nickname, password and grid, logs out, and
				// reopens the login dialog.
				if("1000.02".equals(action)){
					com.calneno.cn.util.Settings.setTreatmentCNC(mContext,"");
					com.calneno.cn.util.Settings.setPassWord(mContext,"");
					com.calneno.cn.util.Settings.setGrid(mContext,"");
					//执行退出登录
					MainAccountInfoBusy.logout(true);
					//弹出登录对话框出来
					showLoginDialog();
					com.calneno.cn.util.Settings.setIsShowing(mContext, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
	/**
	 * The shared flag prevents a second dialog from stacking on one that is already shown.
	 */
	public void showLoginDialog(){
		if(!com.calneno.cn.util.Settings.isShowing(mContext)){
			mLoginClickListener.onClick(null);
		}
	}
	
	public void setOnCompleteListener(OnCompleteListener listener){
		this.listener=listener;
	}
	
	public Dialog getDialog(){
		return show;
	}

	/**
	 * Reads only row 0 of the reply and assumes it exists.
	 */
	private void loginSuccess(XMLObjectList obj) {
		Settings.setRelationShip(mContext, "");
		if(ishomelogin){
			// When a home login returns the same marker nickname that is stored below for a
			// missing grid, opens the main first page.
			if("未设置".equals(obj.getContent().get(0).get("CNC"))){
				Intent i=new Intent(mContext,MainActivity.class);
				i.putExtra("to","TAG_FIRST_PAGE");
				mContext.startActivity(i);
			}
		}
		com.calneno.cn.util.Settings.setRefreshUser(mContext, true);
		SharedPreferences.Editor edit = settings.edit();

		ArrayList<HashMap<String, String>> content = obj.getContent();
		String name = content.get(0).get("CXM");
		String nickName = content.get(0).get("CNC");
		String avatar = content.get(0).get("AVATAR");
		String grid = content.get(0).get("CGRID");
		String CTSDLWT = content.get(0).get("CTSDLWT");
		String idCard = content.get(0).get("CSFZH");
		String sex = content.get(0).get("CXB");
		String fileName = content.get(0).get("CDAQYMC");
		String fileURL = content.get(0).get("CJKDAURL");
		String fileBM = content.get(0).get("CDAQYBM");
		
		try {
			com.calneno.cn.util.Settings.setKey(content.get(0).get("KEY"));
			
			// Deletes every file in the person directory, then stores the Base64-decoded avatar
			// under the grid. Any exception here, including one from setKey, is swallowed, so the
			// preference writes below still happen.
			if(!StringUtils.isNull(avatar)){
				//为每一个人创建一个头像
				File dir=new File(IOUtils.KK_DIR+"/person");
				File[] files = dir.listFiles();
				if (files != null) {
					for (File file : files) {
						if(file.exists()){
							file.delete();
						}
					}
				}
				AvatarUtil.store(Base64.decode(avatar, Base64.DEFAULT),grid);
			}
		} catch (Exception e1) {
		}
		// Without a grid, name, nickname and identity fields get the marker or an empty string,
		// not server values.
		if (StringUtils.isNull(grid) || "".equals(grid) ) {
			edit.putString("name", "未设置");
			edit.putString("my_name", "未设置");
			edit.putString("nickname", "未设置");
			edit.putString("my_nickname", "未设置");
			com.calneno.cn.util.Settings.setTreatmentCNC(mContext,"未设置");
			
			edit.putString("grid", "");
			edit.putString("treatment_grid", "");
			edit.putString("idcard","");
			edit.putString("sfzh", "");
			edit.putString("sex", "");
			edit.putString("mysex", "");
		} else {
			edit.putString("name", "" + name);
			edit.putString("my_name", "" + name);

			edit.putString("nickname", "" + nickName);
			edit.putString("my_nickname", "" + nickName);
			com.calneno.cn.util.Settings.setTreatmentCNC(mContext,nickName);
			
			edit.putString("grid", grid);
			edit.putString("treatment_grid", grid);

			edit.putString("idcard", idCard);
			edit.putString("sfzh", idCard);
			edit.putString("sex",sex);
			edit.putString("mysex",sex);
		}
		edit.putString("CTSDLWT", CTSDLWT);
		edit.putString("mobile", mobile);
		edit.putBoolean("isLogin", true);
		edit.putString("cid", content.get(0).get("CID"));
		// Session id format: "A7|" + CID + "=" + device ESN; CID 42 gives "A7|42=" followed by the
		// ESN.
		YiXinApp.sessionID="A7|" + content.get(0).get("CID") + "=" + PhoneUtil.getEsn(mContext);

		edit.putString("myfileName", fileName);
		edit.putString("myfileBM", fileBM);
		edit.putString("myfileUrl", fileURL);
		edit.putString("fileName", fileName);
		edit.putString("fileBM", fileBM);
		edit.putString("fileUrl", fileURL);
		
		// Login options are saved only for a dialog login, from the current state of the
		// checkboxes.
		if(!isAutoLogin){
			if (mRemember != null && mRemember.isChecked()) {
				edit.putBoolean("remember", true);
				edit.putString("password", password);
			} else {
				edit.putBoolean("remember", false);
			}
			
			if(mAutoLogin != null && mAutoLogin.isChecked()){
				edit.putBoolean("auto_login", true);
			}else{
				edit.putBoolean("auto_login", false);
			}
		}

		// commit writes synchronously, so the values are stored before the listener, the pending
		// task and the card query run.
		edit.commit();
		if(listener!=null){
			try {
				// A failing listener is logged as an error event rather than rethrown, so the
				// pending task, card query and broadcast still run.
				listener.onComplete(1,"");
			}catch (Exception e) {
				Record.trackErrorEvent(mContext, 
						"2", 
						"9999","01", e, "登陆回调失败！", null);
			}
			
		}

		// Only the first queued task is run; every other queued task is dropped by clear.
		if (YiXinApp.pendingTaskQueue != null && YiXinApp.pendingTaskQueue.size() > 0) {
			
			YiXinApp.pendingTaskQueue.get(0).execute();
			YiXinApp.pendingTaskQueue.clear();
		}
		
		
		// The card query needs a grid, so it is skipped when none is stored.
		if(!StringUtils.isNull(com.calneno.cn.util.Settings.getGrid(mContext))){
			loadTreatment();
		}
		
		
		Intent it = new Intent();
        // Receivers registered for LOGIN_SUCCESS hear about the login after all preferences are
        // saved.
        it.setAction(LOGIN_SUCCESS);
        mContext.sendBroadcast(it);
	}

	/**
	 * 查询医疗卡号
	 */
	WSTask.TaskListener loadTreatmentListener = new WSTask.TaskListener() {
		
		// Keeps only rows whose BENABLE is "1" and maps CJGBM to CYLKH. When two enabled rows
		// share a CJGBM, the later row wins. A row with a null BENABLE throws.
		@Override
		public void onSuccess(String action, Object result) {
			
			if (result != null) {
				XMLObjectList xmlList = (XMLObjectList) result;
				ArrayList<HashMap<String, String>> content = xmlList.getContent();
				List<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
				list.addAll(content);
				HashMap<String, String> cardMap=new HashMap<String, String>();
				for (int i = 0; i < content.size(); i++) {
					HashMap<String, String> hashMap = list.get(i);
					if(hashMap.get("BENABLE").equals("1")){
						cardMap.put(hashMap.get("CJGBM"), hashMap.get("CYLKH"));
					}
				}
				TreatmentCardDBUtils.setCard(mContext,cardMap);
			}
			
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			Log.i("bbb", "----登录查询医疗卡号出错了-------");
		}
	};
	
	/**
	 * 查询医疗卡号
	 */
	private void loadTreatment() {
		// Sends the stored grid as GRID; the reply goes to loadTreatmentListener.
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("GRID",com.calneno.cn.util.Settings.getGrid(mContext) );
		WSTask task = new WSTask(mContext, loadTreatmentListener,"KK20111|queryTreatmentCard",map,1,false);
		task.execute();
	}

	/**
	 * Sends the same request as the dialog without validating the input. The plain password is
	 * kept for the session, and isAutoLogin stops loginSuccess from touching the saved options.
	 */
	public void autoLogin(String mobile,String password) {
		isAutoLogin = true;
		this.mobile=mobile;
		this.password=password;
		
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("CSJH",mobile);
		params.put("CYBMM",MD5.crypt(password));
		WSTask task = new WSTask(mContext, loginListener, "KK20002|loginUser",
				params,
				1,
				"http://203.0.113.10:8820//YxESB/http/noCheck");
		task.execute();
	}

	/**
	 * Must be called before the dialog is shown to change how cancel, back and a reply without a
	 * nickname are handled.
	 */
	public void homeLogin(boolean ishomelogin) {
		this.ishomelogin=ishomelogin;
	}

}
