/*
 * Edits the user's health record, with body figures entered through PersonHealthAddView popups and
 * lifestyle choices picked from PersonHealthSelectDialog lists. onCreate binds the views, wires
 * listeners, logs an access event and loads the stored record, filling the fields from the reply.
 * Selections write their codes into the shared params map, and saving adds the user id and any
 * non-empty numeric fields to that same map before sending one modify request. A successful save
 * shows a toast and closes the screen; a failed save only shows a toast.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.PersonHealthSelectDialog;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.PersonHealthAddView;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

/**
 * 编辑健康档案
 */
public class PersonHealthActivity extends Activity {
	private Activity mContext;
	/**
	 * Request body shared by the select listener and the save handler; it is never cleared, so
	 * codes and values put by earlier selections or saves stay for later saves in this activity.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private EditText mWine;
	private EditText mFood;
	private EditText mSport;
	private EditText mWeight;
	private EditText mHeight;
	private EditText mSmoke;
	private EditText mSportTime;
	private Button mSave;
	private Button mCancel;
	/**
	 * User id read from the "settings" preferences in setupView; an empty string when the key is
	 * absent.
	 */
	private String grid;

	private LinearLayout mBack;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_health_layout);
		setupView();
		setUpControl();
		// Assigned after setupView and setUpControl, which only bind views and listeners; the
		// tracking call and loadData use it, so it must stay before them.
		mContext = this;
		Record.trackAccessEvent(mContext, "4001", "04",
				Settings.getGrid(mContext), "健康", "2");
		
		loadData();
	}
	
	private void loadData(){
		HashMap<String, String> loadParams = new HashMap<String, String>();
		loadParams.put("PAR.2", grid);
		new WSTask(mContext, loadListener,
				"KK20058|QueryHealthArchive", loadParams,
				0, true).execute();
	}
	
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			XMLObject xmlObject = (XMLObject) result;
			HashMap<String, String> content = xmlObject.getContent();
			//体重
			String NTZ = content.get("NTZ");
			try {
				if(NTZ == null){
					NTZ = "";
				}else{
					// Drops the decimal part, so "65.0" becomes "65"; a value without a dot makes
					// substring throw, and the empty catch leaves it unchanged.
					NTZ = NTZ.substring(0,NTZ.indexOf("."));
				}			
			} catch (Exception e) {}
			mWeight.setText(NTZ);
			//身高
			String NSG = content.get("NSG");
			try {
				if(NSG == null){
					NSG = "";
				}else{
					// Same truncation as the weight above.
					NSG = NSG.substring(0,NSG.indexOf("."));
				}				
			} catch (Exception e) {}
			mHeight.setText(NSG);
			//抽烟
			mSmoke.setText(content.get("IRXYL"));
			// These fields show the names from the reply; their codes reach params only when the
			// user picks a new item.
			mWine.setText(content.get("CYJLXMC"));
			mFood.setText(content.get("CYSXGMC"));
			mSport.setText(content.get("CYDFSMC"));
			mSportTime.setText(content.get("IYDSC"));
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {

		}

	};

	private void setUpControl() {
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				PersonHealthActivity.this.finish();
			}
		});
		mSave.setOnClickListener(saveListner);
		// Only the three list-choice fields open the select dialog; the numeric fields get no
		// listener here.
		mWine.setOnClickListener(editListener);
		mFood.setOnClickListener(editListener);
		mSport.setOnClickListener(editListener);
	}
	
	/**
	 * 显示录入视图
	 */
	public void onInput(View view) {
		// Casts the clicked view to EditText to read its current text before opening the popup.
		String tmp = ((EditText) view).getText().toString();
		PersonHealthAddView v = null;
		switch (view.getId()) {
		case R.id.et_weight:
			v = new PersonHealthAddView(mContext, params, getString(R.string.weight1), "KG", "NTZ", 220,1);
			v.showView(mWeight);
			if (!StringUtils.isNull(tmp)) {
				try {
					// Keeps the text before the first dot, or all of it when there is none, so
					// "172.5" gives "172".
					tmp = tmp.substring(0, tmp.indexOf(".") == -1 ? tmp.length() : tmp.indexOf("."));
					v.setValue(tmp);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.et_height:
			v = new PersonHealthAddView(mContext, params, getString(R.string.height), "CM", "NSG", 250, 80);
			v.showView(mHeight);
			if (!StringUtils.isNull(tmp)) {
				try {
					tmp = tmp.substring(0, tmp.indexOf(".") == -1 ? tmp.length() : tmp.indexOf("."));
					v.setValue(tmp);
				} catch (Exception e) {
				}
			}
			break;
		case R.id.et_smoke:
			v = new PersonHealthAddView(mContext, params, getString(R.string.smoke), "支",
					"IRXYL", 50, 0);
			v.showView(mSmoke);
			if (!StringUtils.isNull(tmp)) {
				try {
					tmp = tmp.substring(0, tmp.indexOf(".") == -1 ? tmp.length() : tmp.indexOf("."));
					v.setValue(tmp);
				} catch (Exception e) {
				}
			}
			break;
		case R.id.et_sport_time:
			v = new PersonHealthAddView(mContext, params, getString(R.string.sport), getString(R.string.sport_p),
					"IYDSC", 300, 1);
			v.showView(mSportTime);
			if (!StringUtils.isNull(tmp)) {
				try {
					tmp = tmp.substring(0, tmp.indexOf(".") == -1 ? tmp.length() : tmp.indexOf("."));
					v.setValue(tmp);
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化
	 */
	private void setupView() {
		mBack = (LinearLayout) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.person_health));
		LinearLayout datails = (LinearLayout) findViewById(R.id.details);
		datails.setVisibility(View.INVISIBLE);
		SharedPreferences prefer = this.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		grid = prefer.getString("grid", "");
		// 获取控件
		mWine = (EditText) findViewById(R.id.et_wine);
		mFood = (EditText) findViewById(R.id.et_food);
		mSport = (EditText) findViewById(R.id.et_sport);
		mWeight = (EditText) findViewById(R.id.et_weight);
		mHeight = (EditText) findViewById(R.id.et_height);
		mSmoke = (EditText) findViewById(R.id.et_smoke);
		mSportTime = (EditText) findViewById(R.id.et_sport_time);

		mSave = (Button) findViewById(R.id.btn_submit_edit_info);

		mCancel = (Button) findViewById(R.id.btn_cancel_edit);
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PersonHealthActivity.this.finish();
			}
		});
	}

	View.OnClickListener saveListner = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The user id is put again on every save, then only non-empty numeric fields are
			// copied, so clearing a field leaves any earlier value for that key in params.
			params.put("PAR.2", grid);
			addParamsIfNotEmpty(mWeight, "NTZ");
			addParamsIfNotEmpty(mHeight, "NSG");
			addParamsIfNotEmpty(mSmoke, "IRXYL");

			addParamsIfNotEmpty(mSportTime, "IYDSC");

			// The lifestyle codes are not read from the fields here; they are whatever
			// selectListener last put into params.
			new WSTask(mContext, saveListener,
					"KK20058|ModifyHealthArchive", params,
					0, true).execute();
		}

	};

	WSTask.TaskListener saveListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			Toast.makeText(mContext, getString(R.string.add_success), Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// The screen stays open so the user can save again.
			Toast.makeText(mContext, getString(R.string.please_add_data), Toast.LENGTH_LONG)
					.show();
		}

	};
	
	/**
	 * 点击弹出框
	 */
	View.OnClickListener editListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showSelectDialog(v);
		}
	};
	
	/**
	 * 选择则跳框
	 */
	public void showSelectDialog(View view) {
		// An unrecognised view leaves type empty and id 0, and the dialog still opens with those
		// values.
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
		String value = ((EditText) view).getText().toString();
		// id comes back as requestCode in selectListener, which uses it to choose the params key
		// and the field to update.
		new PersonHealthSelectDialog(mContext, type, title,id, selectListener).show(value);
	}

	PersonHealthSelectDialog.OnSelectedListener selectListener = new PersonHealthSelectDialog.OnSelectedListener() {
		@Override
		public void onSelected(int requestCode, String cbm, String name) {
			// Each case stores the chosen code under its own key and shows the chosen name in the
			// matching field.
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
			default:
				break;
			}

		}
	};
	
	/**
	 * 如果不为空，则添加该数据到params里
	 */
	protected void addParamsIfNotEmpty(EditText edit, String name) {
		// Text that StringUtils.isNull rejects is skipped, leaving any existing entry for that key
		// unchanged.
		String value = edit.getText().toString();
		if (!StringUtils.isNull(value)) {
			params.put(name, value);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Closes the screen, as the back and cancel buttons do.
	 */
	public void goBack(View view) {
		finish();
	}

}
