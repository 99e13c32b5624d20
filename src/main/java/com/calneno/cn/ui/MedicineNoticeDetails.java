/*
 * Shows a header titled from the "CMC" extra; concatenating it with the empty string turns a
 * missing extra into the text null instead of throwing.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calneno.cn.R;

/**
 * 药品介绍(适应症，防微杜渐，注意事项，不良反应)
 * 
 */
public class MedicineNoticeDetails extends Activity {
	private TextView mTvHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_notice_details);
		setUpView();
	}

	private void setUpView() {
		mTvHeader = (TextView) findViewById(R.id.title_head);
		mTvHeader
				.setText("" + getIntent().getStringExtra("CMC"));
	}

	/**
	 * Takes a View so that it matches a click-handler signature, and finishes the activity.
	 */
	public void goBack(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
