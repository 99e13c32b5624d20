/*
 * Shows the confirmation screen for a hospital registration, where the user can pay now or book an
 * appointment, using Intent extras and saved settings. onCreate runs initData and then setupView,
 * and for a department registration that arrives without a category it loads the category before
 * the fee. Each onResume reloads the patient name and the fee, and rechecks the stored treatment
 * card. The fee reply sets money and the fee breakdown, which paramsInfo then puts into the shared
 * param_guidance map. pay() hands that map to SelectPayActivity, and the appointment button sends
 * it to the server, whose reply comes back to yuyueTask.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.MultipleClickProcess;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.util.TreatmentCardDBUtils;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.webservice.NetAPI;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.webservice.WSTask.TaskListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class NewRegistrationInfoActivity extends Activity {
	/**
	 * Selectors for paramsInfo: 3 builds the appointment key set sent by the appointment button,
	 * and 4 builds the payment key set used by pay().
	 */
	public static final int TYPE_OF_ORDER = 3;
	public static final int TYPE_OF_REGISTER = 4;
	private Activity mContext;
	private TextView value_regiter_hospital;
	private TextView value_regiter_department;
	private LinearLayout address;
	private TextView value_regiter_departmentaddress;
	private TextView value_regiter_doctor;
	private TextView value_regiter_fee;
	private String hospitalName;
	private String hospitalID;
	private TextView persion_name;
	private String departName;
	/**
	 * Stays empty until showWebView fills it with the current date-time the first time it is
	 * needed, and then keeps that value.
	 */
	String orderTime = "";
	private String departID;
	private String doctorID;
	private Button submit;
	private String doctorName;
	private String treatmentDay;
	private String morning;
	private String startTime;
	private String endTime;
	private String morning_noon;
	private String timeType;
	private String selectedDay;
	private String clickTime;
	private String doctorType;
	private String doctorTypeName;
	private String doctorPaibanID;
	private String selectStartTime;
	private String selectEndTime;
	private String isneedcad;
	private String count;
	/**
	 * Queue number taken from the Intent; paramsInfo sends it only when the registration mode
	 * (GHMS) is "3".
	 */
	private String IDLXH;
	private int lastNumber;
	private String cat;
	private String catName;
	private TextView menzhen_date;
	private TextView menzhen_leixing;
	private TextView time;
	public static final int REQUEST_ADD_TREATMENT_CARD = 9;
	private LinearLayout selectTime;
	private TextView card;
	private String checkTime;
	private String CKSMC = "";
	private String CKSBM = "";
	private String FYMC = "";
	private String FYBM = "";
	private boolean isBYYGH;

	private String departaddress;
	private String money;
	private String officeName;
	// 挂号类型
	private String IGHLX = "2";
	/**
	 * Holds the isYY extra, which the code searches for "01" and "02" to decide which buttons
	 * appear; setupView calls contains on it, so the extra must be present.
	 */
	private String isorder;
	private String URL;
	String tempStr = "";
	/**
	 * Copied from the fee reply and echoed unchanged into both parameter sets.
	 */
	private String BYSFWF = "";
	/**
	 * Queue number from the appointment reply, shown only by the success dialog.
	 */
	private String lineNumber;
	private String timeValue;
	String tn = "";
	String CDDH = "";
	String treamentDes = "";
	String CDLJG = "";
	String CYLJG = "";
	String merId = "";

	/**
	 * Read once in onCreate; when true, submit and appointment both require a card, and the card
	 * is sent as certificate type "2" with IGHFS "2".
	 */
	private boolean needTreatmentCard = false;
	/**
	 * Cleared by verifyCard on every resume, and refilled only when the server confirms the stored
	 * card or when CheckListener parses one, so a stale card is never reused.
	 */
	private String treatmentCard = "";
	ArrayList<checkObject> checkList = new ArrayList<checkObject>();

	private Button yy_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		setContentView(R.layout.register_info);
		mContext = this;
		needTreatmentCard = HospitalInfoS.getNeedTreatment(mContext);
		ActivityStackManager.add(this);
		initData();
		setupView();
		// The fee query sends doctorType, so a department registration with no category fetches
		// the category first; loadGHZL then calls loadFYMX itself.
		if (isDepart && Tools.isEmpty(doctorTypeName)) {
			loadGHZL();
		}
	}

	@Override
	protected void onResume() {
		persion_name.setText(Settings.getName(mContext));
		if (isDepart && Tools.isEmpty(doctorTypeName)) {
			if (!isFirtst) {
				loadFYMX();
			}
			isFirtst = false;
		} else {
			loadFYMX();
		}
		// Runs on every resume so a card chosen in TreatmentCardListActivity is revalidated on
		// return.
		verifyCard();
		super.onResume();
	}

	/**
	 * Wipes the shown and held card first, then asks the hospital server to check the card stored
	 * for this hospitalID against the user's ID card; with no stored card, no request is made and
	 * the card stays blank.
	 */
	private void verifyCard() {
		card.setText("");
		treatmentCard = "";
		if (!StringUtils.isNull(TreatmentCardDBUtils.getOrderCard(mContext, this.hospitalID))) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("CSFZH", Settings.getIDCard(mContext));
			param.put("CYLKH", TreatmentCardDBUtils.getOrderCard(mContext, this.hospitalID));
			try {
				NetAPI.RequestListOKHttp(mContext, verifyCardListener, "KK10040|verifyCard", param, Settings.getHospitalURL(mContext));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Takes the first reply row; if reading it throws (for example an empty list), it returns and
	 * leaves the card blank. IICZT "1" accepts the stored card; any other value prompts for a new
	 * card, but only when a card is required.
	 */
	WSTask.TaskListener verifyCardListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList objectList = (XMLObjectList) result;
			HashMap<String, String> map = null;
			try {
				map = (HashMap<String, String>) objectList.getContent().get(0);
			} catch (Exception e) {
				return;
			}
			if (map.get("IICZT").equals("1")) {
				card.setText(TreatmentCardDBUtils.getOrderCard(mContext, NewRegistrationInfoActivity.this.hospitalID));
				treatmentCard = TreatmentCardDBUtils.getOrderCard(mContext, NewRegistrationInfoActivity.this.hospitalID);
			} else {
				// 校验失败
				if (needTreatmentCard) {
					showNotice(null);
				}

			}

		}

		// Errors are ignored, which leaves the card blank as verifyCard set it.
		@Override
		public void onError(String action, String errcode, Exception ex) {

		}

	};

	/**
	 * 当医院关联的就诊卡无效时，提示用户跳转到绑定就诊卡的界面
	 */
	private void showNotice(String contentString) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.exit_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.titlecontent);
		title.setText("提示");
		TextView content = (TextView) view.findViewById(R.id.dialog_content);
		if (StringUtils.isNull(contentString)) {
			content.setText("当前就诊卡已经失效，需要重新绑定新的就诊卡才可以使用该功能！是否前去绑定？");
		} else {
			content.setText(contentString);
		}

		Context c = new ContextThemeWrapper(mContext, R.style.custom_dialog);
		final AlertDialog dialog = new AlertDialog.Builder(c).create();

		dialog.setTitle("");
		// Sizing and content are applied to the window only after show(), and the buttons are then
		// found through the window rather than the inflated view's parent.
		dialog.show();

		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		WindowManager m = mContext.getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Width is 80% of the display width, e.g. a 1080 px wide display gives (int)(1080 × 0.8) =
		// 864 px.
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		window.setAttributes(p);
		window.setContentView(view);
		Button positiveBtn = (Button) window.findViewById(R.id.button_ok);
		positiveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

				if (StringUtils.isNull(contentString)) {
					Intent intent = new Intent(mContext, TreatmentCardListActivity.class);
					intent.putExtra("grid", Settings.getTreatmentGRID(mContext));
					intent.putExtra("appointment", true);
					mContext.startActivityForResult(intent, 1);
				}

			}
		});
		positiveBtn.setLongClickable(false);
		Button negativeBtn = (Button) window.findViewById(R.id.button_cancel);
		// A custom message leaves OK as the only button.
		if (!StringUtils.isNull(contentString)) {
			negativeBtn.setVisibility(View.GONE);
		}
		negativeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				mContext.finish();
			}
		});
		positiveBtn.setLongClickable(false);
	}

	/**
	 * One listener object is reused for every card query, so its click flag must be set before
	 * each request, as checkNeedTreatmentCard does.
	 */
	CheckListener checkTask = new CheckListener();
	private boolean isDepart = false;
	private boolean isFirtst = true;

	/**
	 * Queries the card status by the user's name and ID card; isClick goes both to the listener,
	 * which shows dialogs only when it is true, and to WSTask.
	 */
	private void checkNeedTreatmentCard(boolean isClick) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CXM", Settings.getName(mContext));
		map.put("CSFZH", Settings.getIDCard(mContext));

		checkTask.setIsClick(isClick);

		new WSTask(this, checkTask, "KK10027|addCardQry", map, 1, Settings.getHospitalURL(mContext), isClick).execute();
	}

	class ViewHolder {
		public ImageView isClick;
		public TextView time;
	}

	class checkObject {
		public String time;
		public String num;
		public boolean isClick;
		public String timeStart;
		public String timeEnd;
	}

	/**
	 * Reads CYLKH from the first reply row. "-1" means no card has been opened (per the inline
	 * comment). Any other non-empty value is split on "|": the first part becomes treatmentCard
	 * and the second, if present, fills the message. For example, "A1|B2" sets card "A1" and shows
	 * "B2", while "A1" alone shows "A1".
	 */
	class CheckListener implements TaskListener {
		private boolean click = false;

		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLObjectList l = (XMLObjectList) result;
				if (l.getContent() != null && l.getContent().size() >= 1) {
					String data = ((HashMap<String, String>) l.getContent().get(0)).get("CYLKH");
					if (!StringUtils.isNull(data) && !"-1".equals(data)) {// 已开卡
						String[] split = data.split("\\|");
						treatmentCard = split[0];
						if (!StringUtils.isNull(treatmentCard)) {
						}

						if (click) {
							// The text "null" in any letter case gets its own message; any other
							// card gets a non-cancellable confirmation whose OK goes straight to
							// pay().
							if ("null".equalsIgnoreCase(treatmentCard.trim())) {
								CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.treatment_card_tips3));
								alert.hiddenCancel();
							} else {
								CustomAlertDialog alert = new CustomAlertDialog(mContext,
										getString(R.string.treatment_card_tips2, split.length > 1 ? split[1] : split[0]));
								alert.hiddenCancel();
								alert.getDialog().setCancelable(false);
								alert.setOnPositiveClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										pay();
									}
								});
							}

						}
					} else if ("-1".equals(data)) {// 未开卡
						if (click) {
							CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.treatment_card_tips1));
							alert.hiddenCancel();

						}
					}
				} else {
					String string = "该医院需要就诊卡,请到医院进行办理";
					CustomAlertDialog alert = new CustomAlertDialog(mContext, string);
					alert.getDialog().setCanceledOnTouchOutside(false);
					alert.hiddenCancel();
					alert.setOnPositiveClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			}
		}

		public void setIsClick(boolean click) {
			this.click = click;
		}

		/**
		 * The second argument is treated as an ID number. A trailing X is removed and
		 * Double.valueOf is used as a numeric test. If the test passes, a hint naming the hospital
		 * and the stripped number is shown; if it throws, including for null, the raw value is
		 * toasted. For example, "12345X" becomes "12345". The dialog appears only for
		 * user-initiated queries.
		 */
		@Override
		public void onError(String action, String idcard, Exception ex) {

			try {

				if (click) {
					if (idcard != null && idcard.toUpperCase().endsWith("X")) {
						idcard = idcard.substring(0, idcard.length() - 1);
					}
					Double.valueOf(idcard);
					String string = "在{h}没有找到身份证号为\n{s}<br/>的就诊卡，请确保：<br/>" + "* 您在该医院办理过就诊卡。<br/>* 办卡时的<font color='red'>身份证号和基本信息中的身份证号一致</front>。";

					// Fills the {h} and {s} placeholders with the hospital name and the stripped
					// ID number.
					string = string.replace("{h}", hospitalName).replace("{s}", idcard);

					CustomAlertDialog alert = new CustomAlertDialog(mContext, string);
					alert.hiddenCancel();

				}
			} catch (Exception e) {

				e.printStackTrace();
				Toast.makeText(mContext, idcard + "", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Receives the appointment reply. Success stores the first row's IDLXH and opens the success
	 * dialog (type 1); a parsing exception is only logged, so no dialog appears. On error, action
	 * "1000.01" opens the ID-card notice (type 0), and any other action toasts errcode.
	 */
	WSTask.TaskListener yuyueTask = new TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				try {
					XMLObjectList xmlObjectList;

					ArrayList<HashMap<String, String>> datalist;
					xmlObjectList = (XMLObjectList) result;
					datalist = xmlObjectList.getContent();
					lineNumber = datalist.get(0).get("IDLXH");
					showTimeDialog(mContext, 1, null);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Log.d("bbb", action);
			if ("1000.01".equals(action)) {
				showTimeDialog(mContext, 0, null);
			} else {
				Toast.makeText(mContext, errcode, Toast.LENGTH_LONG).show();
			}

		}

	};

	/**
	 * Copies the booking details from the Intent and takes the hospital name, code and URL from
	 * Settings. The selected start and end times begin as the passed start and end times.
	 */
	private void initData() {
		Intent intent = getIntent();
		hospitalName = Settings.getHospitalName(mContext);
		isDepart = intent.getBooleanExtra("isDepart", false);
		CKSMC = intent.getStringExtra("KSMC");
		CKSBM = intent.getStringExtra("KSBM");
		FYMC = intent.getStringExtra("FYMC");
		FYBM = intent.getStringExtra("FYBM");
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
		hospitalID = Settings.getHospitalBM(mContext);
		doctorID = intent.getStringExtra("DoctorID");
		count = intent.getStringExtra("count");
		lastNumber = intent.getIntExtra("lastNumber", 0);
		checkTime = intent.getStringExtra("checkTime");
		if (isDepart) {
			IGHLX = "1";
		} else {
			IGHLX = "2";
		}
		isorder = intent.getStringExtra("isYY");
		departaddress = intent.getStringExtra("departAddress");
		officeName = intent.getStringExtra("ZSMC");
		morning = intent.getStringExtra("IFDBM");
		URL = Settings.getHospitalURL(mContext);
		IDLXH = intent.getStringExtra("IDLXH");
	}

	/**
	 * Depends on fields from initData. It also reads cat, catName and time from the Intent, so
	 * paramsInfo's category fallback only works after this has run.
	 */
	public void setupView() {
		ImageView house = (ImageView) findViewById(R.id.house);
		house.setVisibility(View.VISIBLE);
		house.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityStackManager.clearSubActivityToMain();
			}
		});
		value_regiter_hospital = (TextView) findViewById(R.id.value_regiter_hospital);
		value_regiter_hospital.setText(hospitalName);
		value_regiter_department = (TextView) findViewById(R.id.value_regiter_department);
		// For doctor registrations the subdepartment is appended, e.g. departName "A" with CKSMC
		// "B" shows "A (B)".
		if (isDepart) {
			value_regiter_department.setText(departName);
		} else {
			value_regiter_department.setText(departName + " (" + CKSMC + ")");
		}
		// The branch row and its divider are hidden when there is no branch name; the address row
		// does the same below.
		if (!StringUtils.isNull(FYMC)) {
			((TextView) findViewById(R.id.value_regiter_fenyuan)).setText(FYMC);
		} else {
			findViewById(R.id.fymc_line).setVisibility(View.GONE);
			findViewById(R.id.fymc_layout).setVisibility(View.GONE);
		}
		address = (LinearLayout) findViewById(R.id.address);
		value_regiter_departmentaddress = (TextView) findViewById(R.id.value_regiter_departaddress);
		if (departaddress != null && !"".equals(departaddress)) {
			value_regiter_departmentaddress.setText(departaddress);
		} else {
			address.setVisibility(View.GONE);
			findViewById(R.id.last_line).setVisibility(View.GONE);
		}
		TextView officename = (TextView) findViewById(R.id.value_regiter_officename);
		officename.setText(officeName);
		value_regiter_doctor = (TextView) findViewById(R.id.value_regiter_doctor);
		value_regiter_doctor.setText(doctorName);
		menzhen_leixing = (TextView) findViewById(R.id.menzhen_leixing);
		menzhen_leixing.setText(doctorTypeName);

		card = (TextView) findViewById(R.id.value_regiter_card);
		menzhen_date = (TextView) findViewById(R.id.menzhen_date);
		menzhen_date.setText(treatmentDay);
		value_regiter_fee = (TextView) findViewById(R.id.value_regiter_fee);
		value_regiter_fee.setText("");
		persion_name = (TextView) findViewById(R.id.value_patient);
		persion_name.setText(Settings.getName(mContext));
		selectTime = (LinearLayout) findViewById(R.id.select_time);
		time = (TextView) findViewById(R.id.time);
		// In mode "3" the range is built from the trimmed times, e.g. " 08:00" and "08:30 " give
		// "08:00~08:30"; otherwise the checkTime extra is shown.
		if ("3".equals(HospitalInfoS.getGHMS(mContext))) {
			time.setText(selectStartTime.trim() + "~" + selectEndTime.trim());
		} else {
			time.setText(checkTime);
		}

		LinearLayout changePerson = (LinearLayout) findViewById(R.id.pick_person);
		changePerson.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyFamilyMember.class);
				intent.putExtra("appointment", true);
				mContext.startActivity(intent);
			}
		});
		LinearLayout pickCard = (LinearLayout) findViewById(R.id.pick_card);
		// Uses the same request code 1 as showNotice; the chosen card is checked again by
		// verifyCard when this screen resumes.
		pickCard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TreatmentCardListActivity.class);
				intent.putExtra("grid", Settings.getTreatmentGRID(mContext));
				intent.putExtra("appointment", true);
				mContext.startActivityForResult(intent, 1);
			}
		});

		LinearLayout FYDetail = (LinearLayout) findViewById(R.id.fy_detail);
		FYDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A non-empty fee text means the fee load succeeded and the label's tag holds the
				// breakdown map; otherwise the fee is loaded again.
				if (!Tools.isEmpty(value_regiter_fee.getText().toString())) {
					showTimeDialog(mContext, 2, (HashMap<String, String>) value_regiter_fee.getTag());
				} else {
					loadFYMX();
				}

			}
		});

		submit = (Button) findViewById(R.id.btn_submmit);

		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: a missing grid opens the ID-card notice, then a required
				// but missing card shows a toast, and only then does pay() run.
				if (StringUtils.isNull(Settings.getGrid(mContext))) {
					showTimeDialog(mContext, 0, null);
				} else if (needTreatmentCard && StringUtils.isNull(treatmentCard)) {
					ToastShowUtil.showToast(mContext, "请选择就诊卡");
				} else {
					pay();
				}
			}
		});

		yy_button = (Button) findViewById(R.id.button_yy);
		// The appointment button goes through MultipleClickProcess, whose onNoDoubleClick below
		// does the work.
		yy_button.setOnClickListener(clickProcess);

		TextView rebateWarm = (TextView) findViewById(R.id.rebate_warming);
		rebateWarm.setVisibility(View.VISIBLE);
		rebateWarm.setText("退号请于就诊时间前" + HospitalInfoS.getRegHour(mContext) + "小时申请退号。超过允许退号时间请到窗口退号！");
		// Only "01" shows just the appointment button and hides the refund note; only "02" shows
		// just the pay button; both codes, e.g. "01,02", show both buttons; neither code hides
		// both buttons and shows the notice view.
		if (isorder.contains("01") && !isorder.contains("02")) {
			yy_button.setVisibility(View.VISIBLE);
			submit.setVisibility(View.GONE);
			rebateWarm.setVisibility(View.GONE);
		} else if (isorder.contains("02") && !isorder.contains("01")) {
			submit.setVisibility(View.VISIBLE);
			yy_button.setVisibility(View.GONE);
		} else if (isorder.contains("02") && isorder.contains("01")) {
			yy_button.setVisibility(View.VISIBLE);
			submit.setVisibility(View.VISIBLE);
		} else {
			rebateWarm.setVisibility(View.GONE);
			yy_button.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
			TextView notice = (TextView) findViewById(R.id.notice);
			notice.setVisibility(View.VISIBLE);
		}

		TextView titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText(mContext.getString(R.string.treament_guahao_title));

		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});

		Intent intent = getIntent();
		cat = intent.getStringExtra("cat");
		catName = intent.getStringExtra("catName");
		timeValue = intent.getStringExtra("time");

		// Department registrations have no doctor, so the consulting-room and doctor rows and
		// their dividers are hidden.
		if ("1".equals(IGHLX)) {
			findViewById(R.id.zsmc_layout).setVisibility(View.GONE);
			findViewById(R.id.doctor_lay).setVisibility(View.GONE);
			findViewById(R.id.zsmc_line).setVisibility(View.GONE);
			findViewById(R.id.doctor_line).setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the payment key set and opens the payment-method screen with it, the pay action
	 * name, the amount from the fee reply and the hospital code and name.
	 */
	private void pay() {

		paramsInfo(TYPE_OF_REGISTER);

		Intent intent = new Intent(this, SelectPayActivity.class);
		intent.putExtra("pay_type", "1");
		intent.putExtra("pay_param", param_guidance);
		intent.putExtra("payAction", "KK10003|doPayRequest");
		intent.putExtra("MJE", money);
		intent.putExtra("JGBM", Settings.getHospitalBM(mContext));
		intent.putExtra("hospitalName", Settings.getHospitalName(mContext));
		startActivity(intent);

	}

	/**
	 * Replaced with a new map on every paramsInfo call; it is shared by pay() and the appointment
	 * click.
	 */
	HashMap<String, String> param_guidance;
	SpannableStringBuilder style;

	/**
	 * The certificate choice is the same in both branches: a required card sends type "2" with the
	 * card (or "" if null); an optional card that was picked also sends type "2"; otherwise type
	 * "1" is sent with the ID card. The register set also carries the operator, the HIS URL and a
	 * payment code, while the order set carries the mobile number and the IFDBM period code.
	 */
	private void paramsInfo(int type) {
		param_guidance = new HashMap<String, String>();
		if (type == TYPE_OF_REGISTER) {

			param_guidance.put("BYSFWF", BYSFWF);

			if (needTreatmentCard) {
				param_guidance.put("IJZRZJLX", "2");// 证件类型 1-身份证，2-​就诊卡，3社保卡
				param_guidance.put("CJZRZJBH", treatmentCard == null ? "" : treatmentCard);// 就诊人证件编号
			} else if (!StringUtils.isNull(treatmentCard)) {
				param_guidance.put("IJZRZJLX", "2");// 证件类型 1-身份证，2-​就诊卡，3社保卡
				param_guidance.put("CJZRZJBH", treatmentCard == null ? "" : treatmentCard);// 就诊人证件编号
			} else {
				param_guidance.put("IJZRZJLX", "1");// 证件类型 1-身份证，2-​就诊卡，3社保卡
				param_guidance.put("CJZRZJBH", Settings.getIDCard(mContext));// 就诊人证件编号
			}
			param_guidance.put("IJYLX", "0");// 就诊类别代码 0-本人​，1-儿童​，2-老人
			param_guidance.put("JGBM", hospitalID);// 机构编码
			param_guidance.put("CDDMS", mContext.getString(R.string.treament_guahao_money_des, money));// 订单描述
			// The category falls back to the cat extra when doctorType is empty, and its name
			// falls back to catName.
			param_guidance.put("IGHZL", StringUtils.isNull(doctorType) ? cat : doctorType);// 挂号种类
			param_guidance.put("CGHZL", StringUtils.isNull(doctorTypeName) ? catName : doctorTypeName);// 挂号种类名称
			param_guidance.put("JGMC", hospitalName);// HIS端医院名称
			param_guidance.put("IGHLX", IGHLX);// 挂号类型 1按科室挂号，2按医生挂号
			// Department registration sends "0" as the doctor code, plus the branch code and name.
			if ("1".equals(IGHLX)) {
				param_guidance.put("YSBM", "0");// 医生编码
				param_guidance.put("CFYBM", FYBM);// 分院编码
				param_guidance.put("CFYMC", FYMC);// 分院名称
				param_guidance.put("KSMC", departName);// IGHLX=1,科室名称
				param_guidance.put("KSBM", departID);// IGHLX=1,科室编码
			} else {
				param_guidance.put("YSBM", doctorID);// 医生编码
				param_guidance.put("KSMC", CKSMC);// IGHLX=2,科室名称
				param_guidance.put("KSBM", CKSBM);// IGHLX=2,科室编码
			}
			param_guidance.put("YSMC", doctorName);// 医生名称
			param_guidance.put("YSPBH", doctorPaibanID);// 医生排班编号
			param_guidance.put("IGHMS", HospitalInfoS.getGHMS(mContext));// 挂号模式
			param_guidance.put("MJE", money);// 支付总金额
			param_guidance.put("IGHFS", needTreatmentCard ? "2" : "1");// 挂号方式
			param_guidance.put("CCZYID", Settings.getCID(mContext));// 操作员ID
			param_guidance.put("CCZYXM", Settings.getMyName(mContext));// 操作员名称
			param_guidance.put("CJZRXM", Settings.getName(mContext));// 就诊人姓名
			param_guidance.put("CJZRXB", Settings.getSex(mContext));// 就诊人性别
			param_guidance.put("BHYMS", "3".equals(HospitalInfoS.getGHMS(mContext)) ? "1" : "0");// 是否按项目或单号模式预约
			param_guidance.put("CKKHISURL", Settings.getHospitalURL(mContext));// 医院his地址
			param_guidance.put("CZFFSBM", "1");// 支付方式编码
			param_guidance.put("DYYRQ", treatmentDay.trim());// 预约日期
			// Mode "3" sends only the start time plus IDLXH; other modes send a range, e.g.
			// "08:00" and "08:30" give "08:00-08:30". In this branch a null date or time throws.
			if ("3".equals(HospitalInfoS.getGHMS(mContext))) {
				param_guidance.put("CYYSJD", selectStartTime.trim());// 预约时间段
				param_guidance.put("IDLXH", IDLXH);
			} else {
				param_guidance.put("CYYSJD", selectStartTime.trim() + "-" + selectEndTime.trim());// 预约时间段
			}
		} else if (type == TYPE_OF_ORDER) {
			param_guidance.put("BYSFWF", BYSFWF);

			if (needTreatmentCard) {
				param_guidance.put("IJZRZJLX", "2");// 证件类型 1-身份证，2-​就诊卡，3社保卡
				param_guidance.put("CJZRZJBH", treatmentCard == null ? "" : treatmentCard);// 就诊人证件编号
			} else if (!StringUtils.isNull(treatmentCard)) {
				param_guidance.put("IJZRZJLX", "2");// 证件类型 1-身份证，2-​就诊卡，3社保卡
				param_guidance.put("CJZRZJBH", treatmentCard == null ? "" : treatmentCard);// 就诊人证件编号
			} else {
				param_guidance.put("IJZRZJLX", "1");// 证件类型 1-身份证，2-​就诊卡，3社保卡
				param_guidance.put("CJZRZJBH", Settings.getIDCard(mContext));// 就诊人证件编号
			}
			param_guidance.put("YSPBH", doctorPaibanID);// 医生排班编号
			param_guidance.put("IGHMS", HospitalInfoS.getGHMS(mContext));// 挂号模式
			param_guidance.put("CGHZL", StringUtils.isNull(doctorTypeName) ? catName : doctorTypeName);// 挂号种类名称
			param_guidance.put("IGHZL", StringUtils.isNull(doctorType) ? cat : doctorType);// 挂号种类
			param_guidance.put("IGHLX", IGHLX);// 挂号类型 1按科室挂号，2按医生挂号
			if ("1".equals(IGHLX)) {
				param_guidance.put("CFYBM", FYBM);// 分院编码
				param_guidance.put("CFYMC", FYMC);// 分院名称
				param_guidance.put("KSMC", departName);// IGHLX=1,科室名称
				param_guidance.put("KSBM", departID);// IGHLX=1,科室编码
			} else {
				param_guidance.put("KSMC", CKSMC);// IGHLX=2,科室名称
				param_guidance.put("KSBM", CKSBM);// IGHLX=2,科室编码
			}
			param_guidance.put("IGHFS", needTreatmentCard ? "2" : "1");// 挂号方式
			param_guidance.put("JGMC", hospitalName);// 机构名称
			param_guidance.put("MJE", money);// 总金额
			param_guidance.put("YSBM", doctorID);// 医生编码
			param_guidance.put("YSMC", doctorName);// 医生名称
			param_guidance.put("IFDBM", morning_noon);// 时段编码
			param_guidance.put("JGBM", hospitalID);// 机构编码
			param_guidance.put("CJZRXB", Settings.getSex(mContext));// 就诊人性别
			param_guidance.put("CJZRXM", Settings.getName(mContext));// 就诊人姓名
			param_guidance.put("CJZRSJH", Settings.getMobile(mContext));// 手机号
			param_guidance.put("BHYMS", "3".equals(HospitalInfoS.getGHMS(mContext)) ? "1" : "0");// 是否按项目或单号模式预约
			// In the order branch, a null date or time only logs the error and leaves that key out
			// of the map.
			try {
				param_guidance.put("DYYRQ", treatmentDay.trim());// 预约日期
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("3".equals(HospitalInfoS.getGHMS(mContext))) {
				try {
					param_guidance.put("CYYSJD", selectStartTime.trim());// 预约时间段
				} catch (Exception e) {
					e.printStackTrace();
				}
				param_guidance.put("IDLXH", IDLXH);
			} else {
				try {
					param_guidance.put("CYYSJD", selectStartTime.trim() + "-" + selectEndTime.trim());// 预约时间段
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Fills orderTime if it is still empty, then opens WebviewActivity with zoom and back
	 * disabled. The notify address carries the order ID, the device ESN, CDLJG, CYLJG, merId, type
	 * "R1" and orderTime as query parameters.
	 */
	private void showWebView(String orderID) {
		if (android.text.TextUtils.isEmpty(orderTime)) {
			orderTime = DateUtils.getDateTime();
		}

		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("isShowZoom", false);
		intent.putExtra("noback", true);
		intent.putExtra(
				"URL",
				"http://203.0.113.42:8820/KKCLOUD/Account/PayNotify.jsp?CDDH="
						+ orderID
						+ "&CSJM="
						+ PhoneUtil.getEsn(this)
						+ "&CDLJG="
						+ CDLJG
						+ "&CYLJG="
						+ CYLJG
						+ "&merId="
						+ merId
						+ "&type="
						+ "R1"
						+ "&dTime="
						+ orderTime);
		Log.d("bbb", "http://203.0.113.42:8820/KKCLOUD/Account/PayNotify.jsp?CDDH="
				+ orderID
				+ "&CSJM="
				+ PhoneUtil.getEsn(this)
				+ "&CDLJG="
				+ CDLJG
				+ "&CYLJG="
				+ CYLJG
				+ "&merId="
				+ merId
				+ "&type="
				+ "R1"
				+ "&dTime="
				+ orderTime);
		intent.putExtra("TITLE", mContext.getString(R.string.gh_btn_appointment));

		intent.putExtra("payType", 100);

		startActivity(intent);
	}

	public static final int PLUGIN_VALID = 0;

	public static final int PLUGIN_NOT_INSTALLED = -1;

	public static final int PLUGIN_NEED_UPGRADE = 2;

	/**
	 * type 1 shows the booking-success view, type 0 shows the ID-card notice whose OK opens
	 * EditPersonInfoActivity, and type 2 shows the fee breakdown from hashMap. Each dialog is
	 * sized to 80% of the screen width, and any other type shows it with no content.
	 */
	public void showTimeDialog(Context context, int type, HashMap<String, String> hashMap) {
		Context c = new ContextThemeWrapper(context, R.style.custom_dialog);

		final AlertDialog dialog = new AlertDialog.Builder(c).create();

		dialog.setTitle("");
		dialog.show();

		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes();
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
		window.setAttributes(p);

		if (type == 1) {

			window.setContentView(R.layout.yuyue_success);
			window.setGravity(Gravity.CENTER);
			TextView linenumber = (TextView) window.findViewById(R.id.yuyue_line);
			// The queue-number line is visible only in mode "3", e.g. lineNumber 5 and period P
			// give "排队号:5(P)".
			if ("3".equals(HospitalInfoS.getGHMS(mContext))) {
				linenumber.setVisibility(View.VISIBLE);
			} else {
				linenumber.setVisibility(View.GONE);
			}
			linenumber.setText("排队号:" + lineNumber + "(" + morning_noon + ")");
			Button cancel = (Button) window.findViewById(R.id.yuyue_button);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button home = (Button) window.findViewById(R.id.home_button);
			home.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Leaves this screen for the treatment tab of MainActivity.
					onGoBack();

				}
			});
		}
		if (type == 0) {
			window.setContentView(R.layout.activity_note_idcard);
			window.setGravity(Gravity.CENTER);
			Button cancel = (Button) window.findViewById(R.id.button_ok);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, EditPersonInfoActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}
			});
		}
		// hashMap must be non-null here; the caller passes the fee label's tag. The registration
		// and treatment fees show whenever they are non-empty, while the three surcharges also
		// need a non-zero value, so "0.00" parses to 0 and is hidden.
		if (type == 2) {
			window.setContentView(R.layout.fymx_detail_view);
			window.setGravity(Gravity.CENTER);

			TextView txtGhf = (TextView) window.findViewById(R.id.ghf);
			TextView txtZlf = (TextView) window.findViewById(R.id.zlf);
			TextView txtGhfjf = (TextView) window.findViewById(R.id.ghfjf);
			TextView txtKsfjf = (TextView) window.findViewById(R.id.ksfjf);
			TextView txtYsfwf = (TextView) window.findViewById(R.id.ysfwf);

			if (!StringUtils.isNull(hashMap.get("MGH"))) {
				txtGhf.setVisibility(View.VISIBLE);
				txtGhf.setText(new StringBuilder("挂号费：").append(hashMap.get("MGH")).append("元").toString());
			} else {
				txtGhf.setVisibility(View.GONE);
			}

			if (!StringUtils.isNull(hashMap.get("MZL"))) {
				txtZlf.setVisibility(View.VISIBLE);
				txtZlf.setText(new StringBuilder("诊疗费：").append(hashMap.get("MZL")).append("元").toString());
			} else {
				txtZlf.setVisibility(View.GONE);
			}

			if (!StringUtils.isNull(hashMap.get("MGHFJF")) && Double.parseDouble(hashMap.get("MGHFJF")) != 0d) {
				txtGhfjf.setVisibility(View.VISIBLE);
				txtGhfjf.setText(new StringBuilder("挂号附加费：").append(hashMap.get("MGHFJF")).append("元").toString());
			} else {
				txtGhfjf.setVisibility(View.GONE);
			}

			if (!StringUtils.isNull(hashMap.get("MKSFJF")) && Double.parseDouble(hashMap.get("MKSFJF")) != 0d) {
				txtKsfjf.setVisibility(View.VISIBLE);
				txtKsfjf.setText(new StringBuilder("科室附加费：").append(hashMap.get("MKSFJF")).append("元").toString());
			} else {
				txtKsfjf.setVisibility(View.GONE);
			}

			if (!StringUtils.isNull(hashMap.get("MYSFWF")) && Double.parseDouble(hashMap.get("MYSFWF")) != 0d) {
				txtYsfwf.setVisibility(View.VISIBLE);
				txtYsfwf.setText(new StringBuilder("药事服务费：").append(hashMap.get("MYSFWF")).append("元").toString());
			} else {
				txtYsfwf.setVisibility(View.GONE);
			}

			Button cancel = (Button) window.findViewById(R.id.button_ok);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/** 加载挂号种类 **/
	private void loadGHZL() {
		HashMap<String, String> param = new HashMap<String, String>();
		try {
			NetAPI.RequestListOKHttp(mContext, new TaskListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(String action, Object result) {
					XMLObjectList objectList = (XMLObjectList) result;
					try {
						HashMap<String, String> map = (HashMap<String, String>) objectList.getContent().get(0);
						NewRegistrationInfoActivity.this.doctorType = map.get("IGHZL");
						NewRegistrationInfoActivity.this.doctorTypeName = map.get("CGHZL");

						menzhen_leixing.setText(doctorTypeName);

						loadFYMX();
					} catch (Exception e) {
						laodMoneyFaild();
					}
				}

				@Override
				public void onError(String action, String errcode, Exception ex) {
					laodMoneyFaild();
				}
			}, "KK10039|getGHZL", param, Settings.getHospitalURL(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 加载费用明细 **/
	TaskListener fYMXListener = new TaskListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList objectList = (XMLObjectList) result;
			ArrayList<HashMap<String, String>> content = objectList.getContent();
			if (content != null && content.size() > 0) {
				HashMap<String, String> hashMap = content.get(0);
				BYSFWF = hashMap.get("BYSFWF");
				money = hashMap.get("MZJE");
				if (StringUtils.isNull(money)) {
					laodMoneyFaild();
				} else {
					value_regiter_fee.setText(money + "元");
					value_regiter_fee.setTag(hashMap);
					// When paying is offered, only the exact text "0.00" hides the pay button; "0"
					// or "0.0" would still show it.
					if (isorder.contains("02")) {
						if (money.equals("0.00")) {
							submit.setVisibility(View.GONE);
						} else {
							submit.setVisibility(View.VISIBLE);
						}
					}
				}
			} else {
				laodMoneyFaild();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			laodMoneyFaild();
		}
	};

	/** 加载费用明细 **/
	private void loadFYMX() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("IKSBM", departID);
		params.put("IGHZL", doctorType);
		if (needTreatmentCard) {
			params.put("IJZRZJLX", "2");// 证件类型 1-身份证，2-​就诊卡，3社保卡
			params.put("CJZRZJBH", treatmentCard == null ? "" : treatmentCard);// 就诊人证件编号
		} else {
			params.put("IJZRZJLX", "1");// 证件类型 1-身份证，2-​就诊卡，3社保卡
			params.put("CJZRZJBH", Settings.getIDCard(mContext));// 就诊人证件编号
		}
		try {
			NetAPI.RequestListOKHttp(mContext, fYMXListener, "KK10039|getCharges", params, Settings.getHospitalURL(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog cannot be cancelled and its OK finishes the activity, so a failed fee load always
	 * ends this screen.
	 */
	private void laodMoneyFaild() {
		CustomAlertDialog alert = new CustomAlertDialog(mContext, "费用信息获取失败，请重试");
		alert.hiddenCancel();
		alert.getDialog().setCancelable(false);
		alert.setOnPositiveClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
	}

	MultipleClickProcess clickProcess = new MultipleClickProcess() {

		@Override
		public void onNoDoubleClick(View view) {
			// Clicking replaces the app-wide YiXinApp.treatmentObject with a new one for this
			// hospital, then builds the order key set before the date check.
			if (needTreatmentCard && StringUtils.isNull(treatmentCard)) {
				ToastShowUtil.showToast(mContext, "请选择就诊卡");
			} else {
				YiXinApp.treatmentObject = new TreatmentObject();
				YiXinApp.treatmentObject.setTreatmentHospitalID(hospitalID);
				paramsInfo(TYPE_OF_ORDER);
				HashMap<String, String> payParam3 = param_guidance;
				// Keeps the first ten characters, the yyyy-MM-dd part. If the text is shorter,
				// substring throws and the untrimmed string is parsed as is.
				String time = treatmentDay.trim() + " " + selectStartTime.trim();
				try {
					time = time.substring(0, 10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Date nowdate = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String time2 = sdf.format(nowdate);
				try {
					Date dt1 = sdf.parse(time);
					Date dt2 = sdf.parse(time2);
					// When GHMS is not that exact text and the booking date equals today, a hint
					// is shown and the request is not sent. If either date fails to parse, the
					// check is skipped and the request still goes out.
					if (!"当天可以预约的医院".equals(HospitalInfoS.getGHMS(mContext))) {
						if (dt1.getTime() == dt2.getTime()) {
							CustomAlertDialog alert = new CustomAlertDialog(mContext, getString(R.string.yy_tishi));
							alert.hiddenCancel();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Sends the order key set; the reply is handled by yuyueTask.
				new WSTask(NewRegistrationInfoActivity.this, yuyueTask, "KK10025|doAppointments", payParam3, 1, Settings.getHospitalURL(mContext)).execute();
			}

		}
	};

	@Override
	public void onBackPressed() {
		finish();
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "RegistrationInfoActivity is destroy");
	}

	/**
	 * Finishes this screen and opens MainActivity with "to" set to TAG_TREATMENT and the paySucess
	 * flag set to true.
	 */
	private void onGoBack() {
		finish();
		Intent intent = new Intent(mContext, MainActivity.class);
		intent.putExtra("to", "TAG_TREATMENT");
		intent.putExtra("paySucess", true);
		startActivity(intent);
	}
}
