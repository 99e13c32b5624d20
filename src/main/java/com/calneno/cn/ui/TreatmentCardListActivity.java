/*
 * Shows the user's treatment cards and lets them enable or disable a card, add one, return a card
 * for an appointment, or open recharge. loadData queries the cards for the GRID, limited to the
 * configured hospital when the screen was opened for an appointment. loadListener copies the rows
 * into list, which CardAdapter reads, and setcard then stores the enabled card of each hospital
 * through TreatmentCardDBUtils. The add action opens TreatmentCardActivity for a result, and
 * RESULT_OK triggers a reload. A row's menu button asks for confirmation, changeState flips
 * BENABLE and sends the update, and stateListener reloads the list after both success and failure.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.util.TreatmentCardDBUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @目的：就诊卡列表
 */
public class TreatmentCardListActivity extends Activity{
	private TextView mAdd;
	private Activity context;
	private LinearLayout mBack;
	private LinearLayout mContentNull;
	private ListView mList;
	/**
	 * Owned by the activity and read by CardAdapter; loadListener changes its contents in place so
	 * the adapter keeps seeing the same list.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
	private String grid ;//用户的GRID
	/**
	 * Decides what tapping a row does: return the card to the caller, or open recharge.
	 */
	private boolean appointment = false ;//预约进来
	private CardAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.treatment_card_list_layout);
		context  = this;
		ActivityStackManager.add(this);
		grid = getIntent().getStringExtra("grid");
		appointment =getIntent().getBooleanExtra("appointment", false);
		setUpView();
		setController();
		loadData();
	}
	
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			if(result!= null) {
				XMLObjectList response = (XMLObjectList) result;
				list.clear();
				// This local list shadows the field; the field is reached through
				// TreatmentCardListActivity.this.list.
				ArrayList<HashMap<String, String>> list = response.getContent();
				if(list.size()>0) {
					mList.setVisibility(View.VISIBLE);
					mContentNull.setVisibility(View.GONE);
					TreatmentCardListActivity.this.list.addAll(list);
					adapter.notifyDataSetChanged();
				}else {
					mList.setVisibility(View.GONE);
					mContentNull.setVisibility(View.VISIBLE);
				}
				// Runs whether or not rows came back, so with no cards an empty map is passed to
				// TreatmentCardDBUtils.
				setcard();
			}else {
				// A null result clears the stored default card.
				Settings.setTreatmentCard(context,"");
			}
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			Settings.setTreatmentCard(context,"");
			mList.setVisibility(View.GONE);
			mContentNull.setVisibility(View.VISIBLE);
		}
	};
	private void loadData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("GRID", grid);
		// For appointments only cards of the hospital configured in Settings are requested.
		if(appointment) {
			map.put("CJGBM", Settings.getHospitalBM(context));
		}
		new WSTask(context, loadListener,"KK20111|queryTreatmentCard", map, 1).execute();
	}
	/**
	 * Maps hospital code to card number for enabled rows only. For example, rows (H1, A, enabled)
	 * and (H2, B, disabled) give {H1=A}; if two enabled rows share a hospital code, the later row
	 * wins.
	 */
	private void setcard() {
		HashMap<String, String> cardMap = new HashMap<String, String>();
		for(int i=0;i<list.size();i++) {
			HashMap<String, String> map = list.get(i);
			if(map.get("BENABLE").equals("1")) {
				cardMap.put(map.get("CJGBM"), map.get("CYLKH"));
			}
		}
		TreatmentCardDBUtils.setCard(context, cardMap);
	}
	private void setController() {
		mBack.setOnClickListener(click);
		mAdd.setOnClickListener(click);
	}
	
	/**
	 * Back finishes the screen; every other registered view (mAdd and the details wrapper) opens
	 * the add-card screen.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.back) {
				finish();
			} else { 
				Intent intent = new Intent(context, TreatmentCardActivity.class);
				intent.putExtra("grid", grid);
				intent.putExtra("appointment", appointment);
				startActivityForResult(intent, 0);
			}
		}
		
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any RESULT_OK reloads the list.
		if(resultCode ==RESULT_OK) {
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void setUpView() {
		LinearLayout mWraper = (LinearLayout) findViewById(R.id.details);
		mWraper.setVisibility(View.VISIBLE);
		mWraper.setOnClickListener(click);
		TextView title = (TextView) findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.add_card));
		ImageView mHouse = (ImageView) findViewById(R.id.house);
		mHouse.setVisibility(View.GONE);
		mContentNull = (LinearLayout) findViewById(R.id.error_tip);
		mBack = (LinearLayout) findViewById(R.id.back);
		mList = (ListView) findViewById(R.id.list);
		mAdd = (TextView) findViewById(R.id.right_function);
		mAdd.setVisibility(View.VISIBLE);
		mAdd.setText(getString(R.string.add));
		adapter = new CardAdapter();
		mList.setAdapter(adapter);
	}
	
	class CardAdapter extends BaseAdapter{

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
			// Rows are recycled, so every branch below sets visibility, text and listeners again
			// for the current row.
			if(convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.treatment_card_item, null);
			}
			final HashMap<String, String> hashMap = list.get(position);
			TextView card = (TextView) convertView.findViewById(R.id.card_num);
			ImageView stopState = (ImageView)convertView.findViewById(R.id.stop_state);
			Button menuBtn = (Button)convertView.findViewById(R.id.menu_btn);
			if(hashMap.get("BENABLE").equals("1")) {
				stopState.setVisibility(View.GONE);
				menuBtn.setText("停用");
				menuBtn.setBackgroundResource(R.drawable.card_stop_shape);
			}else {
				stopState.setVisibility(View.VISIBLE);
				menuBtn.setText("启用");
				menuBtn.setBackgroundResource(R.drawable.shape_recharge);
			}
			// The regex inserts a space after every character except the last, so "12345" is shown
			// as "1 2 3 4 5", underlined.
			card.setText(Html.fromHtml("卡号:"+"<u>"+hashMap.get("CYLKH").replaceAll(".{1}(?!$)", "$0 ")+"</u>"));
			TextView hospital = (TextView) convertView.findViewById(R.id.hospital);
			hospital.setText(hashMap.get("CJGMC"));
			hospital.setPadding(15, 0, 20, 0);;
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In appointment mode only an enabled card is returned to the caller, as the
					// "card" extra.
					if(appointment) {
						//预约挂号
						if(hashMap.get("BENABLE").equals("1")) {
							Intent data = new Intent();
							data.putExtra("card", hashMap.get("CYLKH"));
							setResult(RESULT_OK,data);
							finish();
						}else {
							ToastShowUtil.showToast(context, "启用该卡后才可操作");
						}
					}else {
						//充值功能从这里进入
						if(!"0".equals(hashMap.get("ICZ"))) {
							Intent intent = new Intent(context, TreatmentCardRecharge.class);
							intent.putExtra("hospitalName", hashMap.get("CJGMC"));
							intent.putExtra("hospitalBM", hashMap.get("CJGBM"));
							intent.putExtra("cardNumber", hashMap.get("CYLKH"));//就诊卡号
							intent.putExtra("URL", hashMap.get("CKKHISURL"));
							intent.putExtra("ICZ", hashMap.get("ICZ"));
							context.startActivity(intent);
						}
					}
				}
			});
			menuBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showNotice(hashMap);
				}
			});
			return convertView;
		}
		
	}
	/**
	 * Changes the row map in place and sends the whole map plus CGRID as request parameters. The
	 * change is not rolled back on failure, but stateListener reloads the list either way.
	 * Disabling the enabled card also clears the stored default card first.
	 */
	private void changeState(HashMap<String, String> hashMap) {
		if(hashMap.get("BENABLE").equals("1")) {
			//停用原来的默认卡时清除默认卡
			Settings.setTreatmentCard(context,"");
		}
		// "1" becomes "0"; any other value becomes "1".
		hashMap.put("BENABLE", hashMap.get("BENABLE").equals("1")?"0":"1");
		hashMap.put("CGRID", grid);
		new WSTask(context, stateListener, "KK20111|updateCardInfo", hashMap, 1).execute();
	}
	WSTask.TaskListener stateListener = new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			loadData();
			ToastShowUtil.showToast(context, "操作成功！");
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			loadData();
			ToastShowUtil.showToast(context, "操作失败，请重试！");
		}
	};
	//显示弹框
	private void showNotice(final HashMap<String, String> map) {
		LayoutInflater li = LayoutInflater.from(context);
		View dialogView = li.inflate(R.layout.exit_dialog, null);
		TextView titleTv = (TextView) dialogView.findViewById(R.id.titlecontent);
		titleTv.setText("提示");
		TextView tv = (TextView) dialogView.findViewById(R.id.dialog_content);
		
		if(map.get("BENABLE").equals("1")) {
			tv.setText("确认要停用该就诊卡？ 停用后可重新启用！");
		}else {
			tv.setText("确认要启用该就诊卡？启用后该医院其他就诊卡将处于停用状态！");
		}
		
		Context dialogContext = new ContextThemeWrapper(context,
				R.style.custom_dialog);
		final AlertDialog dialog = new AlertDialog.Builder(dialogContext)
				.create();
		dialog.setTitle("");
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		WindowManager m = context.getWindowManager();
		Display d = m.getDefaultDisplay();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = (int) (d.getWidth() * 0.80);
		window.setAttributes(lp);
		window.setContentView(dialogView);
		Button positiveBtn = (Button) window.findViewById(R.id.button_ok);
		positiveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog before sending, so the dialog is gone while the update request
				// runs.
				dialog.cancel();
				changeState(map);
			}
		});
		positiveBtn.setLongClickable(false);
		Button negativeBtn = (Button) window
				.findViewById(R.id.button_cancel);
		negativeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		positiveBtn.setLongClickable(false);
	}
	
}
