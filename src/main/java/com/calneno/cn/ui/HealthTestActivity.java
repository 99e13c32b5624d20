/*
 * Turns the shared medical-guide layout into a health-check menu. setUpview sets the help and back
 * actions, relabels the first three rows and hides the other three. setUpControl then gives those
 * three rows one listener, which switches on the view id to open the booking, report or
 * booking-history screen. The help dialog shows text taken from the launching intent's "explain"
 * extra.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.view.HelpDialog;

public class HealthTestActivity extends Activity {
	private LinearLayout mBack;
	private TextView mTitle;
	private RelativeLayout mHospitalIntroduction;
	private RelativeLayout mIntroductionSection;
	private RelativeLayout mDoctors;
	private RelativeLayout mExtramuralNavigation;
	private RelativeLayout mHospitalNavigation;
	private RelativeLayout mTingzhenNotice;
	private HealthTestActivity context;
	private LinearLayout details;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_guide);
		ActivityStackManager.add(this);
		context = this;
		// setUpview must run first, since setUpControl attaches listeners to the rows it finds.
		setUpview();
		setUpControl();
	}

	private void setUpControl() {
		// Only the three visible rows get the listener; the three hidden rows stay without one.
		mHospitalIntroduction.setOnClickListener(click);
		mIntroductionSection.setOnClickListener(click);
		mDoctors.setOnClickListener(click);
	}

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids other than these three fall through the switch and do nothing.
			switch (v.getId()) {
			
			// 体检预约
			case R.id.hospital_introduction:
				Intent it=new Intent(context,RegisterExaminationActivity.class);
				context.startActivity(it);
				break;
			// 体检报告
			case R.id.introduction_section:
				Intent intent1 = new Intent(context, HealthExaminationActivity.class);
				startActivity(intent1);
				break;
			// 预约记录
			case R.id.doctors:
				Intent intent2 = new Intent(context, RegisterExaminationHistoryActivity.class);
				startActivity(intent2);
				break;

			}
		}
	};

	private void setUpview() {

		LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help);
		helpLayout.setVisibility(View.VISIBLE);
		helpLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The explain text is read from the launching intent each time help is tapped.
				HelpDialog.showHelpDialog(context, getIntent().getStringExtra("explain"));
			}
		});

		mBack = (LinearLayout) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("健康体检");
		mHospitalIntroduction = (RelativeLayout) findViewById(R.id.hospital_introduction);
		mIntroductionSection = (RelativeLayout) findViewById(R.id.introduction_section);
		mDoctors = (RelativeLayout) findViewById(R.id.doctors);
		mHospitalNavigation = (RelativeLayout) findViewById(R.id.hospital_navigation);
		mExtramuralNavigation = (RelativeLayout) findViewById(R.id.extramural_navigation);
		mTingzhenNotice = (RelativeLayout) findViewById(R.id.tingzhen_notice);

		// The three rows are hidden because this menu uses only three entries.
		mHospitalNavigation.setVisibility(View.GONE);
		mExtramuralNavigation.setVisibility(View.GONE);
		mTingzhenNotice.setVisibility(View.GONE);

		((TextView) findViewById(R.id.hospitalintroduction_text)).setText("体检预约");
		((TextView) findViewById(R.id.introductionsection_text)).setText("体检报告");
		((TextView) findViewById(R.id.doctors_text)).setText("预约记录");

	}
}
