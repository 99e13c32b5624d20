/*
 * Shows a collapsible list of up to three accounts inside the given view. Tapping the header sends
 * a query through WSTask and expands the list. loadDataTask stores the returned rows in datas, and
 * loadAccounts fills the three fixed slots from them. Tapping an account opens AcountInfoActivity
 * with that row's CBM and CZHH. A slot's delete button asks for confirmation and sends a delete
 * request whose success reloads the list. accountViewList remembers the views that were made
 * visible, so the next reload can hide them first.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.ui.AcountInfoActivity;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountInfoBusy extends AbsBusy
{

	private TextView mTvAccount1;

	private TextView mTvAccount2;

	private TextView mTvAccount3;

	private TextView mTvAddAccount;

	private ImageView mIvAccountLine1;

	private ImageView mIvAccountLine2;

	private ImageView mIvAccountLine3;

	private ImageView mIvAddAccountLine;

	private Button mBtnDeleteAccount1;

	private Button mBtnDeleteAccount2;

	private Button mBtnDeleteAccount3;

	/**
	 * Holds the button, text and line of each filled slot, three entries per account, so
	 * clearAllAccount hides exactly what the last load showed.
	 */
	private ArrayList<View> accountViewList = new ArrayList<>();

	/**
	 * Same activity as getContext(). It has no initializer, so the value assigned in init survives
	 * construction.
	 */
	private Activity mContext;

	private SharedPreferences settings;

	/**
	 * Read from the private "settings" preferences and defaults to an empty string. loadAllAccount
	 * reads it again before each query.
	 */
	private String grid;

	public AccountInfoBusy(Activity context, View view)
	{
		super(context, view);
	}

	// 控制是否展开
	private boolean acountIsShow;

	@Override
	public void init()
	{
		mContext = getContext();
		settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		grid = settings.getString("grid", "");
		mContext = getContext();
		mTvAccount1 = (TextView) getView().findViewById(R.id.tv_account_1);
		mTvAccount2 = (TextView) getView().findViewById(R.id.tv_account_2);
		mTvAccount3 = (TextView) getView().findViewById(R.id.tv_account_3);
		mTvAddAccount = (TextView) getView().findViewById(R.id.tv_account_add);

		mIvAccountLine1 = (ImageView) getView().findViewById(R.id.account_line_1);
		mIvAccountLine2 = (ImageView) getView().findViewById(R.id.account_line_2);
		mIvAccountLine3 = (ImageView) getView().findViewById(R.id.account_line_3);
		mIvAddAccountLine = (ImageView) getView().findViewById(R.id.account_line_add);

		// The add entry is visible until loadAccounts knows how many accounts exist.
		mTvAddAccount.setVisibility(View.VISIBLE);
		mIvAddAccountLine.setVisibility(View.VISIBLE);

		mBtnDeleteAccount1 = (Button) getView().findViewById(R.id.btn_delele_account_1);
		mBtnDeleteAccount2 = (Button) getView().findViewById(R.id.btn_delele_account_2);
		mBtnDeleteAccount3 = (Button) getView().findViewById(R.id.btn_delele_account_3);
		
		// 账户信息
		RelativeLayout rlAccountInfo = (RelativeLayout) getView().findViewById(R.id.rl_account_info);
		final LinearLayout llAccount = (LinearLayout) rlAccountInfo.findViewById(R.id.ll_person_account);
		final ImageView ivToLeft = (ImageView) getView().findViewById(R.id.iv_toleft_3);
		
		rlAccountInfo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (false == acountIsShow)
				{
					// The fetch is asynchronous. The container appears at once and its slots fill
					// in when loadDataTask receives the reply.
					loadAllAccount();
					llAccount.setVisibility(View.VISIBLE);
					ivToLeft.setImageResource(R.drawable.to_down);
					acountIsShow = true;
				}
				else
				{
					llAccount.setVisibility(View.GONE);
					ivToLeft.setImageResource(R.drawable.to_right);
					acountIsShow = false;
				}

			}
		});
		
		// Opens the account screen without extras, unlike an account tap, which passes
		// accountName, CBM and CZHH.
		mTvAddAccount.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent it = new Intent(mContext, AcountInfoActivity.class);
				mContext.startActivity(it);
			}
		});

		
	}

	@Override
	public void setUpControl()
	{

	}

	/**
	 * Rows keyed by field name: CMC is the displayed label, and CBM and CZHH are passed on. Each
	 * successful query replaces the whole list.
	 */
	ArrayList<HashMap<String, String>> datas = new ArrayList<HashMap<String, String>>();

	/**
	 * A null result only shows a toast, which leaves datas and the visible slots as they were.
	 */
	WSTask.TaskListener loadDataTask = new WSTask.TaskListener()
	{

		@Override
		public void onSuccess(String action, Object result)
		{
			if (result == null)
			{
				ToastShowUtil.showToast(mContext, R.string.e_load);
			}
			else
			{
				XMLObjectList o = (XMLObjectList) result;
				datas = o.getContent();
				loadAccounts();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex)
		{
			ToastShowUtil.showToast(mContext, R.string.e_load);
		}
	};

	// 初始化所有政务账户信息
	public void loadAccounts()
	{
		// Hides the previous slots before refilling. For example, going from three accounts to two
		// leaves the third slot hidden.
		clearAllAccount();

		// 最多三个账户，满了则隐藏添加入口
		if (datas.size() >= 3)
		{
			mTvAddAccount.setVisibility(View.GONE);
			mIvAddAccountLine.setVisibility(View.GONE);
		}
		else
		{
			mTvAddAccount.setVisibility(View.VISIBLE);
			mIvAddAccountLine.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < datas.size(); i++)
		{
			// The listeners read datas when they fire, not when they are created, so they index
			// whatever list is current at tap time.
			final int tempIdx = i;

			final TextView tvAccount = getAccountTextViewByIndex(i);
			tvAccount.setText(datas.get(i).get("CMC"));
			tvAccount.setClickable(true);
			tvAccount.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// DOWN highlights the row, and UP clears the highlight and opens the detail
					// screen. Returning false lets the view's own click handling still run.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						v.setBackgroundResource(R.drawable.family_select);
					}
					else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
					{
						v.setBackgroundDrawable(null);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						v.setBackgroundDrawable(null);
						Intent it = new Intent(mContext, AcountInfoActivity.class);
						// The name comes from the view's text, which was set from CMC above.
						String accountName = ((TextView) v).getText().toString();
						it.putExtra("accountName", accountName);
						it.putExtra("CBM", datas.get(tempIdx).get("CBM"));
						it.putExtra("CZHH", datas.get(tempIdx).get("CZHH"));
						mContext.startActivity(it);
					}
					return false;
				}
			});

			ImageView ivAccount = getAccountLIneByIndex(i);
			Button btnAccount = getAccountButtonByIndex(i);

			btnAccount.setVisibility(View.VISIBLE);
			tvAccount.setVisibility(View.VISIBLE);
			ivAccount.setVisibility(View.VISIBLE);

			accountViewList.add(btnAccount);
			accountViewList.add(tvAccount);
			accountViewList.add(ivAccount);

			// Deleting uses the row index, and the row's CBM is read only when the dialog is
			// confirmed.
			btnAccount.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					showDeleteAccountDialog(tempIdx);
				}
			});

		}

	}

	/**
	 * Any successful delete reloads the whole list, whatever the result contains.
	 */
	WSTask.TaskListener deleteAccountTask = new WSTask.TaskListener()
	{

		@Override
		public void onSuccess(String action, Object result)
		{
			loadAllAccount();
		}

		@Override
		public void onError(String action, String errcode, Exception ex)
		{
			ToastShowUtil.showToast(mContext, R.string.e_delete);
		}
	};

	/**
	 * Rereads grid so that a value saved after init is used, and sends it as PAR.3 in the query.
	 */
	private void loadAllAccount()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		grid = settings.getString("grid", "");
		params.put("PAR.3", grid);
		new WSTask(mContext, loadDataTask, "KK20014|Query", params, 1).execute();
	}

	/**
	 * Maps slot index 0 to 2 onto the three divider lines. Any other index returns null. The two
	 * lookups below follow the same rule.
	 */
	private ImageView getAccountLIneByIndex(int i)
	{
		ImageView iv = null;
		switch (i)
		{
		case 0:
			iv = mIvAccountLine1;
			break;
		case 1:
			iv = mIvAccountLine2;
			break;
		case 2:
			iv = mIvAccountLine3;
			break;
		}

		return iv;
	}

	/**
	 * The positive button starts the delete request and dismisses the dialog right away, without
	 * waiting for the reply. The negative button only dismisses the dialog.
	 */
	private void showDeleteAccountDialog(final int i)
	{
		CustomAlertDialog dialog = new CustomAlertDialog(mContext, "" + mContext.getString(R.string.family_info_sure_delete));
		final AlertDialog window = dialog.getDialog();
		dialog.setOnPositiveClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("PAR.3", datas.get(i).get("CBM"));
				new WSTask(mContext, deleteAccountTask, "KK20014|deleteAccount", params, 0).execute();
				window.dismiss();
			}
		});
		dialog.setOnNegativeBtnClick(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				window.dismiss();
			}
		});
	}
	
	private Button getAccountButtonByIndex(int i)
	{
		Button btn = null;
		switch (i)
		{
		case 0:
			btn = mBtnDeleteAccount1;
			break;
		case 1:
			btn = mBtnDeleteAccount2;
			break;
		case 2:
			btn = mBtnDeleteAccount3;
			break;
		}

		return btn;
	}

	private TextView getAccountTextViewByIndex(int i)
	{
		TextView tv = null;
		switch (i)
		{
		case 0:
			tv = mTvAccount1;
			break;
		case 1:
			tv = mTvAccount2;
			break;
		case 2:
			tv = mTvAccount3;
			break;
		}

		return tv;
	}

	/**
	 * Hides every tracked view and empties the list, so a hidden view is not hidden again on a
	 * later reload.
	 */
	private void clearAllAccount()
	{
		for (View view : accountViewList)
		{
			view.setVisibility(View.GONE);
		}

		accountViewList.clear();
	}

}
