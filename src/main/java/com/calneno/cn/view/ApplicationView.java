/*
 * Builds the application tab view for MainActivity. createView inflates the layout, binds each
 * tile to one shared click listener, and registers a broadcast receiver for the login and logout
 * actions. The click listener sends each tile to a dedicated activity, to AppSearch with a
 * category URL and search type, or, for features that need a logged-in user, to the login dialog.
 * loadTask fills the hospital strip from a web service result, and the receiver clears it on
 * logout. A lifecycle callback ties the receiver to the MainActivity, so the receiver is
 * unregistered when that activity is destroyed.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.ui.AppSearch;
import com.calneno.cn.ui.EditPersonInfoActivity;
import com.calneno.cn.ui.HealthArchiveActivity;
import com.calneno.cn.ui.HealthDiaryActivity;
import com.calneno.cn.ui.HealthExaminationActivity;
import com.calneno.cn.ui.HospitalActivity;
import com.calneno.cn.ui.HumanBodyActivity;
import com.calneno.cn.ui.JiangKangManager;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.SelectDoctorActivity;
import com.calneno.cn.ui.TimeActivity;
import com.calneno.cn.ui.UploadMedicalActivity;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationView {
	private LinearLayout mSearchDoctor;
	private RelativeLayout mCheckResultLayout, mMedicineRepository,
			mSicknessLayout, mHealth, mTime, mSelf;
	private LinearLayout mZZZ, mDiary, mHealthArchive, mHealthExam;
	private RelativeLayout mAddTreatment;
	private LinearLayout mHospital;
	/**
	 * Rows from the last successful hospital load; the hospital row click handlers index into this
	 * list when clicked.
	 */
	private List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	/**
	 * Header image for the hospital strip, visible only while at least one hospital row is shown.
	 */
	private ImageView cat_3;
	private MainActivity mContext;
	private LayoutInflater mInflater;
	/**
	 * Non-null while a receiver is registered with mContext; createView and onActivityDestroyed
	 * check it so the receiver is never registered or unregistered twice.
	 */
	private HospitalReCeiver mReceiver;

	/**
	 * Registered on the Application, so it hears about every activity and must filter for the
	 * owning MainActivity. On that activity's destruction it unregisters the receiver and then
	 * removes itself, so it does not outlive the activity.
	 */
	private final Application.ActivityLifecycleCallbacks mLifecycle = new Application.ActivityLifecycleCallbacks() {
		public void onActivityCreated(Activity a, Bundle b) {}
		public void onActivityStarted(Activity a) {}
		public void onActivityResumed(Activity a) {}
		public void onActivityPaused(Activity a) {}
		public void onActivityStopped(Activity a) {}
		public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		public void onActivityDestroyed(Activity a) {
			if (a == mContext) {
				if (mReceiver != null) {
					mContext.unregisterReceiver(mReceiver);
					// Cleared so that a later createView sees no receiver and registers the
					// lifecycle callback again.
					mReceiver = null;
				}
				a.getApplication().unregisterActivityLifecycleCallbacks(this);
			}
		}
	};

	/**
	 * Private, so every instance is built with a MainActivity, which all the code that uses
	 * mContext relies on.
	 */
	private ApplicationView() {

	}

	/**
	 * Takes MainActivity rather than a plain Context because clicks use its loginListener and
	 * showTimeDialog casts the context to Activity.
	 */
	public ApplicationView(MainActivity context) {
		mContext = context;
		mInflater = mContext.getLayoutInflater();
	}

	/**
	 * Must run before any click, broadcast or loadTask callback, since all of them dereference the
	 * views assigned here.
	 */
	public View createView() {
		View view = mInflater.inflate(R.layout.application_view_layout, null);
		mCheckResultLayout = (RelativeLayout) view
				.findViewById(R.id.rl_check_result);
		cat_3 = (ImageView) view.findViewById(R.id.cat_3);
		// Stays hidden until loadTask shows at least one hospital.
		cat_3.setVisibility(View.GONE);
		mCheckResultLayout.setOnClickListener(listener);

		mSicknessLayout = (RelativeLayout) view.findViewById(R.id.rl_sickness);
		mSicknessLayout.setOnClickListener(listener);

		mMedicineRepository = (RelativeLayout) view
				.findViewById(R.id.rl_medicine);
		mMedicineRepository.setOnClickListener(listener);
		// 我的医院
		mHospital = (LinearLayout) view.findViewById(R.id.app5);

		mHealth = (RelativeLayout) view.findViewById(R.id.rl_health_manage);
		mHealth.setOnClickListener(listener);
		mTime = (RelativeLayout) view.findViewById(R.id.rl_health_time);
		mTime.setOnClickListener(listener);

		mSelf = (RelativeLayout) view.findViewById(R.id.rl_self_select);
		mSelf.setOnClickListener(listener);

		mZZZ = (LinearLayout) view.findViewById(R.id.zzz);
		mZZZ.setOnClickListener(listener);

		mDiary = (LinearLayout) view.findViewById(R.id.diary);
		mAddTreatment = (RelativeLayout) view
				.findViewById(R.id.rl_add_treatment);
		mAddTreatment.setOnClickListener(listener);
		mDiary.setOnClickListener(listener);

		mSearchDoctor = (LinearLayout) view
				.findViewById(R.id.rl_select_doctor);
		mSearchDoctor.setOnClickListener(listener);

		mHealthExam = (LinearLayout) view
				.findViewById(R.id.health_examination);
		mHealthExam.setOnClickListener(listener);

		mHealthArchive = (LinearLayout) view.findViewById(R.id.health_archive);
		mHealthArchive.setOnClickListener(listener);

		loadMyHospital();
		// On a repeated call, the previous receiver is unregistered before a new one replaces it,
		// so this object keeps one registered receiver. The lifecycle callback is added only when
		// no receiver exists, which avoids adding it twice.
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
		} else {
			mContext.getApplication().registerActivityLifecycleCallbacks(mLifecycle);
		}
		HospitalReCeiver re = new HospitalReCeiver();
		mReceiver = re;
		IntentFilter filter1 = new IntentFilter();
		// Only these two actions reach HospitalReCeiver, and it treats anything other than
		// LOGIN_SUCCESS as a logout.
		filter1.addAction("LOGIN_SUCCESS");
		filter1.addAction("LOGIN_OUT");
		mContext.registerReceiver(re, filter1);

		return view;
	}

	/**
	 * Expects result to be an XMLObjectList whose rows carry CYYTPLJ (appended to the image URL),
	 * CMC and CBM. A null result leaves the current list and views untouched, and errors are
	 * ignored.
	 */
	WSTask.TaskListener loadTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				final XMLObjectList o = (XMLObjectList) result;
				// The list and the views are replaced rather than appended to, so repeated loads
				// never duplicate hospitals.
				datas.clear();
				datas.addAll(o.getContent());
				mHospital.removeAllViews();
				if (datas.size() > 0) {
					cat_3.setVisibility(View.VISIBLE);
					for (int i = 0; i < datas.size(); i++) {
						// Each row keeps its index, and the click reads datas at click time. For
						// example, the third row (index 2) opens HospitalActivity with
						// datas.get(2)'s CBM as JGBM and CMC as JGMC.
						final int tempI = i;
						View v = mContext.getLayoutInflater().inflate(
								R.layout.hospital_item, null);
						RemoteImageView image = (RemoteImageView) v
								.findViewById(R.id.iv_hosiptal);
						image.setDefaultImage(R.drawable.news_default);// 预览图片
						HashMap<String, String> hashMap = (HashMap<String, String>) datas
								.get(i);
						image.setImageUrl("http://203.0.113.10:8820//HOSPITAL/"
								+ hashMap.get("CYYTPLJ"));
						TextView t = (TextView) v.findViewById(R.id.tv_hosiptal);
						t.setText(hashMap.get("CMC"));
						v.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent it = new Intent(mContext,
										HospitalActivity.class);
								it.putExtra("JGBM", datas.get(tempI).get("CBM"));
								it.putExtra("JGMC", datas.get(tempI).get("CMC"));
								mContext.startActivity(it);
							}
						});
						mHospital.addView(v);
					}
					mHospital.invalidate();
				} else {
					// An empty result hides the header and leaves mHospital with no rows.
					cat_3.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {

		}

	};

	public void loadMyHospital() {
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Pre-built AppSearch intent used by the four category tiles; the other cases create
			// their own intent and ignore this one.
			Intent it = new Intent(mContext, AppSearch.class);
			switch (v.getId()) {
			case R.id.rl_health_manage:
				Intent it1 = new Intent(mContext, JiangKangManager.class);
				mContext.startActivity(it1);
				break;

			case R.id.rl_health_time:
				Intent it2 = new Intent(mContext, TimeActivity.class);
				mContext.startActivity(it2);
				break;

			case R.id.health_examination:
				// A non-empty grid value from Settings counts as logged in; otherwise the login
				// dialog is shown and reports to MainActivity's loginListener. A logged-in user
				// whose nickname still equals the placeholder string gets the profile prompt
				// dialog instead of the examination screen.
				if (!StringUtils.isNull(Settings.getGrid(mContext))) {
					if ("未设置".equals(Settings.getNickName(mContext))) {
						showTimeDialog(mContext, 0);
					} else {
						it = new Intent(mContext, HealthExaminationActivity.class);
						mContext.startActivity(it);
					}
				} else {
					CommonsLogin login = new CommonsLogin(mContext);
					login.setOnCompleteListener(mContext.loginListener);
					login.showLoginDialog();
				}
				break;
			
			case R.id.diary:
				if (!StringUtils.isNull(Settings.getGrid(mContext))) {
					it = new Intent(mContext, HealthDiaryActivity.class);
					mContext.startActivity(it);
				} else {
					CommonsLogin login = new CommonsLogin(mContext);
					login.setOnCompleteListener(mContext.loginListener);
					login.showLoginDialog();
				}
				break;
			case R.id.rl_add_treatment:
				if (StringUtils.isNull(Settings.getGrid(mContext))) {
					CommonsLogin login2 = new CommonsLogin(mContext);
					login2.setOnCompleteListener(mContext.loginListener);
					login2.showLoginDialog();
				} else {
					Intent it3 = new Intent(mContext,
							UploadMedicalActivity.class);
					mContext.startActivity(it3);
				}
				break;

			// Opens without a login check, unlike examination, diary and add-treatment.
			case R.id.health_archive:
				Intent it4 = new Intent(mContext, HealthArchiveActivity.class);
				mContext.startActivity(it4);
				break;

			case R.id.rl_check_result:
				// The category tiles differ only in title, the type in the URL query and the
				// searchType extra: 10 for check results, 1 for sickness, 0 for medicine and 05
				// for the zzz tile, which also adds isZZ=true.
				it.putExtra("TITLE", mContext.getString(R.string.check_result1));
				it.putExtra("URL", "http://203.0.113.10:8820//"
						+ "KKCLOUD/appsearch/commons_category.jsp?type=TBZDBGDFL");
				it.putExtra("from", "app");
				it.putExtra("searchType", "10");
				mContext.startActivity(it);
				break;
			case R.id.rl_sickness:
				it.putExtra("TITLE", mContext.getString(R.string.medicince));

				it.putExtra("URL", "http://203.0.113.10:8820//"
						+ "KKCLOUD/appsearch/commons_category.jsp?type=TBZDRTBW");
				it.putExtra("from", "app");
				it.putExtra("searchType", "1");
				mContext.startActivity(it);
				break;
			case R.id.rl_medicine:
				it.putExtra("TITLE", mContext.getString(R.string.medicince));
				it.putExtra("URL", "http://203.0.113.10:8820//"
						+ "KKCLOUD/appsearch/commons_category.jsp?type=TBZDYPFL");
				it.putExtra("from", "app");
				it.putExtra("searchType", "0");
				mContext.startActivity(it);
				break;

			case R.id.zzz:
				it.putExtra("TITLE", mContext.getString(R.string.medicince));
				it.putExtra(
						"URL",
						"http://203.0.113.10:8820//"
								+ "KKCLOUD/appsearch/commons_category.jsp?type=TBZDRTBW&isZZ=true");
				it.putExtra("from", "app");
				it.putExtra("searchType", "05");
				mContext.startActivity(it);
				break;

			case R.id.rl_select_doctor:
				Intent it5 = new Intent(mContext, SelectDoctorActivity.class);
				mContext.startActivity(it5);
				break;
			case R.id.rl_self_select:
				Intent it6 = new Intent(mContext, HumanBodyActivity.class);
				mContext.startActivity(it6);
				break;
			// Uses a fixed organisation code and name rather than values from datas.
			case R.id.rl_hosiptal:
				Intent it3 = new Intent(mContext, HospitalActivity.class);
				it3.putExtra("JGBM", "510100010");
				it3.putExtra("JGMC", "都江堰市人民医院");
				mContext.startActivity(it3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Registered without a handler, so onReceive runs on the main thread and may touch views
	 * directly. Clearing datas together with the views keeps row indices matching what is shown.
	 */
	class HospitalReCeiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("LOGIN_SUCCESS".equals(intent.getAction())) {
				loadMyHospital();
			} else {
				datas.clear();
				mHospital.removeAllViews();
				cat_3.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Shows a themed dialog that cannot be cancelled by back or an outside touch; context must be
	 * an Activity because of the cast below. Only type 0 gets content.
	 */
	public void showTimeDialog(Context context,int type) {
		Context themedContext = new ContextThemeWrapper(context,
				R.style.custom_dialog);

		final AlertDialog dialog = (new AlertDialog.Builder(themedContext))
				.create();
		Window window = null;
		dialog.setTitle("");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// show() comes before setContentView because AlertDialog installs its own content when
		// first shown, which would replace a layout set earlier.
		dialog.show();
		window = dialog.getWindow();
		window.getAttributes();
		WindowManager windowManager = ((Activity) context)
				.getWindowManager();
		windowManager.getDefaultDisplay();
		if (type == 0) {
			window.setContentView(R.layout.activity_add_idcard);
			window.setGravity(Gravity.CENTER);
			Button cancel = (Button) window.findViewById(R.id.button_ok);
			Button summit = (Button) window.findViewById(R.id.button_cancel);
			// Going by the ids, summit is button_cancel, and it only dismisses.
			summit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// button_ok opens profile editing with tag 100001, then dismisses so the dialog does
			// not stay over the new screen.
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, EditPersonInfoActivity.class);
					intent.putExtra("tag", "100001");
					mContext.startActivity(intent);
					dialog.dismiss();
				}
			});
		}

	}

}
