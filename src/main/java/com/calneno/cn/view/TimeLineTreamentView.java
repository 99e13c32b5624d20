/*
 * Builds a timeline list for one of three record kinds chosen at construction: 0 summaries, 1
 * prescriptions, 2 reports. Each kind keeps its own list, page counter, end flag and in-flight
 * flag. createView must run before loadData, because the query listeners write into the adapter
 * and the empty-tip view it creates. loadData, and scrolling to the last row, send paged WSTask
 * queries; the success listeners turn the returned XMLObjectList rows into TreamentObject items,
 * append them, refresh the adapter and start RefreshTask, which decodes item images off the main
 * thread and refreshes again. Report rows are parsed on a ParseTask worker into a locked pending
 * list that is merged on the main thread, while row taps set mPosition and open detail screens
 * either directly or after a further query.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.model.XMLSummaryObject;
import com.calneno.cn.ui.BingrenTIYanDanActivity;
import com.calneno.cn.ui.CustomSummaryActivity;
import com.calneno.cn.ui.PreviewImageActivity;
import com.calneno.cn.ui.ReportCheckDetailActivity;
import com.calneno.cn.ui.TreatementViewActivity;
import com.calneno.cn.ui.TreatmentFeedbackActivity;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.ImageUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TimeLineTreamentView implements AbsListView.OnScrollListener {

	private static final String	TAG					= "TimeLineTreamentView";
	public static String				treatmentTime	= "";

	/**
	 * Rows gathered so far for each kind; only the list matching mType is shown, and an empty list
	 * makes loadData fetch the first page.
	 */
	private ArrayList<TreamentObject> summaryList = new ArrayList<TreamentObject>(), chufangList = new ArrayList<TreamentObject>(),
			reportList = new ArrayList<TreamentObject>();
	/**
	 * Filled by parseReportRecord on the ParseTask worker thread and drained into reportList in
	 * onPostExecute on the main thread; both sides lock this list, so the worker never touches
	 * reportList while the adapter reads it.
	 */
	private final ArrayList<TreamentObject> pendingReportList = new ArrayList<TreamentObject>();
	private Activity mContext;
	private ListView listView;
	private TimelineAdapter adapter;
	private LinearLayout mContentNull;
	private int mType = 0	;	// 0:病历回顾，1：处方回顾，2：报告查询
	/**
	 * Next page to request for each kind; each starts at 1 and advances by one on every successful
	 * reply, whether or not that reply held rows.
	 */
	private int summaryPagerIndex = 1, chufangPagerIndex = 1, reportPagerIndex = 1;
	/**
	 * Sent as PAR.5 with every query for the matching kind; none of the code here changes them
	 * from 6.
	 */
	private int summaryTotalNum = 6, chufangTotalNum = 6, reportTotalNum = 6;
	/**
	 * Set once a kind receives a page with no rows; onScrollStateChanged then stops requesting
	 * more of that kind.
	 */
	private boolean summaryHasNoMore = false, chufangHasNoMore = false, reportHasNoMore = false;
	/**
	 * Allow at most one query per kind at a time: set before the task starts and cleared in both
	 * onSuccess and onError.
	 */
	private boolean summaryIsLoading = false, chufangIsLoading = false, reportIsLoading = false;
	private String TreamentID = "";
	/**
	 * Row index of the last tap, set before detail navigation so listeners that run after a query
	 * returns can find the same item.
	 */
	private int mPosition;

	private static final String	CCDBM		= "2003";
	private static final String	CGNBM		= "01";

	/**
	 * Stores the host activity and record kind; no view exists until createView runs.
	 */
	public TimeLineTreamentView(Activity cxt, int type) {
		mContext = cxt;
		mType = type;
	}

	/**
	 * Inflates the list layout, registers this object as scroll listener and attaches the adapter;
	 * the query listeners dereference mContentNull and adapter, so this must run before any load.
	 */
	public View createView() {
		View view = mContext.getLayoutInflater().inflate(R.layout.timeline_listview, null);
		mContentNull = (LinearLayout) view.findViewById(R.id.error_tip);
		listView = (ListView) view.findViewById(R.id.listview);
		listView.setDivider(null);
		listView.setOnScrollListener(this);
		adapter = new TimelineAdapter();
		listView.setAdapter(adapter);
		return view;
	}

	/**
	 * Fetches the first page only while the current kind's list is empty, so calling again after
	 * rows exist sends nothing; a call during an in-flight query is dropped by the loader's flag.
	 */
	public void loadData() {
		if (mType == 0) {
			if (summaryList != null && summaryList.size() < 1) {
				loadHistroySummaryRecord();
			}
		} else if (mType == 1) {
			if (chufangList != null && chufangList.size() < 1) {
				loadHistroyChuFangRecord();
			}
		} else if (mType == 2) {
			if (reportList != null && reportList.size() < 1) {
				loadHistroyReportRecord();
			}
		}
	}

	/**
	 * Restarts summary paging by requesting page 1 directly instead of going through
	 * loadHistroySummaryRecord, so it sends even while a summary query is running. The summary
	 * list is cleared only when mType is 0, while the summary flags are reset for any type.
	 */
	public void reLoadData() {
		if (mType == 0) {
			summaryList.clear();
		}
		summaryIsLoading = true;
		summaryHasNoMore = false;
		HashMap<String, String> param_department = new HashMap<String, String>();
		// PAR.4 is fixed at 1 here, where the paged loaders send their page counter.
		param_department.put("PAR.4", "1");
		param_department.put("PAR.5", new StringBuilder().append(summaryTotalNum).toString());
		param_department.put("PAR.6", Settings.getTreatmentGRID(mContext));
		param_department.put("PAR.10", "1");
		new WSTask(mContext, summaryTask, "KK10006|Query", param_department, 1).execute();
		// Reset after execute; when the reply's onSuccess runs later it moves the counter to 2, so
		// the next scroll asks for page 2.
		summaryPagerIndex = 1;
	}

	/**
	 * 轻病历回顾查询
	 */
	private void loadHistroySummaryRecord() {
		// Skips the request when one is already running; summaryTask clears the flag in either
		// outcome, so a failed page can be asked for again by scrolling.
		if (!summaryIsLoading) {
			summaryIsLoading = true;

			HashMap<String, String> param_department = new HashMap<String, String>();
			// PAR.4 carries the page counter and PAR.5 the fixed count, for example "2" and "6" on
			// the second request.
			param_department.put("PAR.4", new StringBuilder().append(summaryPagerIndex).toString());
			param_department.put("PAR.5", new StringBuilder().append(summaryTotalNum).toString());
			param_department.put("PAR.6", Settings.getTreatmentGRID(mContext));
			param_department.put("PAR.10", "1");
			new WSTask(mContext, summaryTask, "KK10006|Query", param_department, 1).execute();
		}
	}

	/**
	 * 历史处方查询
	 */
	private void loadHistroyChuFangRecord() {
		if (!chufangIsLoading) {
			chufangIsLoading = true;
			HashMap<String, String> param_department = new HashMap<String, String>();
			param_department.put("PAR.4", new StringBuilder().append(chufangPagerIndex).toString());
			param_department.put("PAR.5", new StringBuilder().append(chufangTotalNum).toString());
			param_department.put("PAR.6", Settings.getTreatmentGRID(mContext));
			param_department.put("PAR.10", "1");
			// Same parameter layout as the summary query but a different action, answered by
			// chuFangTask.
			new WSTask(mContext, chuFangTask, "KK10009|Query", param_department, 1).execute();
		}
	}

	/**
	 * 轻病报告（截图）查询
	 */
	private void loadHistroyReportRecord() {
		if (!reportIsLoading) {
			reportIsLoading = true;
			HashMap<String, String> param_department = new HashMap<String, String>();
			param_department.put("PAR.4", new StringBuilder().append(reportPagerIndex).toString());
			param_department.put("PAR.5", new StringBuilder().append(reportTotalNum).toString());
			param_department.put("PAR.6", Settings.getTreatmentGRID(mContext));
			param_department.put("PAR.10", "1");
			// The reply goes to reportTask, which hands parsing to ParseTask rather than parsing
			// on the main thread.
			new WSTask(mContext, reportTask, "KK10010|Query", param_department, 1).execute();
		}
	}

	/**
	 * 轻病历回顾查询
	 */
	WSTask.TaskListener summaryTask = new WSTask.TaskListener() {
		
		
		@Override
		public void onSuccess(String action, Object result) {
			// The flag is cleared and the page advanced before parsing, so even an empty page
			// moves the counter forward.
			summaryIsLoading = false;
			summaryPagerIndex++;

			// Each map is one record; a key missing from a map yields null, which
			// TextUtils.isEmpty treats as empty.
			XMLObjectList XMLList = (XMLObjectList) result;
			ArrayList<HashMap<String, String>> mapList = XMLList.getContent();
			if (mapList.size() > 0) {
				for (int i = 0; i < mapList.size(); i++) {
					TreamentObject item = new TreamentObject();

					item.hospitalName = mapList.get(i).get("CJGMC");
					item.hospitalPort = mapList.get(i).get("CMZKSMC");	// 科室名称
					item.showTime = mapList.get(i).get("DJZ");
					
					String label1 = "", label2 = "";
					// ILYLX "1" selects the 主诉/诊断 labels; any other value, null included, selects
					// 症状/疾病.
					if ("1".equals(mapList.get(i).get("ILYLX"))) {
						label1="主诉：";
						label2="诊断：";
					}else {
						label1="症状：";
						label2="疾病：";
					}
					String CZS = mapList.get(i).get("CZS");
					// Three cases: empty gives the label plus "无"; text already containing "主诉" is
					// kept whole so the label is not doubled; otherwise the label is prefixed and
					// each '|' becomes a space, so "a|b" shows as label + "a b".
					if (TextUtils.isEmpty(CZS)) {
						item.atributeValue1 = label1 +"无";
					} else if (!TextUtils.isEmpty(CZS) && CZS.contains("主诉")) {
						item.atributeValue1 = CZS;
					} else {
						item.atributeValue1 = label1 + CZS.replace("|", " ");
					}
					
				
					// Same rule for the diagnosis text, with no check for an existing label.
					if (TextUtils.isEmpty(mapList.get(i).get("CXYZD"))) {
						item.atributevalue2 = label2 + "无";
					} else {
						item.atributevalue2 = label2 + mapList.get(i).get("CXYZD").replace("|", " ");
					}
					item.hospitalID = mapList.get(i).get("CJGBM");
					item.TreamentID = mapList.get(i).get("CSJID");
					item.SELF = mapList.get(i).get("SELF");
					item.CAPTION = mapList.get(i).get("CAPTION");
					item.IMGS = mapList.get(i).get("IMGS");
					item.IFK = mapList.get(i).get("IFK");
					item.ILX = mapList.get(i).get("ILX");
					item.ILYLX = mapList.get(i).get("ILYLX");
					summaryList.add(item);
				}

			} else {
				// Only a page with no rows marks the end; a page shorter than the count still
				// allows another request.
				summaryHasNoMore = true;
			}
			// The empty tip depends on the whole list, not on this page, so an empty final page
			// after earlier pages keeps the list shown.
			if (summaryList.size() > 0) {
				mContentNull.setVisibility(View.GONE);

				adapter.notifyDataSetChanged();
				// RefreshTask walks the whole list, so images of earlier pages are decoded again
				// along with the new ones.
				new RefreshTask().execute();
			} else {
				mContentNull.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// Only the flag is reset; the page counter stays, so the next request repeats the same
			// page.
			summaryIsLoading = false;

			// The error code string itself is used as the toast text.
			if (!TextUtils.isEmpty(errcode)) {
				ToastShowUtil.showToast(mContext, errcode);
			}
		}
	};

	WSTask.TaskListener				summaryRecordTask		= new WSTask.TaskListener() {

																@Override
																public void onSuccess(String action, Object result) {
																	// Opens the summary detail screen for the row at
																	// mPosition once a non-null XMLSummaryObject
																	// arrives; the screen gets the row's fields, not the
																	// reply.
																	XMLSummaryObject temp = (XMLSummaryObject) result;
																	if (temp != null) {
																		Intent intent = new Intent(mContext, TreatementViewActivity.class);
																		intent.putExtra("hospitalName", summaryList.get(mPosition).hospitalName);
																		intent.putExtra("hospitalID", summaryList.get(mPosition).hospitalID);
																		intent.putExtra("treatmentID", summaryList.get(mPosition).TreamentID);
																		intent.putExtra("activity_type", "1");
																		intent.putExtra("treatmentTime", summaryList.get(mPosition).showTime);
																		mContext.startActivity(intent);
																	}
																}

																@Override
																public void onError(String action, String errcode, Exception ex) {
																	Log.d("bbb", action + "-error:");
																}
															};

	WSTask.TaskListener				chuFangRecordTask		= new WSTask.TaskListener() {

																@Override
																public void onSuccess(String action, Object result) {
																	// Passes the whole reply to the detail screen as the
																	// "record" extra with activity_type "3".
																	XMLObjectList temp = (XMLObjectList) result;
																	Intent intent = new Intent(mContext, TreatementViewActivity.class);
																	intent.putExtra("record", temp);
																	intent.putExtra("activity_type", "3");
																	mContext.startActivity(intent);
																}

																@Override
																public void onError(String action, String errcode, Exception ex) {
																	Log.d("bbb", action + "-error:");
																}
															};

	WSTask.TaskListener				chaReportRecordTask		= new WSTask.TaskListener() {

																@Override
																public void onSuccess(String action, Object result) {
																	// Target depends on the row at mPosition: IBGLX "0"
																	// opens ReportCheckDetailActivity, any other value
																	// opens BingrenTIYanDanActivity with an extra empty
																	// YSMC; both get the same row fields under the
																	// server's key names.
																	XMLObjectList list = (XMLObjectList) result;
																	if ("0".equals(reportList.get(mPosition).reportLX)) {
																		Intent intent = new Intent(mContext, ReportCheckDetailActivity.class);
																		intent.putExtra("type", "YUN");
																		intent.putExtra("JGBM", reportList.get(mPosition).hospitalID);
																		intent.putExtra("CBGDH", reportList.get(mPosition).reportID);
																		intent.putExtra("CSJID", reportList.get(mPosition).TreamentID);
																		intent.putExtra("DJZ", reportList.get(mPosition).showTime);
																		intent.putExtra("IBGLX", reportList.get(mPosition).reportLX);
																		mContext.startActivity(intent);
																	} else {
																		Intent intent = new Intent(mContext, BingrenTIYanDanActivity.class);
																		intent.putExtra("type", "YUN");
																		intent.putExtra("JGBM", reportList.get(mPosition).hospitalID);
																		intent.putExtra("CBGDH", reportList.get(mPosition).reportID);
																		intent.putExtra("CSJID", reportList.get(mPosition).TreamentID);
																		intent.putExtra("DJZ", reportList.get(mPosition).showTime);
																		intent.putExtra("IBGLX", reportList.get(mPosition).reportLX);
																		intent.putExtra("YSMC", "");
																		mContext.startActivity(intent);
																	}
																}

																@Override
																public void onError(String action, String errcode, Exception ex) {
																	Log.d("bbb", action + "-error:");
																}
															};

	WSTask.TaskListener				reportRecordTask		= new WSTask.TaskListener() {

																@Override
																public void onSuccess(String action, Object result) {
																	// Passes the whole reply to BingrenTIYanDanActivity
																	// as the "record" extra.
																	XMLObjectList temp = (XMLObjectList) result;
																	Intent intent = new Intent(mContext, BingrenTIYanDanActivity.class);
																	intent.putExtra("record", temp);
																	mContext.startActivity(intent);

																}

																@Override
																public void onError(String action, String errcode, Exception ex) {
																	Log.d("bbb", action + "-error:");
																}
															};

	/**
	 * 历史处方查询
	 */
	WSTask.TaskListener chuFangTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// Same flow as summaryTask, with fixed labels, DCFSJ as the shown time and a fixed
			// department text that the adapter hides for this kind.
			chufangIsLoading = false;
			chufangPagerIndex++;

			XMLObjectList XMLList = (XMLObjectList) result;
			ArrayList<HashMap<String, String>> mapList = XMLList.getContent();
			if (mapList.size() > 0) {
				for (int i = 0; i < mapList.size(); i++) {
					TreamentObject item = new TreamentObject();
					item.hospitalName = mapList.get(i).get("CJGMC");
					item.hospitalPort = "妇科";
					item.showTime = mapList.get(i).get("DCFSJ");

					// Empty disease name gives "疾病：无"; otherwise each '|' becomes a space.
					String CJBMC = mapList.get(i).get("CJBMC");
					if (TextUtils.isEmpty(CJBMC)) {
						item.atributeValue1 = "疾病：无";
					} else {
						item.atributeValue1 = "疾病：" + CJBMC.replace("|", " ");
					}

					// Unlike the disease text, CMX is used unchanged; the adapter hides the
					// details icon when this text is exactly "处方说明：无".
					if (TextUtils.isEmpty(mapList.get(i).get("CMX"))) {
						item.atributevalue2 = "处方说明：无";
					} else {
						item.atributevalue2 = "处方说明：" + mapList.get(i).get("CMX");
					}
					item.hospitalID = mapList.get(i).get("CJGBM");	// 所属医院ID
					item.TreamentID = mapList.get(i).get("CSJID");
					item.ILYLX = mapList.get(i).get("ILYLX");
					item.CAPTION =  mapList.get(i).get("CAPTION");	//TAG列表
					item.IMGS = mapList.get(i).get("IMGS");
					// CCFH is carried to the detail screen as the prescription number.
					item.CFNumber = mapList.get(i).get("CCFH");
					chufangList.add(item);
				}
				
			} else {
				chufangHasNoMore = true;
			}
			if (chufangList.size() > 0) {
				mContentNull.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				new RefreshTask().execute();
			} else {
				mContentNull.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			chufangIsLoading = false;

			if (!TextUtils.isEmpty(errcode)) {
				ToastShowUtil.showToast(mContext, errcode);
			}
		}
	};

	/**
	 * 轻病报告（截图）查询
	 */
	WSTask.TaskListener reportTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// Flags update here on the main thread; the rows are parsed later by ParseTask, so
			// reportList does not change until its onPostExecute.
			reportIsLoading = false;
			reportPagerIndex++;
			new ParseTask(action, result).execute();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			reportIsLoading = false;

			if (!TextUtils.isEmpty(errcode)) {
				ToastShowUtil.showToast(mContext, errcode);
			}

		}
	};

	/**
	 * 加载病历简要详情查询
	 */
	private void loadHistroySummaryDetails(int pos) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Guards against a tap before any summary rows exist.
		if (summaryList != null && summaryList.size() != 0) {
			TreamentID = summaryList.get(pos).TreamentID;
			// ILYLX "2" rows open CustomSummaryActivity with the row's institution, event id and
			// time as PAR.1 to PAR.3 plus PAR.10 "4"; all other rows open TreatementViewActivity
			// with activity_type "1".
			if ("2".equals(summaryList.get(pos).ILYLX)) {
				Intent intent = new Intent(mContext, CustomSummaryActivity.class);
				intent.putExtra("PAR.1", summaryList.get(pos).hospitalID);
				intent.putExtra("PAR.2", summaryList.get(pos).TreamentID);
				intent.putExtra("PAR.3", summaryList.get(pos).showTime);
				intent.putExtra("PAR.10", "4");
				intent.putExtra("treatmentID", TreamentID);
				intent.putExtra("load", "1");	// 加载
				mContext.startActivity(intent);
			}else {
				Intent intent = new Intent(mContext, TreatementViewActivity.class);
				intent.putExtra("hospitalName", summaryList.get(pos).hospitalName);
				intent.putExtra("hospitalID", summaryList.get(pos).hospitalID);
				intent.putExtra("treatmentID", summaryList.get(pos).TreamentID);
				intent.putExtra("activity_type", "1");
				intent.putExtra("treatmentTime", summaryList.get(pos).showTime);
				mContext.startActivity(intent);
			}
		}
	}

	/**
	 * 加载处方详情查询
	 */
	private void loadHistroyChuFangDetails(int pos,String type) {
		// A row whose atributeValue1 is exactly "处方:无" opens nothing; a null value passes the
		// check.
		if (chufangList.get(pos).atributeValue1 != null) {
			if (!chufangList.get(pos).atributeValue1.equals("处方:无")) {
			}else {
				return;
			}
		}
		TreamentID = chufangList.get(pos).TreamentID;
		// type is the row's ILYLX: "2" only records the id, and any other value opens
		// TreatementViewActivity with activity_type "3" and the prescription number.
		if ("2".equals(type)) {
		}else {
			Intent intent = new Intent(mContext, TreatementViewActivity.class);
			intent.putExtra("hospitalName", chufangList.get(pos).hospitalName);
			intent.putExtra("hospitalID", chufangList.get(pos).hospitalID);
			intent.putExtra("treatmentID", chufangList.get(pos).TreamentID);
			intent.putExtra("treatmentTime", chufangList.get(pos).showTime);
			intent.putExtra("CCFH", chufangList.get(pos).CFNumber);
			intent.putExtra("activity_type", "3");
			mContext.startActivity(intent);
		}
	}

	/**
	 * 检验报告查询
	 */
	private void loadHistroyReportDetails(int pos,String type) {
		// Event id, time and institution come from the row at mPosition and the report type and
		// number from pos; these are the same row because the click handler sets mPosition to the
		// tapped position first. The reply goes to chaReportRecordTask.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("IBRLX", "1");
		param.put("CSJID", reportList.get(mPosition).TreamentID);
		param.put("IBGLX", reportList.get(pos).reportLX);
		param.put("DJZ", reportList.get(mPosition).showTime);
		param.put("CBGDH", reportList.get(pos).reportID);
		param.put("CJGBM", reportList.get(mPosition).hospitalID);
		new WSTask(mContext, chaReportRecordTask, "KK10010|QueryOneReportProjectDetails", param, 1).execute();
	}

	/**
	 * Paging is driven by the scroll-state change below, not by scroll offsets.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling comes to rest with the last adapter row visible
		// and the current kind has not reached its end; with 12 rows, a last visible position of
		// 11 triggers it. Repeats while a query is running are dropped by the loader's flag.
		int last = view.getLastVisiblePosition();
		if (adapter != null) {
			if (mType == 0) {
				int adapterCount = adapter.getCount();
				if (last == adapterCount - 1) {
					if (scrollState == SCROLL_STATE_IDLE) {
						if (!summaryHasNoMore) {
							loadHistroySummaryRecord();
						}
					}
				}
			} else if (mType == 1) {
				int adapterCount = adapter.getCount();
				if (last == adapterCount - 1) {
					if (scrollState == SCROLL_STATE_IDLE) {
						if (!chufangHasNoMore) {
							loadHistroyChuFangRecord();
						}
					}
				}
			} else if (mType == 2) {
				int adapterCount = adapter.getCount();
				if (last == adapterCount - 1) {
					if (scrollState == SCROLL_STATE_IDLE) {
						if (!reportHasNoMore) {
							loadHistroyReportRecord();
						}
					}
				}
			}
		}
	}

	private void parseSummaryRecord(Object result) {

	}

	private void parseChuFangRecord(Object result) {

	}

	/**
	 * Parses report rows off the main thread and publishes them on it: doInBackground runs
	 * parseReportRecord only when mType is 2, and onPostExecute always merges pendingReportList
	 * into reportList and then shows the list or the empty tip.
	 */
	public class ParseTask extends AsyncTask<Void, Void, String> {
		private Object	mResult;
		private String	mAction;

		public ParseTask(String action, Object result) {
			mAction = action;
			mResult = result;
		}

		@Override
		protected String doInBackground(Void... paramses) {
			Object result = mResult;
			// A null result still reaches onPostExecute, which then merges whatever is pending.
			if (result == null) {
				return null;
			}

			if (mType == 2) {
				parseReportRecord(result);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Merging on the main thread means reportList changes together with
			// notifyDataSetChanged.
			synchronized (pendingReportList) {
				reportList.addAll(pendingReportList);
				pendingReportList.clear();
			}
			if (reportList.size() > 0) {
				mContentNull.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				new RefreshTask().execute();

			} else {
				// An empty reportList after the merge also marks the end, besides the empty-page
				// case in parseReportRecord.
				reportHasNoMore = true;
				mContentNull.setVisibility(View.VISIBLE);
			}
		}
	}

	private void parseReportRecord(Object result) {
		// Runs on the ParseTask worker thread and builds one item per row, appending to
		// pendingReportList instead of reportList.
		XMLObjectList XMLList = (XMLObjectList) result;
		ArrayList<HashMap<String, String>> mapList = XMLList.getContent();
		if (mapList.size() > 0) {
			for (int i = 0; i < mapList.size(); i++) {
				TreamentObject item = new TreamentObject();
				item.hospitalName = mapList.get(i).get("CJGMC");
				item.hospitalPort = mapList.get(i).get("CBGDFLMC");
				item.reportLX = mapList.get(i).get("IBGLX");
				String DBGSJ = mapList.get(i).get("DBGSJ");

				item.showTime = DBGSJ;

				// Summary text: both CMX and CJG empty gives "报告结果：无"; CJG starting with "结果" is
				// appended to CMX with no prefix; otherwise "报告结果：" is prefixed to CMX followed by
				// CJG.
				if (TextUtils.isEmpty(mapList.get(i).get("CMX")) && TextUtils.isEmpty(mapList.get(i).get("CJG"))) {
					item.atributeValue1 = "报告结果：无";
				}else if (!TextUtils.isEmpty(mapList.get(i).get("CJG")) && mapList.get(i).get("CJG").startsWith("结果")) {
					item.atributeValue1 = mapList.get(i).get("CMX")+mapList.get(i).get("CJG");
				}
				else {
					item.atributeValue1 = "报告结果："+mapList.get(i).get("CMX") + mapList.get(i).get("CJG");
				}
				
				// Empty CMX marks a picture report (type 1), which the click handler does not
				// open; a non-empty CMX makes it type 2 and is parsed as XML below.
				if (TextUtils.isEmpty(mapList.get(i).get("CMX"))) {
					item.reportType = 1;
				} else {
					item.reportType = 2;
					try {
						// CMX is read as an XML document; the item list is rebuilt only when the
						// root has a Field attribute, and Version is passed to
						// StringUtils.parseXMLList. A parse failure is printed and leaves the
						// summary text set above.
						Element root = DocumentHelper.parseText(mapList.get(i).get("CMX")).getRootElement();
						String fieldAttribute = root.attributeValue("Field");
						String codeName=root.attributeValue("Version");
						if (fieldAttribute != null) {
							ArrayList<HashMap<String, String>> BGList = new ArrayList<HashMap<String, String>>();
							BGList=StringUtils.parseXMLList(root,codeName);
							StringBuilder style = new StringBuilder();
							// Each entry becomes an HTML fragment: project name, current value
							// (CDX then CVALUE) and reference range CFW, with the unit CDW in
							// parentheses after both values when present; only entries with both
							// CDX and CDW set get the current value in a red font tag.
							for (int j = 0; j < BGList.size(); j++) {
								Log.d("bbb", "CDX:" + BGList.get(j).get("CDX"));
								StringBuilder valueItem = new StringBuilder();

								
								if (!TextUtils.isEmpty(BGList.get(j).get("CDX"))) {
									if (!TextUtils.isEmpty(BGList.get(j).get("CDW"))) {
										valueItem.append("项    目:");
										valueItem.append(BGList.get(j).get("CXMMC"));
										valueItem.append("<br/>当前值:");
										valueItem.append("<font color=\"#FF0000\">");
										valueItem.append(BGList.get(j).get("CDX") + BGList.get(j).get("CVALUE"));
										valueItem.append("</font>");
										valueItem.append("  (");
										valueItem.append(BGList.get(j).get("CDW"));
										valueItem.append(")");
										valueItem.append("<br/>参考值:");
										valueItem.append(BGList.get(j).get("CFW"));
										valueItem.append("  (");
										valueItem.append(BGList.get(j).get("CDW"));
										valueItem.append(")");
									} else {
										valueItem.append("项    目:");
										valueItem.append(BGList.get(j).get("CXMMC"));
										valueItem.append("<br/>当前值:");
										valueItem.append(BGList.get(j).get("CDX") + BGList.get(j).get("CVALUE"));
										valueItem.append("<br/>参考值:");
										valueItem.append(BGList.get(j).get("CFW"));
									}
								} else {
									if (!TextUtils.isEmpty(BGList.get(j).get("CDW"))) {
										valueItem.append("项    目:");
										valueItem.append(BGList.get(j).get("CXMMC"));
										valueItem.append("<br/>当前值:");
										valueItem.append(BGList.get(j).get("CDX") + BGList.get(j).get("CVALUE"));
										valueItem.append("  (");
										valueItem.append(BGList.get(j).get("CDW"));
										valueItem.append(")");
										valueItem.append("<br/>参考值:");
										valueItem.append(BGList.get(j).get("CFW"));
										valueItem.append("  (");
										valueItem.append(BGList.get(j).get("CDW"));
										valueItem.append(")");
									} else {
										valueItem.append("项    目:");
										valueItem.append(BGList.get(j).get("CXMMC"));
										valueItem.append("<br/>当前值:");
										valueItem.append(BGList.get(j).get("CDX") + BGList.get(j).get("CVALUE"));
										valueItem.append("<br/>参考值:");
										valueItem.append(BGList.get(j).get("CFW"));
									}
								}

								// Entries are separated by a blank line; Html.fromHtml in the
								// adapter turns the <br/> and font tags into formatting.
								style.append(valueItem + "<br/><br/>");
							}
							item.atributeValue1 = "报告结果：<br/>" + style;
							item.reportType = 2;

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				item.hospitalID = mapList.get(i).get("CJGBM");
				// Report rows take their event id from CYLSJID, where the other kinds use CSJID.
				item.TreamentID = mapList.get(i).get("CYLSJID");	// 医疗事件ID
				item.reportID = mapList.get(i).get("CBGDH");	// 报告编号
				item.ILYLX = mapList.get(i).get("ILYLX");
				item.CAPTION = mapList.get(i).get("CAPTION");	// TAG
				item.IMGS = mapList.get(i).get("IMGS");
				// Appended under the lock shared with ParseTask.onPostExecute.
				synchronized (pendingReportList) {
					pendingReportList.add(item);
				}
			}
		} else {
			// Set from the worker thread when the page has no rows.
			reportHasNoMore = true;
		}
	}

	/**
	 * Decodes each item's '|'-separated base64 IMGS into bitmaps on a worker thread, only for
	 * items whose ILYLX is "2". One non-empty part, two or three parts fill IMGS1 to IMGS3 in
	 * order, so "a|b" sets IMGS1 and IMGS2; four or more parts decode nothing. Returns 1 when any
	 * item was decoded so onPostExecute refreshes the adapter; an exception returns 0 and skips
	 * the refresh.
	 */
	class RefreshTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			ArrayList<TreamentObject> processList = null;
			if (mType == 0) {
				processList = summaryList;
			} else if (mType == 1) {
				processList = chufangList;
			} else if (mType == 2) {
				processList = reportList;
			}
			// Null only when mType is outside 0 to 2.
			if (processList == null) {
				return 0;
			}
			try {
				boolean haveImg = false;
				for (int i = 0; i < processList.size(); i++) {
					TreamentObject item = processList.get(i);
					if (("2".equals(item.ILYLX)) && !TextUtils.isEmpty(item.IMGS)) {
						String[] imageStr = item.IMGS.split("\\|");
						if (imageStr.length == 1 && !TextUtils.isEmpty(imageStr[0])) {
							item.IMGS1 = ImageUtils.base64ToImage(imageStr[0]);
							haveImg = true;
						}
						if (imageStr.length == 2) {
							item.IMGS1 = ImageUtils.base64ToImage(imageStr[0]);
							item.IMGS2 = ImageUtils.base64ToImage(imageStr[1]);
							haveImg = true;
						}
						if (imageStr.length == 3) {
							item.IMGS1 = ImageUtils.base64ToImage(imageStr[0]);
							item.IMGS2 = ImageUtils.base64ToImage(imageStr[1]);
							item.IMGS3 = ImageUtils.base64ToImage(imageStr[2]);
							haveImg = true;
						}
					}
				}
				return haveImg ? 1 : 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Serves whichever list matches mType; any other type falls back to summaryList.
	 */
	public class TimelineAdapter extends BaseAdapter {

		private LayoutInflater	inflater;

		@Override
		public int getCount() {
			if (mType == 0) {
				return summaryList.size();
			} else if (mType == 1) {
				return chufangList.size();
			} else if (mType == 2) {
				return reportList.size();
			}
			return summaryList.size();
		}

		@Override
		public Object getItem(int position) {
			if (mType == 0) {
				return summaryList.get(position);
			} else if (mType == 1) {
				return chufangList.get(position);
			} else if (mType == 2) {
				return reportList.get(position);
			}
			return summaryList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled through a ViewHolder tag, so each visibility below replaces the
			// state a reused row had for its previous item.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.time_line_treament_item_new, null);
				viewHolder = new ViewHolder();

				viewHolder.showTime = (TextView) convertView.findViewById(R.id.show_time);
				viewHolder.hospitalName = (TextView) convertView.findViewById(R.id.hospital_name);
				viewHolder.hospitalPort = (TextView) convertView.findViewById(R.id.port);
				viewHolder.atributeValue1 = (TextView) convertView.findViewById(R.id.value1);
				viewHolder.atributevalue2 = (TextView) convertView.findViewById(R.id.value2);
				viewHolder.atributeValue3 = (TextView) convertView.findViewById(R.id.value3);
				viewHolder.feedback = (ImageView) convertView.findViewById(R.id.feedback);
				viewHolder.details = (ImageView) convertView.findViewById(R.id.details);
				viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
				viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
				viewHolder.image3 = (ImageView) convertView.findViewById(R.id.image3);
				viewHolder.img_lay=(LinearLayout) convertView.findViewById(R.id.img_lay);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder != null) {
				TreamentObject item = null;
				if (mType == 0) {
					item = summaryList.get(position);
					viewHolder.hospitalPort.setVisibility(View.VISIBLE);
				} else if (mType == 1) {
					item = chufangList.get(position);
					viewHolder.hospitalPort.setVisibility(View.GONE);
				} else if (mType == 2) {
					item = reportList.get(position);
					viewHolder.hospitalPort.setVisibility(View.GONE);
				} else {
					item = summaryList.get(position);
					viewHolder.hospitalPort.setVisibility(View.VISIBLE);
				}
				
				// 处理图片
				if (item.IMGS1 != null) {
					viewHolder.img_lay.setVisibility(View.VISIBLE);
					viewHolder.image1.setVisibility(View.VISIBLE);
					Drawable d = new BitmapDrawable(item.IMGS1);
					viewHolder.image1.setBackgroundDrawable(d);
					viewHolder.image1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClickPreview(mType, position, 0);
						}
					});
				} else {
					viewHolder.image1.setVisibility(View.GONE);
				}
				if (item.IMGS2 != null) {
					viewHolder.img_lay.setVisibility(View.VISIBLE);
					viewHolder.image2.setVisibility(View.VISIBLE);
					Drawable d = new BitmapDrawable(item.IMGS2);
					viewHolder.image2.setBackgroundDrawable(d);
					viewHolder.image2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClickPreview(mType, position, 1);
						}
					});
				} else {
					viewHolder.image2.setVisibility(View.GONE);
				}
				if (item.IMGS3 != null) {
					viewHolder.img_lay.setVisibility(View.VISIBLE);
					viewHolder.image3.setVisibility(View.VISIBLE);
					Drawable d = new BitmapDrawable(item.IMGS3);
					viewHolder.image3.setBackgroundDrawable(d);
					viewHolder.image3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ClickPreview(mType, position, 2);
						}
					});
				} else {
					viewHolder.image3.setVisibility(View.GONE);
				}
				
				if (mType == 0) {
					viewHolder.showTime.setText(DateUtils.formatDate2(item.showTime));
				} else if (mType == 1) {
					viewHolder.showTime.setText(DateUtils.formatDate2(item.showTime));
					// Prescription details icon is hidden for ILYLX "2" rows and for rows whose
					// explanation is "处方说明：无", and shown otherwise.
					if ("2".equals(item.ILYLX)) {
						viewHolder.details.setVisibility(View.INVISIBLE);
					}else {
						if (!TextUtils.isEmpty(item.atributevalue2) && item.atributevalue2.equals("处方说明：无")) {
							viewHolder.details.setVisibility(View.INVISIBLE);
						}else {
							viewHolder.details.setVisibility(View.VISIBLE);
						}
					}
				} else if (mType == 2) {
					String time = DateUtils.formatDate2(item.showTime);
					// For report rows with ILYLX "2" the formatted time is cut to its first ten
					// characters; for other rows the details icon shows only for text reports
					// (reportType 2).
					if ("2".equals(item.ILYLX)) {
						if (time != null && time.length()>9) {
							time = time.substring(0, 10);
						}
						viewHolder.showTime.setText(time);
						viewHolder.details.setVisibility(View.GONE);
					}else {
						if (item.reportType==1) {
							viewHolder.showTime.setText(time);
							viewHolder.details.setVisibility(View.GONE);
						}else {
							viewHolder.showTime.setText(time);
							viewHolder.details.setVisibility(View.VISIBLE);	
						}
					}
				} else {
					viewHolder.showTime.setText(item.showTime);
				}
				viewHolder.hospitalName.setText(item.hospitalName);
				viewHolder.hospitalPort.setText(item.hospitalPort);
				// Html.fromHtml lets the report's <br/> and font markup take effect.
				if (!TextUtils.isEmpty(item.atributeValue1)) {
					viewHolder.atributeValue1.setText(Html.fromHtml(item.atributeValue1));	
				}

				viewHolder.atributevalue2.setText(item.atributevalue2);
				// For summary rows the later ILYLX check decides the feedback icon, so IFK does
				// not change the final state; ILYLX "1" shows it.
				if (mType == 0) {
					if ("1".equals(item.IFK)) {
						viewHolder.feedback.setVisibility(View.VISIBLE);
					} else {
						viewHolder.feedback.setVisibility(View.GONE);
					}
					//决定轻病历满意度是否显示
					if ("1".equals(item.ILYLX)) {
						viewHolder.feedback.setVisibility(View.VISIBLE);
					} else {
						viewHolder.feedback.setVisibility(View.GONE);
					}
					// Effect text shows only for ILYLX "1" with a non-empty ILX; codes 0 to 4 map
					// to the labels in the comment, and code 0 also keeps the feedback icon
					// visible.
					if (!TextUtils.isEmpty(item.ILX) && "1".equals(item.ILYLX)) {// 0未反馈；1：痊愈；2:好转；3:不变；4:恶化
						viewHolder.atributeValue3.setVisibility(View.VISIBLE);
						if (item.ILX.equals("0")) {
							// 未反馈疗效时显示反馈入口
							viewHolder.atributeValue3.setText("疗效：未反馈");
							viewHolder.feedback.setVisibility(View.VISIBLE);
						} else if (item.ILX.equals("1")) {
							viewHolder.atributeValue3.setText("疗效：痊愈");
						} else if (item.ILX.equals("2")) {
							viewHolder.atributeValue3.setText("疗效：好转");
						} else if (item.ILX.equals("3")) {
							viewHolder.atributeValue3.setText("疗效：不变");
						} else if (item.ILX.equals("4")) {
							viewHolder.atributeValue3.setText("疗效：恶化");
						}
					} else {
						viewHolder.atributeValue3.setVisibility(View.GONE);
					}
					
					// Opens the feedback screen for this row with request code 0, so the result
					// returns to the host activity.
					viewHolder.feedback.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//疗效反馈
							Intent intent = new Intent(mContext,TreatmentFeedbackActivity.class);
							intent.putExtra("hospitalID", summaryList.get(position).hospitalID);
							intent.putExtra("TreatmentID", summaryList.get(position).TreamentID);
							intent.putExtra("time", summaryList.get(position).showTime);
							mContext.startActivityForResult(intent, 0);
						}
					});
					
					
				}
			}
			
			
			// Stores the position in mPosition before dispatching, which loadHistroyReportDetails
			// and chaReportRecordTask read.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					mPosition = position;
					if (mType == 0) {
						loadHistroySummaryDetails(position);		// 诊疗摘要详情
					} else if (mType == 1) {
						if(chufangList != null && chufangList.size()!=0)
							loadHistroyChuFangDetails(position, chufangList.get(position).ILYLX);	// 处方详情
					} else if (mType == 2) {
						if (reportList != null && reportList.size()!=0 ) {
							// 图片报告没有详情
							if (reportList.get(position).reportType == 0 || reportList.get(position).reportType == 1) {
								return;
							}
							loadHistroyReportDetails(position, reportList.get(position).ILYLX);	// 报告详情

						}
						

					}
				}
			});
			return convertView;
		}

		/**
		 * Holds the row's child views so findViewById runs only when a row is first inflated.
		 */
		@SuppressWarnings("unused")
		class ViewHolder {
			public LinearLayout	img_lay;		// 显示图片的LinearLayout
			public TextView     atributeValue3,		// 疗效
								atributevalue2,		// 诊断、
								atributeValue1;	    // 主诉、症状 
			public TextView		showTime;		// 时间
			public TextView		hospitalName;	// 医院名称
			public TextView		hospitalPort;	// 医院部门
			public ImageView	details;
			public ImageView	image1, image2, image3, feedback;

		}
				
	}

	/**
	 * 打开图片预览
	 * @param type   0:病历回顾，1：处方单，2：报告查询
	 */
	private void ClickPreview(int type,int pos,int index){
		// Maps the kind to an image type (BL, CF, BG; unknown kinds use BL) and opens
		// PreviewImageActivity with the row's event id and the index as a string; the second image
		// of a prescription row sends "CF" and "1".
		String imageType = "BL";
		TreamentObject item = null;
		if (type == 0) {
			imageType = "BL";
			item = summaryList.get(pos);
		} else if (type == 1) {
			item = chufangList.get(pos);
			imageType = "CF";
		} else if (type == 2) {
			item = reportList.get(pos);
			imageType = "BG";
		} else {
			item = summaryList.get(pos);
			imageType = "BL";
		}
		Intent intent = new Intent(mContext, PreviewImageActivity.class);
		intent.putExtra("actionID", item.TreamentID);
		intent.putExtra("imageType", imageType);
		intent.putExtra("index", ""+index);
		mContext.startActivity(intent);
	}
	/**
	 * 就诊记录ITEM对象
	 */
	class TreamentObject{
		public String hospitalID;	// 所属机构编码
		public String TreamentID;	// 诊断或处方或报告事件ID
		public String SELF;			// 自定义名称
		/**
		 * Compared with "1" and "2" across the view to choose labels, feedback, image decoding and
		 * detail routing.
		 */
		public String ILYLX;
		public String IFK ;
		public String ILX;			// 疗效：0未反馈；1：痊愈；2:好转；3:不变；4:恶化
		public String CAPTION;			//TAG列表
		/**
		 * Split on '|' by RefreshTask into IMGS1 to IMGS3.
		 */
		public String IMGS;			// 以“|”分割
		public String hospitalName;	// 所属机构名称
		public String hospitalPort;	// 科室名称
		public String reportID;
		/**
		 * Stays 0 for summary and prescription items; parseReportRecord sets 1 or 2.
		 */
		public int		reportType;		// 报告类型：1：图片报告，2：文本报告
		public String showTime;
		public String atributeValue1;
		public String atributevalue2;
		/**
		 * Holds the server's IBGLX; "0" routes detail to ReportCheckDetailActivity.
		 */
		public String reportLX;
		public boolean	isSelf;
		public String caption;
		public String imgs;		
		public String CFNumber;	// 处方号
		public Bitmap IMGS1;
		public Bitmap IMGS2;
		public Bitmap IMGS3;
		
	}
}
