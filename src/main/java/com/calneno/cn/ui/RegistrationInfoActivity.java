/*
 * Shows a registration confirmation screen built from intent extras and drives its server calls
 * through WSTask listeners that write back into this activity's fields. onCreate reads the extras,
 * optionally looks up the patient's treatment card, fills the views, then asks the hospital which
 * of the two action buttons to show. checkNumber fetches time slots into checkList, and the slot
 * dialog writes the chosen slot into selectStartTime and selectEndTime. parameter() and
 * paramsInfo() later read those fields to build param_guidance, the shared request map used by
 * payment and by the appointment request. Each request replaces the global
 * YiXinApp.treatmentObject with one holding the current hospitalID before it is sent.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.model.XMLDataObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.webservice.WSTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RegistrationInfoActivity extends Activity {
	
	private static final String TAG = "RegistrationInfoActivity";

	private Activity mContext;

	/**
	 * Filled from intent extras in initData and setupView; selectStartTime and selectEndTime start
	 * as the passed startTime and endTime and are overwritten whenever a slot list arrives or a
	 * slot is confirmed.
	 */
	private String hospitalName, departName, doctorName, treatmentDay,
			timeType, selectedDay, startTime, morning_noon, selectStartTime,
			selectEndTime, endTime, clickTime, doctorType, departID, doctorID,
			doctorTypeName, doctorPaibanID, money, hospitalID, count, cat,
			catName, timeValue, IGHLX, IDLXH;

	private TextView value_regiter_hospital, value_regiter_department,
			value_regiter_doctor, value_regiter_fee, menzhen_leixing,
			menzhen_date, persion_name, time, card,tip;

	private LinearLayout selectTime;

	private Button submit, mYYButton;

	/**
	 * Read as an int extra defaulting to 0 and formatted into the morning or afternoon label when
	 * the time is fixed.
	 */
	private int lastNumber;

	/**
	 * orderTime, CDLJG, CYLJG and merId are read by showWebView; orderTime falls back to the
	 * current time there when empty.
	 */
	String tempStr = "", tn = "", CDDH = "", treamentDes = "", orderTime = "",
			CDLJG = "", CYLJG = "", merId = "";

	private static final String CCDBM = "2002"; // ^渠道编码
	private static final String CGNBM = "02";// 挂号

	/**
	 * Selects which branch of paramsInfo fills param_guidance.
	 */
	public static final int TYPE_OF_REGISTER = 1002;// 医院预约挂号
	public static final int TYPE_OF_ORDER = 1001;// 商户预约

	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Holds IPDXH from the appointment reply, shown in the success dialog.
	 */
	private String lineNumber;
	/**
	 * Holds CKTFWBM from the hospital query; its "01" and "02" substrings decide which buttons are
	 * visible.
	 */
	private String isorder;
	SpannableStringBuilder style;
	/**
	 * Stays empty until a card lookup succeeds; the submit button checks it to decide between a
	 * card lookup and going straight to payment.
	 */
	private String treatmentCard = "";

	public static final int REQUEST_ADD_TREATMENT_CARD = 9;

	/**
	 * Controls whether the card row is shown, whether a card lookup runs, and whether IGHFS is
	 * sent as "2" or "1".
	 */
	private boolean needTreatmentCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		setContentView(R.layout.register_info);
		mContext = this;
		// initData must run before the card check and isYuyue because both send hospitalID;
		// setupView assigns the card TextView that the card listener writes to.
		needTreatmentCard = getIntent().getBooleanExtra("needTreatmentCard", false);
		initData();
		checkNeedTreatmentCard(false);
		setupView();
		isYuyue();
	}

	private void isYuyue() {
		// A fresh global treatment object carrying the hospital ID is set before the request, as
		// in checkNumber and the appointment button.
		YiXinApp.treatmentObject = new TreatmentObject();
		YiXinApp.treatmentObject.setTreatmentHospitalID(hospitalID);
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("CJGBM", hospitalID);

		// The reply goes to subscribe, which decides which action buttons are visible.
		new WSTask(RegistrationInfoActivity.this, subscribe,
				"KK20004|Query", params, 8).execute();
		
	}

	/**
	 * 是否需要就诊卡
	 * @param isClick
	 */
	private void checkNeedTreatmentCard(boolean isClick) {
		// Does nothing when the card is not required.
		if (needTreatmentCard) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("JGBM", hospitalID);
			map.put("GRID", Settings.getTreatmentGRID(mContext));
			
			// The single shared listener stores the flag before the request so its callbacks know
			// whether to show dialogs; a later call overwrites it for any reply still pending.
			checkTask.setIsClick(isClick);
			new WSTask(RegistrationInfoActivity.this, checkTask,
					"KK20111|loadTreatmentCard", map, 2, isClick).execute();
			
		}
	}

	private void initData() {
		Intent intent = getIntent();
		hospitalName = intent.getStringExtra("hospitalName");
		departName = intent.getStringExtra("departName");
		departID = intent.getStringExtra("departID");
		doctorName = intent.getStringExtra("doctorName");
		treatmentDay = intent.getStringExtra("treatmentDay");
		morning_noon = intent.getStringExtra("morning_noon");
		timeType = intent.getStringExtra("timeType");
		selectedDay = intent.getStringExtra("selectedDay");
		Log.i("selectedDay  2", selectedDay + "");
		startTime = intent.getStringExtra("startTime");
		endTime = intent.getStringExtra("endTime");

		selectStartTime = startTime;
		selectEndTime = endTime;

		clickTime = intent.getStringExtra("clickTime");
		doctorType = intent.getStringExtra("doctorType");
		doctorTypeName = intent.getStringExtra("doctorTypeName");
		doctorPaibanID = intent.getStringExtra("doctorPaibanID");
		money = intent.getStringExtra("money");
		// The hospital ID comes from the "TreatmentID" extra.
		hospitalID = intent.getStringExtra("TreatmentID");
		doctorID = intent.getStringExtra("DoctorID");
		count = intent.getStringExtra("count");
		lastNumber = intent.getIntExtra("lastNumber", 0);
		IDLXH = intent.getStringExtra("IDLXH");
	}

	public void setupView() {
		ImageView house = (ImageView) findViewById(R.id.house);
		house.setVisibility(View.VISIBLE);
		// The house icon closes this screen and opens MainActivity.
		house.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
			}
		});

		value_regiter_hospital = (TextView) findViewById(R.id.value_regiter_hospital);
		value_regiter_hospital.setText(hospitalName);
		value_regiter_department = (TextView) findViewById(R.id.value_regiter_department);
		value_regiter_department.setText(departName);
		value_regiter_doctor = (TextView) findViewById(R.id.value_regiter_doctor);
		value_regiter_doctor.setText(doctorName);

		menzhen_leixing = (TextView) findViewById(R.id.menzhen_leixing);
		menzhen_leixing.setText(doctorTypeName);
		
		// When no card is required the row stays hidden and card remains null.
		if (needTreatmentCard) {
			View treatmentCard = findViewById(R.id.card_info);
			treatmentCard.setVisibility(View.VISIBLE);
			card = (TextView) treatmentCard.findViewById(R.id.value_regiter_card);
		}

		menzhen_date = (TextView) findViewById(R.id.menzhen_date);
		menzhen_date.setText(treatmentDay);

		value_regiter_fee = (TextView) findViewById(R.id.value_regiter_fee);
		tip = (TextView) findViewById(R.id.notice);
		value_regiter_fee.setText(money + "元");

		persion_name = (TextView) findViewById(R.id.value_patient);
		persion_name.setText(Settings.getName(mContext));
		selectTime = (LinearLayout) findViewById(R.id.select_time);

		time = (TextView) findViewById(R.id.time);
		// timeType "1" means a fixed time: the slot row is disabled, its edit icon hidden and the
		// label shows the morning or afternoon text with lastNumber.
		if ("1".equals(timeType)) {
			selectTime.setEnabled(false);
			if (morning_noon.equals("1")) {
				time.setText(mContext.getString(R.string.morning, lastNumber));
			} else {
				time.setText(mContext.getString(R.string.noon, lastNumber));
			}
			ImageView mSelect = (ImageView) findViewById(R.id.edit);
			mSelect.setVisibility(View.GONE);
		} else {
			// This placeholder starts with 请, which the submit and appointment buttons test with
			// startsWith("请") to detect that no slot has been chosen yet.
			time.setText("请选择时间段");
		}
		selectTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!timeType.equals("1")) {
					checkNumber();
				}
			}
		});

		submit = (Button) findViewById(R.id.btn_submmit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no slot chosen and IGHLX not "1", the slot list is fetched instead of
				// submitting; IGHLX is set further down in setupView, before any click can happen.
				if (time.getText().toString().startsWith("请") && !"1".equals(IGHLX)) {
					checkNumber();
				} else {
					// The card lookup with isClick true shows a confirmation dialog whose OK
					// button calls pay.
					if (needTreatmentCard && StringUtils.isNull(treatmentCard)) {// 需要就诊卡
						checkNeedTreatmentCard(true);// 判断就诊卡是否可用
					} else {
						pay();
					}
				}
			}
		});

		mYYButton = (Button) findViewById(R.id.button_yy);
		mYYButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YiXinApp.treatmentObject = new TreatmentObject();
				YiXinApp.treatmentObject.setTreatmentHospitalID(hospitalID);
				// Builds the TYPE_OF_ORDER map; payParam3 refers to that same map object.
				paramsInfo(TYPE_OF_ORDER);
				HashMap<String, String> payParam3 = param_guidance;
				if (time.getText().toString().startsWith("请") && !"1".equals(IGHLX)) {
					checkNumber();
				} else {
					// The appointment request is sent to the hospital URL from Settings, and its
					// reply opens the queue-number dialog.
					new WSTask(RegistrationInfoActivity.this, yuyueTask,
							"KK10025|doAppointments",
							payParam3, 1, Settings.getHospitalURL(mContext))
							.execute();
				}
			}

		});

		TextView titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText(mContext.getString(R.string.treament_guahao_title));
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		Intent intent = getIntent();
		IGHLX = intent.getStringExtra("IGHLX");
		// A missing IGHLX extra defaults to "2"; per the parameter comments "1" is 义诊 and "2" is
		// 普通挂号.
		IGHLX = IGHLX == null ? "2" : IGHLX;
		// The slot list is fetched automatically on opening unless the time is fixed or the type
		// is 义诊.
		if (!"1".equals(timeType) && !"1".equals(IGHLX)) {
			checkNumber();
		}
		cat = intent.getStringExtra("cat");// 号源类型
		catName = intent.getStringExtra("catName");// 号源类型名称
		timeValue = intent.getStringExtra("time");// 时间段
		// For 义诊 the doctor row and slot selector are hidden and the category name and selected
		// day are shown instead.
		if ("1".equals(IGHLX)) {
			// 义诊
			LinearLayout doctor = (LinearLayout) findViewById(R.id.doctor_lay);
			doctor.setVisibility(View.GONE);
			menzhen_leixing.setText(catName);
			selectTime.setVisibility(View.GONE);

			menzhen_date.setText(selectedDay);
		}

	}

	private void pay() {
		// parameter() rebuilds param_guidance from the current fields, so the slot chosen last is
		// what gets paid for.
		parameter();
		Intent intent = new Intent(this, SelectPayActivity.class);
		intent.putExtra("pay_type", "1");
		// The HashMap is passed as a Serializable extra for SelectPayActivity to send with the
		// "KK10003|GHPayBefore" action.
		intent.putExtra("pay_param", param_guidance);
		intent.putExtra("payAction", "KK10003|GHPayBefore");
		intent.putExtra("MJE", money);
		intent.putExtra("JGBM", hospitalID);
		intent.putExtra("hospitalName", hospitalName);
		startActivity(intent);
	}

	HashMap<String, String> param_guidance;

	private void parameter() {
		param_guidance = new HashMap<String, String>();
		param_guidance.put("CDZJGBM", "A02");// 目标机构的机构编码
		param_guidance.put("CDDMS", mContext.getString(R.string.treament_guahao_money_des, money));
		param_guidance.put("ITSDL", "1");
		// doctorType and doctorTypeName fall back to cat and catName when empty, which is the case
		// that supplies those extras.
		param_guidance.put("CHZBM", StringUtils.isNull(doctorType) ? cat
				: doctorType);
		param_guidance.put("CHZMC", StringUtils.isNull(doctorTypeName) ? catName
				: doctorTypeName);
		param_guidance.put("DSXSJ", clickTime);
		param_guidance.put("DQRSJ", DateUtils.getDateTime());
		param_guidance.put("JGBM", hospitalID);
		param_guidance.put("KSBM", departID);
		param_guidance.put("JGMC", hospitalName);
		param_guidance.put("KSMC", departName);

		// For 义诊 the doctor code is sent as "0" instead of doctorID.
		if ("1".equals(IGHLX)) {
			param_guidance.put("YSBM", "0");
		} else {
			param_guidance.put("YSBM", doctorID);
		}
		param_guidance.put("YSMC", doctorName);
		param_guidance.put("YSPBH", doctorPaibanID);
		param_guidance.put("IGHMS", timeType);
		param_guidance.put("IGHLX", IGHLX); // 挂号类型 1义诊，2普通挂号
		// For 义诊, DSXSJ is replaced by the current time and both start and end are selectedDay;
		// otherwise day and time are trimmed and joined, e.g. "D " and " 08:00" give "D 08:00".
		if ("1".equals(IGHLX)) {
			param_guidance.put("DSXSJ", DateUtils.getDateTime());
			param_guidance.put("DKSSJ", selectedDay + "");
			param_guidance.put("DJSSJ", selectedDay + "");
		} else {
			param_guidance.put("DKSSJ", treatmentDay.trim() + " "
					+ selectStartTime.trim());
			param_guidance.put("DJSSJ", treatmentDay.trim() + " "
					+ selectEndTime.trim());
		}
		param_guidance.put("IJYLX", "0");
		param_guidance.put("MJE", money);
		// A null card number is sent as an empty string.
		param_guidance.put("CYLH", treatmentCard == null ? "" : treatmentCard);
		param_guidance.put("IGHFS", needTreatmentCard ? "2" : "1");
	}

	private void paramsInfo(int type) {
		param_guidance = new HashMap<String, String>();
		// The register branch sends the patient and operator details from Settings, the hospital
		// URL and the appointment time DYYSJ built from the start time.
		if (type == TYPE_OF_REGISTER) {
			param_guidance.put("IJYLX", "0");
			param_guidance.put("ITSDL", "1");
			param_guidance.put("DSXSJ", clickTime);// 时间
			param_guidance.put("JGBM", hospitalID);// 机构编码
			param_guidance.put("CDDMS",
					mContext.getString(R.string.treament_guahao_money_des, money));
			
			param_guidance.put("CJZRYLKH",treatmentCard== null ? "": treatmentCard);// 就诊人医疗卡号
			
			
			param_guidance.put("CHZBM", StringUtils.isNull(doctorType) ? cat
					: doctorType);// 号种代码
			param_guidance.put("CHZMC",
					StringUtils.isNull(doctorTypeName) ? catName
							: doctorTypeName);
			param_guidance.put("DQRSJ", DateUtils.getDateTime());
			param_guidance.put("KSBM", departID);
			param_guidance.put("JGMC", hospitalName);
			param_guidance.put("IGHLX", IGHLX);
			param_guidance.put("KSMC", departName);

			if ("1".equals(IGHLX)) {
				param_guidance.put("YSBM", "0");
			} else {
				param_guidance.put("YSBM", doctorID);
			}
			param_guidance.put("YSMC", doctorName);
			param_guidance.put("YSPBH", doctorPaibanID);
			param_guidance.put("IGHMS", timeType);

			// Same 义诊 rule as in parameter(): current time for DSXSJ and selectedDay for both
			// start and end.
			if ("1".equals(IGHLX)) {
				param_guidance.put("DSXSJ", DateUtils.getDateTime());
				param_guidance.put("DKSSJ", selectedDay + "");
				param_guidance.put("DJSSJ", selectedDay + "");
			} else {
				param_guidance.put("DKSSJ", treatmentDay.trim() + " "
						+ selectStartTime.trim());
				param_guidance.put("DJSSJ", treatmentDay.trim() + " "
						+ selectEndTime.trim());
			}

			param_guidance.put("MJE", money);
			param_guidance.put("IGHFS", needTreatmentCard ? "2" : "1");// 1挂号，2就诊

			param_guidance.put("CCZYID", Settings.getSFZH(mContext));// 操作员身份证号
			param_guidance.put("CCZYXM", Settings.getMyName(mContext));// 操作员姓名
			param_guidance.put("CJZRXM", Settings.getName(mContext));// 就诊人姓名
			param_guidance.put("CJZRCXB", Settings.getSex(mContext));// 就诊人性别
			param_guidance.put("CJZRSFZH", Settings.getIDCard(mContext));

			param_guidance.put("CKKHISURL", Settings.getHospitalURL(mContext));
			param_guidance.put("CZFFSBM", "1");
			param_guidance.put("DYYSJ", treatmentDay.trim() + " "
					+ selectStartTime.trim());

		} else if (type == TYPE_OF_ORDER) {
			param_guidance.put("YSPBH", doctorPaibanID);

			param_guidance.put("DKSSJ", treatmentDay.trim() + " "
					+ selectStartTime.trim());
			param_guidance.put("DJSSJ", treatmentDay.trim() + " "
					+ selectEndTime.trim());
			// IGHMS comes from HospitalInfoS rather than from timeType as in the other maps.
			param_guidance.put("IGHMS", HospitalInfoS.getGHMS(mContext));
			param_guidance.put("CHZMC",
					StringUtils.isNull(doctorTypeName) ? catName
							: doctorTypeName);
			param_guidance.put("CHZBM", StringUtils.isNull(doctorType) ? cat
					: doctorType);
			param_guidance.put("IGHLX", IGHLX);
			param_guidance.put("IGHFS", needTreatmentCard ? "2" : "1");// 1挂号，2就诊
			param_guidance.put("KSBM", departID);
			param_guidance.put("KSMC", departName);
			param_guidance.put("JGMC", hospitalName);
			param_guidance.put("MJE", money);
			param_guidance.put("DQRSJ", DateUtils.getDateTime());
			param_guidance.put("YSBM", doctorID);
			param_guidance.put("YSMC", doctorName);
			param_guidance.put("IFDBM", morning_noon);
			param_guidance.put("JGBM", hospitalID);
			param_guidance.put("CSFZH", Settings.getIDCard(mContext));
			param_guidance.put("CXB", Settings.getSex(mContext));
			param_guidance.put("CXM", Settings.getName(mContext));
			param_guidance.put("CYLKH", Settings.getYLKH(mContext));
			param_guidance.put("CSJH", Settings.getMobile(mContext));
			// BHYMS is "1" only when that mode is "3", and "0" otherwise.
			param_guidance.put("BHYMS", "3".equals(HospitalInfoS
					.getGHMS(mContext)) ? "1" : "0");
			param_guidance.put("DYYRQ", treatmentDay.trim() + " "
					+ selectStartTime.trim());

			// Mode "3" sends just the start time plus IDLXH; any other mode sends a range, e.g. "D
			// 08:00-D 09:00".
			if ("3".equals(HospitalInfoS.getGHMS(mContext))) {
				param_guidance.put("CYYSJD", treatmentDay.trim() + " "
						+ selectStartTime.trim());
				param_guidance.put("IDLXH", IDLXH);
			} else {
				param_guidance.put("CYYSJD", treatmentDay.trim() + " "
						+ selectStartTime.trim() + "-" + treatmentDay.trim()
						+ " " + selectEndTime.trim());
			}
		}
	}

	private void showWebView(String orderID) {

		// Falls back to the current time when no order time was recorded.
		if (TextUtils.isEmpty(orderTime)) {
			orderTime = DateUtils.getDateTime();
		}
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("isShowZoom", false);
		intent.putExtra("noback", true);
		// The page address carries the order ID, the device ESN from PhoneUtil and the stored
		// result fields as query parameters.
		intent.putExtra("URL", "http://203.0.113.10:8820/KKCLOUD/Account/PayNotify.jsp?CDDH="+orderID+"&CSJM="+PhoneUtil.getEsn(this)+"&CDLJG="+CDLJG+"&CYLJG="+CYLJG+"&merId="+merId+"&type=R1&dTime="+orderTime);
		Log.d("bbb", "http://203.0.113.10:8820/KKCLOUD/Account/PayNotify.jsp?CDDH="+orderID+"&CSJM="+PhoneUtil.getEsn(this)+"&CDLJG="+CDLJG+"&CYLJG="+CYLJG+"&merId="+merId+"&type=R1&dTime="+orderTime);
		intent.putExtra("TITLE", mContext.getString(R.string.gh_btn_appointment));
		// The page is opened without zoom and with back navigation disabled through the extras.
		intent.putExtra("payType", 100);
		startActivity(intent);
	}

	WSTask.TaskListener subscribe = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// A null result leaves the buttons as laid out.
			if (result != null) {
				XMLObjectList list = (XMLObjectList) result;
				List<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();
				datas.clear();
				datas.addAll(list.getContent());
				// Only the first row's CKTFWBM is used; an empty list gives null.
				isorder = datas.isEmpty() ? null : datas.get(0).get("CKTFWBM");
				// No service code hides both buttons and shows the notice.
				if(TextUtils.isEmpty(isorder)){
					mYYButton.setVisibility(View.GONE);
					submit.setVisibility(View.GONE);
					tip.setVisibility(View.VISIBLE);
				} else {
					// "01" alone shows the appointment button, "02" alone the submit button, both
					// show both, and neither shows only the notice.
					if (isorder.contains("01") && !isorder.contains("02")) {
						mYYButton.setVisibility(View.VISIBLE);
						submit.setVisibility(View.GONE);
					} else if (isorder.contains("02") && !isorder.contains("01")) {
						submit.setVisibility(View.VISIBLE);
						mYYButton.setVisibility(View.GONE);
					} else if (isorder.contains("02") && isorder.contains("01")) {
						mYYButton.setVisibility(View.VISIBLE);
						submit.setVisibility(View.VISIBLE);
					} else {
						mYYButton.setVisibility(View.GONE);
						submit.setVisibility(View.GONE);
						tip.setVisibility(View.VISIBLE);
					}
					// The day to compare is selectedDay for 义诊 and treatmentDay otherwise.
					String time = null;
					if ("1".equals(IGHLX)) {// 义诊
						time = selectedDay;

					} else {// 普通挂号
						time = treatmentDay;

					} 
					// 锁定当天
					Date nowdate = new Date();
					// Both days are formatted or parsed as yyyy-MM-dd, so only the date part is
					// compared; parse reads from the start of the string and ignores trailing
					// text.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String time2 = sdf.format(nowdate);
					Date dt1;
					try {
						dt1 = sdf.parse(time);
						Date dt2 = sdf.parse(time2);
						// On the same day the appointment button is always hidden, and the notice
						// text is set when submit is not offered either.
						if (dt1.getTime() == dt2.getTime()) {
							mYYButton.setVisibility(View.GONE);
							if (!isorder.contains("02")){
								tip.setVisibility(View.VISIBLE);
								tip.setText("对不起，当天暂不支持预约！");
								
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(RegistrationInfoActivity.this.mContext,
					getString(R.string.e_load), Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * One instance is reused for every card lookup, carrying the click flag between the request
	 * and its reply.
	 */
	CheckListener checkTask = new CheckListener();

	class CheckListener implements WSTask.TaskListener {
		/**
		 * True when the lookup was started by the submit button, so dialogs and payment follow;
		 * false for the silent lookup at start-up.
		 */
		private boolean click = false;

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLDataObject l = (XMLDataObject)result;
				String data = l.getData();
				// "-1" means no card; any other non-empty data is split on '|' and the second part
				// is taken when present, e.g. "A|123" gives "123" and "123" gives "123".
				if (!StringUtils.isNull(data) && !"-1".equals(data)) {
					String[] split = data.split("\\|");
					treatmentCard = split.length > 1 ? split[1] : split[0];
					
					if (StringUtils.isNull(treatmentCard)) {
						card.setText("未知");// 空
					} else {
						card.setText(treatmentCard);
					}
					// Without a click only the card row text is updated.
					if (click) {// 业务相关
						// A literal "null" card number shows tips3 and stops without payment.
						if ("null".equalsIgnoreCase(treatmentCard.trim())) {
							CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.treatment_card_tips3));
							alert.hiddenCancel();
							return;
						}
						// The confirmation dialog cannot be cancelled, and its OK button goes on
						// to pay.
						CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.treatment_card_tips2, split.length > 1 ? split[1] : split[0]));
						alert.hiddenCancel();
						alert.getDialog().setCancelable(false);
						alert.setOnPositiveClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pay();
							}
						});
					}
				} else if ("-1".equals(data)) {// 没有就诊卡信息
					if (click) {
						CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.treatment_card_tips1));
						alert.hiddenCancel();
					}
				}
			}
		}
		
		public void setIsClick(boolean click) {
			this.click = click;
		}

		@Override
		public void onError(String action, String idcard, Exception ex) {
			try {
				if (click) {
					// The error code parameter is treated as an ID number: a trailing X is
					// removed, e.g. "12345X" becomes "12345", and that value is shown in the
					// dialog.
					if (idcard != null && idcard.toUpperCase().endsWith("X")) {
						idcard = idcard.substring(0, idcard.length() - 1);
					}
					// 非身份证号的错误信息在此抛出异常，转为直接提示
					Double.valueOf(idcard);
					String string = "在{h}没有找到身份证号为\n{s}<br/>的就诊卡，请确保：<br/>* 您在该医院办理过就诊卡。<br/>* 办卡时的<font color='red'>身份证号和基本信息中的身份证号一致</front>。";
					string = string.replace("{h}", hospitalName).replace("{s}", idcard);
					CustomAlertDialog alert = new CustomAlertDialog(mContext, string);
					alert.hiddenCancel();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(RegistrationInfoActivity.this.mContext,idcard + "", Toast.LENGTH_LONG).show();
			}
		}
	}
	WSTask.TaskListener yuyueTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {

			if (result != null) {
				try {
					XMLObjectList xmlObjectList = (XMLObjectList) result;
					ArrayList<HashMap<String, String>> datalist = xmlObjectList
							.getContent();
					// Takes IPDXH from the first row; an empty list throws, is logged, and no
					// dialog is shown.
					lineNumber = datalist.get(0).get("IPDXH");
					showTimeDialog(mContext, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			
			Toast.makeText(RegistrationInfoActivity.this.mContext, errcode, Toast.LENGTH_LONG)
					.show();
		}
	};
	/**
	 * Slot rows shared by the slot reply, the slot dialog and its adapter.
	 */
	ArrayList<checkObject> checkList = new ArrayList<checkObject>();
	WSTask.TaskListener doctorListTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList resultList = (XMLObjectList) result;
			ArrayList<HashMap<String, String>> hashmapList = resultList
					.getContent();

			// An empty slot list closes the screen after a toast.
			if (hashmapList == null || hashmapList.size() == 0) {
				Toast.makeText(RegistrationInfoActivity.this.mContext, "无挂号了",
						Toast.LENGTH_SHORT).show();
				mContext.finish();
			} else {
				try {
					checkObject item;
					int j = 0;
					checkList.clear();
					for (int i = 0; i < hashmapList.size(); i++) {
						item = new checkObject();
						// Rows without a remaining count, or with "0", are skipped; kept rows get
						// "start~end" as time and " 剩:N张" as the count text.
						if (hashmapList.get(i) != null
								&& !TextUtils.isEmpty(hashmapList.get(i).get(
										"ISYH"))
								&& !"0".equals(hashmapList.get(i).get("ISYH"))) {
							item.time = hashmapList.get(i).get("DKSSJ") + "~"
									+ hashmapList.get(i).get("DJSSJ");
							item.num = " 剩:" + hashmapList.get(i).get("ISYH")
									+ "张";
							item.timeStart = hashmapList.get(i).get("DKSSJ");
							item.timeEnd = hashmapList.get(i).get("DJSSJ");
							j++;
							checkList.add(item);
						}
					}
				} catch (Exception e) {
					Toast.makeText(RegistrationInfoActivity.this.mContext,
							"无挂号了", Toast.LENGTH_SHORT).show();
					mContext.finish();
				}
				// The picker opens only when at least one slot has tickets left.
				if (checkList.size() > 0) {
					showTimeDialog(mContext, 0);
				}
				// The default slot is the first row of the raw reply, set whether or not that row
				// was kept or the dialog is confirmed.
				selectStartTime = hashmapList.get(0).get("DKSSJ");
				selectEndTime = hashmapList.get(0).get("DJSSJ");

				if (mContext != null && mContext.isFinishing()) {
					return;
				}

			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// A null error code is shown as the poor-network message; either way the screen
			// closes.
			if (errcode == null) {
				Toast.makeText(mContext,
						mContext.getString(R.string.net_is_poor),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, errcode, Toast.LENGTH_SHORT).show();
			}
			mContext.finish();

		}
	};

	// 检查可预约号码
	private void checkNumber() {

		HashMap<String, String> param_department = new HashMap<String, String>();
		YiXinApp.treatmentObject = new TreatmentObject();
		YiXinApp.treatmentObject.setTreatmentHospitalID(hospitalID);

		// Asks for the doctor's slots on the treatment day for the chosen half day, and the reply
		// goes to doctorListTask.
		param_department.put("IYSBM", doctorID);
		param_department.put("IFDBM", morning_noon);
		param_department.put("DPBRQ", treatmentDay);
		new WSTask(RegistrationInfoActivity.this, doctorListTask,
				"KK20130|Query", param_department, 1).execute();

	}

	class checkObject {
		public String time; // 算时间
		public String num; // 剩余号

		public String timeStart; // 开始时间
		public String timeEnd; // 结束时间
		/**
		 * Marks the row currently selected in the slot dialog.
		 */
		public boolean isClick;

	}

	public void showTimeDialog(Context context, int type) {

		// Type 1 shows the appointment result and any other type shows the slot picker.
		Context c = new ContextThemeWrapper(context, R.style.custom_dialog);
		final AlertDialog dialog = new AlertDialog.Builder(c).create();

		dialog.setTitle("");
		// The AlertDialog installs its own layout when shown, so the window content is replaced
		// only after show().
		dialog.show();
		final Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		// The picker is sized to 60% of the display height and both kinds to 80% of its width,
		// e.g. 1000×1600 gives 800 wide and 960 high.
		if (type != 1)
			p.height = (int) (d.getHeight() * 0.6);
		p.width = (int) (d.getWidth() * 0.8);
		window.setAttributes(p);
		window.setContentView(R.layout.check_num_view);
		TextView titleTime = (TextView) window.findViewById(R.id.title_time);
		titleTime.setText(treatmentDay);
		final ListView list = (ListView) window.findViewById(R.id.list);
		final CheckAdapter adapter = new CheckAdapter();
		list.setDivider(null);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows without a time are refused with a toast.
				if (TextUtils.isEmpty(checkList.get(position).time)
						|| "0".equals(checkList.get(position).num)) {
					Toast.makeText(
							mContext,
							mContext.getString(R.string.select_guahao_without),
							Toast.LENGTH_LONG).show();
				} else {
					// Selection is single: tapping an unselected row clears all others and selects
					// it, and tapping the selected row clears everything.
					if (!checkList.get(position).isClick) {
						for (int i = 0; i < checkList.size(); i++) {
							checkList.get(i).isClick = false;
						}
						checkList.get(position).isClick = true;
					} else {
						for (int i = 0; i < checkList.size(); i++) {
							checkList.get(i).isClick = false;
						}
						checkList.get(position).isClick = false;
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		if (type == 1) { // 预约

			// Replaces the picker layout with the success layout and shows the queue number with
			// 上午 when morning_noon is "1", otherwise 下午.
			window.setContentView(R.layout.yuyue_success);
			window.setGravity(Gravity.CENTER);
			TextView linenumber = (TextView) window
					.findViewById(R.id.yuyue_line);
			String s = "1".equals(morning_noon) ? "上午" : "下午";
			linenumber.setText(new StringBuilder("排队号:")
					.append(lineNumber).append("(").append(s).append(")")
					.toString());

			Button cancel = (Button) window.findViewById(R.id.home_button);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button home = (Button) window.findViewById(R.id.home_button);
			home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Returns to MainActivity with extras asking it to open the treatment tab with
					// payment marked successful.
					finish();
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("to", "TAG_TREATMENT");
					intent.putExtra("paySucess", true);
					startActivity(intent);
				}
			});

		}

		Button confim = (Button) window.findViewById(R.id.button_ok);
		Button cancel = (Button) window.findViewById(R.id.button_cancel);

		confim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Finds the first selected row; with none selected the fields stay unchanged and
				// the dialog just closes.
				int position = -1;
				for (int i = 0; i < checkList.size(); i++) {
					if (checkList.get(i).isClick) {
						position = i;
						break;
					}
				}
				if (position >= 0) {
					time.setText(checkList.get(position).time);
					// clickTime is reset to now and is later sent as DSXSJ.
					clickTime = DateUtils.getDateTime();
					selectStartTime = checkList.get(position).timeStart;
					selectEndTime = checkList.get(position).timeEnd;
				}
				dialog.dismiss();

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Renders checkList rows with a radio image reflecting each row's isClick.
	 */
	public class CheckAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return checkList.size();
		}

		@Override
		public Object getItem(int position) {
			return checkList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and their views cached in a ViewHolder tag for reuse on
			// scrolling.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.check_num_row, null);
				holder = new ViewHolder();
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.isClick = (ImageView) view.findViewById(R.id.isclick);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			if (holder != null) {
				checkObject item = checkList.get(position);
				holder.time.setText(item.time + item.num);
				if (item.isClick) {
					// redio1 marks the selected row and redio the others.
					holder.isClick.setBackgroundResource(R.drawable.redio1);
				} else {
					holder.isClick.setBackgroundResource(R.drawable.redio);

				}
			}
			return view;
		}

	}

	class ViewHolder {

		public TextView time;
		public ImageView isClick;

	}

	public void goBack(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "RegistrationInfoActivity is destroy");
	}
}
