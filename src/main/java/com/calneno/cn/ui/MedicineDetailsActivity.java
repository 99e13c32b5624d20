/*
 * Shows one medicine's title and four collapsible sections. Each section is a header row whose tap
 * toggles a content text and its arrow icon. setUpView finds the views and sets the title from the
 * "name" extra, and then setUpControl gives each header row its own listener. Each section keeps
 * its own boolean, so the sections open and close independently, and it is that flag rather than
 * the view's visibility that decides what the next tap does.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;

/**
 * 药品详情页
 * 
 */
public class MedicineDetailsActivity extends Activity {
	private TextView mTvTitleHeader;
	private RelativeLayout mRlAdapt;
	private RelativeLayout mRlNo;
	private RelativeLayout mRlNotice;
	private RelativeLayout mRlBadEffect;
	private TextView mTvAdapt;
	private TextView mTvNo;
	private TextView mTvNotice;
	private TextView mTvBadEffect;
	private ImageView mIvAdapt;
	private ImageView mIvNo;
	private ImageView mIvNotice;
	private ImageView mIvBadEffect;
	/**
	 * All four flags start false, so the first tap on a row shows its text and sets the expanded
	 * icon. A flag must stay in step with its view: if a text were shown some other way, its row
	 * would need two taps to hide it.
	 */
	private boolean isAdaptShow = false;
	private boolean isNoShow = false;
	private boolean isNoticeShow = false;
	private boolean isBadEffectShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medicine_details_layout);
		setUpView();
		setUpControl();
	}

	private void setUpControl() {
		mRlAdapt.setOnClickListener(adaptListener);
		mRlNo.setOnClickListener(noListener);
		mRlNotice.setOnClickListener(noticeListener);
		mRlBadEffect.setOnClickListener(badEffectListener);
	}

	/**
	 * Toggle for the first section: right_logo marks it collapsed and expandable_tag_s marks it
	 * expanded. The other three listeners follow the same pattern, each with its own views and
	 * flag.
	 */
	private View.OnClickListener adaptListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isAdaptShow) {
				mTvAdapt.setVisibility(View.GONE);
				mIvAdapt.setImageResource(R.drawable.right_logo);
				isAdaptShow = false;
			} else {
				mTvAdapt.setVisibility(View.VISIBLE);
				mIvAdapt.setImageResource(R.drawable.expandable_tag_s);
				isAdaptShow = true;
			}
		}
	};
	private View.OnClickListener noListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isNoShow) {
				mTvNo.setVisibility(View.GONE);
				mIvNo.setImageResource(R.drawable.right_logo);
				isNoShow = false;
			} else {
				mTvNo.setVisibility(View.VISIBLE);
				mIvNo.setImageResource(R.drawable.expandable_tag_s);
				isNoShow = true;
			}
		}
	};
	private View.OnClickListener noticeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isNoticeShow) {
				mTvNotice.setVisibility(View.GONE);
				mIvNotice.setImageResource(R.drawable.right_logo);
				isNoticeShow = false;
			} else {
				mTvNotice.setVisibility(View.VISIBLE);
				mIvNotice.setImageResource(R.drawable.expandable_tag_s);
				isNoticeShow = true;
			}
		}
	};
	private View.OnClickListener badEffectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isBadEffectShow) {
				mTvBadEffect.setVisibility(View.GONE);
				mIvBadEffect.setImageResource(R.drawable.right_logo);
				isBadEffectShow = false;
			} else {
				mTvBadEffect.setVisibility(View.VISIBLE);
				mIvBadEffect.setImageResource(R.drawable.expandable_tag_s);
				isBadEffectShow = true;
			}
		}
	};

	private void setUpView() {
		mTvTitleHeader = (TextView) findViewById(R.id.title_head);
		String name = getIntent().getStringExtra("name");
		// Concatenating with the empty string means a missing "name" extra shows as the text null
		// instead of throwing.
		mTvTitleHeader.setText("" + name);
		mRlAdapt = (RelativeLayout) findViewById(R.id.rl_adapt);// 适应症
		mRlNo = (RelativeLayout) findViewById(R.id.rl_no);// 防微杜渐
		mRlNotice = (RelativeLayout) findViewById(R.id.rl_notice);// 注意事项
		mRlBadEffect = (RelativeLayout) findViewById(R.id.rl_bad_effect);// 不良反应
		mTvAdapt = (TextView) findViewById(R.id.tv_adapt_content);
		mTvNo = (TextView) findViewById(R.id.tv_no_content);
		mTvNotice = (TextView) findViewById(R.id.tv_notice_content);
		// The bad-effect text is found by the id rl_bad_effect_content, whereas the other three
		// content views use tv_..._content ids.
		mTvBadEffect = (TextView) findViewById(R.id.rl_bad_effect_content);
		mIvAdapt = (ImageView) findViewById(R.id.iv_toleft_1);
		mIvNo = (ImageView) findViewById(R.id.iv_toleft_2);
		mIvNotice = (ImageView) findViewById(R.id.iv_toleft_3);
		mIvBadEffect = (ImageView) findViewById(R.id.iv_toleft_bad_effect);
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
