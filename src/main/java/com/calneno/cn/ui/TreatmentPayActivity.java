/*
 * Shows one visit's unpaid and paid charges in two tabs, and sends the ticked unpaid charges on to
 * a payment screen. onCreate builds the views and calls loadData, which makes one web-service
 * request. Its listener passes the unpaid rows to loadUnPayList and the paid rows to
 * loadPayedList. Each of these background tasks groups rows into children by CDJH plus IFYLX and
 * into groups by IFYLX, then refills mDataUnPayList or mDataPayedList on the UI thread. The unpaid
 * adapter's click handlers share the isClick flags and the totalMoney field with the select-all
 * toggle, and pay() reads both to build the order. Tabs change through onTab, either from the tab
 * headers or from a horizontal fling picked up in dispatchTouchEvent.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.UnPayItemInfo;
import com.calneno.cn.model.UpPayInfo;
import com.calneno.cn.model.XMLPayList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TreatmentPayActivity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener {

	private static final String TAG = "TreatmentPayActivity";

	/**
	 * These two codes are used only as arguments to the error tracker, when reading the fee-list
	 * result throws.
	 */
	private static final String CGNBM = "02";// 功能编码
	private static final String CCDBM = "2004";// 菜单编码

	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	private LinearLayout error_tip;
	private LinearLayout payedError_tip;
	private TextView uppayWithout;
	private TextView payedWithout;
	private RelativeLayout uppayOpera;
	private ExpandableListView mPayedList;
	private PayedExpandableListAdapter mPayedListAdapter;
	/**
	 * Set by onNewIntent when the caller passes refresh=true. The next paid load that yields at
	 * least one group clicks the paid tab once and then clears this flag.
	 */
	private boolean isRefreshPayed = false;

	private static final int UNPAY = 1;
	private static final int PAYED = 2;

	private LinearLayout content;
	private LinearLayout errorLayout;
	private TextView errorTips;

	private TextView titleHead;
	private LinearLayout back;
	private Button btnPay;

	private RelativeLayout unpayLayout;
	private RelativeLayout payedLayout;

	private LinearLayout unpayView;
	private LinearLayout payedView;

	private TextView unpayText;
	private TextView payedText;

	private ImageView unpayFocus;
	private ImageView payedFocus;

	private TextView payed_money;
	private TextView other_payed_money;

	/**
	 * Backing lists for the two adapters. The load tasks clear and refill these same list objects
	 * in onPostExecute. pay() and the select-all toggle also read the unpaid list, and onDestroy
	 * sets it to null.
	 */
	private ArrayList<UpPayInfo> mDataPayedList = new ArrayList<UpPayInfo>();
	private ArrayList<UpPayInfo> mDataUnPayList = new ArrayList<UpPayInfo>();

	private ExpandableListAdapter mPayListAdapter;
	private ExpandableListView mPayView;
	private Activity mContext;

	private TextView pay_money;
	private ImageView selectAll;

	/**
	 * Stops loadData from starting a second request while one is running. Both onSuccess and
	 * onError clear it.
	 */
	boolean isLoading = false;

	/**
	 * 格式化金额,保留三位小数
	 */
	DecimalFormat df = new DecimalFormat("0.000");
	/**
	 * 格式化金额,保留两位小数
	 */
	DecimalFormat twoPDf = new DecimalFormat("0.00");

	/** 监听View手势 **/
	private GestureDetector mListGD;

	private String paySucessUrl = "";

	String tn = "";
	String CDDH = "";
	String treamentDes = "";

	String orderTime = "";

	String CDLJG = "";
	String CYLJG = "";
	String merId = "";

	/**
	 * 当前tab: 待支付 或者已受理
	 */
	int currentTab = 1;

	/**
	 * Sum of the ticked unpaid amounts. loadUnPayList, the select-all toggle and both unpaid click
	 * handlers rewrite it; the pay button and pay() read it.
	 */
	double totalMoney = 0;// 总金额

	/**
	 * setupView must run before loadData, because the web-service listener and the load tasks
	 * write into the views that setupView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treatment_pay_view);
		ActivityStackManager.add(this);
		mContext = this;
		// df truncates to three places and twoPDf rounds half up to two places. For example,
		// 1.2345 shows as 1.234 through df and as 1.23 through twoPDf. Both modes must be set
		// before any list binds.
		df.setRoundingMode(RoundingMode.FLOOR);
		twoPDf.setRoundingMode(RoundingMode.HALF_UP);
		setupView();
		loadData();
	}

	/**
	 * Only an intent whose reload_pay extra is exactly "1" has any effect. It selects the paid tab
	 * and reloads both lists, and refresh=true also makes the paid task click the paid tab once
	 * after loading. Any other intent leaves the screen as it was.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			String reload = intent.getStringExtra("reload_pay");
			if (!TextUtils.isEmpty(reload) && reload.equals("1")) {
				onTab(PAYED);
				boolean refresh = intent.getBooleanExtra("refresh", false);
				if (refresh) {
					isRefreshPayed = true;
				}
				loadData();
			}
			super.onNewIntent(intent);
		}
	}

	/**
	 * Attached to the error layout only after a failure, so tapping the error area repeats the
	 * whole load.
	 */
	View.OnClickListener errorListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadData();
		}
	};

	/** 初始化列表view **/
	public void setupView() {
		// The detector receives every touch through dispatchTouchEvent and passes flings to
		// onFling, which switches tabs.
		mListGD = new GestureDetector(this);
		btnPay = (Button) findViewById(R.id.btn_submmit);
		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two checks run before paying. A total of zero or less shows the empty-selection
				// tip. A positive total that still formats as 0.00, such as 0.004, is refused,
				// because the order would carry MJE 0.00.
				if (totalMoney <= 0) {
					Toast.makeText(mContext, mContext.getString(R.string.treament_pay_tip), Toast.LENGTH_SHORT).show();
				} else if (twoPDf.format(totalMoney).equals("0.00")) {
					ToastShowUtil.showToast(mContext, "支付金额为0，不能发起订单请求!");
				} else {
					pay();
				}
			}
		});

		titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText(mContext.getString(R.string.treament_pay_title));
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		content = (LinearLayout) findViewById(R.id.list_layout);
		errorLayout = (LinearLayout) findViewById(R.id.error_layout);

		unpayLayout = (RelativeLayout) findViewById(R.id.unpay_layout);
		payedLayout = (RelativeLayout) findViewById(R.id.payed_layout);

		unpayView = (LinearLayout) findViewById(R.id.unpay_view);
		payedView = (LinearLayout) findViewById(R.id.payed_view);

		unpayText = (TextView) findViewById(R.id.unpay_tv);
		payedText = (TextView) findViewById(R.id.payed_tv);

		unpayFocus = (ImageView) findViewById(R.id.unpay_focus);
		payedFocus = (ImageView) findViewById(R.id.payed_focus);

		error_tip = (LinearLayout) findViewById(R.id.error_tip2);
		uppayWithout = (TextView) findViewById(R.id.uppay_without);
		payedWithout = (TextView) findViewById(R.id.payed_without_data);
		payedError_tip = (LinearLayout) findViewById(R.id.payed_error_tip2);
		uppayOpera = (RelativeLayout) findViewById(R.id.uppay_opera);
		unpayLayout.setOnClickListener(OnClick);
		payedLayout.setOnClickListener(OnClick);

		if (!TextUtils.isEmpty(paySucessUrl)) {
			payedLayout.performClick();
		}
		errorTips = (TextView) findViewById(R.id.hint_no_data);
		mPayView = (ExpandableListView) findViewById(R.id.pay_list);
		mPayView.setGroupIndicator(null);
		mPayView.setDivider(null);

		mPayedList = (ExpandableListView) findViewById(R.id.payed_list);
		mPayedList.setGroupIndicator(null);
		mPayedList.setDivider(null);
		// Created here so that mPayedListAdapter is not null before the first paid load;
		// onPostExecute in loadPayedList notifies it even when the result is empty. That task then
		// replaces it with an adapter attached to mPayedList.
		mPayedListAdapter = new PayedExpandableListAdapter(mDataPayedList, mContext);

		payed_money = (TextView) findViewById(R.id.payed_total_money);
		other_payed_money = (TextView) findViewById(R.id.payed_other_total_money);

		pay_money = (TextView) findViewById(R.id.pay_money);
		selectAll = (ImageView) findViewById(R.id.checkAll);
		LinearLayout select_all_lay = (LinearLayout) findViewById(R.id.select_all_lay);
		// The tag holds a Boolean and starts as true, the same state loadUnPayList restores after
		// each unpaid load.
		selectAll.setTag(true);
		select_all_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Flips the tag, then pushes the new state down to every group and child flag.
				// When selecting, totalMoney is rebuilt from the child amounts; for example,
				// children of 10 and 5.5 give 15.5, shown as 15.50 followed by the unit text. When
				// clearing, totalMoney is set to 0 at the end.
				totalMoney = 0;
				selectAll.setTag(!((Boolean) selectAll.getTag()));
				if ((Boolean) selectAll.getTag()) {
					for (int i = 0; i < mDataUnPayList.size(); i++) {
						UpPayInfo moneyItem = mDataUnPayList.get(i);
						moneyItem.setIsClick("1");
						for (int j = 0; j < moneyItem.getItems().size(); j++) {
							UnPayItemInfo childItem = moneyItem.getItems().get(j);
							childItem.setIsclick("1");
							totalMoney += childItem.getMoney();
						}
					}
				} else {
					for (int i = 0; i < mDataUnPayList.size(); i++) {
						UpPayInfo moneyItem = mDataUnPayList.get(i);
						totalMoney += moneyItem.getShowTotalMoney();
						moneyItem.setIsClick("0");
						for (int j = 0; j < moneyItem.getItems().size(); j++) {
							UnPayItemInfo childItem = moneyItem.getItems().get(j);
							childItem.setIsclick("0");
						}
					}

					totalMoney = 0;
				}
				mPayListAdapter.notifyDataSetChanged();

				if ((Boolean) selectAll.getTag()) {
					selectAll.setBackgroundResource(R.drawable.redio1);
				} else {
					selectAll.setBackgroundResource(R.drawable.redio);
				}
				// A zero total shows the fixed zero-yuan string instead of the formatted 0.00.
				if (totalMoney == 0) {
					pay_money.setText(mContext.getString(R.string.zore_yuan));
				} else {
					pay_money.setText(twoPDf.format(totalMoney) + mContext.getString(R.string.treament_pay_unit));
				}
			}
		});

		// A visit outside the payment window opens on the paid tab. The success listener checks
		// showPay again before it builds any unpaid rows.
		if (!showPay()) {
			onTab(PAYED);
		}
	}

	/**
	 * 点击支付菜单
	 */
	View.OnClickListener OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Used by both tab headers. The performClick calls from onFling and loadPayedList also
			// arrive here.
			int id = v.getId();
			if (id == R.id.unpay_layout) {
				onTab(UNPAY);
			} else if (id == R.id.payed_layout) {
				onTab(PAYED);
			}
		}
	};

	/**
	 * Sends the visit's CMZH and DSJ to the hospital URL under the action KK10022|getAll.
	 * payListTask receives the result as an XMLPayList that carries both the WSFXM and YSFXM rows.
	 */
	public void loadData() {
		if (!isLoading) {
			isLoading = true;
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("CMZH", YiXinApp.treatmentObject.getTreatmentID());
			map.put("DSJ", YiXinApp.treatmentObject.getTreatmentTime());
			new WSTask(mContext, payListTask, "KK10022|getAll", map, 7, Settings.getHospitalURL(mContext))
					.execute();
		}
	}

	WSTask.TaskListener payListTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String requestCode, Object result) {
			isLoading = false;
			if (content != null && errorLayout != null) {
				content.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
			}
			try {
				XMLPayList xmlObject = (XMLPayList) result;
				if (xmlObject == null) {
					Toast.makeText(mContext, mContext.getString(R.string.treamnet_pay_info_without), Toast.LENGTH_LONG)
							.show();
				} else {
					ArrayList<HashMap<String, String>> WSFXM = xmlObject.getWSFXM();
					// 上述为未支付数据,下述为已支付数据
					ArrayList<HashMap<String, String>> YSFXM = xmlObject.getYSFXM();

					// The full error screen appears only when both sections report an error text.
					// If only one section does, the other still renders.
					if (!TextUtils.isEmpty(xmlObject.getWSFXMError()) && !TextUtils.isEmpty(xmlObject.getYSFXMError())) {
						if (content != null && errorLayout != null) {
							content.setVisibility(View.GONE);
							errorLayout.setVisibility(View.VISIBLE);
							errorLayout.setOnClickListener(errorListener);
						}
						errorTips.setText(mContext.getString(R.string.get_treatment_pay_info_fail));
					} else {
						// Unpaid rows are built only when rows exist and the visit is within the
						// payment window. Otherwise the unpaid list is hidden and a message is
						// shown instead.
						if (WSFXM.size() != 0 && showPay()) {
							error_tip.setVisibility(View.GONE);
							uppayOpera.setVisibility(View.VISIBLE);
							mPayView.setVisibility(View.VISIBLE);
							new loadUnPayList(WSFXM).execute();
						} else {
							uppayOpera.setVisibility(View.GONE);
							error_tip.setVisibility(View.VISIBLE);
							mPayView.setVisibility(View.GONE);
							if (!showPay()) {
								uppayWithout.setText("该次挂号已超过有效期，无法提供缴费功能");
							} else {
								// Error code "100" leaves the existing message text unchanged; any
								// other code is shown as the message.
								if (!xmlObject.getWSFXMError().equals("100")) {
									uppayWithout.setText(xmlObject.getWSFXMError());
								}
							}

						}

						if (YSFXM.size() != 0) {
							mPayedList.setVisibility(View.VISIBLE);
							payedWithout.setVisibility(View.GONE);
							payedError_tip.setVisibility(View.GONE);
							new loadPayedList(YSFXM).execute();
						} else {
							mPayedList.setVisibility(View.GONE);
							payedError_tip.setVisibility(View.VISIBLE);
							payedWithout.setVisibility(View.VISIBLE);

							// Only error "1000.1" replaces the empty-paid text, and it uses the
							// error's content rather than its code.
							if (xmlObject.getYSFXMError().equals("1000.1")) {
								payedWithout.setText(xmlObject.getYSFXMErrorContent());
							}

						}
					}
				}

			} catch (Exception e) {
				// Any exception while reading the result ends here, for example a result that is
				// not an XMLPayList. The user sees a toast and an error report is recorded.
				// isLoading was already cleared at the top of this method.
				Toast.makeText(mContext, mContext.getString(R.string.treament_data_fail), Toast.LENGTH_LONG).show();
				e.printStackTrace();
				Record.trackErrorEvent(mContext, "2", CCDBM, CGNBM, e, "TreatmentPayActivity->loading", null);
			}
		}

		// Switches to the retry screen. Both branches below set the same no-info tip, and a null
		// code is first replaced with the poor-network text.
		@Override
		public void onError(String requestCode, String errcode, Exception ex) {
			isLoading = false;
			if (content != null && errorLayout != null) {
				content.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				errorLayout.setOnClickListener(errorListener);
			}
			if (errcode == null) {
				errcode = mContext.getString(R.string.net_is_poor);
			}
			if (errcode.equals("100|100")) {
				errorTips.setText(mContext.getString(R.string.treatment_pay_without_info));
			} else {
				errorTips.setText(mContext.getString(R.string.treatment_pay_without_info));
			}

		}
	};

	/**
	 * 支付
	 */
	private void pay() {

		// MJE is totalMoney rounded half up to two places. The same formatted string goes into
		// CDDMS and into the MJE extra, so all three agree.
		HashMap<String, Object> payMap = new HashMap<String, Object>();
		payMap.put("MJE", "" + twoPDf.format(totalMoney));
		payMap.put("CMZH", YiXinApp.treatmentObject.getTreatmentID());
		payMap.put("CCZYID", Settings.getGrid(mContext));
		payMap.put("DGH", YiXinApp.treatmentObject.getDGH());
		payMap.put("IJYLX", "0");
		payMap.put("CJGMC", Settings.getHospitalName(mContext));
		payMap.put("CDDMS", "勾选项目费合计" + twoPDf.format(totalMoney) + mContext.getString(R.string.treament_pay_unit));
		payMap.put("CJGBM", Settings.getHospitalBM(mContext));
		payMap.put("CCZYXM", Settings.getMyName(mContext));
		payMap.put("CKKHISURL", Settings.getHospitalURL(mContext));

		// MX is a dom4j Rows element with one Row for each raw fee line of every included child.
		// Each Row copies the eight attributes named in attrName from that line's map.
		Document document = DocumentHelper.createDocument();
		Element rows = document.addElement("Rows");
		String attrName = "CDJH|IFYLX|CYSMC|MSSJE|CYYKSBM|CYYKSMC|CXMMC|DKDSJ";
		String[] attrNames = attrName.split("\\|");
		for (int i = 0; i < mDataUnPayList.size(); i++) {
			UpPayInfo groupItem = mDataUnPayList.get(i);
			for (int k = 0; k < groupItem.getItems().size(); k++) {
				UnPayItemInfo childItem = groupItem.getItems().get(k);
				// A child is included unless its flag is exactly "0", so a null flag also counts
				// as ticked.
				if (!"0".equals(childItem.getIsclick())) {
					for (int m = 0; m < childItem.getSubItems().size(); m++) {
						Element item = rows.addElement("Row");
						HashMap<String, String> mapItem = (HashMap<String, String>) childItem.getSubItems().get(m);
						for (int j = 0; j < attrNames.length; j++) {
							item.addAttribute(attrNames[j], mapItem.get(attrNames[j]));
						}
					}
				}
			}
		}

		// The whole map, including the Element, reaches SelectPayActivity through the static
		// payParam field. The intent itself carries only strings: the action, the amount, DGH as
		// orderTime, and the hospital code.
		payMap.put("MX", document.getRootElement());
		Intent intent = new Intent(mContext, SelectPayActivity.class);
		intent.putExtra("pay_type", "2");
		YiXinApp.payParam = payMap;
		intent.putExtra("payAction", "KK10023|doPayRequest");
		intent.putExtra("orderTime", YiXinApp.treatmentObject.getDGH());
		intent.putExtra("MJE", "" + twoPDf.format(totalMoney));
		intent.putExtra("JGBM", Settings.getHospitalBM(mContext));
		mContext.startActivity(intent);
	}

	/**
	 * Waits two seconds off the UI thread, then reloads both lists from the UI thread.
	 */
	class GetDataTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("ddd", "异常");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			loadData();

			super.onPostExecute(result);
		}
	}

	/**
	 * Back finishes this screen directly.
	 */
	public void onBackPressed() {
		finish();
	};

	/**
	 * load Payed string to list, handle thread
	 * 
	 */
	class loadPayedList extends AsyncTask<Void, Void, String> {

		/**
		 * Footer totals, summed only over children whose BTF is not "1".
		 */
		double totalPayedMoney = 0;
		double totalOtherPayedMoney = 0;
		ArrayList<HashMap<String, String>> payedList;
		ArrayList<UpPayInfo> newPayedList = new ArrayList<UpPayInfo>();

		public loadPayedList(ArrayList<HashMap<String, String>> payed) {
			payedList = payed;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				ArrayList<HashMap<String, String>> mTempList = new ArrayList<HashMap<String, String>>(); // 未经处理的list数据

				LinkedHashMap<String, String> typeKeys = new LinkedHashMap<String, String>();
				LinkedHashMap<String, String> IDKeys = new LinkedHashMap<String, String>();

				// Each raw row is tagged in place with a customID made of CDJH followed by IFYLX;
				// for example, CDJH "A1" with IFYLX "2" gives "A12". The two LinkedHashMaps keep
				// distinct types and distinct customIDs in first-seen order, and that order fixes
				// the order of groups and children.
				for (int i = 0; i < payedList.size(); i++) {
					HashMap<String, String> map = payedList.get(i);
					map.put("customID", payedList.get(i).get("CDJH") + map.get("IFYLX"));
					map.put("subTitle", "");
					map.put("isSelected", "0");
					map.put("index", i + "");
					map.put(map.get("IFYLX"), i + "");
					map.put("isUp", "0");
					typeKeys.put(payedList.get(i).get("IFYLX"), i + "");
					IDKeys.put(payedList.get(i).get("CDJH") + map.get("IFYLX"), i + "");
					mTempList.add(map);
				}

				// Builds one child for each distinct customID and gathers every row that has that
				// key. payType, payDate and BTF end up taken from the last matching row.
				ArrayList<UnPayItemInfo> subItemList = new ArrayList<UnPayItemInfo>();
				Iterator<Map.Entry<String, String>> iterator = IDKeys.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					UnPayItemInfo subItem = new UnPayItemInfo();
					ArrayList<HashMap<String, String>> customList = new ArrayList<HashMap<String, String>>();
					double childMoney = 0;
					double otherMoney = 0;
					String payType = "";
					String payDate = "";
					String tfState = ""; // 如果为1，认为是退费项目 否则认为是正常项目
					StringBuffer subTitle = new StringBuffer();
					for (int i = 0; i < mTempList.size(); i++) {
						boolean equals = entry.getKey().equals(mTempList.get(i).get("customID"));
						try {
							if (equals) {
								customList.add(mTempList.get(i));
								payType = mTempList.get(i).get("CSFFS");
								payDate = mTempList.get(i).get("DJZRQ");
								tfState = mTempList.get(i).get("BTF");
								// A cash row adds MSSJE to the child's amount and MJZJE to its
								// other amount; any other pay type swaps the two. For example,
								// MSSJE 12.5 and MJZJE 3 give 12.5 and 3 for cash, or 3 and 12.5
								// otherwise. If a row throws, for instance on a non-numeric
								// amount, the work stops at that point and the next row is read.
								if (payType.equals("现金")) {
									childMoney += Double.parseDouble(mTempList.get(i).get("MSSJE"));
									otherMoney += Double.parseDouble(mTempList.get(i).get("MJZJE"));
								} else {
									childMoney += Double.parseDouble(mTempList.get(i).get("MJZJE"));
									otherMoney += Double.parseDouble(mTempList.get(i).get("MSSJE"));
								}

								if (subTitle.length() > 0) {
									subTitle.append("|");
									subTitle.append(mTempList.get(i).get("CXMMC"));
								} else {
									subTitle.append(mTempList.get(i).get("CXMMC"));
								}
							}
						} catch (Exception e) {
						}
					}
					if (customList.size() > 0) {
						subItem.setSubItems(customList);
						subItem.setMoney(childMoney);
						subItem.setOtherMoney(otherMoney);
						subItem.setSubTitle(subTitle.toString());
						subItem.setType(customList.get(0).get("IFYLX"));
						subItem.setPayDate(payDate);
						subItem.setPayType(payType);
						subItem.setRebateState(tfState);
					}
					subItemList.add(subItem);
				}

				// Builds one group for each distinct IFYLX, in first-seen order, and collects the
				// children of that type.
				ArrayList<UnPayViewHolder> groupKeys = new ArrayList<UnPayViewHolder>();
				Iterator<Map.Entry<String, String>> iteratorKey = typeKeys.entrySet().iterator();
				while (iteratorKey.hasNext()) {
					Map.Entry<String, String> entry = iteratorKey.next();
					double groupMoney = 0;
					double otherGroupMoney = 0;

					UpPayInfo item = new UpPayInfo();
					// Every matching child is listed, but only those whose BTF is not "1" add to
					// the group sums. For example, children of 20 and 5 where the 5 has BTF "1"
					// give a group total of 20.
					for (int i = 0; i < subItemList.size(); i++) {
						if (subItemList.get(i).getType().equals(entry.getKey())) {
							item.getItems().add(subItemList.get(i));
//							(退费的状态，在支付结账析项明细中，显示为1（表示退费项目），0（表示正常项目）。)
							if (subItemList.get(i).getRebateState() == null || !"1".equals(subItemList.get(i).getRebateState())) {
								groupMoney += subItemList.get(i).getMoney();
								otherGroupMoney += subItemList.get(i).getOtherMoney();
							}
						}
					}

					// The codes "0" through "8" get fixed titles, and any other code keeps the
					// default title.
					String title = "其他";
					String type = entry.getKey().toString();
					if ("0".equals(type)) {
						title = "挂号费";
					} else if ("1".equals(type)) {
						title = "处方费";
					} else if ("2".equals(type)) {
						title = "检验费";
					} else if ("3".equals(type)) {
						title = "检查费";
					} else if ("4".equals(type)) {
						title = "医疗医嘱费";
					} else if ("5".equals(type)) {
						title = "医疗划价费用";
					} else if ("6".equals(type)) {
						title = "急诊医疗医嘱";
					} else if ("7".equals(type)) {
						title = "急诊关联医嘱";
					} else if ("8".equals(type)) {
						title = "急诊护士医嘱";
					} else {
						title = "其他";
					}
					item.setTitle(title);
					item.setShowTotalMoney(groupMoney);
					totalPayedMoney += groupMoney;
					totalOtherPayedMoney += otherGroupMoney;
					newPayedList.add(item);
				}

				if (mDataPayedList == null && mDataPayedList.size() == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.treamnet_pay_info_without), Toast.LENGTH_LONG).show();
					return null;
				} else {
					return "1";
				}
			} catch (Exception e) {
				// Any failure still returns "1", so onPostExecute shows whatever groups were built
				// before the exception.
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!TextUtils.isEmpty(result)) {
				mDataPayedList.clear();
				mDataPayedList.addAll(newPayedList);
				if (mDataPayedList.size() > 0) {

					if (isRefreshPayed) {
						payedLayout.performClick();
						isRefreshPayed = false;
					}

					payed_money.setText("结账金额总计:" + twoPDf.format(totalPayedMoney) + "元");
					other_payed_money.setText("其他总计:" + twoPDf.format(totalOtherPayedMoney) + "元");
					mPayedListAdapter = new PayedExpandableListAdapter(mDataPayedList, TreatmentPayActivity.this);
					mPayedList.setAdapter(mPayedListAdapter);
					// The count is read right after setAdapter, when no group is expanded yet, so
					// it equals the number of groups.
					int count = mPayedList.getCount();
					for (int i = 0; i < count; i++) {
						mPayedList.expandGroup(i);
					}
				}
				mPayedListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 加载未支付列表
	 * 
	 */
	class loadUnPayList extends AsyncTask<Void, Void, String> {

		ArrayList<HashMap<String, String>> unPayList;
		ArrayList<UpPayInfo> newUnPayList = new ArrayList<UpPayInfo>();

		public loadUnPayList(ArrayList<HashMap<String, String>> unpay) {
			unPayList = unpay;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				ArrayList<HashMap<String, String>> mTempList = new ArrayList<HashMap<String, String>>(); // 未经处理的list数据
				LinkedHashMap<String, String> typeKeys = new LinkedHashMap<String, String>();// 剔除重复的类型，如IFYLX不重复
				LinkedHashMap<String, String> IDKeys = new LinkedHashMap<String, String>();// 剔除重复的ID，如CDJH不重复

				// Same tagging and first-seen ordering as in the paid task.
				for (int i = 0; i < unPayList.size(); i++) {
					HashMap<String, String> map = unPayList.get(i);
					// CDJH与IFYLX的值拼接
					map.put("customID", unPayList.get(i).get("CDJH") + map.get("IFYLX"));
					// SUiTitle为空
					map.put("subTitle", "");
					// 用来保存该数据是否被选中
					map.put("isSelected", "0");
					map.put("index", i + "");
					map.put(map.get("IFYLX"), i + "");
					map.put("isUp", "0");
					// TypeKeys.put(IFYLX,i)
					typeKeys.put(map.get("IFYLX"), i + "");
					//只list第一次出现的cdjh，已经重复的将被覆盖
					IDKeys.put(unPayList.get(i).get("CDJH") + map.get("IFYLX"), i + "");
					// 所有的数据
					mTempList.add(map);
				}

				// Children are built as in the paid task, except that each child sums only MSSJE
				// and keeps no pay type, date or refund flag.
				ArrayList<UnPayItemInfo> subItemList = new ArrayList<UnPayItemInfo>();
				Iterator<Map.Entry<String, String>> iterator = IDKeys.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, String> entry = iterator.next();
					UnPayItemInfo subItem = new UnPayItemInfo();
					ArrayList<HashMap<String, String>> customList = new ArrayList<HashMap<String, String>>();
					double childMoney = 0;
					StringBuffer subTitle = new StringBuffer();
					for (int i = 0; i < mTempList.size(); i++) {
						boolean equals = entry.getKey().equals(mTempList.get(i).get("customID"));
						try {
							if (equals) {
//								CDJH：处方号
//								IFYLX:费用类型
//								CYYKSBM:用药科室编码
//								CYYKSMC:用药科室名称
//								MSSJE:实收金额
//								CXMMC:项目名称
//								DKDSJ:开单时间
								customList.add(mTempList.get(i));
								childMoney += Double.parseDouble(mTempList.get(i).get("MSSJE"));
								if (subTitle.length() > 0) {
									subTitle.append("|");
									subTitle.append(mTempList.get(i).get("CXMMC"));
								} else {
									subTitle.append(mTempList.get(i).get("CXMMC"));
								}
							}
						} catch (Exception e) {
						}
					}
					if (customList.size() > 0) {
						subItem.setSubItems(customList);
						subItem.setMoney(childMoney);
						subItem.setSubTitle(subTitle.toString());
						subItem.setType(customList.get(0).get("IFYLX"));
					}
					subItemList.add(subItem);
				}

				// 已勾选选项总金额
				totalMoney = 0;

				// totalMoney is written here on the background thread. It adds every group's full
				// amount, which matches the ticked select-all icon that onPostExecute sets; for
				// example, groups of 12.5 and 7.25 give 19.75.
				ArrayList<UnPayViewHolder> groupKeys = new ArrayList<UnPayViewHolder>();
				Iterator<Map.Entry<String, String>> iteratorKey = typeKeys.entrySet().iterator();
				while (iteratorKey.hasNext()) {
					Map.Entry<String, String> entry = iteratorKey.next();
					double groupMoney = 0;

					UpPayInfo item = new UpPayInfo();
					for (int i = 0; i < subItemList.size(); i++) {
						if (subItemList.get(i).getType().equals(entry.getKey())) {
							item.getItems().add(subItemList.get(i));
							groupMoney += subItemList.get(i).getMoney();
						}
					}

					String title = "其他";
					String type = entry.getKey().toString();
					if ("0".equals(type)) {
						title = "挂号费";
					} else if ("1".equals(type)) {
						title = "处方费";
					} else if ("2".equals(type)) {
						title = "检验费";
					} else if ("3".equals(type)) {
						title = "检查费";
					} else if ("4".equals(type)) {
						title = "医疗医嘱费";
					} else if ("5".equals(type)) {
						title = "医疗划价费用";
					} else if ("6".equals(type)) {
						title = "急诊医疗医嘱";
					} else if ("7".equals(type)) {
						title = "急诊关联医嘱";
					} else if ("8".equals(type)) {
						title = "急诊护士医嘱";
					} else {
						title = "其他";
					}
					item.setTitle(title);
					item.setShowTotalMoney(groupMoney);
					totalMoney += groupMoney;
					newUnPayList.add(item);
				}

				if (mDataUnPayList == null && mDataUnPayList.size() == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.treamnet_pay_info_without), Toast.LENGTH_LONG).show();
					return null;
				} else {
					return "1";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// onDestroy sets mDataUnPayList to null, and this check skips updating the UI in that
			// case.
			if (!TextUtils.isEmpty(result) && mDataUnPayList != null) {
				mDataUnPayList.clear();
				mDataUnPayList.addAll(newUnPayList);
				if (mDataUnPayList.size() > 0) {
					mPayListAdapter = new ExpandableListAdapter(mDataUnPayList, TreatmentPayActivity.this);
					mPayView.setAdapter(mPayListAdapter);
					int count = mPayView.getCount();
					for (int i = 0; i < count; i++) {
						mPayView.expandGroup(i);
					}
				}

				// Shows the total and the pay button, hides the paid view, and resets the
				// select-all tag and icon to the ticked state.
				pay_money.setText(twoPDf.format(totalMoney) + mContext.getString(R.string.treament_pay_unit));
				btnPay.setVisibility(View.VISIBLE);
				payedView.setVisibility(View.GONE);
				mPayListAdapter.notifyDataSetChanged();
				selectAll.setBackgroundResource(R.drawable.redio1);
				selectAll.setTag(true);
			}
		}
	}

	/**
	 * Shows the unpaid groups and children from the list it is given and holds the tick logic. Its
	 * listeners write totalMoney, pay_money and selectAll on the activity.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {
		private ArrayList<UpPayInfo> upPayList;
		private Context mContext;

		public ExpandableListAdapter(ArrayList<UpPayInfo> list, Context mContext) {
			this.upPayList = list;
			this.mContext = mContext;
		}

		@Override
		public int getGroupCount() {
			return upPayList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return upPayList.get(groupPosition).getItems().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return upPayList.get(groupPosition).getTitle();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// The child's text is the joined row names with each | replaced by a line break, so
			// "A|B" becomes two lines.
			return upPayList.get(groupPosition).getItems().get(childPosition).getSubTitle().replaceAll("\\|", "\n");
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			// Views are recycled, so the tick image is set again on every bind, and a new click
			// listener captures the item at this position.
			final UpPayInfo item = upPayList.get(groupPosition);
			String data = item.getTitle();
			String tprice = twoPDf.format(item.getShowTotalMoney());
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.list_group, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.groupTo);
			tv.setText(data);

			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.chufang);
			TextView totalPrice = (TextView) convertView.findViewById(R.id.totalprice);
			totalPrice.setText(tprice);
			final ImageView iv = (ImageView) convertView.findViewById(R.id.checkprice);
			final ImageView view = (ImageView) convertView.findViewById(R.id.row);

			if ("1".equals(item.getIsClick())) {
				iv.setBackgroundResource(R.drawable.redio1);
			} else {
				iv.setBackgroundResource(R.drawable.redio);
			}

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggling a group sets the same flag on each of its children and on each raw
					// row's isSelected. Unticking also clears the select-all tag.
					if ("1".equals(item.getIsClick())) {
						item.setIsClick("0");
						for (int i = 0; i < item.getItems().size(); i++) {
							UnPayItemInfo subItem = item.getItems().get(i);
							subItem.setIsclick("0");
							for (int j = 0; j < subItem.getSubItems().size(); j++) {
								HashMap<String, String> subMoneyItem = subItem.getSubItems().get(j);
								subMoneyItem.put("isSelected", "0");
							}
						}
						selectAll.setTag(false);

					} else {
						item.setIsClick("1");
						for (int i = 0; i < item.getItems().size(); i++) {
							UnPayItemInfo subItem = item.getItems().get(i);
							subItem.setIsclick("1");
							for (int j = 0; j < subItem.getSubItems().size(); j++) {
								HashMap<String, String> subMoneyItem = subItem.getSubItems().get(j);
								subMoneyItem.put("isSelected", "1");
							}
						}
					}
					notifyDataSetChanged();

					// Recomputes the total over all groups. A ticked group adds its full amount,
					// and an unticked group adds only its ticked children. For example, a ticked
					// group of 10 plus an unticked group with one ticked child of 2 gives 12.
					totalMoney = 0;

					boolean isAll = true;
					for (int i = 0; i < upPayList.size(); i++) {
						UpPayInfo moneyItem = upPayList.get(i);
						if ("0".equals(moneyItem.getIsClick())) {
							isAll = false;
							for (int j = 0; j < moneyItem.getItems().size(); j++) {
								UnPayItemInfo tempSubMoneyItem = moneyItem.getItems().get(j);
								if ("1".equals(tempSubMoneyItem.getIsclick())) {
									totalMoney += tempSubMoneyItem.getMoney();
								}
							}
						} else {
							totalMoney += moneyItem.getShowTotalMoney();
						}
					}

					pay_money.setText(twoPDf.format(totalMoney) + mContext.getString(R.string.treament_pay_unit));
					if (isAll) {
						selectAll.setBackgroundResource(R.drawable.redio1);
					} else {
						selectAll.setBackgroundResource(R.drawable.redio);
					}
				}
			});
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			final UnPayItemInfo item = upPayList.get(groupPosition).getItems().get(childPosition);
			String data = item.getSubTitle().replaceAll("\\|", "\n");
			// The amount is first truncated to three places. If the third place is 0, it is
			// reformatted to two places, so 3.5 shows as 3.50 and 3.125 stays 3.125.
			String price = String.valueOf(df.format(item.getMoney()));
			if (price.substring(price.length() - 1).equals("0")) {
				price = String.valueOf(twoPDf.format(Double.parseDouble(price)));
			}
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.list_item, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.itemTo);
			tv.setText(data);
			final ImageView iv = (ImageView) convertView.findViewById(R.id.click_iv);
			TextView childPrice = (TextView) convertView.findViewById(R.id.childprice);
			childPrice.setText(price + "元");

			LinearLayout header = (LinearLayout) convertView.findViewById(R.id.header);
			if ("1".equals(item.getIsclick())) {
				iv.setBackgroundResource(R.drawable.redio1);
			} else {
				iv.setBackgroundResource(R.drawable.redio);
			}

			header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isAll;
					// Unticking a child also unticks its group and clears the select-all tag.
					// Ticking a child ticks the group only once every child in it is ticked. The
					// total is then rebuilt the same way as in the group handler.
					if ("1".equals(item.getIsclick())) {
						item.setIsclick("0");
						upPayList.get(groupPosition).setIsClick("0");
						for (int i = 0; i < item.getSubItems().size(); i++) {
							HashMap<String, String> moneyItem = item.getSubItems().get(i);
							moneyItem.put("isSelected", "0");
						}
						selectAll.setTag(false);
					} else {
						item.setIsclick("1");

						isAll = true;
						for (int i = 0; i < upPayList.get(groupPosition).getItems().size(); i++) {
							if ("0".equals(upPayList.get(groupPosition).getItems().get(i).getIsclick())) {
								isAll = false;
							}
						}
						UpPayInfo groupItem = upPayList.get(groupPosition);
						if (!isAll) {
							groupItem.setIsClick("0");
						} else {
							groupItem.setIsClick("1");
						}
						for (int i = 0; i < item.getSubItems().size(); i++) {
							HashMap<String, String> moneyItem = item.getSubItems().get(i);
							moneyItem.put("isSelected", "1");
						}
					}
					notifyDataSetChanged();
					isAll = true;

					totalMoney = 0;

					for (int i = 0; i < upPayList.size(); i++) {
						UpPayInfo moneyItem = upPayList.get(i);
						if ("0".equals(moneyItem.getIsClick())) {
							isAll = false;
							for (int j = 0; j < moneyItem.getItems().size(); j++) {
								UnPayItemInfo tempSubMoneyItem = moneyItem.getItems().get(j);
								if ("1".equals(tempSubMoneyItem.getIsclick())) {
									totalMoney += tempSubMoneyItem.getMoney();
								}
							}
						} else {
							totalMoney += moneyItem.getShowTotalMoney();
						}
					}

					pay_money.setText(twoPDf.format(totalMoney) + mContext.getString(R.string.treament_pay_unit));
					if (isAll) {
						selectAll.setBackgroundResource(R.drawable.redio1);
					} else {
						selectAll.setBackgroundResource(R.drawable.redio);
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Read-only view of the paid groups. It keeps no tick state, and its group click listener does
	 * nothing.
	 */
	public class PayedExpandableListAdapter extends BaseExpandableListAdapter {
		private ArrayList<UpPayInfo> upPayList;
		private Context mContext;

		public PayedExpandableListAdapter(ArrayList<UpPayInfo> list, Context mContext) {
			this.upPayList = list;
			this.mContext = mContext;
		}

		@Override
		public int getGroupCount() {
			return upPayList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return upPayList.get(groupPosition).getItems().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return upPayList.get(groupPosition).getTitle();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return upPayList.get(groupPosition).getItems().get(childPosition).getSubTitle().replaceAll("\\|", "\n");
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

			final UpPayInfo item = upPayList.get(groupPosition);

			String data = item.getTitle();
			// Uses the same display rule as unpaid children: truncate to three places, then drop
			// to two places when the last digit is 0.
			String tprice = String.valueOf(df.format(item.getShowTotalMoney()));
			if (tprice.substring(tprice.length() - 1).equals("0")) {
				tprice = String.valueOf(twoPDf.format(Double.parseDouble(tprice)));
			}
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.payed_list_group, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.groupTo);
			tv.setText(data);

			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.chufang);
			TextView totalPrice = (TextView) convertView.findViewById(R.id.totalprice);
			totalPrice.setText(tprice);
			final ImageView iv = (ImageView) convertView.findViewById(R.id.checkprice);
			// The check image is hidden, because paid groups cannot be selected.
			iv.setVisibility(View.GONE);
			iv.setBackgroundResource(R.drawable.bigtag);

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			final UnPayItemInfo item = upPayList.get(groupPosition).getItems().get(childPosition);
			String data = item.getSubTitle().replaceAll("\\|", "\n");
			String price = String.valueOf(df.format(item.getMoney()));

			if (price.substring(price.length() - 1).equals("0")) {
				price = String.valueOf(twoPDf.format(Double.parseDouble(price)));
			}

			// The line reads as the pay type, a colon, the amount and the unit, followed by the
			// other amount. For example, a cash child of 12.5 and 3 shows the pay type, then
			// :12.50元, then 其他:3.00元.
			price = item.getPayType() + ":" + price + "元";

			String otherPrice = String.valueOf(df.format(item.getOtherMoney()));
			if (otherPrice.substring(otherPrice.length() - 1).equals("0")) {
				otherPrice = String.valueOf(twoPDf.format(Double.parseDouble(otherPrice)));
			}
			otherPrice = "   其他:" + otherPrice + "元";
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.payed_item_list, null);
			}

			TextView tv = (TextView) convertView.findViewById(R.id.itemTo);
			tv.setText(data);

			TextView childPrice = (TextView) convertView.findViewById(R.id.childprice);
			TextView txtNotice = (TextView) convertView.findViewById(R.id.notice_txt);
			TextView tfState = (TextView) convertView.findViewById(R.id.tf_state);
			// A child with BTF "1" draws its amount struck through and shows the refund label.
			// Both the paint flags and the label are reset on every bind because views are
			// recycled.
			if (item.getRebateState() != null && "1".equals(item.getRebateState())) {
				childPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				tfState.setVisibility(View.VISIBLE);
			} else {
				childPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
				tfState.setVisibility(View.GONE);
			}
			// The notice shows only under the last child of the last group.
			if (groupPosition == upPayList.size() - 1 && childPosition == (upPayList.get(upPayList.size() - 1).getItems().size() - 1)) {
				txtNotice.setVisibility(View.VISIBLE);
			} else {
				txtNotice.setVisibility(View.GONE);
			}
			childPrice.setText(price + otherPrice);
			TextView payedDate = (TextView) convertView.findViewById(R.id.my_date);
			// Only values longer than 15 characters are shown. substring(5, 16) keeps the eleven
			// characters that start at index 5.
			if (item.getPayDate() != null && item.getPayDate().length() > 15) {
				payedDate.setText(item.getPayDate().substring(5, 16));
			} else {
				payedDate.setText("");

			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Only writes a log line when the garbage collector finalizes the object.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "TreatmentPayActivity is destroy");
	}

	/**
	 * Clears and drops the unpaid list and the view references, then removes this screen from the
	 * activity stack. A load task that finishes afterwards finds mDataUnPayList set to null.
	 */
	@Override
	protected void onDestroy() {
		if (mDataUnPayList != null) {
			mDataUnPayList.clear();
			mDataUnPayList = null;
		}

		mPayView = null;
		selectAll = null;
		errorTips = null;
		content = null;
		errorLayout = null;
		titleHead = null;
		back = null;
		btnPay = null;
		df = null;
		ActivityStackManager.remove(this);
		super.onDestroy();
	}

	// region 以下手势滑动
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int FLING_MIN_VELOCITY = 150;
		int spaceX = 120;
		int widthY = 150;
		int location = 450;

		int startX = (int) e1.getX();
		int endX = (int) e2.getX();
		int startY = (int) e1.getY();
		int endY = (int) e2.getY();
		// A fling counts only if it starts at y of 450 pixels or more. It must also move more than
		// 120 pixels horizontally, drift less than 150 pixels vertically and reach a horizontal
		// speed above 150.
		if (startY >= location) {
			int absX = Math.abs(startX - endX);
			int absY = Math.abs(startY - endY);
			if (absX > spaceX && absY < widthY && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// A left fling moves to the next tab and a right fling to the previous one,
				// wrapping between 1 and 2. The switch goes through a header click so that it
				// follows the same onTab path as a tap.
				if (startX > endX) {// 向左滑动
					Log.v("bbb", "Fling Left");
					currentTab++;
					if (currentTab > 2) {
						currentTab = 1;
					}
				} else {// 向右滑动
					currentTab--;
					if (currentTab < 1) {
						currentTab = 2;
					}
					Log.v("bbb", "Fling Right");
				}

				if (currentTab == 2) {
					payedLayout.performClick();
				} else {
					unpayLayout.performClick();
				}
			}
		}

		// e1表示开始滑动的事件，e2表示滑动中的事件，velocityX /velocityY表示沿X轴/Y轴方向的速度
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Passes every touch to the detector before normal dispatch, so flings are seen even when a
	 * child list consumes the event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mListGD.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
