/*
 * Builds and fills a treatment summary screen from one web-service reply. createView inflates the
 * layout and stores its widgets in fields. loadData sends the case-details request to summaryTask,
 * which passes the reply to show. show then starts ParseTask, whose onPostExecute fills the header
 * fields and appends report cards (showCha or showYan) and prescription groups to two container
 * layouts. The two constructors pick the request mode: an empty Type uses the hospital and
 * treatment ids, while a non-empty Type uses CSJID and DJZ against the hospital URL from Settings.
 * createView must run before loadData, because every callback writes into the views it stores.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.ChuFang;
import com.calneno.cn.model.ChuFangList;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.model.XMLSummaryObject;
import com.calneno.cn.ui.BingrenTIYanDanActivity;
import com.calneno.cn.ui.TreatementViewActivity;
import com.calneno.cn.ui.TreatmentActivity;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.NoScrollGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The request mode is fixed at construction: whether Type is empty decides which service,
 * parameter names and click behaviour every later method uses.
 */
public class TreatementSummaryView extends AbsTreatment {

	private final static String TAG = "TreatementSummaryView";
	/**
	 * Passed with "2" to Record.trackErrorEvent whenever loading or parsing the summary fails.
	 */
	private final static String CCDBM = "2004";
	private final static String CGNBM = "03";
	private Activity mContext;
	private LayoutInflater mInflater;
	private LinearLayout reportLay, prescriptionLay;
	private XMLSummaryObject xmlObject;
	/**
	 * Filled group by group in initPrescriptionObject and then rendered whole by
	 * showPrescripionView; it starts empty for each instance.
	 */
	private ArrayList<ChuFangList> mChuFangList = new ArrayList<ChuFangList>();
	private TextView prescription_without, report_without;
	public TextView summary_hospital_name, summary_doctor_name,
			summary_treatment_date, summary_illess_name,
			summary_chief_complaint, summary_medical_history;
	private Button histroy, feedback;
	/**
	 * When true, createView hides the history and feedback buttons and the header, so the view can
	 * sit inside another screen.
	 */
	private boolean isSubView = false;
	private String mHospitalName = "";
	private String mHospitalID = "";
	private String mTreatmentID = "";
	private String mTreatmentTime = "";
	/**
	 * Type, CSJID and DJZ are set only by the first constructor; an empty or null Type selects the
	 * default service everywhere else.
	 */
	private String Type="";
	private String CSJID="";
	private String DJZ="";
	private TextView titleHead;
	private LinearLayout header,back;
	private LinearLayout content;
	private String reportNumber = "";
	/**
	 * Holds the medical-history text that ParseTask composes from CXBS and CJWS before it is
	 * shown.
	 */
	private String biliIsNull = null;

	/**
	 * Formats drug quantities with one decimal, e.g. a quantity of 3 becomes "3.0" and 1.26
	 * becomes "1.3".
	 */
	DecimalFormat df = new DecimalFormat("0.0");

