/*
 * Shows the medical-guide menu and turns taps on its rows into launches of
 * MediaclGuideWebActivity. onCreate inflates medical_guide, then setUpview looks up the rows and
 * wires the help and back controls. Only after that does setUpControl attach the shared click
 * listener, so this order is required: the rows must be found before any listener is set on them.
 * Each handled row builds an Intent with a "url" extra and a "titleName" extra, and the web screen
 * reads these to load and label the page.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.HospitalInfoS;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.view.HelpDialog;

/**
 * 医疗指南
 */
public class MediaclGuideActivity extends Activity {
	private LinearLayout mBack;
	/**
	 * Holds this activity so that the anonymous listeners can pass it as a Context and call finish
	 * on it.
	 */
	private MediaclGuideActivity context;
	private RelativeLayout mHospitalIntroduction;
	private LinearLayout details;
	private RelativeLayout mExtramuralNavigation;
	private RelativeLayout mDoctors;
	private TextView mTitle;
	private RelativeLayout mIntroductionSection;
	private RelativeLayout mTingzhenNotice;
	private RelativeLayout mHospitalNavigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		setContentView(R.layout.medical_guide);
		context = this;
		setUpview();
		setUpControl();
	}

	private void setUpControl() {
		mHospitalIntroduction.setOnClickListener(click);
		mIntroductionSection.setOnClickListener(click);
		mDoctors.setOnClickListener(click);
		mHospitalNavigation.setOnClickListener(click);
		mExtramuralNavigation.setOnClickListener(click);
		mTingzhenNotice.setOnClickListener(click);
	}

	/**
	 * One listener is shared by all the rows, and it picks the target page by view id. A row whose
	 * id has no case in the switch is ignored.
	 */
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hospital_introduction:
				Intent intent = new Intent(context, MediaclGuideWebActivity.class);
				// The hospital introduction URL comes whole from HospitalInfoS, and its title is
				// the stored hospital name. The other rows instead append a fixed path to the base
				// URL from Settings.getPaylURL and take their title from a string resource.
				intent.putExtra("url", HospitalInfoS.getIntroduce(context));
				intent.putExtra("titleName", Settings.getHospitalName(context));
				Log.d("bbb", "醫院的URL" + HospitalInfoS.getIntroduce(context));
				startActivity(intent);
				break;
			case R.id.introduction_section:
				Intent intent1 = new Intent(context, MediaclGuideWebActivity.class);
				// The department and expert rows open the same page and differ only by the type
				// query value: 1 here, and 2 for the doctors row.
				intent1.putExtra("url", Settings.getPaylURL(context)
						+ "/KKHIS/medicalGuide/introductionSection.jsp?type=1");
				intent1.putExtra("titleName", getString(R.string.introductionsection));
				startActivity(intent1);
				break;
			case R.id.doctors:
				Intent intent2 = new Intent(context, MediaclGuideWebActivity.class);
				intent2.putExtra("url", Settings.getPaylURL(context)
						+ "/KKHIS/medicalGuide/introductionSection.jsp?type=2");
				intent2.putExtra("titleName", getString(R.string.doctors));
				startActivity(intent2);
				break;
			case R.id.tingzhen_notice:
				Intent intent3 = new Intent(context, MediaclGuideWebActivity.class);
				intent3.putExtra("url", Settings.getPaylURL(context)
						+ "/KKHIS/notice/TZXX.jsp");
				intent3.putExtra("titleName", getString(R.string.tingzhennotice));
				startActivity(intent3);
				break;
			case R.id.back:
				finish();
				break;
			}
		}
	};

	private void setUpview() {
		LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help);
		// The help area is made visible here. Its dialog text is the "explain" extra from the
		// launching Intent, so if a caller sets no such extra, getStringExtra yields null and that
		// null is what HelpDialog receives.
		helpLayout.setVisibility(View.VISIBLE);
		helpLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HelpDialog.showHelpDialog(context, getIntent().getStringExtra(
						"explain"));

			}
		});
		// The back row finishes the activity through its own listener and does not use the shared
		// click listener.
		mBack = (LinearLayout) findViewById(R.id.back);
		mBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				context.finish();

			}
		});
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.hospital_js));
		// The two navigation rows are looked up like the others, and setUpControl attaches the
		// shared listener to them as well.
		mHospitalIntroduction = (RelativeLayout) findViewById(R.id.hospital_introduction);// 医院介绍
		mIntroductionSection = (RelativeLayout) findViewById(R.id.introduction_section);// 科室介绍
		mDoctors = (RelativeLayout) findViewById(R.id.doctors);// 专家信息
		mHospitalNavigation = (RelativeLayout) findViewById(R.id.hospital_navigation);// 院内导航
		mExtramuralNavigation = (RelativeLayout) findViewById(R.id.extramural_navigation);// 交通导航
		mTingzhenNotice = (RelativeLayout) findViewById(R.id.tingzhen_notice);
	}
}
