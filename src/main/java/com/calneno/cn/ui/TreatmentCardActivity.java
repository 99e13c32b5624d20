/*
 * Lets the user choose a hospital and fill in or pick a treatment card number, then saves that
 * card under the user's GRID. On create, the hospital code, URL and name come from Settings, and
 * askTreatmentCard queries that hospital's card service. askListener either fills the card field
 * from a single result or opens a picker when several come back. Tapping the hospital field loads
 * the hospital list into a dialog; picking one replaces hospitalCBM and hospitalURL and repeats
 * the card query. Save requires a hospital code and a card number and also sends NewTMCard, which
 * the query responses set; on success the screen finishes with RESULT_OK.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @目的：选择或添加就诊卡
 */
public class TreatmentCardActivity extends Activity{
	private EditText mCard;
	private TextView mHospital;
	private Button mSave;
	private Activity context;
	private LinearLayout mBack;
	/**
	 * Holds the CNYLH value from the latest card query or picker choice. It is reset to empty
	 * before each query response is handled and is sent as CNYLH when saving.
	 */
	private  String NewTMCard="";
	private CustomViewDialog dialog;
	/**
	 * Non-null only after the last query returned more than one card row, so tapping the card
	 * field can reopen the picker.
	 */
	private ArrayList<HashMap<String, String>> treatmentCardList;
	/**
	 * Hospital rows from the last hospital query; itemClick indexes it by list position, which
	 * lines up with hospitalNames because both are filled in the same order.
	 */
	private List<HashMap<String, String>> list;
	private String grid ;//用户的GRID
	private boolean appointment = false ;//预约进来
	/**
	 * When null, no hospital has been chosen and the save branch refuses to send.
	 */
	private String hospitalCBM = null ;//配置医院的编码
	private String hospitalURL = "" ;//配置医院的URL
	
