/*
 * Edits one person's health archive values and sends them to the web service. setupView reads grid
 * from Settings and binds the seven fields. Numeric fields are edited through onInput, which opens
 * a PersonHealthAddView on the shared params map. Choice fields go through showSelectDialog, whose
 * selectListener stores the chosen code in params and its name in the field. saveListner adds grid
 * and the non-empty numeric texts to params, sends KK20058|ModifyHealthArchive, and saveListener
 * reports the outcome, while loadListener fills the fields from the KK20058|QueryHealthArchive
 * answer requested by loadData.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.PersonHealthSelectDialog;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.PersonHealthAddView;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

/**健康档案单个界面详情
 * */
public class HealthArchiveDetailsActivity extends Activity {


	/**
	 * Request parameters shared by the save call, selectListener and each PersonHealthAddView
	 * built in onInput. Entries last for the life of the activity, so each save sends everything
	 * collected so far.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private Button mSave;
	private Button mCancel;
	private EditText mWeight;
	private EditText mHeight;
	private EditText mSmoke;
	private EditText mSportTime;
	private EditText mSport;
	private EditText mWine;
	private EditText mFood;
	private Activity mContext;
	/**
	 * Key sent as PAR.2 on both load and save. It is read in setupView, before any request can
	 * start.
	 */
	private String grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_archive_details_layout);
		// setupView uses this rather than mContext, so running it before mContext is assigned has
		// no effect on it. The listeners read mContext only later, on user action or on a reply.
		setupView();
		mContext = this;
	}

	private void loadData() {
		
		HashMap<String, String> loadParams = new HashMap<String, String>();
		loadParams.put("PAR.2", grid);
		WSTask task = new WSTask(mContext, loadListener,
				"KK20058|QueryHealthArchive", loadParams, 0, true);
		task.execute(new Void[0]);
	}

	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {

			XMLObject o = (XMLObject) result;
			HashMap<String, String> content = o.getContent();

			String NTZ = content.get("NTZ");
			try {
				if (NTZ == null) {
					NTZ = "";
				}
				else {
					
					// Keeps only the part before the decimal point, so "65.5" becomes "65". A
					// value with no point makes substring(0, -1) throw, the empty catch ignores
					// it, and the full text such as "65" is shown unchanged.
					NTZ = NTZ.substring(0, NTZ.indexOf("."));
				}
			} catch (Exception e) {
			}
			mWeight.setText(NTZ);

			String NSG = content.get("NSG");
			try {
				if (NSG == null) {
					NSG = "";
				}
				else {
					
					// Height follows the same rule as weight: "172.0" becomes "172", and text
					// without a point is kept whole.
					NSG=NSG.substring(0, NSG.indexOf("."));
				}
			} catch (Exception e) {
			}
			mHeight.setText(NSG);
			// The remaining fields are shown as received, and a missing key gives null, which
			// setText shows as empty.
			mSmoke.setText(content.get("IRXYL"));
			mWine.setText(content.get("CYJLXMC"));
			mFood.setText(content.get("CYSXGMC"));
			mSport.setText(content.get("CYDFSMC"));
			mSportTime.setText(content.get("IYDSC"));
		}

		// A failed load leaves the fields as they were and shows no message.
		@Override
		public void onError(String action, String errcode, Exception ex) {

		}
	};
	View.OnClickListener saveListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the four numeric fields are copied from the screen. The wine, food and sport
			// codes reach params only through selectListener.
			params.put("PAR.2", grid);
			addParamsIfNotEmpty(mWeight, "NTZ");
			addParamsIfNotEmpty(mHeight, "NSG");
			addParamsIfNotEmpty(mSmoke, "IRXYL");
			addParamsIfNotEmpty(mSportTime, "IYDSC");
			WSTask task=new WSTask(mContext, saveListener,
					"KK20058|ModifyHealthArchive", params, 0, true);
			task.execute(new Void[0]);
		}
	};
	WSTask.TaskListener saveListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// On success a long toast is shown and the screen closes. A failure keeps the screen
			// open with the entered values.
			Toast.makeText(mContext,
					getString(R.string.add_success), Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext,
					getString(R.string.please_add_data),
					Toast.LENGTH_LONG).show();

		}
	};
	View.OnClickListener editListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showSelectDialog(v);
		}
	};

	private void setUpControl() {
	}
	
	/**
	 * The pre-fill drops any fraction, so "70.5" gives "70". "70" with no point stays "70",
	 * because the full length is used when indexOf returns -1. An empty field opens the view
	 * without a value.
	 */
	public void onInput(View view){
		String tmp=((EditText)view).getText().toString();
		
		switch (view.getId()) {
		case R.id.et_weight:
			PersonHealthAddView v1 = new PersonHealthAddView(mContext, params,
					getString(R.string.weight1), "KG", "NTZ", 220,
					1);
			v1.showView(mWeight);
			if (!StringUtils.isNull(tmp)) {
				try {
				tmp=tmp.substring(0,(tmp.indexOf(".")==-1)?tmp.length():tmp.indexOf("."));
				v1.setValue(tmp);}catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.et_height:
				PersonHealthAddView v = new PersonHealthAddView(mContext, params,
						getString(R.string.height), "CM", "NSG", 250,
						80);
				v.showView(mHeight);
				if (!StringUtils.isNull(tmp)) {
					try{
					tmp=tmp.substring(0,(tmp.indexOf(".")==-1)?tmp.length():tmp.indexOf("."));
					v.setValue(tmp);
					}catch (Exception e) {
					}
				}
			break;
		case R.id.et_smoke:
				PersonHealthAddView v3 = new PersonHealthAddView(mContext, params,
						getString(R.string.smoke), "支", "IRXYL", 50,0);
				v3.showView(mSmoke);
				if (!StringUtils.isNull(tmp)) {
					try{
					tmp=tmp.substring(0,(tmp.indexOf(".")==-1)?tmp.length():tmp.indexOf("."));
					v3.setValue(tmp);}catch (Exception e) {
					}
				}
			break;
		case R.id.et_sport_time:
				PersonHealthAddView v2 = new PersonHealthAddView(mContext, params,
						getString(R.string.sport),
						getString(R.string.sport_p), "IYDSC", 300, 1);
				v2.showView(mSportTime);
				if (!StringUtils.isNull(tmp)) {
					try{
					tmp=tmp.substring(0,(tmp.indexOf(".")==-1)?tmp.length():tmp.indexOf("."));
					v2.setValue(tmp);}catch (Exception e) {
					}
				}
			break;

		default:
			break;
		}
	}

	/**
	 * 初始化view及事件
	 * */
	private void setupView() {
		grid = Settings.getGrid(this);
		TextView title=(TextView) findViewById(R.id.txt_center);
		title.setText(getString(R.string.sugar_diabetes));
		TextView upload = (TextView) findViewById(R.id.upload);
		upload.setOnClickListener(click);
		mWeight = (EditText) findViewById(R.id.et_weight);
		mHeight = (EditText) findViewById(R.id.et_height);
		mSmoke = (EditText) findViewById(R.id.et_smoke);
		mSportTime = (EditText) findViewById(R.id.et_sport_time);
		mWine = (EditText) findViewById(R.id.et_wine);
		mFood = (EditText) findViewById(R.id.et_food);
		mSport = (EditText) findViewById(R.id.et_sport);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.upload:
				// The upload link opens HealthArchiveUploadActivity without extras and leaves this
				// screen on the back stack.
				Intent intent=new Intent(mContext,HealthArchiveUploadActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Text that StringUtils.isNull rejects is skipped, so an entry already in params under that
	 * name stays and is sent again.
	 */
	protected void addParamsIfNotEmpty(EditText edit, String name) {
		String value = edit.getText().toString();
		if (!StringUtils.isNull(value)) {
			params.put(name, value);
		}
	}
	

	/**
	 * The view's id picks the dictionary type, the title and the request code. An id outside the
	 * three cases still opens the dialog, with empty type and title and request code 0, and the
	 * field's current text is passed to show.
	 */
	public void showSelectDialog(View view) {
		String type = "";
		String title = "";
		int id = 0;
		switch (view.getId()) {
		case R.id.et_wine:
			type = "TBZDBZKKYJZL";
			title = getString(R.string.select_wine);
			id = R.id.et_wine;
			break;
		case R.id.et_food:
			type = "TBZDBZKKYSXG";
			title = "饮食习惯";
			id = R.id.et_food;
			break;
		case R.id.et_sport:
			type = "TBZDBZKKYDFS";
			title = getString(R.string.select_sport);
			id = R.id.et_sport;
			break;
		default:
			break;
		}
		
		String value =((EditText)view).getText().toString();
		PersonHealthSelectDialog dialog = new PersonHealthSelectDialog(mContext, type,
				title, id, selectListener);
		dialog.show(value);
	}

	PersonHealthSelectDialog.OnSelectedListener selectListener = new PersonHealthSelectDialog.OnSelectedListener() {

		@Override
		public void onSelected(int requestCode, String cbm, String name) {
			// requestCode is the field id handed to the dialog in showSelectDialog, so each choice
			// returns to the field that opened it. The code goes into params and the display name
			// into the field.
			switch (requestCode) {
			case R.id.et_wine:
				params.put("CYJLXBM", cbm);
				mWine.setText(name);
				break;
			case R.id.et_food:
				params.put("CYSXGBM", cbm);
				mFood.setText(name);
				break;
			case R.id.et_sport:
				params.put("CYDFSBM", cbm);
				mSport.setText(name);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Closes the screen without saving, and whatever params holds is dropped with the activity.
	 */
	public void goBack(View view){
		finish();
	}

}