//end region

	// region 以下为未缴费和已缴费切换联动处理
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v("MY_TAG", "onTouchEvent");
		return mListGD.onTouchEvent(event);
	}

	/**
	 * Changes only the header colours, the focus marks and which content view is visible; it loads
	 * no data. When the paid view goes from hidden to shown and the paid list has data, the paid
	 * adapter is notified.
	 */
	private void onTab(int index) {
		if (index == UNPAY) {
			unpayText.setTextColor(mContext.getResources().getColor(R.color.black));
			payedText.setTextColor(mContext.getResources().getColor(R.color.text_common_grey));

			unpayFocus.setVisibility(View.VISIBLE);
			payedFocus.setVisibility(View.INVISIBLE);

			unpayView.setVisibility(View.VISIBLE);
			payedView.setVisibility(View.GONE);
		} else if (index == PAYED) {
			unpayText.setTextColor(mContext.getResources().getColor(R.color.text_common_grey));
			payedText.setTextColor(mContext.getResources().getColor(R.color.black));

			unpayFocus.setVisibility(View.INVISIBLE);
			payedFocus.setVisibility(View.VISIBLE);

			unpayView.setVisibility(View.GONE);
			if (payedView.getVisibility() == View.GONE) {
				payedView.setVisibility(View.VISIBLE);
				if (mPayedListAdapter != null && mDataPayedList.size() > 0) {
					mPayedListAdapter.notifyDataSetChanged();
				}
			} else {
				payedView.setVisibility(View.VISIBLE);
			}
		}
	};
