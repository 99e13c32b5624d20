/*
 * A splash screen that stores a hospital code and then, after two seconds or when its image is
 * tapped, decides where to go. On first use it opens the instruction screen, with saved
 * credentials it logs in automatically, and otherwise it swaps in an inline login view. The
 * delayed runnable and the tap share clickhandler, which removes the pending runnable so the
 * decision is not made twice. Automatic login sends a WSTask: success builds the session ID and
 * opens MainActivity; failure retries once, then logs out and opens MainActivity with the "login"
 * extra.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.Instruction;
import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.busy.MainAccountInfoBusy;
import com.calneno.cn.log.Record;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Constants;
import com.calneno.cn.util.MD5;
import com.calneno.cn.util.NotificationsUtil;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.Utils;
import com.calneno.cn.view.InstructionLoginView;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class FluxTip extends SplashActivity {

	private TextView tv_content;
	private ImageView iv_init;
	private RelativeLayout mParentLayout;
	private String mobile,password;
	private Activity mContext;
	/**
	 * Created on the activity's thread, so posted work runs there; onDestroy clears its queue.
	 */
	private Handler mHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fluxtip);
		mContext = this;
		ActivityStackManager.add(this);
		setupView();
		// Stored before any login request is made.
		Settings.setHospitalBM(mContext, "320481001");
		// Runs the start decision after 2000 ms unless a tap comes first.
		mHandler.postDelayed(start, 2000);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops a still-pending start so it cannot run after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		Utils.recycleViews(mParentLayout);
		recycle();
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void setupView() {

		mParentLayout = (RelativeLayout) findViewById(R.id.flux_tip_parent);
		iv_init = (ImageView) findViewById(R.id.iv_init);
		// Tapping the image skips the remaining wait.
		iv_init.setImageBitmap(Constants.loginPic);
		iv_init.setScaleType(ImageView.ScaleType.FIT_XY);
		iv_init.setOnClickListener(clickhandler);
		setSplashImage();
	}

	protected void loadLoginImage() {
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			String flag = this.getIntent().getStringExtra("flag");
			// With flag "true" Back shows the exit prompt, otherwise the default handling runs;
			// both branches report the key as handled.
			if ("true".equals(flag)) {
				NotificationsUtil.showExit(this);
			} else {
				super.onKeyDown(keyCode, event);
			}

			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onSearchRequested() {
		return false;
	}

	/**
	 * This Thread is only posted to mHandler as a Runnable, so run executes on the handler's
	 * thread and no new thread is started.
	 */
	Thread start = new Thread() {
		@Override
		public void run() {
			// Passes null because no view was clicked.
			clickhandler.onClick(null);
		}
	};
	/**
	 * Counts failed login attempts for the retry rule in loginListener.
	 */
	private int index = 0;
	private View.OnClickListener clickhandler = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// E.g. a tap at one second removes the runnable still due at two seconds, and nulling
			// start keeps this from repeating.
			if (start != null) {
				mHandler.removeCallbacks(start);
				start = null;
			}
			// On first use it records the event and flips the flag to "false", so later launches
			// take the login path.
			if (Settings.getFirstUsed(FluxTip.this).equals("true")) {
				Record.trackAccessEvent(FluxTip.this, "9999", "10", "第一次使用", "", "1");
				Settings.setFirstUsed(FluxTip.this, "false");
				Intent intent = new Intent(FluxTip.this, Instruction.class);
				startActivity(intent);
				finish();
			} else {
				//判断是否需要自动登录
				SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
				String grid = Settings.getGrid(FluxTip.this);
				String password = settings.getString("password", "");
				boolean isChecked = settings.getBoolean("remember", false);
				// Auto-login needs "remember" checked plus a stored grid and password that
				// StringUtils.isNull rejects as empty.
				if(isChecked && !StringUtils.isNull(grid) && !StringUtils.isNull(password)){
					String moblie = settings.getString("mobile", "");
					autoLogin(moblie, password);
				}else{
					View loginView = new InstructionLoginView(FluxTip.this).createView();
					// Replaces the splash layout inside this same activity instead of opening a
					// new one.
					setContentView(loginView);
				}
			}

		}

	};

	private void recycle() {
		tv_content = null;
		iv_init = null;
		mParentLayout = null;
	}

	public void onBackPressed() {
		finish();
	};

	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "FluxTip is destroy");
	}
	/**
	 * 自动登录
	 * @param mobile
	 * @param password
	 */
	public void autoLogin(String mobile, String password) {
		this.mobile = mobile;
		this.password = password;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CSJH", mobile);// 手机号
		// The password is hashed with MD5.crypt before it is sent.
		params.put("CYBMM", MD5.crypt(password));
		// When the treatment GRID differs from the account grid, that GRID and IGX are sent as
		// well.
		if (!Settings.getGrid(mContext).equals(Settings.getTreatmentGRID(mContext))) {
			params.put("CGRID", Settings.getTreatmentGRID(mContext));
			params.put("IGX", Settings.getIGX(mContext));
		}
		WSTask task = new WSTask(this, loginListener, "KK20002|loginUser", params,
				1, "http://203.0.113.10:8820//YxESB/http/noCheck");
		task.execute();

	}
	WSTask.TaskListener loginListener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			// The session ID is "A7|", then the CID, "=" and the device ESN.
			YiXinApp.sessionID = "A7|" + Settings.getCID(mContext) + "=" + PhoneUtil.getEsn(mContext);
			Intent intent = new Intent(FluxTip.this, MainActivity.class);
			startActivity(intent);
			finish();

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			index++;
			// The first failure makes index 1 and retries; the second makes index 2 and gives up.
			if (index < 2) {
				autoLogin(mobile, password);
			} else {
				 try {
					// When the failed action is "1000.02", the stored password is cleared.
					if ("1000.02".equals(action)) { 
			             	Settings.setPassWord(mContext, "");
			         }
					MainAccountInfoBusy.logout(true);
					Intent intent = new Intent(FluxTip.this, MainActivity.class);
					intent.putExtra("login", true);
					startActivity(intent);
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(FluxTip.this, MainActivity.class);
					intent.putExtra("login", true);
					startActivity(intent);
					finish();
				}

			}
		}
	};

}
