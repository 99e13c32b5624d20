/*
 * Shows and submits a patient's feedback on one treatment as a three-panel form: a state panel, a
 * panel of five star ratings and a free-text panel. onCreate reads hospitalID, TreatmentID and
 * time from the launching intent and wires the views. loadData then queries the web service
 * through WSTask, and the task listener fills the radio group, the ratings and both comment fields
 * from any earlier answer. The submit button requires a result radio button, packs it and the
 * ratings into one pipe-separated string and hands it to submitData. submitTask closes the screen
 * only when the reply's RES.2 is "1".
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.MoveRatingBar;

import java.util.HashMap;

public class TreatmentFeedbackActivity2 extends Activity {

	private static final String TAG = "TreatmentFeedbackActivity";

	/**
	 * CCDBM and CGNBM are passed unchanged to Record.trackErrorEvent, together with the exception,
	 * in both catch blocks.
	 */
	private static final String CCDBM = "2003";

	private static final String CGNBM = "05";

	private String hospitalID;

	private MoveRatingBar gradeBar1;

	private MoveRatingBar gradeBar2;

	private MoveRatingBar gradeBar3;

	private MoveRatingBar gradeBar4;

	private MoveRatingBar gradeBar5;

	private LinearLayout back;

	private TextView titleHead;

	private TextView labelEvalution;

	private TextView hardware_value, hushi_value, worker_value, money_worker_value, worker_skill_value;

	private EditText persionComm;

	private EditText hospitalComm;

	private TextView submit;

	private String treatmentID;

	Activity mContext;

	TextView firstNext;

	TextView gradePre;

	TextView gradeNext;

	private LinearLayout gradeLay;

	private RelativeLayout stateLay;

	private LinearLayout youSayLay;

	private RadioGroup warehouseManagementWarehouseQuerySummaryType;

	private RadioButton rbFeedbackBest, rbFeedbackBetter, rbFeedbackNo, rbFeedbackBand;

	/**
	 * Time from the launching intent, sent as PAR.4 of the query; a submission sends the current
	 * time instead.
	 */
	private String time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setupView because every listener built there uses mContext for strings,
		// toasts and finish.
		mContext = this;
		setContentView(R.layout.treatment_feedback);
		// initData must run before loadData, which skips the query when treatmentID is empty.
		// setupView must also run first, because the response callback writes into the views it
		// finds.
		initData();
		setupView();
		loadData();
	}

	private void initData() {
		Intent intent = getIntent();
		hospitalID = intent.getStringExtra("hospitalID");
		treatmentID = intent.getStringExtra("TreatmentID");
		time = intent.getStringExtra("time");

	}

	private void setupView() {
		stateLay = (RelativeLayout) this.findViewById(R.id.user_state_feedback);
		gradeLay = (LinearLayout) this.findViewById(R.id.grade_lay);
		youSayLay = (LinearLayout) this.findViewById(R.id.you_say);
		firstNext = (TextView) this.findViewById(R.id.first_next);
		gradePre = (TextView) this.findViewById(R.id.grade_pre);
		gradeNext = (TextView) this.findViewById(R.id.grade_next);
		titleHead = (TextView) this.findViewById(R.id.title);
		titleHead.setText(mContext.getString(R.string.treament_feedback_title));
		back = (LinearLayout) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mContext.finish();
			}
		});
		// The three panels are swapped by visibility: Next on the state panel shows the ratings,
		// gradePre goes back to the state panel, and gradeNext moves on to the comment panel.
		firstNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				stateLay.setVisibility(View.GONE);
				gradeLay.setVisibility(View.VISIBLE);
			}
		});
		gradePre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				stateLay.setVisibility(View.VISIBLE);
				gradeLay.setVisibility(View.GONE);
			}
		});
		gradeNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gradeLay.setVisibility(View.GONE);
				youSayLay.setVisibility(View.VISIBLE);
			}
		});
		hospitalComm = (EditText) this.findViewById(R.id.hospital_comm);
		warehouseManagementWarehouseQuerySummaryType = (RadioGroup) findViewById(R.id.warehouse_management_warehouse_query_summary_type);
		rbFeedbackBest = (RadioButton) findViewById(R.id.rb_feedback_best);
		rbFeedbackBetter = (RadioButton) findViewById(R.id.rb_feedback_better);
		rbFeedbackNo = (RadioButton) findViewById(R.id.rb_feedback_no);
		rbFeedbackBand = (RadioButton) findViewById(R.id.rb_feedback_band);

		// Each bar's listener rewrites one value label while the user changes it: bar 1 feeds
		// worker_skill_value, bar 2 hushi_value, bar 3 worker_value, bar 4 hardware_value and bar
		// 5 money_worker_value. The labels are looked up further down, and the listeners read them
		// only when a rating changes.
		gradeBar1 = (MoveRatingBar) this.findViewById(R.id.grade_bar1);
		gradeBar1.setOnRatingBarChange(new MoveRatingBar.OnRatingBarChanging() {

			@Override
			public void onRatingChanging(float rating) {
				worker_skill_value.setText(rating + mContext.getString(R.string.feedback_unit));
			}
		});
		gradeBar2 = (MoveRatingBar) this.findViewById(R.id.grade_bar2);
		gradeBar2.setOnRatingBarChange(new MoveRatingBar.OnRatingBarChanging() {

			@Override
			public void onRatingChanging(float rating) {
				hushi_value.setText(rating + mContext.getString(R.string.feedback_unit));
			}
		});
		gradeBar3 = (MoveRatingBar) this.findViewById(R.id.grade_bar3);
		gradeBar3.setOnRatingBarChange(new MoveRatingBar.OnRatingBarChanging() {

			@Override
			public void onRatingChanging(float rating) {
				worker_value.setText(rating + mContext.getString(R.string.feedback_unit));
			}
		});
		gradeBar4 = (MoveRatingBar) this.findViewById(R.id.grade_bar4);
		gradeBar4.setOnRatingBarChange(new MoveRatingBar.OnRatingBarChanging() {

			@Override
			public void onRatingChanging(float rating) {
				hardware_value.setText(rating + mContext.getString(R.string.feedback_unit));
			}
		});
		gradeBar5 = (MoveRatingBar) this.findViewById(R.id.grade_bar5);
		gradeBar5.setOnRatingBarChange(new MoveRatingBar.OnRatingBarChanging() {

			@Override
			public void onRatingChanging(float rating) {
				money_worker_value.setText(rating + mContext.getString(R.string.feedback_unit));
			}
		});

		hardware_value = (TextView) this.findViewById(R.id.hardware_value);
		money_worker_value = (TextView) this.findViewById(R.id.money_worker_value);
		worker_value = (TextView) this.findViewById(R.id.worker_value);
		hushi_value = (TextView) this.findViewById(R.id.hushi_value);
		worker_skill_value = (TextView) this.findViewById(R.id.worker_skill_value);

		// Labels start at 5. The int 5 prints as "5", while the callbacks concatenate a float and
		// print forms such as "4.5" or "5.0".
		hardware_value.setText(5 + mContext.getString(R.string.feedback_unit));
		money_worker_value.setText(5 + mContext.getString(R.string.feedback_unit));
		worker_value.setText(5 + mContext.getString(R.string.feedback_unit));
		hushi_value.setText(5 + mContext.getString(R.string.feedback_unit));
		worker_skill_value.setText(5 + mContext.getString(R.string.feedback_unit));

		persionComm = (EditText) this.findViewById(R.id.persion_comm);

		submit = (TextView) this.findViewById(R.id.btn_submmit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Maps the checked button to result code 1 to 4 in the order best, better, no,
				// band. getCheckedRadioButtonId returns -1 when nothing is checked, which leaves
				// ilx at 0.
				int rbSelectId = warehouseManagementWarehouseQuerySummaryType.getCheckedRadioButtonId();
				int ilx = 0;
				if (rbSelectId == R.id.rb_feedback_best) {
					ilx = 1;
				} else if (rbSelectId == R.id.rb_feedback_better) {
					ilx = 2;
				} else if (rbSelectId == R.id.rb_feedback_no) {
					ilx = 3;
				} else if (rbSelectId == R.id.rb_feedback_band) {
					ilx = 4;
				}
				// A missing choice blocks submission with a toast; the ratings and comments are
				// not checked, so default ratings and empty text are sent as they are.
				if (ilx == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.result_recomm), Toast.LENGTH_LONG).show();
				} else {
					// overall result, fixed "5", then the ratings in the order the service expects
					String tmp1 = ilx + "|" + "5" + "|" + gradeBar1.getRating() + "|" + gradeBar2.getRating() + "|"
							+ gradeBar3.getRating() + "|" + gradeBar5.getRating() + "|" + gradeBar4.getRating();
					// With the second button checked, ilx is 2 and the string starts "2|5|",
					// followed by the ratings of bars 1, 2, 3, 5 and 4. initFeedbackObject reads
					// them back in the same order from NPJDF2 to NPJDF6.
					submitData(tmp1, persionComm.getText().toString(), hospitalComm.getText().toString());
				}
			}
		});
		// Makes the hardware label focusable and gives it focus, so focus starts there rather than
		// in either comment field.
		hardware_value.setFocusable(true);
		hardware_value.setFocusableInTouchMode(true);
		hardware_value.requestFocus();
		hardware_value.requestFocusFromTouch();
	}

	/**
	 * Queries any earlier feedback for this treatment; with no treatmentID nothing is sent and the
	 * form keeps its defaults. The same action string is used by submitData, and PAR.2 is "1" here
	 * and "2" there.
	 */
	public void loadData() {
		if (!TextUtils.isEmpty(treatmentID)) {
			HashMap<String, String> param_department = new HashMap<String, String>();
			param_department.put("PAR.2", "1");
			param_department.put("PAR.3", treatmentID);
			param_department.put("PAR.4", time);
			param_department.put("PAR.5", "");
			param_department.put("PAR.6", this.hospitalID);
			new WSTask(mContext, task, "KK20074|" + "Query", param_department, 0).execute();
		}

	}

	/**
	 * On error only a toast is shown, and the form stays at its defaults.
	 */
	WSTask.TaskListener task = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			initFeedbackObject(result);
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext, mContext.getString(R.string.info_without), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Returns early on a null or empty result before filling the form. initFeedbackObject repeats
	 * the null and empty checks itself, which is why the task listener can call it directly.
	 */
	public void show(Object result, String from) {

		XMLObject xmlObject = (XMLObject) result;
		if (xmlObject == null || xmlObject.getContent() == null || xmlObject.getContent().size() == 0) {
			return;
		}
		initFeedbackObject(xmlObject);

	}

	/**
	 * ILX "1" to "4" checks the matching button, and any other value leaves the group unchanged.
	 * NPJDF2 to NPJDF6 set bars 1, 2, 3, 5 and 4, and a value of zero or less leaves the bar as it
	 * is.
	 */
	private void initFeedbackObject(Object result) {
		try {
			XMLObject xmlObject = (XMLObject) result;
			HashMap<String, String> content = new HashMap<String, String>();
			if (xmlObject != null) {
				content = xmlObject.getContent();
				if (content == null || content.isEmpty() == true) {
					return;
				}
				String isgood = content.get("ILX");
				if (!TextUtils.isEmpty(isgood) && isgood.equals("1")) {
					warehouseManagementWarehouseQuerySummaryType.check(R.id.rb_feedback_best);
				} else if (!TextUtils.isEmpty(isgood) && isgood.equals("2")) {
					warehouseManagementWarehouseQuerySummaryType.check(R.id.rb_feedback_better);
				} else if (!TextUtils.isEmpty(isgood) && isgood.equals("3")) {
					warehouseManagementWarehouseQuerySummaryType.check(R.id.rb_feedback_no);
				} else if (!TextUtils.isEmpty(isgood) && isgood.equals("4")) {
					warehouseManagementWarehouseQuerySummaryType.check(R.id.rb_feedback_band);
				}
				if (!TextUtils.isEmpty(content.get("NPJDF2"))) {
					// Float.valueOf throws on text that is not a number. The catch below then
					// reports it and stops, so bars already set stay set and the later keys are
					// skipped.
					Float doctorSkill = Float.valueOf(content.get("NPJDF2"));
					if (doctorSkill > 0f) {
						gradeBar1.setRating(doctorSkill);
					}
				}
				if (!TextUtils.isEmpty(content.get("NPJDF3"))) {
					Float nurseSkill = Float.valueOf(content.get("NPJDF3"));
					if (nurseSkill > 0f) {
						gradeBar2.setRating(nurseSkill);
					}
				}
				if (!TextUtils.isEmpty(content.get("NPJDF4"))) {
					Float getMoney = Float.valueOf(content.get("NPJDF4"));
					if (getMoney > 0f) {
						gradeBar3.setRating(getMoney);
					}
				}
				if (!TextUtils.isEmpty(content.get("NPJDF5"))) {
					Float getCha = Float.valueOf(content.get("NPJDF5"));
					if (getCha > 0f) {
						gradeBar5.setRating(getCha);
					}
				}
				if (!TextUtils.isEmpty(content.get("NPJDF6"))) {
					Float getHard = Float.valueOf(content.get("NPJDF6"));
					if (getHard > 0f) {
						gradeBar4.setRating(getHard);
					}
				}
				// Each comment field is overwritten only when the reply holds non-empty text for
				// it.
				if (!TextUtils.isEmpty(content.get("CJY"))) {
					persionComm.setText(content.get("CJY"));
				}
				if (!TextUtils.isEmpty(content.get("CJY2"))) {
					hospitalComm.setText(content.get("CJY2"));
				}

			}

		} catch (Exception e) {
			// Also reached when result is not an XMLObject, since the cast sits inside the try.
			Record.trackErrorEvent(mContext, "2", CCDBM, CGNBM, e, TAG + "->loading", null);
		}
	}

	/**
	 * Builds the save request: PAR.3 and PAR.6 repeat the treatment and hospital ids from the
	 * intent, PAR.4 is the current time from DateUtils, PAR.5 is the packed string, and PAR.7 and
	 * PAR.8 are the two comments.
	 */
	private void submitData(String data, String persionComm, String hoispitalComm) {
		HashMap<String, String> param_department = new HashMap<String, String>();
		param_department.put("PAR.2", "2");
		param_department.put("PAR.3", treatmentID);
		param_department.put("PAR.4", DateUtils.getDateTime());
		param_department.put("PAR.5", data);
		param_department.put("PAR.6", this.hospitalID);
		param_department.put("PAR.7", persionComm);
		param_department.put("PAR.8", hoispitalComm);
		new WSTask(mContext, submitTask, "KK20074|" + "Query", param_department, 3).execute();
	}

	WSTask.TaskListener submitTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			try {
				XMLElement root = (XMLElement) result;
				// Only RES.2 equal to "1" counts as saved. Null or any other value shows the
				// failure toast and keeps the screen open, so the user can submit again.
				String res = root.getContent().elementText("RES.2");
				if (res != null && res.equals("1")) {
					Toast.makeText(mContext, mContext.getString(R.string.treament_feedback_sucess), Toast.LENGTH_SHORT)
							.show();
					// Hands result code 0 with extra "type" 0 back to the caller before closing.
					Intent data = new Intent();
					data.putExtra("type", 0);
					mContext.setResult(0, data);
					mContext.finish();
				} else {
					Toast.makeText(mContext, mContext.getString(R.string.treament_feedback_fails), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				// A reply that is not an XMLElement, or whose getContent() is null, lands here and
				// is only reported, with no toast.
				Record.trackErrorEvent(mContext, "2", CCDBM, CGNBM, e, TAG + "->loading", null);
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// The toast shows the raw error code from WSTask.
			Toast.makeText(mContext, errcode, Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Only logs; the garbage collector calls finalize, not the activity lifecycle.
		Log.d("ddd", "TreatmentFeedbackActivity is destroy");
	}

	@Override
	public void onBackPressed() {
		// Closes the screen without calling setResult, unlike a successful submit.
		finish();
	}
}