//endregion
	
	/**
	 * 如果超过缴费有效期则不能缴费
	 * 
	 */
	private boolean showPay() {
		// Compares the visit time with the value from DateUtils.AppointDay(-7). A dateCompare
		// result of 0 or below counts as still within the payment window.
		String treatTime = YiXinApp.treatmentObject.getTreatmentTime();
		String outTime = DateUtils.AppointDay(-7);
		return DateUtils.dateCompare(outTime, treatTime) <= 0;
	}
	
	public static final class UnPayViewHolder {
		public LinearLayout projectDes;
		public LinearLayout subProjectDes;
		public LinearLayout payDes;
		public TextView mPayName;
		public TextView mPayTotalPrice;
		public TextView subTitle;
		public ImageView mSelectImage;
		public ImageView downUp;
	}

	public static final class PayedViewHolder {
		public TextView projectName;
		public TextView isPrint;
		public TextView subProjectDes;
		public TextView money;
		public ImageView upDown;
	}

	/**
	 * Parses the text and rounds it half up to scale places using a BigDecimal built from the
	 * double's string form. For example, round("2.345", 2) gives 2.35. Text that cannot be parsed
	 * throws before the scale check.
	 */
	public static double round(String value, int scale) {
		// 按scale位小数四舍五入

		Double v = Double.parseDouble(value);
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b = null;
		if (v == null)
			b = new BigDecimal("0.0");
		else
			b = new BigDecimal(Double.toString(v));
		BigDecimal one = new BigDecimal("1");
		return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

}
