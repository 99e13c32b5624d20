/*
 * Shows a health diary screen with one card each for mood, blood pressure, blood sugar,
 * menstruation, heart rate, temperature, symptoms and diary text. It loads the latest saved entry
 * from a web service, lets the user edit cards through dialogs and saves the edits back. onCreate
 * binds the views, wires the history and save buttons, then starts the "KK20058|Query" task, whose
 * loadListener fills the cards and marks out-of-range values in red. Each dialog reports to
 * dialogViewListener, which stores the value in addedValue (or stores "YJZT" in params),
 * highlights the card and records it in changedLayout. saveListener merges everything into params
 * and sends "KK20058|modify", and saveTask clears that pending state on success.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.view.AbsView;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.view.HealthDiaryMoodDialogView;
import com.calneno.cn.view.HealthDiaryMouthDialogView;
import com.calneno.cn.view.HealthDiaryRJDialogView;
import com.calneno.cn.view.HealthDiaryZZDialogView;
import com.calneno.cn.view.PersonHealthAddBPView;
import com.calneno.cn.view.PersonHealthAddView;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HealthDiaryActivity extends Activity{


	/**
	 * Set from the loaded "BYJZ" flag ("1" means true) and from a "YJZT" dialog result ("2" means
	 * false, anything else true), then passed to the menstruation dialog each time it opens.
	 */
	private boolean isMouthing = false;
	/**
	 * Placeholder shown by replaceIfEmpty for missing values; loadListener compares against it to
	 * skip the warning checks on empty fields.
	 */
	private String noData = "暂无";
	private String nowString = "今天";
	private RelativeLayout mMoodFrame,mBPFrame,mBSFrame,mMouthFrame,mXLFrame,mTWFrame,mZZFrame,mRJFrame;

	/**
	 * Values entered since the last successful save, keyed by the name each dialog reports.
	 * Reopened dialogs are prefilled from it, and saving is refused while it is empty.
	 */
	private HashMap<String, String>  addedValue = new HashMap<String, String>();
	/**
	 * Cleared and handed to the menstruation dialog each time it opens; onComplete reads "CYJYS",
	 * "CYJL" and "CYJTT" from this same map to build the card text.
	 */
	private HashMap<String, String> mouthChangedValue = new HashMap<String,String>();
	/**
	 * Request parameters for the save call. It holds "PAR.3" from a "YJZT" result until saving,
	 * when addedValue and "PAR.2" are merged in.
	 */
	private HashMap<String, String> params = new HashMap<String,String>();
	/**
	 * Cards highlighted since the last save, so saveTask can reset their backgrounds. A card
	 * edited twice is added twice, which only resets the same background twice.
	 */
	private List<RelativeLayout> changedLayout = new ArrayList<RelativeLayout>();
	private HealthDiaryMouthDialogView healthDiaryMouthDialogView;
	private TextView mTvTitle;
	private TextView mTvMoodDate,mTvBPDate,mTVBPValue,mTVBSDate,mTvBSValue,
	mTvMouthDate,mTvMouthValue,mTvXLDate,mTvXLValue,mTvTWDate,mTvTWValue,
	mTvZZDate,mTvZZValue,mTvDiaryDate,mTvDiaryValue;
	private Button mHistory;
	private RatingBar mMoodValue;
	private Button mSave;
	private Activity mContext;
	private String diaryTemp = "";
	private CustomViewDialog dialog;
	private SharedPreferences settings;
	/**
	 * Shared by all instances as static fields; BPUnit is also stripped from values in
	 * needWarningBP.
	 */
	public static String BPUnit = "mmHg";
	public static String BSUnit = "mmol/L";
	public static String TWUnit = "°C";
	public static String XLUnit = "次/分";
	public static float BP1 = 120f;
	public static float BP2 = 80f;
	public static float BS = 90f;
	public static float XL = 60f;
	public static float TW = 37f;
	/**
	 * Stays "0" until loadListener copies "CXB" into it, so opening history before the load
	 * finishes passes "0".
	 */
	private String sex = "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		setContentView(R.layout.health_diary);
		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		mContext = this;
		// setUpView must run first, because setControl and the load callback both use the views it
		// assigns.
		setUpView();
		setControl();
		loadData();
		Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "", "1");
	}


	/**
	 * 设置部分控件事件
	 */
	private void setControl() {
		mHistory.setOnClickListener(historyListener);
		mSave.setOnClickListener(saveListener);
	}

	private void setUpView(){
		mHistory = (Button) findViewById(R.id.history);
		mTvTitle = (TextView) findViewById(R.id.title_head);

		//心情
		mMoodFrame = (RelativeLayout) findViewById(R.id.rl_mood_wraper);
		//血压
		mBPFrame = (RelativeLayout) findViewById(R.id.rl_bp_wraper);
		//血糖
		mBSFrame = (RelativeLayout) findViewById(R.id.rl_bs_wraper);
		//月经
		mMouthFrame = (RelativeLayout) findViewById(R.id.rl_mouth_wraper);
		Log.d("bbb", "就诊人性别"+Settings.getSex(mContext));
		// Hides the menstruation card but keeps its space when the stored sex is "男"; loadListener
		// can later remove it with GONE when "CXB" is "1".
		if("男".equals(Settings.getSex(mContext))){
			mMouthFrame.setVisibility(View.INVISIBLE);
		}else{
			mMouthFrame.setVisibility(View.VISIBLE);
		}
		//心率
		mXLFrame = (RelativeLayout) findViewById(R.id.rl_xl_wraper);
		//体温
		mTWFrame = (RelativeLayout) findViewById(R.id.rl_tw_wraper);
		//症状
		mZZFrame = (RelativeLayout) findViewById(R.id.rl_zz_wraper);
		//日记
		mRJFrame = (RelativeLayout) findViewById(R.id.rj_wraper);

		mTvTitle.setText(getString(R.string.health_diary));

		//心情
		mTvMoodDate = (TextView) findViewById(R.id.mood_time);
		mMoodValue = (RatingBar) findViewById(R.id.ratingBar1);

		//血压
		mTvBPDate = (TextView) findViewById(R.id.bp_time);
		mTVBPValue = (TextView) findViewById(R.id.bp_value);
		//血糖
		mTVBSDate = (TextView) findViewById(R.id.bs_time);
		mTvBSValue = (TextView) findViewById(R.id.bs_value);
		//月经
		mTvMouthDate = (TextView) findViewById(R.id.mouth_time);
		mTvMouthValue = (TextView) findViewById(R.id.mouth_value);
		//心率
		mTvXLDate = (TextView) findViewById(R.id.xl_time);
		mTvXLValue = (TextView) findViewById(R.id.xl_value);
		///体温
		mTvTWDate = (TextView) findViewById(R.id.tw_time);
		mTvTWValue = (TextView) findViewById(R.id.tw_value);
		///症状
		mTvZZDate = (TextView) findViewById(R.id.zz_time);
		mTvZZValue = (TextView) findViewById(R.id.zz_value);
		//日记
		mTvDiaryDate = (TextView) findViewById(R.id.diary_time);
		mTvDiaryValue = (TextView) findViewById(R.id.diary_value);

		//保存按钮
		mSave = (Button) findViewById(R.id.save);
	}

	/**
	 * Both a card's wrapper and its add button open the same dialog. Each dialog is given its
	 * add_* id as request code, and onComplete switches on that id to pick the card to update.
	 */
	public void addRecord(View view){
		switch(view.getId()){
		//心情
		case R.id.rl_mood_wraper:
		case R.id.add_mood:
			Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "点击心情", "1");
			HealthDiaryMoodDialogView healthDiaryMoodDialog = new HealthDiaryMoodDialogView(this, R.id.add_mood,dialogViewListener , mMoodValue.getRating());
			healthDiaryMoodDialog.createView();
			break;
			//血压
		case R.id.rl_bp_wraper:
		case R.id.add_bp:
			Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "点击血压", "1");
			PersonHealthAddBPView personHealthBpDialog = new PersonHealthAddBPView(mContext, null, "血压", BPUnit,"NXY",220, 60);
			personHealthBpDialog.setOnCompleteListener(dialogViewListener);
			personHealthBpDialog.setRequestCode(R.id.add_bp);
			// showView runs before setValue so the prefill goes into the shown view. The value
			// comes from addedValue under the same key given to the constructor, so an unsaved
			// earlier entry reappears, and on first open it is null.
			personHealthBpDialog.showView(null);
			personHealthBpDialog.setValue(addedValue.get("NXY"));
			break;

		case R.id.rl_xl_wraper:
		case R.id.add_xl:
			Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "点击心率", "1");
			PersonHealthAddView personHealthHRDialog = new PersonHealthAddView(mContext, null, "心率", "次/分","IXL",150, 50);
			personHealthHRDialog.setOnCompleteListener(dialogViewListener);
			personHealthHRDialog.setRequestCode(R.id.add_xl);
			personHealthHRDialog.showView(null);
			personHealthHRDialog.setValue(addedValue.get("IXL"));
			break;
			//体温
		case R.id.rl_tw_wraper:
		case R.id.add_tw:
			Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "点击体温", "1");
			PersonHealthAddView personHealthTWDialog = new PersonHealthAddView(mContext, null, "体温", "°C","NTW",42, 35,0.1f,true);
			personHealthTWDialog.setOnCompleteListener(dialogViewListener);
			personHealthTWDialog.setRequestCode(R.id.add_tw);
			personHealthTWDialog.showView(null);
			personHealthTWDialog.setValue(addedValue.get("NTW"));
			break;
			//血糖
		case R.id.rl_bs_wraper:
		case R.id.add_bs:
			Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "点击血糖", "1");
			PersonHealthAddView personHealthBSDialog = new PersonHealthAddView(mContext, null, "血糖", BSUnit,"NXT",200, 50);
			personHealthBSDialog.setOnCompleteListener(dialogViewListener);
			personHealthBSDialog.setRequestCode(R.id.add_bs);
			personHealthBSDialog.showView(null);
			personHealthBSDialog.setValue(addedValue.get("NXT"));
			break;
			//月经
		case R.id.rl_mouth_wraper:
		case R.id.add_mouth:
			Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "点击月经", "1");
			// Cleared so the previous dialog's answers cannot appear in this dialog's card text.
			mouthChangedValue.clear();
			healthDiaryMouthDialogView = new HealthDiaryMouthDialogView(this, R.id.add_mouth, dialogViewListener, mouthChangedValue,isMouthing);
			healthDiaryMouthDialogView.createView();
			break;
			//症状
		case R.id.rl_zz_wraper:
		case R.id.add_zz:
			Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "点击症状", "1");
			HealthDiaryZZDialogView healthDiaryZZDialog = new HealthDiaryZZDialogView(this, R.id.add_zz, dialogViewListener);
			healthDiaryZZDialog.createView();
			break;
			//日记
		case R.id.rj_wraper:
		case R.id.add_rj:
			Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "点击日记", "1");
			// Prefilled with diaryTemp, which holds the loaded diary text or the text last
			// entered.
			HealthDiaryRJDialogView rjDialog = new HealthDiaryRJDialogView(this, R.id.add_rj, dialogViewListener, diaryTemp);
			rjDialog.createView();
			break;
		}
	}

	/**
	 * Forwards clicks to the menstruation dialog. The field is null until addRecord has opened
	 * that dialog once.
	 */
	public void onClick(View view){
		healthDiaryMouthDialogView.onClick(view);
	}
	public void saveRecord(View view){
		if(dialog!=null){
			dialog.getDialog().dismiss();
		}
	}

	/**
	 * Sends the treatment id as "PAR.2"; the reply is handled by loadListener.
	 */
	private void loadData(){
		HashMap<String,String> loadParams = new HashMap<String,String>();
		loadParams.put("PAR.2", Settings.getTreatmentGRID(mContext));
		new WSTask(mContext, loadListener, "KK20058|Query", loadParams, 1,true).execute(); 
	}

	public void goBack(View view){
		finish();
	}

	/**
	 * Strips "℃" and parses the rest, warning below 36.5 or above 37.5. For example "38.2℃" gives
	 * 38.2, so true, while "36.8" gives false. Null or unparsable text returns false because the
	 * exception is swallowed.
	 */
	public static boolean needWarningTW(String tw){
		if(tw!=null){
			try {
				float twValue = Float.parseFloat(tw.replace("℃", ""));
				if(twValue<36.5 || twValue>37.5){
					return true;
				}
			} catch(Exception e){
			}
		}
		return false;
	}

	/**
	 * Strips "次/分钟" and warns outside 60 to 100 inclusive. For example "110次/分钟" gives 110, so
	 * true.
	 */
	public static boolean needWarningXL(String xl){
		if(xl!=null){
			try {
				float xlValue = Float.parseFloat(xl.replace("次/分钟", ""));
				if(xlValue<60 || xlValue>100){
					return true;
				}
			} catch(Exception e){

			}
		}
		return false;
	}

	/**
	 * Strips "mmol/L" and warns below 70 or above 110. For example "95mmol/L" gives false and
	 * "120" gives true.
	 */
	public static boolean needWarningBS(String xt){
		if(xt!=null){
			try {
				float xtF = Float.parseFloat(xt.replace("mmol/L", ""));
				if(xtF<70 || xtF>110){
					return true;
				}
			} catch(Exception e){

			}
		}
		return false;
	}

	/**
	 * Removes BPUnit, splits on "/" and checks the first part against 85 to 140 and the second
	 * against 60 to 100. For example "150/90mmHg" gives ["150","90"], and 150 > 140, so true. Text
	 * without "/" throws an index exception, which is caught, so false.
	 */
	public static boolean needWarningBP(String xy){
		if(xy!=null){
			try {
				String[] xyArray = (xy.replace(BPUnit, "").replace(BPUnit, "")).split("/");
				if(Float.parseFloat(xyArray[0])>140 || Float.parseFloat(xyArray[0])<85  || Float.parseFloat(xyArray[1])<60 || Float.parseFloat(xyArray[1])>100){
					return true;
				}

			} catch(Exception e){
			}
		}
		return false;
	}

	AbsView.OnCompleteListener dialogViewListener = new AbsView.OnCompleteListener() {

		@Override
		public void onComplete(int requestCode, String name, String value) {
			// "YJZT" bypasses addedValue and goes straight into params as "PAR.3". Because of
			// that, a change to it alone still leaves addedValue empty, and the save button
			// refuses with a toast.
			if(!"YJZT".equals(name)){
				addedValue.put(name, value);
			}else{
				params.put("PAR.3", value);
				if("2".equals(value)){
					isMouthing = false;
				}else{
					isMouthing = true;
				}
			}
			switch(requestCode){
			case R.id.add_mood:
				mTvMoodDate.setText(nowString);
				// Float.valueOf throws if the mood dialog reports non-numeric text.
				mMoodValue.setRating(Float.valueOf(value));
				mMoodFrame.setBackgroundResource(R.drawable.frame_default_selected);
				changedLayout.add(mMoodFrame);
				break;

			case R.id.add_bp:
				mTvBPDate.setText(nowString);
				mTVBPValue.setText(value);
				// Sets black in the else branch too, so an earlier red warning does not persist
				// after a normal value is entered.
				if(needWarningBP(value)){
					mTVBPValue.setTextColor(Color.RED);
				}else{
					mTVBPValue.setTextColor(Color.BLACK);
				}
				mBPFrame.setBackgroundResource(R.drawable.frame_default_selected);
				changedLayout.add(mBPFrame);
				break;

			case R.id.add_xl:
				mTvXLDate.setText(nowString);
				mTvXLValue.setText(value);
				if(needWarningXL(value)){
					mTvXLValue.setTextColor(Color.RED);
				}else{
					mTvXLValue.setTextColor(Color.BLACK);
				}
				mXLFrame.setBackgroundResource(R.drawable.frame_default_selected);
				changedLayout.add(mXLFrame);
				break;

			case R.id.add_tw:
				mTvTWDate.setText(nowString);
				mTvTWValue.setText(value);
				if(needWarningTW(value)){
					mTvTWValue.setTextColor(Color.RED);
				}else{
					mTvTWValue.setTextColor(Color.BLACK);
				}
				mTWFrame.setBackgroundResource(R.drawable.frame_default_selected);
				changedLayout.add(mTWFrame);
				break;

			case R.id.add_bs:
				mTVBSDate.setText(nowString);
				mTvBSValue.setText(value);
				if(needWarningBS(value)){
					mTvBSValue.setTextColor(Color.RED);
				}else{
					mTvBSValue.setTextColor(Color.BLACK);
				}
				mBSFrame.setBackgroundResource(R.drawable.frame_default_selected);
				changedLayout.add(mBSFrame);
				break;

			case R.id.add_mouth:
				mTvMouthDate.setText(nowString);
				String mouthString = mouthChangedValue.get("CYJYS");
				// Joins the three parts with commas in the same order loadListener uses for loaded
				// data.
				mouthString += "," + mouthChangedValue.get("CYJL");
				mouthString += "," + mouthChangedValue.get("CYJTT");
				mTvMouthValue.setText(mouthString);
				mMouthFrame.setBackgroundResource(R.drawable.frame_default_selected);
				changedLayout.add(mMouthFrame);
				break;

			case R.id.add_zz:
				mTvZZDate.setText(nowString);
				mTvZZValue.setText(value);
				changedLayout.add(mZZFrame);
				mZZFrame.setBackgroundResource(R.drawable.frame_default_selected);
				break;

			case R.id.add_rj:
				mTvDiaryDate.setText(nowString);
				mTvDiaryValue.setText(value);
				// Kept so the diary dialog reopens with this text.
				diaryTemp = value;
				mRJFrame.setBackgroundResource(R.drawable.frame_default_selected);
				changedLayout.add(mRJFrame);
				break;
			}
		}
	}; 

	View.OnClickListener historyListener  = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent();
			// Passes the sex code loaded from the server.
			it.putExtra("sex",sex);
			it.setClass(HealthDiaryActivity.this, HealthDiaryHistoryActivity.class);
			startActivity(it);
		}
	}; 

	View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Disables the button until saveTask reports back, so the save cannot be sent twice.
			// The treatment id is put in last, overriding any "PAR.2" that came from addedValue.
			if(addedValue.size()>0){
				Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "保存", "1");
				params.putAll(addedValue);
				params.put("PAR.2", Settings.getTreatmentGRID(mContext));
				mSave.setEnabled(false);
				new WSTask(mContext, saveTask, "KK20058|modify", params, 2).execute();
			}else{
				Toast.makeText(mContext, getString(R.string.no_add), Toast.LENGTH_LONG).show();
			}
		}
	};

	WSTask.TaskListener saveTask = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			// 保存成功
			if("2".equals(params.get("PAR.3"))){
				isMouthing = false;
			}
			addedValue.clear();
			params.clear();
			// Returns every highlighted card to the default frame and empties the list, so the
			// next save starts clean.
			for(RelativeLayout frame : changedLayout){
				frame.setBackgroundResource(R.drawable.frame_default);
			}
			changedLayout.clear();
			diaryTemp = "";
			mSave.setEnabled(true);
			Toast.makeText(mContext, getString(R.string.add_success), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// 保存失败
			mSave.setEnabled(true);
			Toast.makeText(mContext, getString(R.string.e_save), Toast.LENGTH_LONG).show();
		}
	}; 

	WSTask.TaskListener loadListener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			try {
				// Only the first row of the result is used. If the content is null or empty, the
				// cards keep their layout defaults.
				XMLObjectList o = (XMLObjectList)result;
				ArrayList<HashMap<String, String>> content = o.getContent();
				if (content != null && content.size()>0) {
					HashMap<String, String> data = content.get(0);
					sex = data.get("CXB");
					if("1".equals(sex)){
						mMouthFrame.setVisibility(View.GONE);
					}
					isMouthing = "1".equals(data.get("BYJZ")) ? true : false;
					mTvMoodDate.setText(replaceIfEmpty(data.get("DXQ")));
					mMoodValue.setRating(toFloat(data.get("NXQ")));
					mTvBPDate.setText(replaceIfEmpty(data.get("DXY")));
					mTVBPValue.setText(replaceIfEmpty(data.get("NXY")));
					String xy = replaceIfEmpty(data.get("NXY"));
					// Values are only turned red here, never reset to black, so the colour
					// otherwise comes from the layout.
					if(!noData.equals(xy)&&needWarningBP(xy)){
						mTVBPValue.setTextColor(Color.RED);
					}
					mTVBSDate.setText(replaceIfEmpty(data.get("DXT")));
					String xt = replaceIfEmpty(data.get("NXT"));
					mTvBSValue.setText(xt);
					if(!noData.equals(xt)&&needWarningBS(xt)){
						mTvBSValue.setTextColor(Color.RED);
					}
					mTvMouthDate.setText(replaceIfEmpty(data.get("DYJJL")));
					String mouthValue  = replaceIfEmpty(data.get("CYJYS")) ;
					mouthValue += "," + replaceIfEmpty(data.get("CYJL"));
					mouthValue += "," + replaceIfEmpty(data.get("CYJTT"));
					mTvMouthValue.setText(mouthValue);
					mTvXLDate.setText(replaceIfEmpty(data.get("DXL")));
					String xl = replaceIfEmpty(data.get("IXL"));
					mTvXLValue.setText(xl);
					if(!noData.equals(xl)&&needWarningXL(xl)){
						mTvXLValue.setTextColor(Color.RED);
					}
					mTvTWDate.setText(replaceIfEmpty(data.get("DTW")));
					String tw = replaceIfEmpty(data.get("NTW"));
					mTvTWValue.setText(tw);
					if(!noData.equals(tw)&&needWarningTW(tw)){
						mTvTWValue.setTextColor(Color.RED);
					}
					mTvZZDate.setText(replaceIfEmpty(data.get("DZZ")));
					mTvZZValue.setText(replaceIfEmpty(data.get("CZZ")));
					mTvDiaryDate.setText(replaceIfEmpty(data.get("DRJ")));
					mTvDiaryValue.setText(replaceIfEmpty(data.get("CRJNR")));
					// Stores the raw value, which may be null or "null", unlike the replaced text
					// shown on the card.
					diaryTemp = data.get("CRJNR");
				}

			} catch (Exception e) {
				// Any failure, such as a cast error or a NumberFormatException from toFloat, stops
				// filling at that field and is reported through Record.trackErrorEvent.
				Record.trackErrorEvent(mContext, "2", "3001", "01", e,"加载最近的健康日记", null);
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// 加载失败 
		}


	}; 


	/**
	 * Null, empty, whitespace-only or "null" in any letter case all become noData, so "NULL" shows
	 * as "暂无".
	 */
	protected String replaceIfEmpty(String value){
		if(value == null || "".equals(value) || "null".equalsIgnoreCase(value) || "".equals(value.trim())){
			value = noData;
		}
		return value;
	}

	/**
	 * Applies the same emptiness rules as replaceIfEmpty and returns 0.0f for them. Other text
	 * goes to Float.valueOf, which throws on "abc"; loadListener's catch handles that.
	 */
	protected float toFloat(String value){
		float temp = 0.0f;
		if(value != null && !"".equals(value) && !"null".equalsIgnoreCase(value) && !"".equals(value.trim())){
			temp = Float.valueOf(value);
		}
		return temp;
	}


	@Override
	protected void onDestroy() {
		// Drops the maps, card layouts and the changedLayout list before handing off to
		// super.onDestroy().
		addedValue = null;
		mouthChangedValue = null;
		params = null;
		settings = null;
		mMoodFrame=null;
		mBPFrame=null;
		mXLFrame=null;
		mTWFrame=null;
		mBSFrame=null;
		mMouthFrame=null;
		mZZFrame=null;
		mRJFrame=null;
		for(RelativeLayout layout:changedLayout){
		}
		changedLayout.clear();
		changedLayout=null;
		super.onDestroy();
	}
}