	/**
	 * Hospital-URL mode: isSubView stays false and the hospital and treatment fields stay empty,
	 * so the summary shows the hospital name from Settings.
	 */
	public TreatementSummaryView(Activity context,String type,String evenID,String showTime) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		Type=type;
		CSJID=evenID;
		DJZ=showTime;
	}

	/**
	 * Default mode: Type stays empty, so loadData queries the default service with these ids, and
	 * enter decides whether the surrounding chrome is hidden.
	 */
	public TreatementSummaryView(Activity context, boolean enter,
			String hospitalName, String hospitalID, String treatmentID,
			String treatmentTime) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		isSubView = enter;
		mHospitalName = hospitalName;
		mHospitalID = hospitalID;
		mTreatmentID = treatmentID;
		mTreatmentTime = treatmentTime;
	}

	/**
	 * Inflates the summary layout and stores its widgets in fields for the later callbacks; the
	 * back row finishes the hosting activity.
	 */
	public View createView() {
		View view = mInflater.inflate(R.layout.summary_view, null);
		header=(LinearLayout)view.findViewById(R.id.header);
		titleHead=(TextView)view.findViewById(R.id.title);
		titleHead.setText(mContext.getString(R.string.treament_summary_title));
		back=(LinearLayout)view.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.finish();
				
			}
		});
		LinearLayout prescriptionLayout = (LinearLayout) view
				.findViewById(R.id.prescription_layout);
		reportLay = (LinearLayout) view.findViewById(R.id.reportlay);
		prescriptionLay = (LinearLayout) view.findViewById(R.id.prescriptionlay);
		// The same flag gates initPrescriptionObject in ParseTask, so a hidden prescription
		// section is never filled.
		if (HospitalInfoS.getShowCF(mContext)) {
			prescriptionLayout.setVisibility(View.VISIBLE);
		} else {
			prescriptionLayout.setVisibility(View.GONE);
		}
		content=(LinearLayout)view.findViewById(R.id.content);
		// These two fields are declared further down but assigned here, so the error callback can
		// only use them after createView.
		errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
		errorTips = (TextView) view.findViewById(R.id.hint_no_data);

		prescription_without = (TextView) view
				.findViewById(R.id.prescription_without);
		report_without = (TextView) view.findViewById(R.id.report_without);
		summary_hospital_name = (TextView) view
				.findViewById(R.id.summary_hospital_name);
		summary_doctor_name = (TextView) view
				.findViewById(R.id.summary_doctor_name);
		summary_treatment_date = (TextView) view
				.findViewById(R.id.summary_treatment_date);
		summary_illess_name = (TextView) view
				.findViewById(R.id.summary_illess_name);
		summary_chief_complaint = (TextView) view
				.findViewById(R.id.summary_chief_complaint);
		summary_medical_history = (TextView) view
				.findViewById(R.id.summary_medical_history);
		histroy = (Button) view.findViewById(R.id.hostroy);
		feedback = (Button) view.findViewById(R.id.feedback);
		// History opens TreatmentActivity; feedback opens TreatementViewActivity with
		// activity_type "5", while chuFangRecordTask opens it with "3".
		histroy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mContext.startActivity(new Intent(mContext,
						TreatmentActivity.class));
			}
		});
		feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, TreatementViewActivity.class);
				intent.putExtra("activity_type", "5");
				mContext.startActivity(intent);
			}
		});
		// A sub-view keeps only the content, dropping the buttons and the title bar with its back
		// action.
		if (isSubView) {
			histroy.setVisibility(View.GONE);
			feedback.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
		}
		

		return view;
	}

	/**
	 * Both branches report to summaryTask; only the service name, the parameter keys and the
	 * target address differ between the two modes.
	 */
	public void loadData() {
		HashMap<String, String> param_bingli = new HashMap<String, String>();
		// without a Type the default service is queried, otherwise the hospital's own address
		if(StringUtils.isNull(Type)||"".equals(Type)){
			param_bingli.put("CSJID", mTreatmentID);
			param_bingli.put("DJZ", mTreatmentTime);
			param_bingli.put("CJGBM", mHospitalID);
			// The default-mode request carries the treatment id, its time and the hospital code.
			new WSTask(mContext, summaryTask, "KK10006|QueryOneCaseDetails",
					param_bingli, 5).execute();
		}else{
			param_bingli.put("CSJID", CSJID);
			param_bingli.put("DJZ", DJZ);
			// The hospital-mode request carries only the event id and time, and it is sent to the
			// address returned by Settings.getHospitalURL.
			new WSTask(mContext, summaryTask, "KK20131|QueryOneCaseDetails",
					param_bingli, 5,Settings.getHospitalURL(mContext)).execute();
		}
	}

	/**
	 * Hides history and feedback on every result, whatever isSubView says. A null result only
	 * shows a toast. A reply of another type fails the cast, and the catch shows the same toast
	 * and records the error.
	 */
	public void show(Object result, String from) {
		histroy.setVisibility(View.GONE);
		feedback.setVisibility(View.GONE);
		try {
			xmlObject = (XMLSummaryObject) result;
			if (result == null) {
				Toast.makeText(mContext,
						mContext.getString(R.string.treament_summary_info_without),
						Toast.LENGTH_LONG).show();
			} else {
				// doInBackground does nothing, so the parsing happens in onPostExecute on the UI
				// thread after the current message has been handled.
				new ParseTask().execute();

			}
		} catch (Exception e) {
			Toast.makeText(mContext,
					mContext.getString(R.string.treament_summary_info_without),
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
			Record.trackErrorEvent(mContext, "2",
					CCDBM, CGNBM, e, "TreatementSummaryView->loading", null);
		}
	}

	/**
	 * Receives the case-details reply for both modes and switches between the content area and the
	 * error layout.
	 */
	WSTask.TaskListener summaryTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// The null checks let this callback run without touching views that createView has not
			// assigned.
			if (content != null && errorLayout != null) {
				content.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			show(result, "1");
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// showCha only adds a card when its map is non-null, so with null here reportLay gets
			// no card.
			initReportLay(1,
					"报告单", "", "",
					"", null,false);
			initReportLay(1,
					"处方单", "", "",
					"", null,false);
			if (content != null && errorLayout != null) {
				content.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorLayout.setOnClickListener(errorListener);
			}
			// The error code itself is shown as the message, and a null code falls back to the
			// without_data string.
			String s = errcode;
			if (errcode == null) {
				s = mContext.getString(R.string.without_data);
			}
			errorTips.setText(s);
		}

	};
	private LinearLayout errorLayout;
	private TextView errorTips;

	/**
	 * Type 1 goes to showCha (the 查单 card); any other value goes to showYan, which alone uses
	 * doctor, time and isClick.
	 */
	private void initReportLay(int type, String titleStr, String contentStr,
			String doctor, String time, HashMap<String, String> map,boolean isClick) {
		if (type == 1) {
			showCha(titleStr, contentStr, map);
		} else {
			showYan(titleStr, contentStr, doctor, time, map,isClick);
		}

	}

	/**
	 * Builds the report-detail request for reportRecordTask. Default mode uses positional PAR keys
	 * with the hospital, treatment, time, CMBBH and ITYPE; hospital mode uses named keys with
	 * CSJID, DJZ and the report number taken from CMBBH.
	 */
	private void loadHistroyReportDetails(String hospitalID,
			String treamtmentID, String time, String CMBBH, String ITYPE) {
		HashMap<String, String> param_department = new HashMap<String, String>();
		if(StringUtils.isNull(Type)||"".equals(Type)){
			param_department.put("PAR.1", hospitalID);
			param_department.put("PAR.2", treamtmentID);
			param_department.put("PAR.3", time);
			param_department.put("PAR.5", CMBBH);
			param_department.put("PAR.6", ITYPE);
			param_department.put("PAR.10", "2");
			new WSTask(mContext, reportRecordTask, "KK10010|Query",
					param_department, 1).execute();
		}else{
			param_department.put("IBRLX", "1");
			param_department.put("DJZ", DJZ);
			param_department.put("IBGLX", "1");
			param_department.put("CBGDH", CMBBH);
			param_department.put("CSJID", CSJID);
			new WSTask(mContext, reportRecordTask, "KK20131|QueryOneReportProjectDetails",
					param_department, 1,Settings.getHospitalURL(mContext),false).execute();
		}
	}

	/** 治疗处方记录。 */
	WSTask.TaskListener chuFangRecordTask = new WSTask.TaskListener() {

		// Forwards the prescription record list unchanged as the "record" extra; errors are only
		// logged.
		public void onSuccess(String action, Object result) {
			XMLObjectList temp = (XMLObjectList) result;
			Intent intent = new Intent(mContext, TreatementViewActivity.class);
			intent.putExtra("record", temp);
			intent.putExtra("activity_type", "3");
			mContext.startActivity(intent);

		}

		public void onError(String action, String errcode, Exception ex) {
			Log.d("bbb", action + "-error:");
		}
	};

	/** 报告单记录。 */
	WSTask.TaskListener reportRecordTask = new WSTask.TaskListener() {

		// Opens BingrenTIYanDanActivity with the returned list as the "record" extra; failures are
		// only logged.
		public void onSuccess(String action, Object result) {
			XMLObjectList temp = (XMLObjectList) result;
			Intent intent = new Intent(mContext, BingrenTIYanDanActivity.class);
			intent.putExtra("record", temp);
			mContext.startActivity(intent);
		}

		public void onError(String action, String errcode, Exception ex) {
			Log.d("bbb", action + "-error:");
		}
	};

	/**
	 * Groups prescription rows by CCFH and builds one ChuFangList per group, then renders them
	 * all. A null or empty list only reveals prescription_without, and any exception is printed
	 * and swallowed. Each group rescans every row, so the work grows with groups times rows.
	 */
	private void initPrescriptionObject(ArrayList<HashMap<String, String>> result) {
		try {
			if (result != null && result.size() > 0) {
				ArrayList<HashMap<String, String>> resultList = result;
				// Maps each prescription number to the CLX of its last row, since put overwrites;
				// rows (A,x), (B,y), (A,z) give {A:z, B:y}. Groups then follow HashMap order, not
				// the reply's order.
				Map<String, String> group = new HashMap<String, String>();
				for (int i = 0; i < resultList.size(); i++) {
					group.put(resultList.get(i).get("CCFH"), resultList.get(i)
							.get("CLX"));
				}
				for (Map.Entry<String, String> entry : group.entrySet()) {
					ChuFangList westMedicine = new ChuFangList();
					ArrayList<ChuFang> chuFangList = new ArrayList<ChuFang>();
					for (int i = 0; i < resultList.size(); i++) {
						// TextUtils.equals also matches two nulls, so rows without CCFH form one
						// group under the null key.
						if (TextUtils.equals(entry.getKey(), resultList.get(i).get("CCFH"))) {
							ChuFang item = new ChuFang();
							item.setDoctorName(resultList.get(i).get("CYSMC"));
							// The group's CLX, not the row's own value, picks the branch, so every
							// row of a group is built the same way.
							if (mContext.getString(R.string.treament_prescription_zhong)
									.equals(entry.getValue())) {
								item.setName(resultList.get(i).get("CYPMC"));
								item.setNameDes(resultList.get(i).get("CYPMC"));
								item.setCbm(resultList.get(i).get("CYPBM"));
								item.setEatMethod(resultList.get(i).get("CZYYF"));
								// The total is the quantity plus CYFDW, a space and CYPYF: "3"
								// gives "3.0" followed by them. A null or empty IYPSL makes
								// parseFloat throw and shows "-" instead; other non-numeric text
								// is kept as it is.
								try {
									float total = Float.parseFloat(resultList
											.get(i).get("IYPSL"));
									item.setTotal(df.format(total)
											+ resultList.get(i).get("CYFDW")
											+ " " + resultList.get(i).get("CYPYF"));

								} catch (Exception e) {
									if (TextUtils.isEmpty(resultList.get(i).get(
											"IYPSL"))) {
										item.setTotal("-" + resultList.get(i).get(
												"CYFDW") + " "
												+ resultList.get(i).get("CYPYF"));
									} else {
										item.setTotal(resultList.get(i).get(
												"IYPSL")
												+ resultList.get(i).get("CYFDW")
												+ " "
												+ resultList.get(i).get("CYPYF"));
									}
								}
								chuFangList.add(item);
							} else {
								// Other groups take the usage from CYPYF and the day count from
								// CYPYC, and build the dose as IDCYL plus CJLDW plus "/次", e.g.
								// "2" and "片" give "2片/次".
								item.setName(resultList.get(i).get("CYPMC"));
								item.setNameDes(resultList.get(i).get("CYPMC"));
								item.setEatMethod(resultList.get(i).get("CYPYF"));
								item.setDayCount(resultList.get(i).get("CYPYC"));
								item.setCbm(resultList.get(i).get("CYPBM"));
								item.setEatTime(resultList.get(i).get("IDCYL")
										+ resultList.get(i).get("CJLDW") + "/次");
								try {
									float total = Float.parseFloat(resultList
											.get(i).get("IYPSL"));
									item.setTotal(df.format(total)
											+ resultList.get(i).get("CYFDW"));

								} catch (Exception e) {
									if (TextUtils.isEmpty(resultList.get(i).get(
											"IYPSL"))) {
										item.setTotal("-" + resultList.get(i).get(
												"CYFDW"));
									} else {
										item.setTotal(resultList.get(i).get(
												"IYPSL")
												+ resultList.get(i).get("CYFDW"));
									}

								}
								chuFangList.add(item);
							}
						}
					}
					// The xi and zhong labels are kept, and every other CLX becomes "中成药", so each
					// group carries one of the three types showPrescripionView checks.
					if (mContext.getString(R.string.treament_prescription_xi)
							.equals(entry.getValue())) {
						westMedicine.setChuFangType(entry.getValue());
					} else if (mContext.getString(R.string.treament_prescription_zhong)
							.equals(entry.getValue())) {
						westMedicine.setChuFangType(entry.getValue());
					} else {
						westMedicine.setChuFangType("中成药");
					}
					westMedicine.setChuFang(chuFangList);
					mChuFangList.add(westMedicine);
				}
				showPrescripionView(mChuFangList);
			} else {
				prescription_without.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * xi and 中成药 groups use the list layout with WestMedicineAdapter, and zhong groups use the
	 * grid layout with ChineseMedicineAdapter. A type matching none leaves view null and adds
	 * nothing.
	 */
	private void showPrescripionView(ArrayList<ChuFangList> chuFangList) {
		for (int i = 0; i < chuFangList.size(); i++) {
			LinearLayout view = null;
			if (chuFangList.get(i).getChuFangType()
					.equals(mContext.getString(R.string.treament_prescription_xi))) {
				view = (LinearLayout) mInflater.inflate(
						R.layout.summary_chu_fang_format_1, null);
				TextView chufang_title = (TextView) view
						.findViewById(R.id.chufang_title);
				ListView prescription_list = (ListView) view
						.findViewById(R.id.prescription_list);
				WestMedicineAdapter WestAapter = new WestMedicineAdapter(
						chuFangList.get(i).getChuFang());
				prescription_list.setAdapter(WestAapter);
				chufang_title.setText(mContext
						.getString(R.string.treament_chufang_xi));
			} else if (chuFangList.get(i).getChuFangType().equals("中成药")) {

				view = (LinearLayout) mInflater.inflate(
						R.layout.summary_chu_fang_format_1, null);
				TextView chufang_title = (TextView) view
						.findViewById(R.id.chufang_title);
				ListView prescription_list = (ListView) view
						.findViewById(R.id.prescription_list);
				WestMedicineAdapter WestAapter = new WestMedicineAdapter(
						chuFangList.get(i).getChuFang());
				prescription_list.setAdapter(WestAapter);
				chufang_title.setText("中成药处方");
			} else if (chuFangList.get(i).getChuFangType()
					.equals(mContext.getString(R.string.treament_prescription_zhong))) {

				view = (LinearLayout) mInflater.inflate(
						R.layout.summary_chu_fang_format_2, null);
				TextView chufang_title = (TextView) view
						.findViewById(R.id.chufang_title);
				NoScrollGridView prescription_list = (NoScrollGridView) view
						.findViewById(R.id.prescription_list);
				TextView method = (TextView) view.findViewById(R.id.method);
				// get(0) is safe: a group's key came from at least one row, and that row was added
				// to the group. The whole group shares the first item's method.
				method.setText(mContext.getString(R.string.chinese_mechine_method,
						chuFangList.get(i).getChuFang().get(0).getEatMethod()));
				ChineseMedicineAdapter chineseAapter = new ChineseMedicineAdapter(
						mContext, chuFangList.get(i).getChuFang());
				prescription_list.setAdapter(chineseAapter);
				chufang_title.setText(mContext
						.getString(R.string.treament_chufang_zhong));

			}
			if (view != null) {
				prescriptionLay.addView(view);
			}

		}
	}

	/**
	 * 查单显示
	 */
	public void showCha(String titleStr, String contentStr,
			HashMap<String, String> map) {
		// Picks the result text from CJG and the comment from CJY. contentStr is not read, and a
		// null map adds no card at all.
		String showResult = "";
		String showComm = "";
		String showSee = "";
		if (map != null) {
			if (map.containsKey("CJG") && !TextUtils.isEmpty(map.get("CJG"))) {
				showResult = map.get("CJG");
			}
			if (map.containsKey("CJY") && !TextUtils.isEmpty(map.get("CJY"))) {
				showComm = map.get("CJY");
			}
			// If either value is missing, any non-empty BGD field overwrites what was found, so
			// CJG "A" with an empty CJY and BGD.8 "B" gives result "B". BGD.103 takes precedence
			// over BGD.9 for the comment.
			if (showResult.length() == 0 || showComm.length() == 0) {// 有数据为空
				if (map.containsKey("BGD.8")
						&& !TextUtils.isEmpty(map.get("BGD.8")))
					showResult = map.get("BGD.8");
				if (map.containsKey("BGD.9")
						&& !TextUtils.isEmpty(map.get("BGD.9")))
					showComm = map.get("BGD.9");
				if (map.containsKey("BGD.67")
						&& !TextUtils.isEmpty(map.get("BGD.67")))
					showSee = map.get("BGD.67");
				if (map.containsKey("BGD.103")
						&& !TextUtils.isEmpty(map.get("BGD.103"))) {
					showComm = map.get("BGD.103");
				}
			}
			View view = mInflater.inflate(R.layout.report_cha, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView result_content = (TextView) view
					.findViewById(R.id.result_content);

			TextView comm_content = (TextView) view
					.findViewById(R.id.comm_content);
			TextView see_content = (TextView) view
					.findViewById(R.id.see_content);
			LinearLayout results = (LinearLayout) view
					.findViewById(R.id.result);
			LinearLayout comm = (LinearLayout) view.findViewById(R.id.comm);
			LinearLayout see = (LinearLayout) view.findViewById(R.id.cha_to_seee);
			TextView username = (TextView) view.findViewById(R.id.user_name);
			TextView date = (TextView) view.findViewById(R.id.report_date);
			// The patient name comes from Settings and shows "~" when empty.
			String name = Settings.getName(mContext);
			if (TextUtils.isEmpty(name)) {
				username.setText("~");
			} else {
				username.setText(mContext.getString(R.string.report_name, name));
			}
			// An empty formatted date leaves the date line blank instead of showing nothing
			// useful.
			String dateStr = DateUtils.formatDate1(map.get("CJCSJ"));
			if (!TextUtils.isEmpty(dateStr)) {
				date.setText(dateStr);
			} else {
				date.setText("");
			}
			title.setText(TextUtils.isEmpty(titleStr) ? "检查报告单:" : titleStr);
			if (!TextUtils.isEmpty(showResult)) {
				results.setVisibility(View.VISIBLE);
				// Html.fromHtml strips markup from the result text before it is set as plain text.
				String str = Html.fromHtml(showResult.trim()).toString();
				result_content.setText(str.replaceAll(" ", "").replace(" ",
						"<br/>"));
			}
			if (!TextUtils.isEmpty(showComm)) {
				comm.setVisibility(View.VISIBLE);
				// Each space becomes <br/> before Html.fromHtml, so "a b" is shown on two lines;
				// sections stay hidden unless they have text.
				comm_content.setText(Html.fromHtml(showComm.trim().replace(" ",
						"<br/>")));
			}
			if (!TextUtils.isEmpty(showSee)) {
				see.setVisibility(View.VISIBLE);
				see_content.setText(Html.fromHtml(showSee.trim().replace(" ",
						"<br/>")));
			}
			// Each call appends another card, so cards appear in the order ParseTask walks the
			// report list.
			reportLay.addView(view);
		}
	}

	/**
	 * 验单显示
	 */
	public void showYan(String titleStr, String contentStr, String doctor,
			String time, HashMap<String, String> map,boolean isClick) {

		// Renders a 验单 card from the XML in map's CMX. map must be non-null, since it is read
		// again after the try block.
		StringBuilder bgContent = new StringBuilder();
		Document document;
		try {
			// A missing or malformed CMX is caught and printed, which leaves bgContent empty and
			// selects the short layout below.
			document = DocumentHelper.parseText(map.get("CMX"));
			Element root = document.getRootElement();
			// The items are only parsed when the root has a Field attribute, and its Version
			// attribute is handed to StringUtils.parseXMLList.
			String fieldAttribute = root.attributeValue("Field");
			String codeName = root.attributeValue("Version");

			if (fieldAttribute != null) {
				// "CXMMC"；//项目名称
				// "CDW"；//单位
				// "CVALUE"；//结果1
				// "CFW"；//结果2(值范围)
				// "CDX"；//结果3
				List ls = new ArrayList<HashMap<String, String>>();
				ArrayList<HashMap<String, String>> BGList = StringUtils
						.parseXMLList(root, codeName);
				StringBuilder style = new StringBuilder();
				for (int j = 0; j < BGList.size(); j++) {
					StringBuilder valueItem = new StringBuilder();
					// Four layouts depend on whether CDX and CDW are set. CXMMC "X", CDX "H",
					// CVALUE "7", CFW "3-6" and CDW "g/L" give "项    目:X<br/>当前值:<font
					// color="#FF0000">H7</font><br/>参考值:3-6  (g/L)". Without CDX the value is not
					// red, and the unit follows both values.
					if (!TextUtils.isEmpty(BGList.get(j).get("CDX"))) {
						if (!TextUtils.isEmpty(BGList.get(j).get("CDW"))) {
							valueItem.append("项    目:").append(
									BGList.get(j).get("CXMMC"));
							valueItem.append("<br/>" + "当前值:");
							valueItem.append("<font color=\"#FF0000\">");
							valueItem.append(BGList.get(j).get("CDX")
									+ BGList.get(j).get("CVALUE"));
							valueItem.append("</font>");
							valueItem.append("<br/>" + "参考值:").append(
									BGList.get(j).get("CFW"));
							valueItem.append("  (").append(
									BGList.get(j).get("CDW")).append(")");
						} else {
							valueItem.append("项    目:").append(
									BGList.get(j).get("CXMMC"));
							valueItem.append("<br/>" + "当前值:").append(
									BGList.get(j).get("CDX")
											+ BGList.get(j).get("CVALUE"));
							valueItem.append("<br/>" + "参考值:").append(
									BGList.get(j).get("CFW"));
						}

					} else {
						if (!TextUtils.isEmpty(BGList.get(j).get("CDW"))) {
							valueItem.append("项    目:").append(
									BGList.get(j).get("CXMMC"));
							valueItem.append("<br/>" + "当前值:").append(
									BGList.get(j).get("CDX")
											+ BGList.get(j).get("CVALUE"));

							valueItem.append("  (").append(
									BGList.get(j).get("CDW")).append(")");

							valueItem.append("<br/>" + "参考值:").append(
									BGList.get(j).get("CFW"));
							valueItem.append("  (").append(
									BGList.get(j).get("CDW")).append(")");
						} else {
							valueItem.append("项    目:").append(
									BGList.get(j).get("CXMMC"));
							valueItem.append("<br/>" + "当前值:").append(
									BGList.get(j).get("CDX")
											+ BGList.get(j).get("CVALUE"));
							valueItem.append("<br/>" + "参考值:").append(
									BGList.get(j).get("CFW"));
						}

					}
					// Items are separated by a blank line in the rendered HTML.
					style.append(valueItem + "<br/><br/>");
				}
				bgContent.append(style);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The parameters travel on the row's tag so the click listener can read them from the
		// clicked view.
		DetailsParam param = new DetailsParam();
		param.hospitalID = mHospitalID;
		param.treamtmentID = map.get("CBH");
		// The time sent on click comes from the treatment time in default mode and from DJZ in
		// hospital mode.
		if(StringUtils.isNull(Type)||"".equals(Type)){
			param.time = mTreatmentTime;
		}else{
			param.time =DJZ;
		}
		param.type = 0;
		param.CMBBH = map.get("CMBBH");
		param.ITYPE = map.get("IBGLX");
		param.CBGDH = map.get("CBGDH");
		Log.d("bbb", "type:" + 1);
		
		View view = null;
		
		// Parsed items show in the full row, with the "more" hint when isClick is set; otherwise
		// the short row shows only the doctor and time.
		if (!TextUtils.isEmpty(bgContent.toString()) ) {
			view = mInflater.inflate(R.layout.report_chufang_row, null);
			TextView title = (TextView) view.findViewById(R.id.title);
			TextView content = (TextView) view.findViewById(R.id.content);
			title.setText(TextUtils.isEmpty(titleStr) ? "检验报告单:"
					: titleStr);
			if (isClick) {
				LinearLayout iv=(LinearLayout)view.findViewById(R.id.more);
				iv.setVisibility(View.VISIBLE);
			}
			
			content.setText(Html.fromHtml(bgContent.toString()));
		}
		else
		{
			view = mInflater.inflate(
					R.layout.report_chufang_row_today, null);
			TextView title_today = (TextView) view
					.findViewById(R.id.title);

			TextView doctor_today = (TextView) view
					.findViewById(R.id.chadoctor);
			TextView time_today = (TextView) view.findViewById(R.id.chatime);

			title_today.setText(TextUtils.isEmpty(titleStr) ? "检验报告单:"
					: titleStr);
			doctor_today.setText("检查医生:" + doctor);
			// Only the first 10 characters of time are shown. A shorter value is shown whole and
			// a null value shows nothing.
			String s = time == null ? "" : (time.length() >= 10 ? time.substring(0, 10) : time);
			time_today.setText("检查时间:" + s);
		}

		if (view != null) {
			// The tag is set before the listener, which reads it back as DetailsParam.
			view.setTag(param);
			reportLay.addView(view);
			// In default mode, details open only for a non-empty hospital id with type 0 and
			// isClick set. Hospital mode opens them on every click using CSJID, DJZ and the report
			// number.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DetailsParam object = (DetailsParam) arg0.getTag();
					if(StringUtils.isNull(Type)||"".equals(Type)){
						if (object != null) {
							Log.d("bbb", "id:"+object.hospitalID+",treamtmentID"+object.treamtmentID+",ITYPE"+object.ITYPE+",CMBBH"+object.CMBBH);
							if (!TextUtils.isEmpty(object.hospitalID)
									&& object.type == 0 && isClick) {
								Intent intent = new Intent(mContext,
										BingrenTIYanDanActivity.class);
								intent.putExtra("CSJID", mTreatmentID);
								// Only the default-mode intent carries "YUN" and the hospital
								// code; hospital mode passes the doctor name instead.
								intent.putExtra("type", "YUN");
								intent.putExtra("JGBM", object.hospitalID);
								intent.putExtra("DJZ", object.time);
								intent.putExtra("IBGLX", "1");
								intent.putExtra("CBGDH", object.CBGDH);
								intent.putExtra("YSMC", "");
								mContext.startActivity(intent);
							}
						}
					}else{
						// open the lab report details
						Intent intent = new Intent(mContext,BingrenTIYanDanActivity.class);
						intent.putExtra("CSJID", CSJID);
						intent.putExtra("DJZ",DJZ);
						intent.putExtra("IBGLX", "1");
						intent.putExtra("CBGDH", object.CBGDH);
						intent.putExtra("YSMC",doctor);
						mContext.startActivity(intent);
					}
				
				}
			});
		}
	}

	/**
	 * Feeds the herbal grid, showing each item's name and formatted total.
	 */
	class ChineseMedicineAdapter extends BaseAdapter {
		private ArrayList<ChuFang> list;
		private Context context;

		public ChineseMedicineAdapter(Context cxt, ArrayList<ChuFang> l) {
			context = cxt;
			list = l;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored on a recycled row, so findViewById runs only when a row is
			// first inflated.
			ChineseViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.chufang_chinese_medicine_item, null);
				holder = new ChineseViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.Chinese_medicine_name);
				holder.jiliang = (TextView) convertView.findViewById(R.id.total);
				convertView.setTag(holder);
			} else {
				holder = (ChineseViewHolder) convertView.getTag();
			}
			if (holder != null) {
				holder.name.setText(list.get(position).getName());
				holder.jiliang.setText(list.get(position).getTotal());
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			return convertView;
		}
	}

	private class ChineseViewHolder {
		public TextView name;
		public TextView count;
		public TextView jiliang;
	}

	/**
	 * Feeds the list used for both xi and 中成药 groups, inflating through the outer activity.
	 */
	class WestMedicineAdapter extends BaseAdapter {
		private ArrayList<ChuFang> list;

		public WestMedicineAdapter(ArrayList<ChuFang> l) {

			list = l;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.chufang, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.method = (TextView) convertView.findViewById(R.id.method);
				holder.eatTime = (TextView) convertView
						.findViewById(R.id.eat_time);
				holder.eatDayCount = (TextView) convertView
						.findViewById(R.id.daycount);
				holder.total = (TextView) convertView.findViewById(R.id.total);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each field is written through a format string resource, so the labels live in
			// resources and the item supplies only the value.
			if (holder != null) {
				ChuFang item = list.get(position);
				holder.name.setText(item.getNameDes());
				holder.method.setText(mContext.getString(R.string.chufang_method,
						item.getEatMethod()));
				holder.eatTime.setText(mContext.getString(R.string.chufang_one_eat,
						item.getEatTime()));
				holder.eatDayCount.setText(mContext.getString(R.string.chufang_count_day,
						item.getDayCount()));
				holder.total.setText(mContext.getString(R.string.chufang_total,
						item.getTotal()));
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

				}
			});
			return convertView;
		}
	}

	public class ViewHolder {
		public TextView name;
		public TextView method;
		public TextView eatTime;
		public TextView eatDayCount;
		public TextView total;
		public LinearLayout chufangContent;
	}

	/**
	 * Fills the summary on the UI thread from xmlObject, which show assigned; doInBackground does
	 * no work.
	 */
	public class ParseTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Without a summary map the header fields keep their layout defaults, but reports
				// and prescriptions are still processed.
				HashMap<String, String> summaryMap = xmlObject.getSummary();
				if (summaryMap != null) {
					// An empty hospital name passed to the constructor falls back to the name
					// stored in Settings.
					if (StringUtils.isNull(mHospitalName)) {
						summary_hospital_name.setText(Settings
								.getHospitalName(mContext));
					} else {
						summary_hospital_name.setText(mHospitalName);
					}
					// R.id.doctor is looked up through the activity, so it is found only once this
					// view is attached to it.
					if (TextUtils.isEmpty(summaryMap.get("CYSMC"))) {
						mContext.findViewById(R.id.doctor).setVisibility(
								View.GONE);
						summary_doctor_name.setVisibility(View.GONE);
					} else {
						// When CKSMC is set, the department is appended through the doctor_str
						// format.
						if (StringUtils.isNull(summaryMap.get("CKSMC"))) {
							summary_doctor_name.setText(summaryMap
									.get("CYSMC"));
						} else {
							summary_doctor_name.setText(summaryMap
									.get("CYSMC")
									+ mContext.getString(R.string.doctor_str,
											summaryMap.get("CKSMC")));
						}

					}
					// Only the first 16 characters of DJZ are kept; a shorter or empty value shows
					// info_without.
					String DJZSJ = summaryMap.get("DJZ");
					if (!TextUtils.isEmpty(DJZSJ) && DJZSJ.length() >= 16) {
						summary_treatment_date
								.setText(DJZSJ.substring(0, 16));
					} else {
						summary_treatment_date.setText(mContext
								.getString(R.string.info_without));
					}

					// A diagnosis consisting only of "、" is treated as missing.
					if (TextUtils.isEmpty(summaryMap.get("CZD"))
							|| "、".equals(summaryMap.get("CZD"))) {
						summary_illess_name.setText(mContext
								.getString(R.string.info_without));
					} else {
						summary_illess_name.setText(summaryMap.get("CZD"));
					}

					if (TextUtils.isEmpty(summaryMap.get("CZS"))) {
						summary_chief_complaint.setText(mContext
								.getString(R.string.info_without));
					} else {
						summary_chief_complaint.setText(summaryMap.get("CZS"));
					}
					// Only CXBS shows CXBS, only CJWS shows CJWS, and both together give two
					// labelled lines. If neither is set, info_without is shown.
					if (!TextUtils.isEmpty(summaryMap.get("CXBS"))) {
						biliIsNull = summaryMap.get("CXBS");
					}
						if (!TextUtils.isEmpty(summaryMap.get("CJWS"))) {
							biliIsNull = summaryMap.get("CJWS");
						}
						if (!TextUtils.isEmpty(summaryMap.get("CXBS")) && !TextUtils.isEmpty(summaryMap.get("CJWS"))) {
							biliIsNull = "现病史:" + summaryMap.get("CXBS") + "\n既往史:"
									+ summaryMap.get("CJWS");
						}
						if (TextUtils.isEmpty(summaryMap.get("CXBS")) && TextUtils.isEmpty(summaryMap.get("CJWS"))) {
							summary_medical_history.setText(mContext.getString(R.string.info_without));
						}
						else{
							summary_medical_history.setText(biliIsNull);
						}
				}

				// get report info containing IBGLX
				// 0:report(查单) | 1:CMX(验单)
				ArrayList<HashMap<String, String>> reportMap = xmlObject
						.getBGContent();

				// check show report
				if (reportMap.size() > 0) {
					// IBGLX "0" maps to initReportLay type 1 (showCha) and "1" to type 0 (showYan,
					// clickable); other values and null rows are skipped.
					for (int i = 0; i < reportMap.size(); i++) {
						if (reportMap.get(i) != null) {
							if (!TextUtils.isEmpty(reportMap.get(i).get("IBGLX"))
									&& reportMap.get(i).get("IBGLX")
											.equals("0")) {
								initReportLay(
										1,
										reportMap.get(i).get("CBGDMC"),
										reportMap.get(i).get("CJG"),
										reportMap.get(i).get("CJCRMC"),
										reportMap.get(i).get("DJCSJ"),
										reportMap.get(i),false);
							} else if (!TextUtils.isEmpty(reportMap.get(i).get(
									"IBGLX"))
									&& reportMap.get(i).get("IBGLX")
											.equals("1")) {
								initReportLay(
										0,
										reportMap.get(i).get("CBGDMC"),
										reportMap.get(i).get("CMX"),
										reportMap.get(i).get("CJCRMC"),
										reportMap.get(i).get("DJCSJ"),
										reportMap.get(i),true);
							}
						}
					}
				} else {
					// An empty report list only reveals report_without. getBGContent returning
					// null would be caught below and shown as the no-info toast.
					report_without.setVisibility(View.VISIBLE);
				}

				// check show chufang
				ArrayList<HashMap<String, String>> chuFangMap = xmlObject
						.getCFContent();
				// A null or empty prescription list reveals prescription_without inside
				// initPrescriptionObject.
				if (HospitalInfoS.getShowCF(mContext)) {
					initPrescriptionObject(chuFangMap);
				}

			} catch (Exception e) {
				// Any failure while filling shows the same no-info toast as show and records the
				// error with the same codes.
				Toast.makeText(mContext,
						mContext.getString(R.string.treament_summary_info_without),
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
				Record.trackErrorEvent(mContext, "2",
						CCDBM, CGNBM, e, "TreatementSummaryView->loading", null);
			}
		}
	}

	/**
	 * The click handler reads hospitalID, type, time and CBGDH; type is 0 from the constructor,
	 * and showYan sets it to 0 again.
	 */
	class DetailsParam {
		public String hospitalID;
		public String treamtmentID;
		public String time;
		public int type;
		public String CMBBH;
		public String ITYPE;
		public String CBGDH;

		public DetailsParam() {
			type = 0;
		}
	}
}
