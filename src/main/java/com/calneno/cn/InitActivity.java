/*
 * Shows a splash screen with a row of five indicator dots. Tapping anywhere on the layout opens
 * MainActivity and finishes this screen. setupViews binds the dots and their two drawables, then
 * calls the inherited setSplashImage. An offline dialog on mDialog offers network settings, a
 * retried login or dismissal, and cancelling it closes the activity. startNewActivity sends the
 * user to the Instruction guide while a stored flag allows it.
 */
package com.calneno.cn;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.SplashActivity;
import com.calneno.cn.util.IOUtils;
import com.calneno.cn.util.LogUtils;
import com.calneno.cn.util.NotificationsUtil;
import com.calneno.cn.view.MyDialog;

import java.util.HashMap;

public class InitActivity extends SplashActivity {
	
	private static final int MAX_RETRY = 3;
	private Context mContext;
	private Drawable mDot;
	private Drawable mSDot;
	private boolean ishowTips = false;
	private boolean isMsgPaused = false;
	private MyDialog mDialog;
	private int mRetryLogin = 0;
	private int mIndex = 0;
	private RelativeLayout mRelativeLayout;
	/**
	 * Indicator dots indexed 0 to 4, the same range mIndex cycles through in updateTranslateUI.
	 */
	private ImageView[] mImageViews = new ImageView[5];
	private LogUtils mLog = LogUtils.getLog(InitActivity.class); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.initactivity);
		setupViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isMsgPaused) isMsgPaused = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause(); 
		// Set while the activity is in the background and cleared again in onResume.
		isMsgPaused = true; 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		recycle();
	}
	
	private void setupViews(){
		mContext = InitActivity.this; 
		mRelativeLayout = (RelativeLayout) findViewById(R.id.init_layout);
		mRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InitActivity.this, MainActivity.class)); 
				// Finishing removes the splash screen from the back stack, so Back from
				// MainActivity does not return here.
				finish();
			}
		});
		mImageViews[0] = (ImageView) findViewById(R.id.init_dot_01);
		mImageViews[1] = (ImageView) findViewById(R.id.init_dot_02);
		mImageViews[2] = (ImageView) findViewById(R.id.init_dot_03);
		mImageViews[3] = (ImageView) findViewById(R.id.init_dot_04);
		mImageViews[4] = (ImageView) findViewById(R.id.init_dot_05);
		mDot = (Drawable) getResources().getDrawable(R.drawable.instruction_dot);
		mSDot = (Drawable) getResources().getDrawable(R.drawable.instruction_dot_s);
		setSplashImage();
	}
	
	protected void loadLoginImage(){  
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("action", "90");
	}
	
	private void loadUpdateApps() {  
	}
	
	/**
	 * 用户发起登录
	 */
	private void doUserLogin() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "0");
		param.put("userName", "");
		param.put("userPwd", "");
	}
	
	/**
	 * 启动新的界面
	 */
	private void startNewActivity(){
		// The tip flag defaults to true, so the guide shows on first launch. Committing false
		// after starting Instruction makes it show only once.
		ishowTips = mContext.getSharedPreferences("ezone.tip", Context.MODE_PRIVATE).getBoolean("showTips",true);
		YiXinApp my_app = (YiXinApp)this.getApplicationContext();
		if(ishowTips){
			//show tips
			Intent intent = new Intent(mContext,Instruction.class);
			startActivity(intent);
			getSharedPreferences("ezone.tip", Context.MODE_PRIVATE).edit().putBoolean("showTips",false).commit();
			finish();
		}
	}
	
	private boolean isShowOfflineDialog(){
		boolean isOffline = false;
		// Returns true only when no network is available, after the dialog has been shown. With a
		// connection nothing is displayed.
		if(!IOUtils.isNetworkAvailable(this.getApplicationContext())){
			showOfflineDialog();
			isOffline = true;
		}
		return isOffline;
	}
	
	private void showOfflineDialog(){
		// Skips the dialog once the activity is finishing, since there would be no live window to
		// attach it to.
		if(!isFinishing()){
			String title = getResources().getString(R.string.alert_dialog_tip);
			String message = getResources().getString(R.string.offline_desc);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finish(); 
				}
			});
			
			mDialog.setPositiveButton(new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					// NEW_TASK opens the system settings screen in its own task rather than on top
					// of this one.
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED|Intent.FLAG_ACTIVITY_NEW_TASK); 
					startActivity(intent);
				}
			});
			//重试登录
			mDialog.setNeutralButton(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doUserLogin(); mDialog.dismiss();
				}
			});
			
			mDialog.setNegativeButton(new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does not close the screen directly; exiting is handed to
		// NotificationsUtil.showExit.
		NotificationsUtil.showExit(mContext);
	}
	
	private void updateTranslateUI(){
		// Advances the highlighted dot in a cycle: mIndex 4 wraps to 0, and any other value steps
		// by one. For example, 1 becomes 2, so dot 2 gets the selected drawable and the other four
		// get the plain one.
		if(mIndex < 4){ 
			mIndex++; 
		}else{
			mIndex = 0;
		}
		for(int i=0; i < mImageViews.length; i++){
			if(i != mIndex){
				mImageViews[i].setImageDrawable(mDot);
			}else{
				mImageViews[i].setImageDrawable(mSDot);
			}
		}
	}
	
	private void recycle(){ 
		// Drops references on destroy so the drawables, views and dialog can be collected along
		// with the activity.
		mDot = null; 
		mSDot = null; 
		mContext = null;
		mRelativeLayout = null;
		mImageViews = null;
		mDialog = null;
	}
	
	protected void finalize() throws Throwable {
		// Logs when the garbage collector finalizes the activity, which shows that its references
		// were released.
		super.finalize();
		Log.d("ddd", "InitActivity is destroy");
	}
}
