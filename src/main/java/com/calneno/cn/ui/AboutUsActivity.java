package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.AppUpdateBusy;
import com.calneno.cn.util.DateUtils;
import com.calneno.cn.util.MobileConfigs;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {

	/**
	 * Set in onCreate before setUpview runs, because setUpview passes it to getString and
	 * MobileConfigs.getVersionName.
	 */
	private AboutUsActivity context;
	private LinearLayout mBack;
	private TextView mTitle;
	private TextView help;
	private TextView feedback;
	private TextView policy;
	private TextView v_version;
	private RelativeLayout update;
	private ImageView img_new;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us_layout);
		context = this;
		// Must run before setUpControl, since the listeners are attached to fields that setUpview
		// assigns; in the other order setOnClickListener would throw a NullPointerException.
		setUpview();
		setUpControl();
	}

	private void setUpControl() {
		mBack.setOnClickListener(click);
		help.setOnClickListener(click);
		feedback.setOnClickListener(click);
		update.setOnClickListener(click);
		policy.setOnClickListener(click);
	}

	/**
	 * One listener serves every clickable view and branches on the clicked view's id; an id that
	 * matches no case does nothing.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.back:
				// 返回

				finish();
				break;
			case R.id.helps:
				// 使用帮助
				Intent help = new Intent(context, WebviewActivity.class);
				help.putExtra("URL", "http://203.0.113.10:8820//KKCLOUD/other/help.jsp");
				help.putExtra("TITLE", getString(R.string.use_tohelp));
				startActivity(help);
				break;
			case R.id.feedback:
				// 用户反馈
				Intent intent = new Intent();
				intent.setClass(context, UserFeedBackActivity.class);
				startActivity(intent);
				break;
			case R.id.update_version:
				// 版本更新
				new AppUpdateBusy(context).checkVersion(true);
				break;
			case R.id.policy:
				// 隐私政策
				Intent i = new Intent(context, WebviewActivity.class);
				i.putExtra("URL", "http://203.0.113.10:8820//KKCLOUD/other/protocol.html");
				i.putExtra("TITLE", getString(R.string.protocol));
				startActivity(i);
				break;
			}

		}
	};

	private void setUpview() {
		mBack = (LinearLayout) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.about_title));
		LinearLayout details = (LinearLayout) findViewById(R.id.details);
		details.setVisibility(View.INVISIBLE);
		help = (TextView) findViewById(R.id.helps);
		feedback = (TextView) findViewById(R.id.feedback);
		update = (RelativeLayout) findViewById(R.id.update_version);
		policy = (TextView) findViewById(R.id.policy);  
		TextView  copyright = (TextView) findViewById(R.id.textView8);
		copyright.setText(context.getString(R.string.copyright).replace("{s}",DateUtils.getDate().substring(0,4)));
		v_version = (TextView) findViewById(R.id.v_version);

		String s = MobileConfigs.getVersionName(context);
		v_version.setText("V" + s);
		img_new = (ImageView) findViewById(R.id.img_new);
		String local_version = MobileConfigs.getVersionName(context);
		// A static field read once when the view is built, so the badge reflects whatever value
		// AppUpdateBusy holds at that moment.
		String sys_version = AppUpdateBusy.sys_version;
		try {
			// If both versions are equal or sys_version is null, the badge is hidden. If they
			// differ but sys_version is lower when compared part by part as numbers, its visibility
			// is left as the layout sets it.
			if (sys_version != null && !sys_version.equals(local_version)) {
				if (compareVersion(sys_version, local_version)>0) {
					img_new.setVisibility(View.VISIBLE);
				}
			}else {
				img_new.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Splits both strings on dots and compares them segment by segment as numbers, returning -1, 0
	 * or 1; for example "1.10" against "1.9" gives 1 because 10 > 9, and "2.0" against "2" gives
	 * 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			// Non-digits are stripped, so "v3" becomes "3"; a segment with no digits, or one past
			// the end of the shorter version, counts as 0.
			String p = k < x.length ? x[k].replaceAll("\\D", "") : "";
			String q = k < y.length ? y[k].replaceAll("\\D", "") : "";
			long m = p.isEmpty() ? 0 : Long.parseLong(p);
			long n = q.isEmpty() ? 0 : Long.parseLong(q);
			if (m != n) {
				return m < n ? -1 : 1;
			}
		}
		return 0;
	}

}
