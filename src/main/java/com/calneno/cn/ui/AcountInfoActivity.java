/*
 * Lets the user bind a bank card or change a bound one. setUpView reads the stored grid and the
 * intent extras CBM, CZHH and accountName, and prefills the card field. loadData asks the web
 * service for all banks, and loadBankTask fills the spinner with each bank's CMC and selects the
 * one matching accountName. On save, hasErrors checks the selection and card number, saveListener
 * sends addAccount when no CBM extra arrived and modifyAccount otherwise, and saveTask reports the
 * result, closing the screen on success.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AcountInfoActivity extends Activity {
	// 此界面需要使用银行卡的绑定编码和卡号
	private Button mBtnBack;
	private EditText mEtCard;

	private Button mBtnSave, mBtnCancel;
	/**
	 * Read from the "settings" preferences with an empty-string default; it is sent only in the
	 * add request.
	 */
	private String grid;
	private SharedPreferences settings;
	private ArrayList<HashMap<String, String>> allBanks = null;
	private ArrayAdapter<String> adapter;
	/**
	 * Empty or missing selects add mode in saveListener; any other value selects modify mode and
	 * is sent as the account's code.
	 */
	private String cbm;
	private Spinner mSpBank;
	private String accountCBM;
	/**
	 * Starts as the CZHH intent extra and is overwritten by hasErrors with the text currently in
	 * the card field.
	 */
	private String accountCard;
	/**
	 * Holds the message from the last failing hasErrors call, shown by saveListener.
	 */
	private String mError;
	private String accountName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info_layout);

		setUpView();
		// 加入Activity栈管理
		ActivityStackManager.add(this);
		setUpController();

		// Comes after setUpView because loadBankTask uses mSpBank and accountName, which setUpView
		// assigns.
		loadData();
	};
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "AcountInfoActivity is destroy");
	};
	private void setUpController() {
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnSave.setOnClickListener(saveListener);

	}

	private View.OnClickListener saveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (hasErrors()) {

				Toast toast = Toast.makeText(AcountInfoActivity.this, mError,
						Toast.LENGTH_LONG);
				toast.show();
			} else {

				HashMap<String, String> params = new HashMap<String, String>();
				if (Tools.isEmpty(cbm)) {
					// 添加
					String p = new StringBuilder(String.valueOf(grid)).append("|")
							.append(accountCBM).append("|").append(accountCard)
							.toString();
					// The key sent is "PAR.3".
					params.put("PAR." + 3, p);

					new WSTask(AcountInfoActivity.this, saveTask,
							"KK20014|addAccount", params,
							0).execute();
				} else {

					// 修改
					String p = new StringBuilder(String.valueOf(accountCard)).append("|")
							.append(cbm).toString();
					params.put("PAR." + 3, p);
					new WSTask(AcountInfoActivity.this, saveTask,
							"KK20014|modifyAccount", params,
							0).execute();
				}

			}

		}
	};
	WSTask.TaskListener saveTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// A null result or an XMLObject reporting an error counts as failure, and the screen
			// stays open so the user can retry.
			if (result == null || ((XMLObject) result).hasError()) {
				Toast toast = Toast.makeText(AcountInfoActivity.this,
						getString(R.string.add_failed), Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast toast = Toast.makeText(AcountInfoActivity.this,
						getString(R.string.add_success), Toast.LENGTH_LONG);
				toast.show();

				// 销毁当前页面
				AcountInfoActivity.this.finish();

			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast toast = Toast.makeText(AcountInfoActivity.this,
					getString(R.string.add_failed), Toast.LENGTH_LONG);
			toast.show();
		}
	};

	/**
	 * Returns true with a load-error message if the bank list is not loaded or no valid item is
	 * selected, such as position -1 on an empty spinner. It then rejects an empty card and, for
	 * example, a 15-character card; 16 or more characters pass, because only length is checked.
	 */
	private boolean hasErrors() {
		boolean hasError = false;
		Resources resources = getResources();

		int bankPosition = mSpBank.getSelectedItemPosition();
		if (allBanks == null || bankPosition < 0 || bankPosition >= allBanks.size()) {
			mError = resources.getString(R.string.e_load);
			return true;
		}
		// accountCBM is set before the card checks, so it is updated even when the card then fails
		// validation.
		accountCBM = allBanks.get(bankPosition).get("CBM");
		Editable textCard = mEtCard.getText();
		accountCard = textCard.toString();

		// 使用银行卡号
		if (textCard == null || Tools.isEmpty(accountCard)) {
			mError = resources.getString(R.string.e_card);
			hasError = true;
			mEtCard.requestFocus();

		} else if (accountCard.length() < 16) {
			mError = resources.getString(R.string.e_card_length);
			hasError = true;
			mEtCard.requestFocus();
		}

		return hasError;
	}

	private void setUpView() {
		mBtnBack = (Button) findViewById(R.id.back);
		mEtCard = (EditText) findViewById(R.id.et_card);
		mBtnSave = (Button) findViewById(R.id.btn_submit_edit_info);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel_edit);

		settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
		grid = settings.getString("grid", "");

		Intent it = getIntent();
		cbm = it.getStringExtra("CBM");
		accountCard = it.getStringExtra("CZHH");
		accountName = it.getStringExtra("accountName");

		if (!Tools.isEmpty(accountCard)) {
			mEtCard.setText(accountCard);
		}

		mSpBank = (Spinner) findViewById(R.id.sp_bank);

	}

	private void loadData() {

		// 读取，银行
		HashMap<String, String> params = new HashMap<String, String>();

		new WSTask(this, loadBankTask, "KK20014|loadAllBank", params,
				1).execute();
	}

	WSTask.TaskListener loadBankTask = new WSTask.TaskListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLObjectList o = (XMLObjectList) result;

				allBanks = o.getContent();

				adapter = new ArrayAdapter<String>(AcountInfoActivity.this,
						R.layout.custom_simple_spinner_layout, getCMCArray(allBanks));

				// 将adapter 添加到spinner中
				mSpBank.setAdapter(adapter);
				// With no match, or a null accountName, position 0 is used, so the first bank is
				// selected.
				int position = getPositionByBankName(accountName);
				mSpBank.setSelection(position);

			} else {
				Toast toast = Toast.makeText(AcountInfoActivity.this,
						getString(R.string.e_load), Toast.LENGTH_LONG);
				toast.show();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast toast = Toast.makeText(AcountInfoActivity.this,
					getString(R.string.e_load), Toast.LENGTH_LONG);
			toast.show();
		}
	};

	private int getPositionByBankName(String accountName) {
		for (int i = 0; i < allBanks.size(); i++) {
			if (allBanks.get(i).get("CMC").equals(accountName)) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * Drops exactly one leading character when value starts with witch; for example ("0123", "0")
	 * gives "123".
	 */
	public String divFirstChar(String value, String witch) {
		if (value.indexOf(witch) == 0) {
			value = value.substring(1);
		}
		return value;
	}

	/**
	 * Keeps the order of allBanks, so a spinner position indexes allBanks directly, which
	 * hasErrors relies on to find the CBM.
	 */
	protected String[] getCMCArray(ArrayList<HashMap<String, String>> allBanks2) {
		List<String> list = new ArrayList<String>();
		for (HashMap<String, String> map : allBanks2) {
			list.add(map.get("CMC"));
		}
		String[] str = list.toArray(new String[list.size()]);
		return str;
	}

}
