/*
 * Inflates the doctor_card layout into a new view on each createView call; initData does nothing.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.calneno.cn.R;

public class DoctorCardView {

	private Context mContext;
	private LayoutInflater mInflater;

	public DoctorCardView(Context cxt) {
		mContext = cxt;
		mInflater = LayoutInflater.from(mContext);
	}

	private void initData() {
	}

	public View createView() {
		// The layout's root must be a LinearLayout for this cast. With no parent, the root's own
		// layout params are not applied.
		LinearLayout contentView = (LinearLayout) mInflater.inflate(
				R.layout.doctor_card, null);
		initData();
		return contentView;

	}

}
