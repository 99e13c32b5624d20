/*
 * Builds a pull-to-refresh list with a header row, a section of booked appointments fetched from a
 * web service, and a section of treatment records taken from the app-wide list
 * YiXinApp.treatmentList. PayLoadingView creates the list once, installs the refresh listener and
 * sends the query. loadListener then rebuilds the shared datas list and attaches a new adapter,
 * which picks each row's view type from the kind of object at that position. Row buttons share one
 * click listener that dispatches on view id. Most of them put the chosen record into
 * YiXinApp.treatmentObject before opening the matching screen. Cancelling a booking goes through a
 * confirmation dialog and a separate web request, whose outcome is shown as a toast.
 */
package com.calneno.cn.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.ui.CustomSummaryActivity;
import com.calneno.cn.ui.HospitalDoctorAcitivty;
import com.calneno.cn.ui.TreatementGuidanceActivity;
import com.calneno.cn.ui.TreatementViewActivity;
import com.calneno.cn.ui.TreatmentActivity;
import com.calneno.cn.ui.TreatmentFeedbackActivity;
import com.calneno.cn.ui.TreatmentPayActivity;
import com.calneno.cn.ui.YuyueDetailsActivity;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.NotificationsUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.RTPullListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayDataView {
	/**
	 * Formats month-day and hour-minute, so a moment on the 7th of March at 14:05 renders as
	 * "03-07 14:05".
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Created lazily in PayLoadingView and then reused, so every later call returns the same list
	 * view.
	 */
	private RTPullListView listView;
	/**
	 * Row model read by position, so its order is the display order: marker strings ("head",
	 * "subtitle=1", "subtitle=2"), HashMap bookings and TreatmentObject records.
	 */
	private List<Object> datas = new ArrayList<Object>();
	private Activity mContext;
	/**
	 * Holds the record bound most recently in getView; each bind overwrites it, and the click
	 * listener reads records from view tags instead.
	 */
	private TreatmentObject item;
	private ScrollView mScrollView;
	private MyAdapter listAdapter;

	/**
	 * Stores the activity used for inflating, running web tasks and starting screens; nothing is
	 * loaded until PayLoadingView is called.
	 */
	public PayDataView(Activity cxt) {
		mContext = cxt;
	}

	/**
	 * Each call re-registers the refresh listener and sends the booking query again, then returns
	 * the list for the caller to place in its layout.
	 */
	public View PayLoadingView() {
		if (listView == null)
			listView = new RTPullListView(mContext);

		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				// Only the pull-to-refresh path checks login and resets YiXinApp.treatmentObject;
				// the initial query below does neither.
				if (Settings.isLogined(mContext)) {
					// 这里还没有数据，所以初始化
					YiXinApp.treatmentObject = new TreatmentObject();
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("GRID", Settings.getTreatmentGRID(mContext));
					params.put("IZT", "0"); // 表示已预约的呀
					new WSTask(mContext, loadListener, "KK10040|qryGHYY", params,
							1).execute();
				} else {
					// Ends the refresh state at once, because no web task will run to end it.
					listView.onRefreshComplete();
					Toast.makeText(mContext, "您还没有登录，请登录", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		// Initial query with the same parameters as a refresh; its result also goes to
		// loadListener.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("GRID", Settings.getTreatmentGRID(mContext));
		params.put("IZT", "0");
		new WSTask(mContext, loadListener, "KK10040|qryGHYY", params, 1)
				.execute();

		return listView;
	}

	public void refreshUI() {
		// This sends a new query into the list already built and shown.
		PayLoadingView();
	}

	/**
	 * Both callbacks call onRefreshComplete first, so the pull header resets whether the query
	 * succeeds or fails.
	 */
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {
		public void onSuccess(String action, Object result) {
			listView.onRefreshComplete();
			// Each content element becomes a booking row only if it is a HashMap, because
			// getItemViewType classifies rows by runtime type.
			XMLObjectList list = (XMLObjectList) result;
			// removeAll with the list itself empties it, the same effect as clear.
			datas.removeAll(datas);
			// Example: with 2 bookings and 3 records the rows are head, subtitle=1, b1, b2,
			// subtitle=2, r1, r2, r3, eight in all; with no bookings the "subtitle=1" title is
			// left out, but "subtitle=2" is always added.
			datas.add("head");
			if (list.getContent().size() != 0) {
				datas.add("subtitle=1");
				datas.addAll(list.getContent());
			}
			datas.add("subtitle=2");
			if (YiXinApp.treatmentList.size() != 0) {
				datas.addAll(YiXinApp.treatmentList);
			}
			// The adapter keeps no copy and reads datas directly; a new one is attached on every
			// load.
			listAdapter = new MyAdapter(mContext);
			listView.setAdapter(listAdapter);
		}

		// On failure the errcode is not shown, the bookings section is dropped, and only the
		// header plus the locally held records remain.
		public void onError(String action, String errcode, Exception ex) {
			listView.onRefreshComplete();
			// 此处应该将本地的数据展示出来
			datas.clear();
			datas.add("head");
			datas.add("subtitle=2");
			if (YiXinApp.treatmentList.size() != 0) {
				datas.addAll(YiXinApp.treatmentList);
			}
			listAdapter = new MyAdapter(mContext);
			listView.setAdapter(listAdapter);
		}
	};

	/**
	 * Maps each datas entry to one of five row layouts and caches each view's holder in its tag so
	 * recycled views skip findViewById.
	 */
	class MyAdapter extends BaseAdapter {

		/**
		 * The list requires view types to run from 0 up to below getViewTypeCount, hence 0 through
		 * 4 with VIEW_TYPE as the count of 5.
		 */
		static final int TYPE_1 = 0;
		static final int TYPE_2 = 1;
		static final int TYPE_3 = 2;
		static final int TYPE_4 = 3;
		static final int TYPE_5 = 4;
		static final int VIEW_TYPE = 5;

		/**
		 * Shadows the outer mContext, but both point at the same activity passed in by
		 * loadListener.
		 */
		Context mContext;
		LayoutInflater inflater;
		LinearLayout linearLayout = null;
		TextView tex;

		public MyAdapter(Context context) {
			mContext = context;

			inflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return datas.size();
		}

		@Override
		public int getItemViewType(int position) {
			// The marker checks use == on strings; they match because datas holds the same literal
			// strings added in loadListener.
			return datas.get(position) == "subtitle=1" ? TYPE_1
					: datas.get(position) instanceof HashMap ? TYPE_2
							: datas.get(position) == "subtitle=2" ? TYPE_3
									: datas.get(position) instanceof TreatmentObject ? TYPE_4
											: datas.get(position) == "head" ? TYPE_5
													: 400;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE;
		}

		public Object getItem(int arg0) {
			return datas.get(arg0);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The first switch inflates a layout and creates the holder for a new view, the second
		 * takes the holder from a recycled view, and the third binds data. The list only hands
		 * back a convertView of the same view type, so the casts in the second switch match.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TitleHolder mTitleHolder = null;
			YuyueHolder mYuyueHolder = null;
			GuahaoHolder mGuahaoHolder = null;
			HeadHolder mHeadHolder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_1:
				// Both section titles share one layout and holder; only the icon and text set in
				// the binding switch differ.
				case TYPE_3:
					convertView = inflater.inflate(
							R.layout.app_yuyue_guahao_title, parent, false);
					mTitleHolder = new TitleHolder();
					mTitleHolder.textView1 = (TextView) convertView
							.findViewById(R.id.textview);
					mTitleHolder.imageView1 = (ImageView) convertView
							.findViewById(R.id.imageview);
					convertView.setTag(mTitleHolder);
					break;
				case TYPE_2:
					convertView = inflater.inflate(R.layout.yuyue_jilu_item_3,
							parent, false);
					mYuyueHolder = new YuyueHolder();
					mYuyueHolder.mYuyueDoctor = (TextView) convertView
							.findViewById(R.id.yy_doctor);
					mYuyueHolder.mDepartment = (TextView) convertView
							.findViewById(R.id.yy_department);
					mYuyueHolder.mHospital = (TextView) convertView
							.findViewById(R.id.yy_hospital);
					mYuyueHolder.mTime = (TextView) convertView
							.findViewById(R.id.yy_time);
					mYuyueHolder.mNumber = (TextView) convertView
							.findViewById(R.id.yy_number);
					mYuyueHolder.mCost = (TextView) convertView
							.findViewById(R.id.yy_cost);
					mYuyueHolder.mButtom = (LinearLayout) convertView
							.findViewById(R.id.yy_buttom);
					mYuyueHolder.mNookingNo = (TextView) convertView
							.findViewById(R.id.yy_nooking_no);
					convertView.setTag(mYuyueHolder);
					break;

				case TYPE_4:
					convertView = inflater.inflate(R.layout.task_row, parent,
							false);
					mGuahaoHolder = new GuahaoHolder();
					mGuahaoHolder.hospital = (TextView) convertView
							.findViewById(R.id.hosptal);
					mGuahaoHolder.depart = (TextView) convertView
							.findViewById(R.id.depart);
					mGuahaoHolder.time = (TextView) convertView
							.findViewById(R.id.time);
					mGuahaoHolder.newtag = (ImageView) convertView
							.findViewById(R.id.newtag);
					mGuahaoHolder.result = (TextView) convertView
							.findViewById(R.id.result);
					mGuahaoHolder.pay = (LinearLayout) convertView
							.findViewById(R.id.pay);
					mGuahaoHolder.guidance = (LinearLayout) convertView
							.findViewById(R.id.guidance);
					mGuahaoHolder.summary = (LinearLayout) convertView
							.findViewById(R.id.summary);
					mGuahaoHolder.feedback = (LinearLayout) convertView
							.findViewById(R.id.feedback);
					convertView.setTag(mGuahaoHolder);
					break;
				case TYPE_5:
					convertView = inflater.inflate(R.layout.app_yuyue_guahao_head, parent, false);
					mHeadHolder = new HeadHolder();
					mHeadHolder.mYyDetails = (LinearLayout) convertView.findViewById(R.id.yy_details);
					mHeadHolder.mGuaHao = (LinearLayout) convertView.findViewById(R.id.guahao);
					mHeadHolder.mHistroy = (LinearLayout) convertView.findViewById(R.id.histroy);
					convertView.setTag(mHeadHolder);
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
				case TYPE_3:
					mTitleHolder = (TitleHolder) convertView.getTag();
					break;
				case TYPE_2:
					mYuyueHolder = (YuyueHolder) convertView.getTag();
					break;
				case TYPE_4:
					mGuahaoHolder = (GuahaoHolder) convertView.getTag();
					break;
				case TYPE_5:
					mHeadHolder = (HeadHolder) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				mTitleHolder.imageView1.setBackgroundResource(R.drawable.yuyue_left);
				mTitleHolder.textView1.setText(" 已预约      ");
				break;
			case TYPE_2:
				final HashMap<String, String> hashMap = (HashMap<String, String>) datas
						.get(position);

				// Expected keys here include CYSMC, CKSMC, CMZYYH, CJGMC, DYYRQ, CSJD, CYYPDBM and
				// MJE; a missing key prints as "null" inside concatenated text.
				mYuyueHolder.mYuyueDoctor.setText(hashMap.get("CYSMC")
						+ "(" + hashMap.get("CKSMC") + ")");
				mYuyueHolder.mDepartment.setText("(" + hashMap.get("CKSMC")
						+ ")");
				mYuyueHolder.mNookingNo.setText(mContext.getString(
						R.string.yy_num, hashMap.get("CMZYYH")));
				mYuyueHolder.mHospital.setText(hashMap.get("CJGMC"));
				// Keeps the first ten characters; a missing DYYRQ throws NullPointerException, and
				// a value shorter than ten throws StringIndexOutOfBoundsException.
				String cTime = hashMap.get("DYYRQ").substring(0, 10);
				mYuyueHolder.mTime.setText(mContext.getString(R.string.jz_time,
						cTime + " " + hashMap.get("CSJD")));
				mYuyueHolder.mNumber.setText(mContext.getString(R.string.yy_pdh,
						hashMap.get("CYYPDBM")));
				mYuyueHolder.mCost.setText(hashMap.get("MJE")
						+ mContext.getString(R.string.yy_money));

				// A new listener is set on every bind and captures this row's map, so a recycled
				// view cancels the booking it now shows.
				mYuyueHolder.mButtom.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cancel(hashMap);
					}
				});
				// The department is already appended to the doctor text above, so its own field is
				// hidden.
				mYuyueHolder.mDepartment.setVisibility(View.GONE);
				break;
			case TYPE_3:
				mTitleHolder.imageView1.setBackgroundResource(R.drawable.jiuzhen_left);
				mTitleHolder.textView1.setText(" 最近一周就诊记录       ");
				break;
			case TYPE_4:
				item = (TreatmentObject) datas.get(position);
				// Restores visibility because a recycled view may have been made INVISIBLE by an
				// IYLLX "2" record.
				convertView.setVisibility(View.VISIBLE);

				// A record with neither hospital nor doctor acts as a placeholder: tapping the
				// whole row opens the registration dialog instead of showing details.
				if (TextUtils.isEmpty(item.getTreatmentHospital())
						&& TextUtils.isEmpty(item.getTreatmentDoctor())) {
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NotificationsUtil.showGuaHaoDialog(mContext);
						}
					});

				} else {
					// Records with IYLLX "2" are not filled; their row is hidden, so a recycled
					// view shows nothing of the record it last held.
					if (!TextUtils.isEmpty(item.getIYLLX())
							&& item.getIYLLX().equals("2")) {
						// 病历总结类型的记录不在此填充
						convertView.setVisibility(View.INVISIBLE);
					} else {
						// The number prefix appears only when CJZH is non-empty and BPD is "1";
						// otherwise the time line begins with a space.
						String number = "";
						if (!TextUtils.isEmpty(item.getCJZH())
								&& "1".equals(item.getBPD())) {
							number = mContext.getString(R.string.number,
									item.getCJZH());
						}
						String time = "";
						if ("1".equals(item.getIGHMS())) {
							if ("1".equals(item.getCSJD())) {
								time = item.getTreatmentTime() + "   "
										+ mContext.getString(R.string.morning);
							} else if ("2".equals(item.getCSJD())) {
								time = item.getTreatmentTime() + "   "
										+ mContext.getString(R.string.noon);
							} else {
								time = item.getTreatmentTime();
							}
						} else {
							time = item.getTreatmentTime();
						}

						mGuahaoHolder.hospital.setText(item
								.getTreatmentHospital());

						// 如果出检查结果不为空，则显示检查结果。
						TextView result = (TextView) convertView
								.findViewById(R.id.result);
						// Hidden first so a recycled row does not keep the previous record's
						// result text.
						result.setVisibility(View.GONE);
						if (!TextUtils.isEmpty(item.getResult())) {
							result.setVisibility(View.VISIBLE);
							String temp = mContext.getString(R.string.result,
									item.getResult());
							result.setText(temp);
						}

						// For CSJD "3" only the port value is shown; otherwise the doctor name is
						// followed by the port in the doctor_str format.
						if ("3".equals(item.getCSJD())) {
							mGuahaoHolder.depart.setText(item
									.getTreatmentPort() + "");
						} else {
							mGuahaoHolder.depart.setText(item
									.getTreatmentDoctor()
									+ mContext.getString(R.string.doctor_str,
											item.getTreatmentPort()));
						}

						// All four buttons start hidden, so a recycled row shows only the ones the
						// date branch below turns on.
						mGuahaoHolder.pay.setVisibility(View.GONE);
						mGuahaoHolder.guidance.setVisibility(View.GONE);
						mGuahaoHolder.summary.setVisibility(View.GONE);
						mGuahaoHolder.feedback.setVisibility(View.GONE);

						// 如果就诊时间等于当前时间，则显示当前节点
						if (DateUtils.dateCompare(item.getNowTime(),
								item.getTreatmentTime()) == 0) {
							mGuahaoHolder.pay.setVisibility(View.VISIBLE);
							mGuahaoHolder.guidance.setVisibility(View.VISIBLE);
							mGuahaoHolder.summary.setVisibility(View.VISIBLE);
							mGuahaoHolder.newtag.setVisibility(View.VISIBLE);
							mGuahaoHolder.feedback.setVisibility(View.VISIBLE);
							mGuahaoHolder.time.setText(number
									+ " "
									+ DateUtils.ConfimMorningNoon(
											item.getTreatmentTime()));
							convertView
									.setBackgroundResource(R.color.guahao_today);
						} else if (DateUtils.dateCompare(item.getNowTime(),
								item.getTreatmentTime()) > 0) {
							// 如果要比较的时间，在后一天则，显示已经就诊过了
							mGuahaoHolder.summary.setVisibility(View.VISIBLE);
							mGuahaoHolder.feedback.setVisibility(View.VISIBLE);
							mGuahaoHolder.pay.setVisibility(View.VISIBLE);

							mGuahaoHolder.time.setText(DateUtils
									.ConfimMorningNoon(item
											.getTreatmentTime()));
						} else if (DateUtils.dateCompare(item.getNowTime(),
								item.getTreatmentTime()) < 0) {
							mGuahaoHolder.guidance.setVisibility(View.VISIBLE);

							mGuahaoHolder.time.setText(number
									+ " "
									+ DateUtils.ConfimMorningNoon(
											item.getTreatmentTime()));

						}
						// Each button is tagged with its record on every bind, so the shared click
						// listener gets the record the row shows now, even after recycling.
						mGuahaoHolder.pay.setTag(item);
						mGuahaoHolder.guidance.setTag(item);
						mGuahaoHolder.summary.setTag(item);
						mGuahaoHolder.feedback.setTag(item);

						mGuahaoHolder.pay.setOnClickListener(click);
						mGuahaoHolder.guidance.setOnClickListener(click);
						mGuahaoHolder.summary.setOnClickListener(click);
						mGuahaoHolder.feedback.setOnClickListener(click);
					}
				}
				break;
			case TYPE_5:
				// The header's three entries go to the shared click listener, which handles them
				// by id.
				mHeadHolder.mGuaHao.setOnClickListener(click);
				mHeadHolder.mHistroy.setOnClickListener(click);
				mHeadHolder.mYyDetails.setOnClickListener(click);
			}
			return convertView;
		}

	}

	/**
	 * Holder for both section title rows.
	 */
	class TitleHolder {
		ImageView imageView1;
		TextView textView1;
	}

	/**
	 * Holder for treatment record rows, filled from task_row.
	 */
	class GuahaoHolder {
		TextView hospital, depart,time,result;
		ImageView newtag;
		LinearLayout pay, guidance,summary,feedback;
	}

	/**
	 * Holder for the header row's three entry buttons.
	 */
	class HeadHolder {
		LinearLayout mYyDetails,  mGuaHao;
		LinearLayout mHistroy;
	}

	/**
	 * Holder for booking rows, filled from yuyue_jilu_item_3.
	 */
	class YuyueHolder {
		TextView mYuyueDoctor;
		TextView mDepartment;
		TextView mHospital;
		TextView mTime;
		TextView mNumber;
		TextView mCost;
		LinearLayout mButtom;
		ImageView mStateImg;
		TextView mType;
		TextView mState;
		TextView mNookingNo;
	}

	/**
	 * Dispatches on the clicked view's id. The pay, guidance, summary and feedback buttons read
	 * their record from the tag set in getView. History and booking details require login;
	 * registration opens without a check.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			TreatmentObject item;
			switch (v.getId()) {
			case R.id.pay:
				item = (TreatmentObject) v.getTag();
				// The record reaches the pay screen through the static YiXinApp.treatmentObject,
				// not through the Intent.
				YiXinApp.treatmentObject = item;
				intent = new Intent(mContext, TreatmentPayActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.histroy:
				if (Settings.isLogined(mContext)) {
					intent = new Intent(mContext, TreatmentActivity.class);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "您还没有登录，请登录", Toast.LENGTH_SHORT)
							.show();
				}

				break;

			case R.id.guahao:

				mContext.startActivity(new Intent(mContext,
						HospitalDoctorAcitivty.class));
				break;
			case R.id.guidance:

				item = (TreatmentObject) v.getTag();
				YiXinApp.treatmentObject = item;
				intent = new Intent(mContext,
						TreatementGuidanceActivity.class);
				intent.putExtra("hospitalName",
						YiXinApp.treatmentObject.getTreatmentHospital());
				mContext.startActivity(intent);
				break;
			case R.id.summary:
				item = (TreatmentObject) v.getTag();
				YiXinApp.treatmentObject = item;
				// 检测是否是产病历总结
				if (YiXinApp.treatmentObject.getIYLLX() != null
						&& YiXinApp.treatmentObject.getIYLLX().equals("2")) {
					// The summary is fetched with hospital ID, treatment ID and time from the
					// record plus a fixed PAR.10 of "4"; customSummaryRecordTask opens the screen
					// once the reply arrives.
					HashMap<String, String> param_department = new HashMap<String, String>();
					param_department.put("PAR.1",
							YiXinApp.treatmentObject.getTreatmentHospitalID());
					param_department.put("PAR.2",
							YiXinApp.treatmentObject.getTreatmentID());
					param_department.put("PAR.3",
							YiXinApp.treatmentObject.getTreatmentTime());
					param_department.put("PAR.10", "4");
					new WSTask(mContext, customSummaryRecordTask,
							"KK10006|Query", param_department, 0).execute();
				} else {
					// Any other record opens the view screen directly, with its IDs passed as
					// extras and activity_type set to "2".
					intent = new Intent(mContext,
							TreatementViewActivity.class);
					intent.putExtra("hospitalName",
							YiXinApp.treatmentObject.getTreatmentHospital());
					intent.putExtra("hospitalID",
							YiXinApp.treatmentObject.getTreatmentHospitalID());
					intent.putExtra("treatmentID",
							YiXinApp.treatmentObject.getTreatmentID());
					intent.putExtra("activity_type", "2");
					mContext.startActivity(intent);
				}

				break;
			case R.id.feedback:
				// Feedback passes the record only through extras and leaves
				// YiXinApp.treatmentObject unchanged.
				item = (TreatmentObject) v.getTag();
				intent = new Intent(mContext,
						TreatmentFeedbackActivity.class);
				intent.putExtra("hospitalID", item.getTreatmentHospitalID());
				intent.putExtra("TreatmentID", item.getTreatmentID());
				intent.putExtra("time", item.getTreatmentTime()); // 每次就诊时间
				mContext.startActivity(intent);
				break;
			case R.id.yy_details:
				if (Settings.isLogined(mContext)) {
					intent = new Intent(mContext, YuyueDetailsActivity.class);
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "您还没有登录，请登录", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}

		}
	};

	// 自定义病历总结
	WSTask.TaskListener customSummaryRecordTask = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			// A null result opens nothing, and onError is empty, so a failed summary lookup gives
			// no visible response.
			if (result != null) {
				XMLObject resultXML = (XMLObject) result;
				Intent intent = new Intent(mContext,
						CustomSummaryActivity.class);
				intent.putExtra("object", resultXML);
				mContext.startActivity(intent);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {

		}
	};

	/**
	 * Asks for confirmation first. The negative button only closes the dialog. The positive button
	 * resets YiXinApp.treatmentObject to a new object holding the booking's CJGBM hospital ID,
	 * sends the cancel request with IYSBM and CMZYYH, and then closes the dialog.
	 */
	private void cancel(final HashMap<String, String> hashMap) {
		CustomAlertDialog alter = new CustomAlertDialog(mContext,
				mContext.getString(R.string.isYY_quxiao));
		final AlertDialog window = alter.getDialog();
		alter.setOnNegativeBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				window.dismiss();
			}
		});
		alter.setOnPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				HashMap<String, String> params = new HashMap<String, String>();

				YiXinApp.treatmentObject = new TreatmentObject();
				YiXinApp.treatmentObject.setTreatmentHospitalID(hashMap
						.get("CJGBM"));
				params.put("YSBM", hashMap.get("IYSBM"));
				params.put("YYBH", hashMap.get("CMZYYH"));
				// The request is sent before the dialog is dismissed; the result goes to
				// cancelListener.
				new WSTask(mContext, cancelListener, "KK20127|QXYYGH", params, 3)
						.execute();
				window.dismiss();
			}
		});
	}

	/**
	 * Reports the cancel result only; the list is not reloaded here, so the booking stays visible
	 * until the next query.
	 */
	WSTask.TaskListener cancelListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				Toast.makeText(mContext, "取消成功", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// The error code itself is the toast text.
			Toast.makeText(mContext, errcode, Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "PayView is destroy");
	}

}
