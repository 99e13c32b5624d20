/*
 * Shows a collapsible list of up to five family members under the signed-in account and lets the
 * user add, open or delete them. Tapping the header either prompts a login or toggles the list.
 * Expanding the list requests the members from the web service, whose success callback stores them
 * in members and redraws the fixed row views through loadMembers. A delete sends its own request
 * and reloads the list when it succeeds. The familyIsShow flag is shared state: loadFamilydatas
 * only fetches while it is true, so close stops later reloads.
 */
package com.calneno.cn.busy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.ui.FamilyMemberActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.view.CustomAlertDialog;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyMemberBusy extends AbsBusy {
	/**
	 * Rows from the last successful fetch. It stays null until the first fetch, and loadMembers is
	 * only reached after it has been set.
	 */
	private ArrayList<HashMap<String, String>> members;
	private LinearLayout llFamily;
	private RelativeLayout mRlFamily;
	private TextView mTvAddFamily;
	private Button mBtnDeleteFamily1;
	private Button mBtnDeleteFamily2;
	private Button mBtnDeleteFamily3;
	private Button mBtnDeleteFamily4;
	private Button mBtnDeleteFamily5;
	private ImageView mIvFamilyLine1;
	private ImageView mIvFamilyLine2;
	private ImageView mIvFamilyLine3;
	private ImageView mIvFamilyLine4;
	private ImageView mIvFamilyLine5;
	private TextView mTvFamily1;
	private TextView mTvFamily2;
	private TextView mTvFamily3;
	private TextView mTvFamily4;
	private TextView mTvFamily5;
	private MainActivity mContext;
	private SharedPreferences settings;
	private String grid;
	/**
	 * Every row view bound by the last loadMembers, three per member, so the next redraw can hide
	 * exactly those views.
	 */
	private List<View> memberViewList = new ArrayList<View>();
	/**
	 * True while the member list is expanded. It gates the network reloads in loadFamilydatas.
	 */
	private boolean familyIsShow  = false;
	private ImageView ivToLeft;
	private View.OnClickListener addFamily;
	private View.OnTouchListener familyMemberTouch;
	AlertDialog dialog;
	public FamilyMemberBusy(Activity context, View view) {
		super(context, view);
	}

	@Override
	public void init() {
		// The cast means this class only works when the host activity is MainActivity. That
		// activity also supplies loginListener and receives the activity results.
		mContext = (MainActivity) getContext();
		settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
		grid = settings.getString("grid", "");
		mRlFamily = (RelativeLayout) getView().findViewById(R.id.rl_family_info);
		mTvFamily1 = (TextView) getView().findViewById(R.id.tv_family_1);
		mTvFamily2 = (TextView) getView().findViewById(R.id.tv_family_2);
		mTvFamily3 = (TextView) getView().findViewById(R.id.tv_family_3);
		mTvFamily4 = (TextView) getView().findViewById(R.id.tv_family_4);
		mTvFamily5 = (TextView) getView().findViewById(R.id.tv_family_5);
		mIvFamilyLine1 = (ImageView) getView().findViewById(R.id.family_line1);
		mIvFamilyLine2 = (ImageView) getView().findViewById(R.id.family_line2);
		mIvFamilyLine3 = (ImageView) getView().findViewById(R.id.family_line3);
		mIvFamilyLine4 = (ImageView) getView().findViewById(R.id.family_line4);
		mIvFamilyLine5 = (ImageView) getView().findViewById(R.id.family_line5);
		mTvAddFamily = (TextView) getView().findViewById(R.id.tv_family_add);
		mBtnDeleteFamily1 = (Button) getView().findViewById(R.id.btn_delele_family_1);
		mBtnDeleteFamily2 = (Button) getView().findViewById(R.id.btn_delele_family_2);
		mBtnDeleteFamily3 = (Button) getView().findViewById(R.id.btn_delele_family_3);
		mBtnDeleteFamily4 = (Button) getView().findViewById(R.id.btn_delele_family_4);
		mBtnDeleteFamily5 = (Button) getView().findViewById(R.id.btn_delele_family_5);

		llFamily = (LinearLayout) mRlFamily.findViewById(R.id.ll_person_family);
		TextView tvAddFamily = (TextView) mRlFamily.findViewById(R.id.tv_family_add);
		tvAddFamily.setClickable(true);
		tvAddFamily.setOnClickListener(addFamily);
		ivToLeft = (ImageView) mRlFamily.findViewById(R.id.iv_toleft_2);
		mRlFamily.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null grid from Settings means no account is signed in, so the login dialog is
				// shown instead of toggling the list.
				if(StringUtils.isNull(Settings.getGrid(mContext))){
					CommonsLogin commonsLogin = new CommonsLogin(mContext);
					commonsLogin.setOnCompleteListener(mContext.loginListener);
					commonsLogin.showLoginDialog();
				}else{
					if(!familyIsShow)
					{
							llFamily.setVisibility(LinearLayout.VISIBLE);
							familyIsShow = true;
							ivToLeft.setImageResource(R.drawable.to_down);
							// This must come after familyIsShow is set, because loadFamilydatas
							// does nothing while the flag is false.
							loadFamilydatas();
					}
					else
					{
						close();
					}
				}
			}
		});
	}

	@Override
	public void setUpControl() {
		// This needs init to have run first, because mTvAddFamily is looked up there.
		addFamily = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it =new Intent(mContext,FamilyMemberActivity.class);
				mContext.startActivityForResult(it, 0);
			}
		};
		mTvAddFamily.setOnClickListener(addFamily);
	}
	/**
	 * Redraws the rows from members. Example: after a fetch of 3 members, the add entry stays
	 * visible, slots 0 to 2 are filled and memberViewList holds 9 views. With 7 members, the add
	 * entry is hidden and only the first 5 members are shown.
	 */
	public void loadMembers() {
		// Hides the rows of the previous draw first, so rows beyond a shrunk list do not stay on
		// screen, for example when 4 rows drop to 2.
		clearAllmember();
		if (members.size() >= 5) {//控制家庭成员5个以上，不显示”添加“
			mTvAddFamily.setVisibility(View.GONE);
		} else {
			mTvAddFamily.setVisibility(View.VISIBLE);
		}
		// The cap of 5 matches the five fixed slot views. The index lookups return null for any
		// index past 4.
		for (int i = 0; i < Math.min(members.size(), 5); i++) {
			final TextView tvFamily = getTextViewByIndex(i);
			final ImageView ivLine = getFamilyByIndex(i);
			final Button btnDeleteFamily =getButtonByIndex(i);
			ivLine.setVisibility(View.VISIBLE);
			tvFamily.setVisibility(View.VISIBLE);
			memberViewList.add(ivLine);
			memberViewList.add(tvFamily);
			// The delete button is not made visible here, but it is recorded so that the next
			// clear hides it.
			memberViewList.add(btnDeleteFamily);
			final String cnc = members.get(i).get("CNC");
			final String cgrid = members.get(i).get("CGRID");
			tvFamily.setText(cnc);
			tvFamily.setClickable(true);
			tvFamily.setOnLongClickListener(new View.OnLongClickListener() {		
				@Override
				public boolean onLongClick(View v) {
					// The member whose CGRID equals the stored treatment GRID cannot be deleted. A
					// toast explains why and the press is consumed.
					if(cgrid!=null && cgrid.equals(Settings.getTreatmentGRID(mContext))){
						ToastShowUtil.showToast(mContext, R.string.can_delete_treat);
						return true;
					}else{
						showDeleteFamilyDialog(cgrid);
						// Returning true consumes the long press, so the release does not
						// also deliver the click below.
						return true;
					}
				}
			});
			tvFamily.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it =new Intent(mContext,FamilyMemberActivity.class);
					// Passing memberID opens an existing member, while the add entry starts the
					// same activity without it. Both use request code 0.
					it.putExtra("memberID", cgrid);
					mContext.startActivityForResult(it, 0);
				}
			});
			btnDeleteFamily.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteFamilyDialog(cgrid);
				}
			});
		}
	}
	/**
	 * Builds the confirmation dialog for one member. The AlertDialog is also kept in the dialog
	 * field.
	 */
	private void showDeleteFamilyDialog(final String cgrid){
		final CustomAlertDialog deleteDialog = new CustomAlertDialog(mContext, ""+mContext.getString(R.string.family_info_sure_delete));
	    dialog=	deleteDialog.getDialog();
	    final AlertDialog window = deleteDialog.getDialog();
		deleteDialog.setOnPositiveClickListener(new View.OnClickListener() {
			@SuppressWarnings("unchecked")
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				// Sends the member's CGRID as PAR.3 and dismisses the dialog without waiting for
				// the reply. The outcome arrives in deleteFamilyTask.
				params.put("PAR.3", cgrid);
				new WSTask(mContext, deleteFamilyTask, "KK20015|deleteFamilyRelation", params, 0).execute();
				window.dismiss();
			}
		});
		deleteDialog.setOnNegativeBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}
	
	WSTask.TaskListener deleteFamilyTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// Fetches the list again instead of removing the row locally, so the screen reflects
			// the server. Nothing is fetched if the list was collapsed in the meantime.
			loadFamilydatas();		
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			ToastShowUtil.showToast(mContext, R.string.e_operation);
		}
	};

	@SuppressWarnings("unchecked")
	public void loadFamilydatas() {
		if(familyIsShow){
			// Reads grid from preferences again on each call, so an account change after init is
			// picked up.
			grid = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("grid", "");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PAR.3", grid);
			new WSTask(mContext, loadMembersTask, "KK20015|getFamilyMembers", params, 1).execute();
		}
	}

	WSTask.TaskListener loadMembersTask = new WSTask.TaskListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onSuccess(String action, Object result) {
			// A null result leaves the current rows unchanged. An error, which onError ignores,
			// also leaves them unchanged.
			if (result != null) {
				XMLObjectList xmlList = (XMLObjectList) result;
				members = xmlList.getContent();
				loadMembers();
			}
		}
		@Override
		public void onError(String action, String errcode, Exception ex) {
		}
	};

	private void clearAllmember() {
		for (View view : memberViewList) {
			view.setVisibility(View.GONE);
		}
		memberViewList.clear();
	}
	/**
	 * This lookup and the two below map slot index 0 to 4 to its fixed view and return null for
	 * any other index.
	 */
	private Button getButtonByIndex(int i){
		Button b = null;
		switch (i) {
		case 0:
			b = mBtnDeleteFamily1;
			break;
		case 1:
			b = mBtnDeleteFamily2;
			break;
		case 2:
			b = mBtnDeleteFamily3;
			break;
		case 3:
			b = mBtnDeleteFamily4;
			break;
		case 4:	
			b = mBtnDeleteFamily5;
			break;
		}
	return b;
	}
	private TextView getTextViewByIndex(int i) {
		TextView tv = null;
		switch (i) {
		case 0:
			tv = mTvFamily1;
			break;
		case 1:
			tv = mTvFamily2;
			break;
		case 2:
			tv = mTvFamily3;
			break;
		case 3:
			tv = mTvFamily4;
			break;
		case 4:
			tv = mTvFamily5;
			break;
		}
		return tv;
	}

	private ImageView getFamilyByIndex(int i) {
		ImageView iv = null;
		switch (i) {
		case 0:
			iv = mIvFamilyLine1;
			break;
		case 1:
			iv = mIvFamilyLine2;
			break;
		case 2:
			iv = mIvFamilyLine3;
			break;
		case 3:
			iv = mIvFamilyLine4;
			break;
		case 4:
			iv = mIvFamilyLine5;
			break;
		}
		return iv;
	}
	/**
	 * Collapses the list and clears familyIsShow, so callbacks that arrive later no longer start
	 * fetches through loadFamilydatas.
	 */
	public void close(){
      	llFamily.setVisibility(LinearLayout.GONE);
     	ivToLeft.setImageResource(R.drawable.to_right);
     	familyIsShow = false;
	}

	
}
