/*
 * Loads a person's health archive from a web service, shows the values in editable fields, and
 * sends the edited values back. onCreate binds the views and reads the card number `grid` from the
 * "settings" preferences. Only then does loadData query with that number, so the order of those
 * steps matters. Weight, height, smoking and exercise time are edited through PersonHealthAddView
 * pop-ups. The drinking, diet and exercise habits are picked in a PersonHealthSelectDialog whose
 * selectListener stores the chosen code in the shared `params` map. The save click adds `grid` and
 * the non-empty numeric fields to that same map and posts it. On success the screen shows a toast
 * and closes.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.PersonHealthSelectDialog;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.view.PersonHealthAddView;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

/**   
 * @Description 录入个人信息
 */
public class HealthArchiveUploadActivity extends Activity{
	/** 上下文对象 */
	private Activity mContext;
	/** 取消和提交按钮 */
	private Button mCancel,mSave;
	/** 体重、身高、吸烟、饮食习惯、饮酒习惯、运动、运动时长等控件 */
	private EditText mWeight,mHeight,mSmoke,mFood,mWine,mSport,mSportTime;
	/** 提交数据请求参数 */
	private HashMap<String, String> params = new HashMap<String, String>();
	/** 查询所需的卡号参数*/
	private String grid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_archive_upload);
		setupView();
		setUpControl();
		// mContext is assigned after the views and listeners are set up but before loadData, which
		// hands it to WSTask; the listeners read it only in later callbacks.
		mContext = this;
		loadData();
	}
	
	/**  
	 * @Description 加载个人信息
	 */
	private void loadData(){
		HashMap<String, String> loadParams = new HashMap<String, String>();
		// grid defaults to "" when the preference is missing, so the query is then sent with an
		// empty card number.
		loadParams.put("PAR.2", grid);
		new WSTask(mContext,loadListener,"KK20058|QueryHealthArchive",loadParams,0,true).execute();
	}
	
	/** 加载监听 */
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {
			
		@Override
		public void onSuccess(String action, Object result) {
			XMLObject o = (XMLObject) result;
			HashMap<String, String> content = o.getContent();
			String NTZ = content.get("NTZ");
			try {
				// Cuts the decimal part off, so "65.5" becomes "65". Without a dot, indexOf gives
				// -1 and substring throws; the empty catch leaves the value unchanged, so "65"
				// stays "65".
				NTZ = NTZ==null?"":NTZ.substring(0, NTZ.indexOf("."));
			} catch (Exception e) {
			}
			mWeight.setText(NTZ);
			String NSG = content.get("NSG");
			try {
				NSG = NSG==null?"":NSG.substring(0, NSG.indexOf("."));
			} catch (Exception e) {
			}
			mHeight.setText(NSG);
			// The habit fields show the display names returned by the query; their codes reach
			// params only when the user picks an entry from the dialog.
			mSmoke.setText(content.get("IRXYL"));
			mWine.setText(content.get("CYJLXMC"));
			mFood.setText(content.get("CYSXGMC"));
			mSport.setText(content.get("CYDFSMC"));
			mSportTime.setText(content.get("IYDSC"));
		}
		
		// A failed load does nothing, so the fields stay blank and can still be filled in and
		// saved.
		@Override
		public void onError(String action, String errcode, Exception ex) {
		}
	};
	
	/** 设置布局控件事件 */
	private void setUpControl() {
		mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mSave.setOnClickListener(saveListner);
		mWine.setOnClickListener(editListener);
		mFood.setOnClickListener(editListener);
		mSport.setOnClickListener(editListener);
	}
	
	/** 保存个人信息 */
	View.OnClickListener saveListner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// params is a field that lives as long as the activity, so codes picked earlier and
			// values from an earlier save attempt stay in it; an emptied field does not remove its
			// old value.
			params.put("PAR.2", grid);
			addParamsIfNotEmpty(mWeight,"NTZ");
			addParamsIfNotEmpty(mHeight, "NSG");
			addParamsIfNotEmpty(mSmoke, "IRXYL");
			addParamsIfNotEmpty(mSportTime, "IYDSC");
			new WSTask(mContext, saveListener, "KK20058|ModifyHealthArchive", params, 0,true).execute();
		}
	};
	
	/** 选择饮酒、运动和饮食习惯选择事件 */
	View.OnClickListener editListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			showSelectDialog(v);
		};
	};
	
	/** 保存数据监听 */
	WSTask.TaskListener saveListener = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			Toast.makeText(mContext, getString(R.string.add_success), Toast.LENGTH_LONG).show();
			finish();
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			// Any failure only shows a toast and leaves the screen open, so the user can press
			// save again with the same params.
			Toast.makeText(mContext, getString(R.string.please_add_data), Toast.LENGTH_LONG).show();
		} 
	};
	
	/** 选择后监听 */
	PersonHealthSelectDialog.OnSelectedListener selectListener = new PersonHealthSelectDialog.OnSelectedListener() {
		
		@Override
		public void onSelected(int requestCode,String  cbm, String name) {
			// requestCode is the field id that showSelectDialog passed to the dialog; it decides
			// which code key goes into params and which field shows the chosen name.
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
	
	/** 选择控件事件 */
	public void onInput(View view){
		String tmp = ((EditText)view).getText().toString();
		switch (view.getId()) {
		case R.id.et_weight:
			// The title, unit text, params key and two numbers differ per field; the shared params
			// map is handed to the view as well.
			PersonHealthAddView v = new PersonHealthAddView(mContext, params, getString(R.string.weight1), "KG", "NTZ", 220, 1);
			v.showView(mWeight);
			if(!StringUtils.isNull(tmp)){
				try {
					// The current text is cut at its first dot before it becomes the starting
					// value: "170.5" gives "170", and text without a dot is kept whole.
					tmp = tmp.substring(0, tmp.indexOf(".")==-1?tmp.length():tmp.indexOf("."));
					v.setValue(tmp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.et_height:
			v = new PersonHealthAddView(mContext, params, getString(R.string.height), "CM", "NSG", 250, 80);
			v.showView(mHeight);
			if(!StringUtils.isNull(tmp)){
				try {
					tmp = tmp.substring(0, tmp.indexOf(".")==-1?tmp.length():tmp.indexOf("."));
					v.setValue(tmp);
				} catch (Exception e) {
				}
			}
			break;
		case R.id.et_smoke:
			v = new PersonHealthAddView(mContext, params, getString(R.string.smoke), "支", "IRXYL", 50, 0);
			v.showView(mSmoke);
			if(!StringUtils.isNull(tmp)){
				try {
					tmp = tmp.substring(0, tmp.indexOf(".")==-1?tmp.length():tmp.indexOf("."));
					v.setValue(tmp);
				} catch (Exception e) {
				}
			}
			break;
		case R.id.et_sport_time:
			v = new PersonHealthAddView(mContext, params, getString(R.string.sport), getString(R.string.sport_p), "IYDSC", 300, 1);
			v.showView(mSportTime);
			if(!StringUtils.isNull(tmp)){
				try {
					tmp = tmp.substring(0, tmp.indexOf(".")==-1?tmp.length():tmp.indexOf("."));
					v.setValue(tmp);
				} catch (Exception e) {
				}
			}
			break;
		default:
			break;
		}
	}

	/** 初始化界面控件 */
	private void setupView() {
		// The card number must be read here, before loadData runs, because both the load and the
		// save send it as PAR.2.
		grid = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("grid", "");
		
		mWine = (EditText)findViewById(R.id.et_wine);
		mFood = (EditText)findViewById(R.id.et_food);
		mSport = (EditText)findViewById(R.id.et_sport);
		mWeight = (EditText)findViewById(R.id.et_weight);
		mHeight = (EditText)findViewById(R.id.et_height);
		mSmoke = (EditText)findViewById(R.id.et_smoke);
		mSportTime = (EditText)findViewById(R.id.et_sport_time);
		
		mSave = (Button)findViewById(R.id.btn_submit_edit_info);
		mCancel = (Button)findViewById(R.id.btn_cancel_edit);
	}

	/** 返回 */
	public void goBack(View view) {
		finish();
	}
	
	/**  
	 * @Description 添加参数
	 */
	protected void addParamsIfNotEmpty(EditText edit,String name) {
		String value = edit.getText().toString();
		// Only text that StringUtils.isNull does not reject is written, so an empty field leaves
		// any earlier entry for that key in place.
		if(!StringUtils.isNull(value)){
			params.put(name, value);
		}
	}
	
	/**  
	 * @Description 选择对话框
	 */
	public void showSelectDialog(View view){
		// For any view other than the three habit fields, type, title and id keep these defaults
		// and the dialog is still opened with them.
		String type = "";
		String title = "";
		int id =0;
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
		
		String value = ((EditText)view).getText().toString();
		// The chosen id comes back as requestCode in selectListener; the field's current text is
		// passed to show().
		new PersonHealthSelectDialog(mContext, type, title, id, selectListener).show(value);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
