/*
 * Shows a health-record menu for the current user once a web service confirms that a record
 * address exists. onCreate finds the views, wires the click handler and then calls loadData. If no
 * area code is stored in Settings, loadData asks the user to set one in the personal centre
 * instead. Otherwise it sends a getArchiveInfo request, and the listener either reveals the menu
 * and keeps getURL and patientID or shows the empty-data tip. Each of the three menu entries opens
 * MediaclGuideWebActivity on an address built from getURL, and returning from the settings screens
 * with RESULT_OK repeats the lookup.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.MultipleClickProcess;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class HealthFileListActivity extends Activity {
	LayoutInflater inflater;
	private LinearLayout mBack;
	Activity mContext;
	private TextView personHealthFile;
	private TextView GXYHealthFile;
	private TextView TNBHealthFile;
	private LinearLayout mContentNull;
	private LinearLayout mHealthFileMenu;
	/**
	 * Empty until a successful lookup; the menu that reads getURL and patientID stays hidden until
	 * then.
	 */
	private String getURL ="";
	private String patientID ="";

	/**
	 * Every failure path (null result, no rows, empty CDAURL, service error) ends on the
	 * empty-data tip; only a first row with a non-empty CDAURL shows the menu.
	 */
	WSTask.TaskListener listener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object object) {
			/*
			 * CDAURL:健康档案地址 CBRID:近产生的病历查询ID
			 */

			if (object == null) {
				mContentNull.setVisibility(View.VISIBLE);
			} else {
				// The task result is cast to XMLObjectList, so any other result type fails with a
				// ClassCastException here.
				XMLObjectList objects = (XMLObjectList) object;
				if ((objects.getContent() != null)
						&& (objects.getContent().size() > 0)) {
					// Only the first row is read; any further rows are ignored.
					@SuppressWarnings("unchecked")
					HashMap<String, String> hashMap = (HashMap<String, String>) objects
							.getContent().get(0);

					// A null first row changes neither the tip nor the menu.
					if (hashMap != null) {
						if (!StringUtils.isNull(hashMap.get("CDAURL"))) {
							mContentNull.setVisibility(View.GONE);
							mHealthFileMenu.setVisibility(View.VISIBLE);
							// Both values are kept for onNoDoubleClick, which builds the web
							// addresses from them.
							getURL = hashMap.get("CDAURL");
							patientID =hashMap.get("CBRID");

						} else {
							mContentNull.setVisibility(View.VISIBLE);
						}
					}
				} else {
					mContentNull.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onError(String action, String errorCode, Exception e) {
			mContentNull.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthfile_menu_layout);

		mContext = this;
		ActivityStackManager.add(this);

		inflater = LayoutInflater.from(mContext);

		// stepView must run first, because setController and the listener reached through loadData
		// use the views it looks up.
		stepView();
		setController();
		loadData();
	}

	private void stepView() {
		((LinearLayout) findViewById(R.id.details)).setVisibility(View.INVISIBLE);

		TextView title = ((TextView) findViewById(R.id.title));
		title.setVisibility(View.VISIBLE);
        title.setText("健康档案");

        ImageView mhouse = ((ImageView) findViewById(R.id.house));
       mhouse.setVisibility(View.GONE);
		// mContentNull is the error-tip panel that the listener shows on every failure.
		mContentNull = (LinearLayout) findViewById(R.id.error_tip);
		((TextView) findViewById(R.id.without_data)).setText("未在该区域查询到您的档案信息");
		mBack = (LinearLayout) findViewById(R.id.back);
		mHealthFileMenu = (LinearLayout) findViewById(R.id.my_menu);
		// Hidden at start; the listener makes it visible only after a usable CDAURL arrives.
		mHealthFileMenu.setVisibility(View.GONE);

		personHealthFile = (TextView) findViewById(R.id.person_healthfile);
		GXYHealthFile = (TextView) findViewById(R.id.gxy_healthfile);
		TNBHealthFile = (TextView) findViewById(R.id.tnb_healthfile);

	}

	private void setController() {
		// All four views share one handler, which tells them apart by view id.
		mBack.setOnClickListener(clickProcess);
		personHealthFile.setOnClickListener(clickProcess);
		GXYHealthFile.setOnClickListener(clickProcess);
		TNBHealthFile.setOnClickListener(clickProcess);
	}

	private void loadData() {
		// Without a stored area code the request is not sent; the user is prompted to set it
		// instead.
		if(StringUtils.isNull(Settings.getFileBM(mContext))){
			showTimeDialog(mContext);
		}else {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("CGRID", Settings.getTreatmentGRID(mContext));
			param.put("CSFZH", Settings.getIDCard(mContext));
			param.put("CDAURL", Settings.getFileURL(mContext));
			param.put("CDAQYBM", Settings.getFileBM(mContext));

			// The four stored values go out as request parameters, and the result arrives at
			// listener's onSuccess or onError.
			new WSTask(mContext, listener, "KK20010|getArchiveInfo", param, 1)
					.execute();
		}
	}
	MultipleClickProcess clickProcess = new MultipleClickProcess() {

		@Override
		public void onNoDoubleClick(View view) {
			// The intent is built on every click, but it is started only for the three menu
			// entries.
			Intent intent = new Intent(mContext,MediaclGuideWebActivity.class);

			if (view.getId() == R.id.back) {
				finish();
			} else if(view.getId() == R.id.person_healthfile) {
				// The address is getURL, then the personal-record path, then a CSFZH query
				// parameter holding the stored ID-card value.
				intent.putExtra("url", getURL+"/KKAHIS/app/archives/personal.html?CSFZH="+Settings.getIDCard(mContext) );
				intent.putExtra("titleName", "个人基本档案");

				Log.d("个人基本档案连接",getURL+"/KKAHIS/app/archives/personal.html");
				startActivity(intent);
			} else if(view.getId() == R.id.gxy_healthfile) {
				// Here patientID is appended right after the question mark as the whole query
				// string; the diabetes entry below does the same.
				intent.putExtra("url", getURL +"/KKAHIS/app/diseases/hypertension.html?"+patientID);
				intent.putExtra("titleName", "高血压档案");
				startActivity(intent);

			}else if(view.getId() == R.id.tnb_healthfile) {
				intent.putExtra("url", getURL +"/KKAHIS/app/diseases/DiabetesMellitus.html?"+patientID);
				intent.putExtra("titleName", "糖尿病档案");
				startActivity(intent);

			}

		}
	};


	/**
	 * Non-cancelable, so the user can only leave through one of its two buttons.
	 */
	public void showTimeDialog(Context context) {


		ContextThemeWrapper _contextThemeWrapper = new ContextThemeWrapper(
				context, R.style.custom_dialog);
		final AlertDialog dialog = new AlertDialog.Builder(_contextThemeWrapper)
				.create();

		dialog.setTitle("");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The custom layout is set on the window after show(), so it replaces the dialog's default
		// content.
		dialog.show();

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// 设置对话框布局
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		window.setContentView(R.layout.activity_add_idcard);
		window.setGravity(Gravity.CENTER);

		TextView content = (TextView) window.findViewById(R.id.dialog_content);
		content.setText("档案地址未设置，是否去个人中心设置？");
		// The button with id button_ok is held in cancel, and the one with id button_cancel in
		// summit.
		Button cancel = (Button) window.findViewById(R.id.button_ok);
		Button summit = (Button) window.findViewById(R.id.button_cancel);

		// Declining closes both the dialog and this screen.
		summit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		// Accepting opens the profile editor when the stored ID card matches the stored SFZH, or
		// else the family-member screen for the treatment GRID. The screen is started with request
		// code 0.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (Settings.getIDCard(mContext).equals(
						Settings.getSFZH(mContext))) {
					intent = new Intent(mContext, EditPersonInfoActivity.class);
				} else {
					intent = new Intent(mContext, FamilyMemberActivity.class);
					intent.putExtra("memberID", Settings.getTreatmentGRID(mContext));
				}
				intent.putExtra("tag", "file");
				startActivityForResult(intent, 0);
				dialog.dismiss();

			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// RESULT_OK runs loadData again, which re-checks the area code and may show the dialog
			// once more. Code 100 closes this screen, and any other code leaves it as it is.
			if (resultCode == RESULT_OK) {
				loadData();
			} else if (resultCode == 100) {
				finish();
			}

		} catch (Exception e) {
		}
	};


}