	private String[] hospitalNames = {};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treatment_card_layout);
		context  = this;
		grid = getIntent().getStringExtra("grid");
		appointment =getIntent().getBooleanExtra("appointment", false);
		// Views must be bound before getOrderCard writes the hospital name into mHospital and the
		// query response writes into mCard.
		setUpView();
		getOrderCard();
		setController();
	}
	private void setController() {
		mHospital.setOnClickListener(click);
		mSave.setOnClickListener(click);
		mBack.setOnClickListener(click);
		mCard.setOnClickListener(click);
	}
	
	/**
	 * Shared by the back button, the hospital field, the card field, mSave and the cancel button
	 * of the hospital picker dialog.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.back) {
				goBack();
			}
			else if(v.getId() == R.id.hospital) {
				loadCity();
			}else if(v.getId() == R.id.cancle) {
				if(dialog != null)dialog.getDialog().dismiss();
			}else if(v.getId() == R.id.card) {
				// With one card or none there is nothing to choose, so the picker only opens for
				// two or more.
				if(treatmentCardList!= null && treatmentCardList.size()>1) {
					showSelectCard();
				}
			}else {
				// Any view not matched above, which here is mSave, starts a save; the hospital is
				// checked before the card number.
				String card = mCard.getText().toString();
				if(hospitalCBM == null) {
					ToastShowUtil.showToast(context, getString(R.string.input_t_hospital));
				}else if (StringUtils.isNull(card)) {
					ToastShowUtil.showToast(context, getString(R.string.no_found_card));
				}else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("CGRID", grid);
					map.put("CJGBM", hospitalCBM);
					map.put("CYLKH", card);
					map.put("CNYLH", NewTMCard);
					// addListener handles the reply: on success it finishes with RESULT_OK, on
					// failure it shows an alert.
					new WSTask(context, addListener, "KK20111|saveCardInfo", map, 2).execute();
				}
			}
		}
	};
	/**
	 * Clears the previous hospital's card list and CNYLH first, so values from an earlier query
	 * never carry over to the new hospital.
	 */
	WSTask.TaskListener askListener = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			treatmentCardList = null;
			NewTMCard = "";
			if(result!= null) {
				XMLObjectList response = (XMLObjectList) result;
				ArrayList<HashMap<String, String>> content = response.getContent();
				if(content!= null && content.size()>0) {
					// A single row either fills and locks the card field or, when its CYLKH is
					// empty, leaves the field editable with a hint so the user can type a number.
					if(content.size() ==1) {
						String card = content.get(0).get("CYLKH");
						NewTMCard = content.get(0).get("CNYLH");
						if (StringUtils.isNull(card)) {
							mCard.setText("");
							mCard.setHint("该医院未查询到就诊卡");
							mCard.setFocusableInTouchMode(true);
						}else {
							mCard.setText(card);
							mCard.setFocusable(false);
						}
					}else {
						// Several rows are copied and offered in the picker; mCard keeps its text
						// until the user picks one.
						treatmentCardList = new ArrayList<HashMap<String,String>>();
						treatmentCardList.addAll(content);
						showSelectCard();
					}
				}else {
					// An empty or missing content list is treated like "no card found": the field
					// is cleared, made editable and focused.
					mCard.setText("");
					mCard.setHint("该医院未查询到就诊卡");
					mCard.setFocusableInTouchMode(true);
					mCard.requestFocus();
				}
			}
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			treatmentCardList = null;
			NewTMCard = "";
			mCard.setText("");
			mCard.setHint("该医院未查询到就诊卡");
			mCard.setFocusableInTouchMode(true);
			mCard.requestFocus();
			if (!StringUtils.isNull(errcode)) {
				ToastShowUtil.showToast(context, errcode);
			}
		}
	};
	/**
	 * Identifies the user by the ID number and name stored in Settings and sends the query to the
	 * given hospital base URL with "/YxESB/http/noCheck" appended.
	 */
	public void askTreatmentCard(String grid,String URL) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("CSFZH", Settings.getIDCard(context));
		map.put("CXM", Settings.getName(context));
		new WSTask(context, askListener, "KK10027|addCardQry", map, 1,URL+"/YxESB/http/noCheck").execute();
	} 
		
	@Override
	public void onBackPressed() {
		goBack();
		super.onBackPressed();
	}
	/**
	 * With a GRID the caller receives RESULT_OK; TreatmentCardListActivity reloads its list on
	 * that result. Without one, MainActivity is started before finishing.
	 */
	private void goBack() {
			if (!StringUtils.isNull(grid)) {
				setResult(RESULT_OK);
				finish();
			} else {
				//没有grid时回到首页
				Intent intent = new Intent(context, MainActivity.class);
				startActivity(intent);
				finish();
			}
	}
	/**
	 * Stores the chosen hospital's code and URL, shows its name, closes the picker and queries
	 * that hospital for cards.
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hospitalCBM = list.get(position).get("CBM");
			hospitalURL = list.get(position).get("CKKHISURL");
			mHospital.setText(list.get(position).get("CMC"));
			dialog.getDialog().dismiss();
			askTreatmentCard(grid,hospitalURL);
		}
	};
	WSTask.TaskListener addListener = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			Toast.makeText(context, getString(R.string.add_success), Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			finish();
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			// Falls back to the generic save-failed text when the service gives no error code.
			String message = StringUtils.isNull(errcode)?getString(R.string.e_save):errcode;
			CustomAlertDialog dialog = new CustomAlertDialog(context,message);
			dialog.hiddenCancel();
		}
	};
	/**
	 * Sends the same hospital query as loadCity, adding a cityName parameter only when msg.obj
	 * yields non-blank text.
	 */
	Handler mLoadCityHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			String cityName = "";
			if(msg != null && msg.obj != null) {
				cityName = msg.obj.toString().trim();
			}
			Log.i("cityName",cityName);
			HashMap<String, String> map = new HashMap<String, String>();
			if(!StringUtils.isNull(cityName)) {
				map.put("cityName", cityName);
			}	
			new WSTask(context, loadListener,  "KK20111|queryHospital", map, 1).execute();
			super.handleMessage(msg);
		};
	};
	/**
	 * Each successful load rebuilds list and hospitalNames and creates a new picker dialog, which
	 * replaces the dialog field.
	 */
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			if(result!= null) {
				XMLObjectList response = (XMLObjectList) result;
				list = new ArrayList<HashMap<String,String>>();
				list.addAll(response.getContent());
				int index = 0;
				hospitalNames = new String[list.size()];
				for(HashMap<String, String> map :list) {
					hospitalNames[index++] = map.get("CMC");
				}
				// The picked hospital goes to itemClick; cancle closes the picker through click.
				View view = getLayoutInflater().inflate(R.layout.change_treatment_dialog, null);
				((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.input_t_hospital));
				ListView mList = (ListView) view.findViewById(R.id.list);
				mList.setAdapter(new ArrayAdapter<String>(context, R.layout.custom_simple_spinner_layout, hospitalNames));
				mList.setOnItemClickListener(itemClick);
				view.findViewById(R.id.cancle).setOnClickListener(click);
				dialog = new CustomViewDialog(context, view);
			}
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			
		}
	};
	
	/**
	 * Queries hospitals with no filter parameters.
	 */
	private void loadCity() {
		HashMap<String, String> map = new HashMap<String, String>();
		new WSTask(context, loadListener,  "KK20111|queryHospital", map, 1).execute();
	}
	private void setUpView() {
		mCard = (EditText) findViewById(R.id.card);
		// The card field starts locked; askListener unlocks it only when no card is found.
		mCard.setFocusable(false);
		mCard.setFocusableInTouchMode(false);
		mHospital = (TextView) findViewById(R.id.hospital);
		mSave= (Button) findViewById(R.id.save);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.add_treatmentcard));
		mBack = (LinearLayout) findViewById(R.id.back);
	}
	/**
	 * Starts from the hospital configured in Settings, so the first card query needs no user
	 * action.
	 */
	private void getOrderCard() {
		hospitalCBM = Settings.getHospitalBM(context);
		hospitalURL = Settings.getPaylURL(context);
		mHospital.setText(Settings.getHospitalName(context));
		askTreatmentCard(grid,hospitalURL);
	}
	 /**
	  * treatmentCards is built in treatmentCardList order, so a tapped position maps straight back
	  * to its row. This picker has no cancel button.
	  */
	 private void showSelectCard() {
		 String [] treatmentCards = new String[treatmentCardList.size()];
		 int i = 0 ;
		 for(HashMap<String, String> map : treatmentCardList) {
			 treatmentCards[i++] = map.get("CYLKH");
		 }
		 View view = getLayoutInflater().inflate(R.layout.change_treatment_dialog, null);
		 TextView mTitle = (TextView) view.findViewById(R.id.tv_title);
		 
		 mTitle.setText(getString(R.string.select_card));
		 ListView mList = (ListView)view.findViewById(R.id.list);
		  Button mCancle = (Button) view.findViewById(R.id.cancle);
		 mCancle.setVisibility(View.GONE);
		 mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// CNYLH is taken from the picked row even when its card number is empty; the
					// field is only filled and locked when CYLKH is non-empty.
					NewTMCard = treatmentCardList.get(position).get("CNYLH");
					dialog.getDialog().dismiss();
					if(!StringUtils.isNull(treatmentCardList.get(position).get("CYLKH"))) {
						mCard.setText(treatmentCardList.get(position).get("CYLKH"));
						mCard.setFocusable(false);
					}
				}
			});

		 mList.setAdapter(new ArrayAdapter<String>(context, R.layout.custom_simple_spinner_layout, treatmentCards));
		 // Replaces the dialog field, so the item handlers above dismiss whichever dialog was
		 // created last.
		 dialog = new CustomViewDialog(context, view);
	}
}
