/*
 * Builds a dialog for recording flow, pain and colour choices and reports them to the caller.
 * createView inflates the layout, wraps it in CustomViewDialog and hides the end checkbox and its
 * label unless isMouthing is set, then initData finds the five tick images, preselects the third
 * colour and wires both buttons. Saving turns the checked ids of two radio groups into strings in
 * two forms: one is stored in the shared changedValue map, the other is passed to the listener,
 * followed by a YJZT state code. onClick keeps exactly one colour tick visible through
 * mLastCheckColor and updates color.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calneno.cn.R;

import java.util.HashMap;

public class HealthDiaryMouthDialogView extends AbsView {

	private View view;

	private CustomViewDialog dialog;

	private TextView mLabelMouthing;
	private ImageView mIvOk1;
	private ImageView mIvOk2;
	private ImageView mIvOk3;
	private ImageView mIvOk4;
	private ImageView mIvOk5;
	/**
	 * Tick image currently shown; initData sets it to mIvOk3 so the first colour click has a tick
	 * to hide.
	 */
	private ImageView mLastCheckColor = null;
	private CheckBox mIsEnd = null;
	/**
	 * Label of the selected colour, sent as CYJYS; initData defaults it to "红" to match the
	 * preselected third tick.
	 */
	private String color;
	private boolean isMouthing = false;
	/**
	 * Caller's map, written on save, so the save handler needs the five-argument constructor to
	 * have supplied it.
	 */
	private HashMap<String, String> changedValue;

	/**
	 * Leaves changedValue unset and isMouthing false, so the end checkbox is hidden.
	 */
	public HealthDiaryMouthDialogView(Activity context, int requestCode,
			OnCompleteListener listener) {
		super(context, requestCode, listener);
	}

	public HealthDiaryMouthDialogView(Activity context, int requestCode,
			OnCompleteListener listener,
			HashMap<String, String> changedValue, boolean isMouthing) {
		super(context, requestCode, listener);
		this.changedValue = changedValue;
		this.isMouthing = isMouthing;
	}

	@Override
	public View createView() {
		view = mContext.getLayoutInflater().inflate(R.layout.health_add_mouth,
				null);
		dialog = new CustomViewDialog(mContext, view);

		mIsEnd = (CheckBox) view.findViewById(R.id.cb_mouth);
		mLabelMouthing = (TextView) view.findViewById(R.id.lable_is_end);
		// Outside that mode both controls are hidden and the save handler always sends YJZT "0".
		if (!isMouthing) {
			mIsEnd.setVisibility(View.GONE);
			mLabelMouthing.setVisibility(View.GONE);
		}
		initData();

		return null;
	}

	@Override
	public void initData() {

		mIvOk1 = (ImageView) view.findViewById(R.id.iv_ok_1);
		mIvOk2 = (ImageView) view.findViewById(R.id.iv_ok_2);
		mIvOk3 = (ImageView) view.findViewById(R.id.iv_ok_3);
		mIvOk4 = (ImageView) view.findViewById(R.id.iv_ok_4);
		mIvOk5 = (ImageView) view.findViewById(R.id.iv_ok_5);
		color = "红";
		mIvOk3.setVisibility(View.VISIBLE);
		mLastCheckColor = mIvOk3;

		Button btnCacle = (Button) view.findViewById(R.id.cancle);
		btnCacle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.close();
			}
		});

		Button save = (Button) view.findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RadioGroup mTT = (RadioGroup) view.findViewById(R.id.rg_tj);
				RadioGroup mFlow = (RadioGroup) view.findViewById(R.id.rg_ll);
				// getCheckedRadioButtonId returns -1 when nothing is checked; the mappers below
				// then fall back to their defaults.
				int ttID = mTT.getCheckedRadioButtonId();
				int flowID = mFlow.getCheckedRadioButtonId();

				/* 保存值 */
				changedValue.put("CYJTT", getCYJTTStringByID(ttID));
				// The map gets the long labels while the listener gets shorter ones, e.g. flow
				// button cb_2 stores "流量多" but sends "多".
				changedValue.put("CYJL", getCYJLLStringByID(flowID));
				changedValue.put("CYJYS", color);

				/* 传递值 */
				listener.onComplete(REQUEST_CODE, "CYJTT",
						getTTByID(ttID));
				// The listener receives four calls in a fixed order, CYJTT, CYJL, CYJYS, then
				// YJZT, all with the same REQUEST_CODE.
				listener.onComplete(REQUEST_CODE, "CYJL",
						getFlowByID(flowID));
				listener.onComplete(REQUEST_CODE, "CYJYS",
						color);

				/* 结束状态 */
				String yjzt;
				// "0" outside that mode, otherwise "2" when the end checkbox is ticked and "1"
				// when it is not.
				if (!isMouthing)
					yjzt = "0";
				else
					yjzt = mIsEnd.isChecked() ? "2" : "1";

				listener.onComplete(REQUEST_CODE, "YJZT",
						yjzt);
				// Closes only after all four callbacks have run.
				dialog.close();
			}
		});

	}

	/**
	 * Maps flow ids cb_0 to cb_3 to long labels; any other id, including -1, yields "流量少".
	 */
	protected String getCYJLLStringByID(int flowID) {
		String value = "流量少";
		switch (flowID) {
		case R.id.cb_0:
			value = "流量少";
			break;
		case R.id.cb_1:
			value = "流量一般";
			break;
		case R.id.cb_2:
			value = "流量多";
			break;
		case R.id.cb_3:
			value = "流量很多";
			break;
		}
		return value;
	}

	/**
	 * Maps pain ids cb_3 to cb_6; an unmatched id yields an empty string.
	 */
	protected String getCYJTTStringByID(int ttID) {
		String value = "";
		switch (ttID) {
		case R.id.cb_3:
			value = "疼痛：不痛";
			break;
		case R.id.cb_4:
			value = "疼痛：轻度";
			break;
		case R.id.cb_5:
			value = "疼痛：中度";
			break;
		case R.id.cb_6:
			value = "疼痛：很痛";
			break;
		}
		return value;
	}

	/**
	 * Same ids as getCYJLLStringByID but returns the short labels, defaulting to "少".
	 */
	protected String getFlowByID(int flowID) {
		String value = "少";
		switch (flowID) {
		case R.id.cb_0:
			value = "少";
			break;
		case R.id.cb_1:
			value = "中";
			break;
		case R.id.cb_2:
			value = "多";
			break;
		case R.id.cb_3:
			value = "很多";
			break;
		}
		return value;
	}

	/**
	 * Takes the label from the radio button's own text, so ttID must name a button inside the
	 * inflated view.
	 */
	protected String getTTByID(int ttID) {
		RadioButton rdButton = (RadioButton) view
				.findViewById(ttID);
		return (String) rdButton.getText();
	}

	/**
	 * Each colour id sets color, hides the previous tick, records and shows the new one; e.g.
	 * clicking color2 after the default hides mIvOk3, shows mIvOk2 and sets "鲜红". Other ids are
	 * ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.color1:
			color = "浅红";
			if (mLastCheckColor != null) {
				mLastCheckColor.setVisibility(View.GONE);
				mLastCheckColor = mIvOk1;
			}
			mIvOk1.setVisibility(View.VISIBLE);
			break;

		case R.id.color2:
			color = "鲜红";
			if (mLastCheckColor != null) {
				mLastCheckColor.setVisibility(View.GONE);
				mLastCheckColor = mIvOk2;
			}
			mIvOk2.setVisibility(View.VISIBLE);
			break;

		case R.id.color3:
			color = "红";
			if (mLastCheckColor != null) {
				mLastCheckColor.setVisibility(View.GONE);
				mLastCheckColor = mIvOk3;
			}
			mIvOk3.setVisibility(View.VISIBLE);
			break;

		case R.id.color4:
			color = "暗红";
			if (mLastCheckColor != null) {
				mLastCheckColor.setVisibility(View.GONE);
				mLastCheckColor = mIvOk4;
			}
			mIvOk4.setVisibility(View.VISIBLE);
			break;

		case R.id.color5:
			color = "深红";
			if (mLastCheckColor != null) {
				mLastCheckColor.setVisibility(View.GONE);
				mLastCheckColor = mIvOk5;
			}
			mIvOk5.setVisibility(View.VISIBLE);
			break;
		}
	}

}
