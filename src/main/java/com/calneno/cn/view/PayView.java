/*
 * Builds the home tab of a hospital app and keeps it in step with the chosen hospital and the
 * logged-in user. CreateView wraps one inflated layout in a pull-to-refresh scroll view and wires
 * the fixed menu entries to the shared `click` listener. It also starts the menu query, which
 * fills a paged grid or falls back to the fixed menus. refreshUI then rebuilds the treatment rows
 * from the static YiXinApp.treatmentList and reloads appointment rows through the KK10026 web
 * service. Click handlers dispatch on view id, read the TreatmentObject stored as a view tag, and
 * publish it through YiXinApp.treatmentObject before starting an activity. CreateView must run
 * first, because the other public methods use the views it assigns.
 */
package com.calneno.cn.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.MenusOrderInfo;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.ui.CustomSummaryActivity;
import com.calneno.cn.ui.EditPersonInfoActivity;
import com.calneno.cn.ui.HealthTestActivity;
import com.calneno.cn.ui.HospitalBranchActivity;
import com.calneno.cn.ui.HospitalCityActivity;
import com.calneno.cn.ui.MediaclGuideActivity;
import com.calneno.cn.ui.MyGuidanceActivity;
import com.calneno.cn.ui.RebateTreatmentActivity;
import com.calneno.cn.ui.RecipeActivity;
import com.calneno.cn.ui.TreatementViewActivity;
import com.calneno.cn.ui.TreatmentFeedbackActivity;
import com.calneno.cn.ui.TreatmentPayActivity;
import com.calneno.cn.ui.YuyueDetailsActivity;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.ImageUtils;
import com.calneno.cn.util.NotificationsUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.util.TreatmentUtils;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.MyGirdView;
import com.calneno.cn.widget.MyPullToRefreshScrollView;
import com.calneno.cn.widget.MyScrollView;
import com.calneno.cn.widget.PullToRefreshBase;
import com.calneno.cn.widget.PullToRefreshBase.OnRefreshListener;
import com.calneno.cn.widget.PullToRefreshScrollView;
import com.calneno.cn.widget.ScrollLayout;
import com.calneno.cn.widget.ScrollLayout.OnViewChangeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PayView {
	/**
	 * Typed as Activity rather than Context: the row inflater in loadListener and the window
	 * manager lookup in showTimeDialog need an Activity.
	 */
	Activity mContext;
	public static String IGHLX;
	public static String isZB;
	public static String IPBXS;

	public static String mHospitalBM;
	public static String mHospitalName;
	public static String mHospitalHeader;
	public static String mHospitalID;
	public static String mHospitalAddress;
	public static String mHospitalLevel;
	public static String mCLXDH;
	public static String mLogo;
	public static boolean needTreatment = false;
	public static boolean BKSZY = false;

	private CustomViewDialog dialog;
	private LayoutInflater mInflater;
	private PullToRefreshScrollView mPullScrollView;
	private MyScrollView mScrollView;
	private LinearLayout mGuaHao, mHistroy, medRecord, reportList,
			chuFangList, yy_details, mTaskLay, mAppointmentLay;
	private RelativeLayout hospital;
	private TextView noLoginTag, treamentTag, hospitalName;
	private LinearLayout mMedicalGuide;
	private List<HashMap<String, String>> hospitalList;
	private String[] hospitalNames = {};
	/**
	 * Used only by formatDateTime for the pull-to-refresh "last updated" label, giving month-day
	 * hour:minute.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Holds the appointment rows from the latest KK10026 query. It is cleared and refilled on
	 * success and cleared on error, and each row's cancel click captures its own map from this
	 * list.
	 */
	private List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
	private LinearLayout healthExamination;
	private LinearLayout appointmentTag;

	/**
	 * Rebuilds the appointment list from a KK10026|Query response, inflating one yuyue_jilu_item_3
	 * row per result map. A null result leaves the current rows and visibility untouched.
	 */
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@SuppressLint("InflateParams")
		@Override
		public void onSuccess(String action, Object result) {

			if (result != null) {
				// The response is expected to be an XMLObjectList whose content is a list of
				// string maps.
				XMLObjectList temp = (XMLObjectList) result;
				datas.clear();
				datas.addAll(temp.getContent());
				// Old rows are removed before adding, so repeated loads do not stack duplicates.
				mAppointmentLay.removeAllViews();
				if (datas.size() > 0) {
					mAppointmentLay.setVisibility(View.VISIBLE);
					appointmentTag.setVisibility(View.VISIBLE);
				} else {
					mAppointmentLay.setVisibility(View.GONE);
					appointmentTag.setVisibility(View.GONE);
				}
				// The appointment entry is made visible even when the list is empty; only the list
				// and its heading follow the row count.
				yy_details.setVisibility(View.VISIBLE);
				for (int i = 0; i < datas.size(); i++) {
					View convertView = mContext.getLayoutInflater().inflate(
							R.layout.yuyue_jilu_item_3, null);
					TextView yy_doctor = (TextView) convertView
							.findViewById(R.id.yy_doctor);
					TextView yy_department = (TextView) convertView
							.findViewById(R.id.yy_department);
					TextView mHospital = (TextView) convertView
							.findViewById(R.id.yy_hospital);
					TextView yy_time = (TextView) convertView
							.findViewById(R.id.yy_time);
					TextView yy_number = (TextView) convertView
							.findViewById(R.id.yy_number);
					// The queue-number line shows only when the hospital's GHMS value is "3".
					if ("3".equals(HospitalInfoS.getGHMS(mContext))) {
						yy_number.setVisibility(View.VISIBLE);
					} else {
						yy_number.setVisibility(View.GONE);
					}
					TextView yy_cost = (TextView) convertView
							.findViewById(R.id.yy_cost);
					LinearLayout yy_buttom = (LinearLayout) convertView
							.findViewById(R.id.yy_buttom);
					TextView yy_nooking_no = (TextView) convertView
							.findViewById(R.id.yy_nooking_no);
					RelativeLayout layout = (RelativeLayout) convertView
							.findViewById(R.id.name_of_hospital);
					ImageView view = (ImageView) convertView
							.findViewById(R.id.line);
					final HashMap<String, String> hashMap = datas.get(i);
					String cTime = hashMap.get("DYYSJ");
					// Keeps only the first ten characters of DYYSJ, so a non-empty value must have
					// at least ten. An empty value passes through unchanged into the time label.
					if (!StringUtils.isNull(cTime)) {
						cTime = cTime.substring(0, 10);
					}
					// With no CYSMC or no CYYBH, the hospital label shows CKSMC and the department
					// label shows CGHZL. Otherwise CYSMC goes into the hospital label and CKSMC
					// into the department label. Both branches hide the doctor line.
					if (TextUtils.isEmpty(hashMap.get("CYSMC"))
							|| TextUtils.isEmpty(hashMap.get("CYYBH"))) {
						yy_doctor.setVisibility(View.GONE);
						mHospital.setText(hashMap.get("CKSMC"));
						yy_department.setText(hashMap.get("CGHZL"));
						yy_time.setText(mContext.getString(R.string.jz_time,
								cTime + " " + hashMap.get("CSJD")));
						yy_number.setText(mContext.getString(R.string.yy_pdh,
								hashMap.get("IDLXH")));
					} else {
						yy_doctor.setVisibility(View.GONE);
						mHospital.setText(hashMap.get("CYSMC"));
						yy_department.setText(hashMap.get("CKSMC"));
						// In GHMS mode "3" the time shows the first sixteen characters of DYYSJ as
						// they stand. Other modes show the ten-character date followed by CSJD.
						if ("3".equals(HospitalInfoS.getGHMS(mContext))) {
							yy_time.setText(mContext.getString(
									R.string.jz_time,
									hashMap.get("DYYSJ").substring(0, 16)));
						} else {
							yy_time.setText(mContext.getString(
									R.string.jz_time,
									cTime + " " + hashMap.get("CSJD")));
						}
						yy_number.setText(mContext.getString(R.string.yy_pdh,
								hashMap.get("IDLXH")));
					}
					yy_nooking_no.setText(mContext.getString(R.string.yy_num,
							hashMap.get("CYYBH")));
					// String concatenation turns a missing MJE into the text "null" before the
					// currency suffix.
					yy_cost.setText(hashMap.get("MJE")
							+ mContext.getString(R.string.yy_money));
					// hashMap is final per iteration, so each row's listener cancels its own
					// appointment rather than the last one built.
					yy_buttom.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							cancel(hashMap);
						}

					});
					mAppointmentLay.addView(convertView);
				}
			}
		}

		// On failure the appointment list and its heading are both hidden, and the cached rows are
		// dropped.
		@Override
		public void onError(String action, String errcode, Exception ex) {
			datas.clear();
			mAppointmentLay.removeAllViews();
			mAppointmentLay.setVisibility(View.GONE);
			appointmentTag.setVisibility(View.GONE);
		}

	};
	/**
	 * Handles the reply to a cancel request. Success with a result reloads the list and shows a
	 * toast. An error also reloads, then toasts the error code. A successful call with a null
	 * result does nothing.
	 */
	WSTask.TaskListener cancelListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				loadData();
				Toast.makeText(mContext, "取消成功", Toast.LENGTH_LONG).show();
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			loadData();
			Toast.makeText(mContext, errcode, Toast.LENGTH_LONG).show();
		}

	};
	/**
	 * Set by loadBarCode just before its request and read when moreClickListener receives the
	 * reply. A second tap before the first reply arrives replaces it.
	 */
	private String barcodeDate = "";
	/**
	 * Turns a KK10032|GetBCode reply into a barcode view. Only the first row's BCODE is used; it
	 * is decoded from Base64 into a bitmap and set as the image background.
	 */
	WSTask.TaskListener moreClickListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {

			XMLObjectList dataList = (XMLObjectList) result;
			ArrayList<HashMap<String, String>> barcodeList = dataList
					.getContent();
			if (barcodeList != null && barcodeList.size() > 0) {
				String img = barcodeList.get(0).get("BCODE");
				if (!StringUtils.isNull(img)) {
					@SuppressWarnings("deprecation")
					View view = mInflater
							.inflate(R.layout.view_of_bar_code, null);
					ImageView barCode = (ImageView) view
							.findViewById(R.id.bar_code);
					TextView date = (TextView) view.findViewById(R.id.time);

					Bitmap bitmap = ImageUtils.base64ToImage(img);
					@SuppressWarnings("deprecation")
					Drawable drawable = new BitmapDrawable(bitmap);
					barCode.setBackgroundDrawable(drawable);
					// A null barcodeDate shows an empty label. Otherwise the date must have at
					// least sixteen characters, since only those are shown.
					date.setText(barcodeDate == null ? "" : barcodeDate
							.substring(0, 16));

					CustomViewAlertDialog viewDialog = new CustomViewAlertDialog(
							mContext, view);

				}
			}
		}

		// A failed barcode request leaves the screen unchanged.
		@Override
		public void onError(String action, String errcode, Exception ex) {
		}

	};
	/**
	 * Shared listener for the fixed menu entries and the per-row action buttons. It branches on
	 * the clicked view's id. Before any branch runs, a missing hospital URL sends the user to the
	 * city picker with a toast.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (StringUtils.isNull(Settings.getHospitalURL(mContext))) {
				mContext.startActivity(new Intent(mContext,
						HospitalCityActivity.class));
				ToastShowUtil.showToast(mContext, "请先选择医院");
				return;
			}
			if (R.id.pay == id) {

				// The tag was set in createSubView. TreatmentPayActivity gets no extras; the
				// selection travels only through the static YiXinApp.treatmentObject.
				TreatmentObject to = (TreatmentObject) v.getTag();
				YiXinApp.treatmentObject = to;
				Intent intent = new Intent(mContext, TreatmentPayActivity.class);
				mContext.startActivity(intent);
			} else if (R.id.rebate == id) {

				TreatmentObject to = (TreatmentObject) v.getTag();
				YiXinApp.treatmentObject = to;
				if (Settings.isLogined(mContext)) {
					if (StringUtils.isNull(Settings.getHospitalURL(mContext))) {
						mContext.startActivity(new Intent(mContext,
								HospitalCityActivity.class));
					} else {
						// limTime stays 0 when the hospital stores no RegHour value. A non-numeric
						// stored value makes parseDouble throw NumberFormatException.
						double limTime = 0;
						if (!StringUtils.isNull(HospitalInfoS
								.getRegHour(mContext))) {
							limTime = Double.parseDouble(HospitalInfoS
									.getRegHour(mContext));

						}
						// A visit with JZType "1" that was not already refunded is refused before
						// any CanTH check.
						if ("1".equals(to.getJZType())
								&& !"1".equals(to.getThState())) {
							showTimeDialog(mContext, 100, "抱歉，您已经就诊了，不能退号！");
							return;
						}

						// CanTH decides the refund path. "1" checks the time limit, "0" and "2"
						// only show a notice, and "3" opens RebateTreatmentActivity directly. An
						// empty CanTH or any other value does nothing.
						if (!StringUtils.isNull(to.getCanTH())) {
							if (to.getCanTH().equals("1")) {
								// The refund is refused when timeSubtraction of treatment time and
								// now is below limTime. For example, with limTime 2 a result of
								// 1.5 shows the deadline dialog, while 3 opens
								// RebateTreatmentActivity.
								if (DateUtils.timeSubtraction(
										to.getTreatmentTime(),
										DateUtils.getDateTimes()) < limTime) {
									showTimeDialog(mContext, 100,
											"抱歉，当前就诊号已超过退号期限，不可退号");
									return;
								} else {
									Intent intent = new Intent(mContext,
											RebateTreatmentActivity.class);
									mContext.startActivity(intent);
								}
							} else if (to.getCanTH().equals("0")) {
								showTimeDialog(mContext, 100,
										"对不起，您不是在本软件挂的号，请使用其他途径进行退号!");
							} else if (to.getCanTH().equals("2")) {
								showTimeDialog(mContext, 100, "您已经通过其他途径退号成功！");
							} else if (to.getCanTH().equals("3")) {
								Intent intent = new Intent(mContext,
										RebateTreatmentActivity.class);
								mContext.startActivity(intent);
							}
						}
					}
				} else {
					ToastShowUtil.showToast(mContext, "您还没有登录，请登录");
				}
			} else if (R.id.treatment_history == id) {
				// Opens RecipeActivity with TYPE "1", the same type the chufang_list entry uses.
				// Medical records use "0" and reports use "2".
				if (Settings.isLogined(mContext)) {
					Intent intent = new Intent(mContext, RecipeActivity.class);
					intent.putExtra("TYPE", "1");
					mContext.startActivity(intent);
				} else {
					ToastShowUtil.showToast(mContext, "您还没有登录，请登录");
				}

			} else if (R.id.guahao == id) {
				if (!Settings.isLogined(mContext)) {
					ToastShowUtil.showToast(mContext, "您还没有登录，请登录");
				} else {
					if (StringUtils
							.isNull(Settings.getHospitalURL(mContext))) {
						mContext.startActivity(new Intent(mContext,
								HospitalCityActivity.class));
						ToastShowUtil.showToast(mContext, "请先选择医院");
					} else {
						// Hospital code 530622001 is refused here and in the placeholder row in
						// createSubView; every other code opens the branch picker.
						if ("530622001".equals(Settings
								.getHospitalBM(mContext))) {
							ToastShowUtil.showToast(mContext, "该医院暂不支持预约挂号");

						} else {
							// All hospital settings are passed as extras read from HospitalInfoS
							// at click time.
							Intent intent = new Intent(mContext,
									HospitalBranchActivity.class);
							intent.putExtra("hospitalID",
									HospitalInfoS.getmHospitalID(mContext));
							intent.putExtra("hospitalName", HospitalInfoS
									.getmHospitalName(mContext));
							intent.putExtra("BKSZY",
									HospitalInfoS.getBKSZY(mContext));
							intent.putExtra("IGHLX", HospitalInfoS.getmIGHLX(mContext));
							intent.putExtra("IPBXS", HospitalInfoS.getIPBXS(mContext));
							intent.putExtra("needTreatmentCard", HospitalInfoS
									.getNeedTreatment(mContext));
							intent.putExtra("zhuanban", HospitalInfoS
									.getisZB(mContext));
							mContext.startActivity(intent);
						}

					}
				}

			} else if (R.id.guidance == id) {
				TreatmentObject to = (TreatmentObject) v.getTag();
				YiXinApp.treatmentObject = to;
				Intent intent = new Intent(mContext, MyGuidanceActivity.class);
				intent.putExtra("hospitalName",
						YiXinApp.treatmentObject.getTreatmentHospital());
				mContext.startActivity(intent);
			} else if (R.id.summary == id) {
				TreatmentObject to = (TreatmentObject) v.getTag();
				YiXinApp.treatmentObject = to;
				// An IYLLX of "2" fetches the summary through KK10006|Query, sending hospital id,
				// treatment id and time as PAR.1 to PAR.3 with PAR.10 set to "4". The reply is
				// handled by customSummaryRecordTask. Any other value opens TreatementViewActivity
				// directly with activity_type "2".
				if (YiXinApp.treatmentObject.getIYLLX() != null
						&& YiXinApp.treatmentObject.getIYLLX().equals("2")) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("PAR.1", YiXinApp.treatmentObject
							.getTreatmentHospitalID());
					param.put("PAR.2", YiXinApp.treatmentObject
							.getTreatmentID());
					param.put("PAR.3", YiXinApp.treatmentObject
							.getTreatmentTime());
					param.put("PAR.10", "4");
					WSTask task = new WSTask(mContext, customSummaryRecordTask,
							"KK10006|Query", param, 0);
					task.execute();

				} else {
					Intent intent = new Intent(mContext,
							TreatementViewActivity.class);
					intent.putExtra("hospitalName",
							YiXinApp.treatmentObject.getTreatmentHospital());
					intent.putExtra("hospitalID",
							YiXinApp.treatmentObject.getTreatmentHospitalID());
					intent.putExtra("treatmentID",
							YiXinApp.treatmentObject.getTreatmentID());
					intent.putExtra("activity_type", "2");
					intent.putExtra("treatmentTime",
							YiXinApp.treatmentObject.getTreatmentTime());
					mContext.startActivity(intent);
				}

			} else if (R.id.feedback == id) {
				TreatmentObject to = (TreatmentObject) v.getTag();
				Intent intent = new Intent(mContext,
						TreatmentFeedbackActivity.class);
				// The hospital id comes from the settings' hospital code when a hospital URL is
				// stored, and from the treatment row otherwise.
				if (!StringUtils.isNull(Settings.getHospitalURL(mContext))) {
					intent.putExtra("hospitalID",
							Settings.getHospitalBM(mContext));
				} else {
					intent.putExtra("hospitalID", to.getTreatmentHospitalID());
				}
				intent.putExtra("TreatmentID", to.getTreatmentID());
				intent.putExtra("time", to.getTreatmentTime());
				mContext.startActivity(intent);
			} else if (R.id.yy_history == id) {

				if (Settings.isLogined(mContext)) {
					if (StringUtils
							.isNull(Settings.getHospitalURL(mContext))) {
						mContext.startActivity(new Intent(mContext,
								HospitalCityActivity.class));
					} else {
						String state = Settings.getState(mContext);
						// The appointment history opens only when the stored state string contains
						// the code "01".
						if (state.contains("01")) {
							Intent intent = new Intent(mContext,
									YuyueDetailsActivity.class);
							mContext.startActivity(intent);
						} else {
							ToastShowUtil.showToast(mContext, "该医院暂不支持此功能");
						}

					}
				} else {
					ToastShowUtil.showToast(mContext, "您还没有登录，请登录");
				}
			} else if (R.id.hospital == id) {
				mContext.startActivity(new Intent(mContext,
						HospitalCityActivity.class));
			} else if (R.id.health_test == id) {
				if (Settings.isLogined(mContext)) {
					// 如果没身份证：
					if (StringUtils.isNull(Settings.getGrid(mContext))) {
						showTimeDialog(mContext, 0, "");
					} else {
						Intent it = new Intent(mContext,
								HealthTestActivity.class);
						mContext.startActivity(it);
					}
				} else {
					ToastShowUtil.showToast(mContext, "您还没有登录，请登录");
				}
			} else if (R.id.report_list == id) {

				if (!Settings.isLogined(mContext)) {
					ToastShowUtil.showToast(mContext, "您还没有登录，请登录");
				} else {
					if (StringUtils
							.isNull(Settings.getHospitalURL(mContext))) {
						mContext.startActivity(new Intent(mContext,
								HospitalCityActivity.class));
						ToastShowUtil.showToast(mContext, "请先选择医院");
					} else {
						Intent intent = new Intent(mContext,
								RecipeActivity.class);
						intent.putExtra("TYPE", "2");
						mContext.startActivity(intent);

					}
				}
			} else if (R.id.chufang_list == id) {

				if (!Settings.isLogined(mContext)) {
					ToastShowUtil.showToast(mContext, "您还没有登录，请登录");
				} else {
					if (StringUtils
							.isNull(Settings.getHospitalURL(mContext))) {
						mContext.startActivity(new Intent(mContext,
								HospitalCityActivity.class));
						ToastShowUtil.showToast(mContext, "请先选择医院");
					} else {
						Intent intent = new Intent(mContext,
								RecipeActivity.class);
						intent.putExtra("TYPE", "1");
						mContext.startActivity(intent);

					}
				}

			} else if (R.id.medical_record == id) {
				if (!Settings.isLogined(mContext)) {
					ToastShowUtil.showToast(mContext, "您还没有登录，请登录");
				} else {
					if (StringUtils
							.isNull(Settings.getHospitalURL(mContext))) {
						mContext.startActivity(new Intent(mContext,
								HospitalCityActivity.class));
						ToastShowUtil.showToast(mContext, "请先选择医院");
					} else {
						Intent intent = new Intent(mContext,
								RecipeActivity.class);
						intent.putExtra("TYPE", "0");
						mContext.startActivity(intent);

					}
				}

			} else if (R.id.medical_guide == id) {
				if (!Settings.isLogined(mContext)) {
					ToastShowUtil.showToast(mContext, "您还没有登录，请登录");
				} else {

					if (StringUtils
							.isNull(Settings.getHospitalURL(mContext))) {
						mContext.startActivity(new Intent(mContext,
								HospitalCityActivity.class));
						ToastShowUtil.showToast(mContext, "请先选择医院");
					} else {

						Intent intent = new Intent(mContext,
								MediaclGuideActivity.class);
						mContext.startActivity(intent);

					}
				}
			}
		}
	};

	/**
	 * Drives the pull-down refresh. onPostExecute runs on the UI thread after the wait, and the
	 * String[] result is ignored.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// The refresh indicator is closed and the label stamped before the login and hospital
			// checks, so the spinner stops even when nothing is reloaded.
			mPullScrollView.onPullDownRefreshComplete();
			setLastUpdateTime();
			if (Settings.isLogined(mContext)) {
				if (!StringUtils.isNull(Settings.getHospitalURL(mContext))) {
					// A real reload happens only for a logged-in user with a chosen hospital,
					// through TreatmentUtils.TreatmentLast with false.
					TreatmentUtils.TreatmentLast(mContext, false);
				} else {
					Toast.makeText(mContext, "请选择医院", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(mContext, "您还没有登录，请登录", Toast.LENGTH_SHORT)
						.show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Only stores the activity and its inflater; no views exist until CreateView runs.
	 */
	public PayView(Activity cxt) {

		mContext = cxt;
		mInflater = LayoutInflater.from(mContext);

	}

	@SuppressWarnings("deprecation")
	public View CreateView() {

		mPullScrollView = new MyPullToRefreshScrollView(mContext);
		mScrollView = mPullScrollView.getRefreshableView();
		// Pull-down starts a GetDataTask; pull-up does nothing.
		mPullScrollView
				.setOnRefreshListener(new OnRefreshListener<MyScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<MyScrollView> refreshView) {
						// 下拉刷新
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<MyScrollView> refreshView) {

					}

				});
		View view = (LinearLayout) mInflater.inflate(R.layout.app_yuyue_guahao, null);

		myMenuOneLayout = (LinearLayout) view
				.findViewById(R.id.menu_one_layout);
		myMenuTwoLayout = (LinearLayout) view
				.findViewById(R.id.menu_two_layout);
		menuPagerGirdView = (ScrollLayout) view
				.findViewById(R.id.menu_gird_pager);
		layoutBottom = (LinearLayout) view
				.findViewById(R.id.layout_scr_bottom);

		yy_details = (LinearLayout) view.findViewById(R.id.yy_history);
		reportList = (LinearLayout) view.findViewById(R.id.report_list);
		chuFangList = (LinearLayout) view.findViewById(R.id.chufang_list);
		medRecord = (LinearLayout) view.findViewById(R.id.medical_record);

		noLoginTag = (TextView) view.findViewById(R.id.no_login_tag);
		mGuaHao = (LinearLayout) view.findViewById(R.id.guahao);
		mHistroy = (LinearLayout) view.findViewById(R.id.treatment_history);
		mTaskLay = (LinearLayout) view.findViewById(R.id.task_lay);
		mAppointmentLay = (LinearLayout) view
				.findViewById(R.id.appointment_lay);
		treamentTag = (TextView) view.findViewById(R.id.treament_tag);
		appointmentTag = (LinearLayout) view.findViewById(R.id.appointment_tag);
		healthExamination = (LinearLayout) view
				.findViewById(R.id.health_test);
		hospitalName = (TextView) view.findViewById(R.id.hospitalname);
		// The name is set only when the stored value is non-null and non-empty, so the layout's
		// default text otherwise remains.
		if (Settings.getHospitalName(mContext) != null
				&& !"".equals(Settings.getHospitalName(mContext))) {
			hospitalName.setText(Settings.getHospitalName(mContext));
		}
		mMedicalGuide = (LinearLayout) view.findViewById(R.id.medical_guide);
		hospital = (RelativeLayout) view.findViewById(R.id.hospital);
		hospital.setOnClickListener(click);
		mGuaHao.setOnClickListener(click);
		mHistroy.setOnClickListener(click);
		yy_details.setOnClickListener(click);
		healthExamination.setOnClickListener(click);
		reportList.setOnClickListener(click);
		chuFangList.setOnClickListener(click);
		medRecord.setOnClickListener(click);
		mMedicalGuide.setOnClickListener(click);
		mScrollView.addView(view);
		// The menu grid is requested only when a hospital URL is stored; otherwise the fixed menus
		// from the layout stay as they are.
		if (!StringUtils.isNull(Settings.getHospitalURL(mContext))) {
			loadIMG();
		}

		return mPullScrollView;
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}

	@SuppressLint("SimpleDateFormat")
	private String formatDateTime(long time) {
		// A time of 0 yields an empty label; the only caller passes System.currentTimeMillis(),
		// which is never 0 in practice.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * Returns 0 before CreateView has assigned mTaskLay.
	 */
	public int getTreatmentLayCount() {
		return mTaskLay != null ? mTaskLay.getChildCount() : 0;
	}

	@SuppressLint("InflateParams")
	public void refreshUI() {

		updateInfo();
		if (mTaskLay != null)
			mTaskLay.removeAllViews();
		noLoginTag.setVisibility(View.GONE);
		if (YiXinApp.treatmentList.size() != 0) {

			if (YiXinApp.treatmentList.size() == 1
					&& TextUtils
							.isEmpty(YiXinApp.treatmentList.get(0)
									.getTreatmentID())) {

				createSubView(null);
			} else {
				for (int i = 0; i < YiXinApp.treatmentList.size(); i++) {
					if (YiXinApp.treatmentList.get(i) != null) {
						createSubView(YiXinApp.treatmentList.get(i));
					}
				}
			}
		} else {
			// Any non-empty argument makes retryView skip the "not logged in" tag and choose
			// between the hospital-picker row and the maintenance card.
			retryView("asd");
		}

		if (!TextUtils.isEmpty(Settings.getTreatmentGRID(mContext))) {

			if (!StringUtils.isNull(Settings.getHospitalURL(mContext))) {
				loadData();
			} else {
				// With a GRID but no hospital URL the appointment section is hidden. With no GRID
				// its state is left as is.
				mAppointmentLay.setVisibility(View.GONE);
				appointmentTag.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Replaces the treatment area with a fallback and clears the appointment section. An empty
	 * content puts back the "not logged in" tag. Otherwise, with no hospital URL, it adds a row
	 * that opens the city picker, and with a URL a "hospital under maintenance" card that retries
	 * on tap.
	 */
	public void retryView(final String content) {
		if (mTaskLay != null)
			mTaskLay.removeAllViews();
		if (mAppointmentLay != null) {
			mAppointmentLay.removeAllViews();
			mAppointmentLay.setVisibility(View.GONE);
			appointmentTag.setVisibility(View.GONE);
		}
		if (mAppointmentLay != null)
			mAppointmentLay.removeAllViews();

		// mTaskLay is null-checked only in the last branch; the first two branches expect
		// CreateView to have run.
		if (TextUtils.isEmpty(content)) {
			noLoginTag.setVisibility(View.VISIBLE);
			mTaskLay.addView(noLoginTag);

		} else if (StringUtils.isNull(Settings.getHospitalURL(mContext))) {
			View view = (RelativeLayout) mInflater.inflate(R.layout.task_row,
					null);
			mTaskLay.addView(view);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext,
							HospitalCityActivity.class));
					ToastShowUtil.showToast(mContext, "请先选择医院");
				}

			});
		} else {
			RelativeLayout treamentView = (RelativeLayout) mInflater.inflate(
					R.layout.net_error_layout, null);
			TextView net = (TextView) treamentView.findViewById(R.id.net);
			TextView textMsg = (TextView) treamentView.findViewById(R.id.msg);
			textMsg.setText("该医院正在维护");
			TextView hint = (TextView) treamentView
					.findViewById(R.id.hint_no_data);
			hint.setText("(请稍后重试)");

			net.setVisibility(View.GONE);
			treamentView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Retrying passes true to TreatmentLast, unlike the pull-down refresh, which
					// passes false.
					TreatmentUtils.TreatmentLast(mContext, true);
				}
			});
			if (mTaskLay != null)
				mTaskLay.addView(treamentView);
		}
	}

	/**
	 * Requests the user's appointments by ID card, with IZT, IYYQR and IZJLX fixed. The reply goes
	 * to loadListener. With no stored ID card nothing is sent and the current rows remain on
	 * screen.
	 */
	private void loadData() {
		if (!StringUtils.isNull(Settings.getIDCard(mContext))) {
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("IZT", "0");
			params.put("IYYQR", "0");
			params.put("IZJLX", "1");
			params.put("CZJBH", Settings.getIDCard(mContext));

			WSTask task = new WSTask(mContext, loadListener, "KK10026|Query",
					params, 1, Settings
							.getHospitalURL(mContext));
			task.execute();
		}

	}

	/**
	 * Asks for confirmation before cancelling one appointment row. The negative button only
	 * dismisses. The positive button sends KK10026|cancelAppointment and closes the dialog right
	 * away; the outcome arrives later in cancelListener.
	 */
	private void cancel(final HashMap<String, String> hashMap) {
		final CustomAlertDialog dialog = new CustomAlertDialog(mContext,
				mContext.getString(R.string.isYY_quxiao));
		final AlertDialog window = dialog.getDialog();
		dialog.setOnNegativeBtnClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		dialog.setOnPositiveClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				// Replaces the shared treatment object with a fresh one that carries only the
				// row's CJGBM hospital id.
				YiXinApp.treatmentObject = new TreatmentObject();
				YiXinApp.treatmentObject.setTreatmentHospitalID(hashMap
						.get("CJGBM"));
				// The request's CYSBM parameter takes the row's IYSBM value.
				params.put("CYSBM", hashMap.get("IYSBM"));
				params.put("CYYBH", hashMap.get("CYYBH"));
				// BHYMS is "1" when the hospital's GHMS is "3" and "0" otherwise.
				params.put("BHYMS", "3".equals(HospitalInfoS.getGHMS(mContext)) ? "1"
						: "0");
				if ("3".equals(HospitalInfoS.getGHMS(mContext))) {// 这个是分时排号就传，不是不传
					params.put("IDLXH", hashMap.get("IDLXH"));
				}
				WSTask task = new WSTask(mContext, cancelListener,
						"KK10026|cancelAppointment", params,
						3,
						Settings.getHospitalURL(mContext));
				task.execute();
				window.dismiss();
			}
		});
	}

	/**
	 * Adds one task_row to mTaskLay. A null item gives a placeholder that opens the registration
	 * dialog, unless the hospital code is 530622001. A non-null item with IYLLX "2" adds nothing.
	 * Any other item gets a full treatment row whose buttons depend on the visit date and the
	 * hospital's state codes.
	 */
	private void createSubView(TreatmentObject item) {
		View view = (RelativeLayout) mInflater.inflate(R.layout.task_row, null);
		if (item == null) {
			mTaskLay.addView(view);
			view.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					if ("530622001"
							.equals(Settings.getHospitalBM(mContext))) {
						ToastShowUtil.showToast(mContext, "该医院暂不支持该功能");

					} else {
						NotificationsUtil.showGuaHaoDialog(mContext);
					}

				}

			});
		} else if (TextUtils.isEmpty(item.getIYLLX())
				|| !(item.getIYLLX().equals("2"))) {

			TextView hospital = (TextView) view.findViewById(R.id.hosptal);
			TextView depart = (TextView) view.findViewById(R.id.depart);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView jz_hospital = (TextView) view
					.findViewById(R.id.jz_hospital);
			TextView jz_department = (TextView) view
					.findViewById(R.id.jz_department);
			RelativeLayout name_of_hospital = (RelativeLayout) view
					.findViewById(R.id.name_of_hospital);
			ImageView newtag = (ImageView) view.findViewById(R.id.newtag);
			ImageView barCode = (ImageView) view.findViewById(R.id.my_barcode);
			treamentTag.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(item.getCJZH())) {
			} else {
				if ("1".equals(item.getBPD())) {

					String number = mContext.getString(R.string.number,
							item.getCJZH());
				}
			}
			String timeString = null;
			if ("1".equals(item.getIGHMS())) {
				if ("1".equals(item.getCSJD())) {
					timeString = item.getTreatmentTime() + "   "
							+ mContext.getString(R.string.morning);
				} else if ("2".equals(item.getCSJD())) {
					timeString = item.getTreatmentTime() + "   "
							+ mContext.getString(R.string.noon);
				} else {
					timeString = item.getTreatmentTime();
				}

			} else {
				timeString = item.getTreatmentTime();
			}
			if (TextUtils.isEmpty(item.getTreatmentHospital())
					|| "".equals(item.getTreatmentHospital())) {
				hospital.setVisibility(View.GONE);
			} else {
				hospital.setVisibility(View.VISIBLE);
				hospital.setText(item.getTreatmentHospital());

			}
			if (!TextUtils.isEmpty(item.getResult())) {
				TextView result = (TextView) view.findViewById(R.id.result);
				result.setVisibility(View.VISIBLE);
				String temp = mContext.getString(R.string.result, item.getResult());
				result.setText(temp);
			}
			if (!TextUtils.isEmpty(item.getTreatmentID())) {
				TextView MZnumber = (TextView) view.findViewById(R.id.number);
				MZnumber.setVisibility(View.VISIBLE);
				String MEH = mContext.getString(R.string.mz_number, item.getTreatmentID());
				MZnumber.setText(MEH);
			}
			// CSJD "3" puts TreatmentPort in the single department line; "+ \"\"" turns a null
			// into "null". Other values hide that line and show doctor and port in the
			// name_of_hospital block.
			if ("3".equals(item.getCSJD())) {
				depart.setText(item.getTreatmentPort() + "");
			} else {
				depart.setVisibility(View.GONE);
				jz_hospital.setText(item.getTreatmentDoctor());
				jz_department.setText(item.getTreatmentPort());
				name_of_hospital.setVisibility(View.VISIBLE);
			}
			LinearLayout pay = (LinearLayout) view.findViewById(R.id.pay);
			LinearLayout guidance = (LinearLayout) view
					.findViewById(R.id.guidance);
			LinearLayout summary = (LinearLayout) view
					.findViewById(R.id.summary);
			LinearLayout feedback = (LinearLayout) view
					.findViewById(R.id.feedback);
			LinearLayout rebate = (LinearLayout) view.findViewById(R.id.rebate);

			TextView txtTH = (TextView) view.findViewById(R.id.txt_th);
			ImageView rebateImg = (ImageView) view
					.findViewById(R.id.rebate_icon);
			// The refund icon starts hidden. A ThState of "1" shows it and switches the label to
			// refund details at 14sp; any other non-null value shows the plain refund label at
			// 16sp.
			rebateImg.setVisibility(View.GONE);

			if (item.getThState() != null) {
				if (item.getThState().equals("1")) {
					txtTH.setTextSize(14);
					txtTH.setText("退号详情");
					rebateImg.setVisibility(View.VISIBLE);
				} else {
					txtTH.setTextSize(16);
					txtTH.setText("退号");
				}
			}

			// All five actions start hidden, and the date branches below reveal only those the
			// state codes allow.
			pay.setVisibility(View.GONE);
			guidance.setVisibility(View.GONE);
			summary.setVisibility(View.GONE);
			feedback.setVisibility(View.GONE);
			rebate.setVisibility(View.GONE);

			// Type holds the hospital's state codes and is matched with contains: 09 pay, 04
			// guidance, 08 summary, 07 feedback, 15 refund, 14 barcode. With no stored value the
			// default "04|07|08" shows guidance, feedback and summary, and no pay, refund or
			// barcode.
			String Type = "";
			if (StringUtils.isNull(HospitalInfoS.getmState(mContext))) {
				Type = "04|07|08";
			} else {
				Type = HospitalInfoS.getmState(mContext);
			}

			// dateCompare of now against the visit date picks the branch. 0 is a visit today, a
			// positive result a past visit, and a negative result a future visit. Each branch sets
			// the same "就诊时间" label.
			if (DateUtils.dateCompare(item.getNowTime(),
					item.getTreatmentTime()) == 0) {

				if (Type.contains("09")) {
					pay.setVisibility(View.VISIBLE);
				} else {
					pay.setVisibility(View.GONE);
				}
				if (Type.contains("04")) {
					guidance.setVisibility(View.VISIBLE);
				} else {
					guidance.setVisibility(View.GONE);
				}
				if (Type.contains("08")) {
					summary.setVisibility(View.VISIBLE);
				} else {
					summary.setVisibility(View.GONE);
				}
				// The "new" tag shows only for today's visits whose refund icon was left hidden
				// above, that is, where ThState is not "1".
				if (rebateImg.getVisibility() == View.GONE) {
					newtag.setVisibility(View.VISIBLE);
				}
				if (Type.contains("07")) {
					feedback.setVisibility(View.VISIBLE);
				} else {
					feedback.setVisibility(View.GONE);
				}
				time.setText("就诊时间:"
						+ DateUtils.ConfimMorningNoon(item.getTreatmentTime()));
			} else if (DateUtils.dateCompare(item.getNowTime(),
					item.getTreatmentTime()) > 0) {

				if (Type.contains("08")) {
					summary.setVisibility(View.VISIBLE);
				} else {
					summary.setVisibility(View.GONE);
				}
				if (Type.contains("07")) {
					feedback.setVisibility(View.VISIBLE);
				} else {
					feedback.setVisibility(View.GONE);
				}
				if (Type.contains("09")) {
					pay.setVisibility(View.VISIBLE);
				} else {
					pay.setVisibility(View.GONE);
				}
				time.setText("就诊时间:"
						+ DateUtils.ConfimMorningNoon(item.getTreatmentTime()));

			} else if (DateUtils.dateCompare(item.getNowTime(),
					item.getTreatmentTime()) < 0) {
				// Future visits show refund and, with code 04, guidance. The refund setting here
				// is replaced by the code 15 block below.
				rebate.setVisibility(View.VISIBLE);
				if (Type.contains("04")) {
					guidance.setVisibility(View.VISIBLE);
				} else {
					guidance.setVisibility(View.GONE);
				}

				time.setText("就诊时间:"
						+ DateUtils.ConfimMorningNoon(item.getTreatmentTime()));
			}

			// This block decides refund visibility last, overriding every date branch. With code
			// 15 it shows when timeCompare(now, time) is negative or ThState is "1". Without code
			// 15 refund is always hidden.
			if (Type.contains("15")) {
				if (DateUtils.timeCompare(item.getNowTime(),
						item.getTreatmentTime()) < 0) {
					rebate.setVisibility(View.VISIBLE);
				} else if (item.getThState() != null
						&& item.getThState().equals("1")) {
					rebate.setVisibility(View.VISIBLE);
				} else {
					rebate.setVisibility(View.GONE);
				}
			} else {
				rebate.setVisibility(View.GONE);
			}

			// Code 14 shows the barcode icon and makes a tap anywhere on the row fetch the barcode
			// for this treatment id and time.
			if (Type.contains("14")) {
				barCode.setVisibility(View.VISIBLE);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadBarCode(item.getTreatmentID(),
								item.getTreatmentTime());
					}

				});
			} else {
				barCode.setVisibility(View.GONE);
			}

			// Each button carries the item, because the shared click listener reads it back
			// through getTag.
			pay.setTag(item);
			guidance.setTag(item);
			summary.setTag(item);
			feedback.setTag(item);
			rebate.setTag(item);

			pay.setOnClickListener(click);
			guidance.setOnClickListener(click);
			summary.setOnClickListener(click);
			feedback.setOnClickListener(click);
			rebate.setOnClickListener(click);
			mTaskLay.addView(view);
		}

	}

	/**
	 * barcodeDate must be stored before the request starts, since moreClickListener reads it when
	 * the reply arrives.
	 */
	private void loadBarCode(String CMZH, String time) {
		barcodeDate = time;
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("CMZH", CMZH);
		WSTask task = new WSTask(mContext, moreClickListener,
				"KK10032|GetBCode", param, 1,
				Settings.getHospitalURL(mContext));
		task.execute();
	}

	/**
	 * Starts CustomSummaryActivity with the KK10006 reply as the "object" extra. A null result or
	 * an error opens nothing.
	 */
	WSTask.TaskListener customSummaryRecordTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLObject dataList = (XMLObject) result;
				Intent intent = new Intent(mContext,
						CustomSummaryActivity.class);
				intent.putExtra("object", dataList);
				mContext.startActivity(intent);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
		}

	};

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "PayView is destroy");
	}

	/**
	 * Shows a non-cancelable themed dialog 80% as wide as the display, so a 1080-pixel display
	 * gives 864. show() runs before the window content is replaced, because AlertDialog installs
	 * its own layout when first shown. The context must be an Activity because of the cast. Type 0
	 * prompts for missing identity data, and type 100 shows content with one dismiss button.
	 */
	public void showTimeDialog(Context context, int type, String content) {

		Context c = new ContextThemeWrapper(context, R.style.custom_dialog);
		final AlertDialog dialog = new AlertDialog.Builder(c).create();
		dialog.setTitle("");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		final Window window = dialog.getWindow();

		WindowManager.LayoutParams p = window.getAttributes();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(p);

		if (type == 0) {

			window.setContentView(R.layout.activity_add_idcard);
			window.setGravity(Gravity.CENTER);

			// In type 0 the button with id button_ok opens EditPersonInfoActivity with tag
			// "100001", and button_cancel only dismisses. The content argument is not used.
			Button cancel = (Button) window.findViewById(R.id.button_ok);

			Button summit = (Button) window.findViewById(R.id.button_cancel);

			summit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							EditPersonInfoActivity.class);
					intent.putExtra("tag", "100001");
					context.startActivity(intent);
					dialog.dismiss();
				}
			});

		} else if (type == 100) {
			window.setContentView(R.layout.activity_add_idcard);
			window.setGravity(Gravity.CENTER);
			TextView notic = (TextView) window.findViewById(R.id.dialog_content);
			notic.setText(content);
			Button cancel = (Button) window.findViewById(R.id.button_ok);
			Button summit = (Button) window.findViewById(R.id.button_cancel);
			// Type 100 hides button_cancel, so button_ok is the only way to close the dialog. Any
			// other type shows the dialog with no buttons wired.
			summit.setVisibility(View.GONE);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}
			});

		}

	}

	public void updateInfo() {

		// The name is updated only for a non-null, non-empty value, so the old name remains
		// otherwise.
		if (Settings.getHospitalName(mContext) != null
				&& !"".equals(Settings.getHospitalName(mContext))) {
			hospitalName.setText(Settings.getHospitalName(mContext));
		}
	}

	private LinearLayout layoutBottom;
	/**
	 * A float, so the page count division is not truncated. For example, 10 menus give 10/8 =
	 * 1.25, rounded up to 2 pages; 16 give 2; 17 give 3.
	 */
	private static final float PAGE_SIZE = 8;
	/**
	 * Never assigned here, so setGrid always highlights the first dot, matching the snap to screen
	 * 0.
	 */
	private int PageCurrent;
	private int PageCount;
	private ImageView imgCur;

	/**
	 * Filled by IMGListener and cleared by loadIMG before each request, so results do not
	 * accumulate across reloads.
	 */
	private ArrayList<MenusOrderInfo> orderInfos = new ArrayList<MenusOrderInfo>();
	private MenusAdapter menuAdapter;
	private ScrollLayout menuPagerGirdView;
	private MyGirdView myGirdView;
	private LinearLayout myMenuOneLayout;
	private LinearLayout myMenuTwoLayout;

	/**
	 * Converts a KK20121|QryMenus reply into MenusOrderInfo entries. A non-empty list hides both
	 * fixed menu layouts and shows the paged grid. An empty list or an error shows the fixed menus
	 * and hides the grid and its page dots.
	 */
	WSTask.TaskListener IMGListener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {

			XMLObjectList resultList = (XMLObjectList) result;

			ArrayList<HashMap<String, String>> nameList = resultList
					.getContent();

			for (int i = 0; i < nameList.size(); i++) {
				HashMap<String, String> maps = nameList.get(i);
				// Any row with code M05 turns the showCF flag on; loadIMG has reset it to false
				// beforehand.
				if ("M05".equals(maps.get("CCDBM"))) {
					HospitalInfoS.setShowCF(mContext, true);
				}
				MenusOrderInfo menusOrderInfo = new MenusOrderInfo();
				menusOrderInfo.setMenuName(maps.get("CCDMC"));
				menusOrderInfo.setMenuID(maps.get("CCDBM"));
				menusOrderInfo.setMenuUse(maps.get("BENABLE"));
				menusOrderInfo.setMenuExplain(maps.get("CMS"));
				// The image name replaces every "M" in the menu code, so "M05" becomes "menu05".
				menusOrderInfo.setMenuIMG(maps.get("CCDBM").replace("M",
						"menu"));

				orderInfos.add(menusOrderInfo);
			}
			if (orderInfos != null && orderInfos.size() > 0) {
				myMenuOneLayout.setVisibility(View.GONE);
				myMenuTwoLayout.setVisibility(View.GONE);
				menuPagerGirdView.setVisibility(View.VISIBLE);
				setGrid();
			} else {
				myMenuOneLayout.setVisibility(View.VISIBLE);
				myMenuTwoLayout.setVisibility(View.VISIBLE);
				menuPagerGirdView.setVisibility(View.GONE);
				layoutBottom.setVisibility(View.GONE);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			myMenuOneLayout.setVisibility(View.VISIBLE);
			myMenuTwoLayout.setVisibility(View.VISIBLE);
			menuPagerGirdView.setVisibility(View.GONE);
			layoutBottom.setVisibility(View.GONE);
		}

	};

	private void loadIMG() {
		// The flag is reset before the request, so it ends up true only if this reply lists M05.
		HospitalInfoS.setShowCF(mContext, false);
		orderInfos.clear();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("CJGBM", Settings.getHospitalBM(mContext));

		WSTask task = new WSTask(mContext, IMGListener, "KK20121|QryMenus",
				hashMap, 1, false);
		task.execute();
	}

	/**
	 * Rebuilds the menu pager: one 4-column MyGirdView per page, each with a MenusAdapter given
	 * the page index. It then shows page dots only when there is more than one page. Called only
	 * after a non-empty reply, so PageCount is at least 1.
	 */
	private void setGrid() {

		PageCount = (int) Math.ceil((orderInfos.size() / PAGE_SIZE));
		// myGirdView is non-null only after an earlier setGrid, so old pages are cleared on
		// reloads but not on the first build.
		if (myGirdView != null) {
			menuPagerGirdView.removeAllViews();
		}
		menuPagerGirdView.snapToScreen(0);
		if (PageCount == 1) {
			layoutBottom.removeAllViews();
			layoutBottom.setVisibility(View.GONE);
		} else if (PageCount > 1) {
			layoutBottom.setVisibility(View.VISIBLE);
			setCurPage(PageCurrent);
		}
		for (int i = 0; i < PageCount; i++) {

			myGirdView = new MyGirdView(mContext);
			menuAdapter = new MenusAdapter(mContext, orderInfos, i);
			myGirdView.setAdapter(menuAdapter);
			menuAdapter.notifyDataSetChanged();

			myGirdView.setNumColumns(4);
			menuPagerGirdView.addView(myGirdView);
		}

		// Swiping the pager redraws the dots with the new page highlighted.
		menuPagerGirdView.SetOnViewChangeListener(new OnViewChangeListener() {

			@Override
			public void OnViewChange(int view) {
				setCurPage(view);
			}

		});
	}

	/**
	 * Redraws one dot per page, 12x12 pixels with 5-pixel side margins. Each dot's id is its
	 * index, and the dot whose index equals page gets the highlighted drawable; a page outside
	 * 0..PageCount-1 leaves all dots plain.
	 */
	public void setCurPage(int page) {
		layoutBottom.removeAllViews();
		for (int i = 0; i < PageCount; i++) {

			imgCur = new ImageView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					12, 12);
			layoutParams.setMargins(5, 0, 5, 0);
			imgCur.setLayoutParams(layoutParams);
			imgCur.setBackgroundResource(R.drawable.bg_img_item);
			imgCur.setId(i);
			if (imgCur.getId() == page) {
				imgCur.setBackgroundResource(R.drawable.bg_img_item_true);
			}
			layoutBottom.addView(imgCur);
		}
	}

	/**
	 * Reloads the menu grid for the current hospital. With no hospital URL the current menus stay
	 * unchanged.
	 */
	public void changeMenu() {
		if (!StringUtils.isNull(Settings.getHospitalURL(mContext))) {
			loadIMG();
		}
	}
}
