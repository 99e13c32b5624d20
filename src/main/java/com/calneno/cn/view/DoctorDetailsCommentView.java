/*
 * Builds an empty-state view in code: a RelativeLayout holding one TextView that shows the
 * no-comments text centred.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DoctorDetailsCommentView {

	private Activity mContext;
	private LayoutInflater mInflater;

	public DoctorDetailsCommentView(Activity cxt) {
		mContext = cxt;
		mInflater = LayoutInflater.from(mContext);
	}

	public View CreateView() {
		RelativeLayout contentView = new RelativeLayout(mContext);
		TextView emptyTxt = new TextView(mContext);
		emptyTxt.setText("暂无评论");
		emptyTxt.setGravity(Gravity.CENTER);
		// The text view fills its parent and centres its text, so the message stays centred
		// whatever size the parent gives.
		contentView.addView(emptyTxt, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentView.setGravity(Gravity.CENTER);
		return contentView;

	}
}
