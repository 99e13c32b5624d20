/*
 * Lets the user pick a body part on a male or female figure for a symptom self-check, then opens
 * HumanBodyPlaceActivity for that part. changeSex switches the figure and the sex field, which
 * clickPlace reads to choose the genital-area code. clickPlace maps the tapped view to a two-digit
 * part code, records an access event and passes the code and the view's text to the next screen.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;

public class HumanBodyActivity extends Activity {
	private Activity context;

	private LinearLayout mBack;

	private TextView mTitle;

	private Button mBtnHeader;

	private ImageView mBody;

	private TextView mMan;
	private TextView mWoman;

	/**
	 * "1" means the male figure and "0" the female; it starts as male and only changeSex changes
	 * it.
	 */
	private String sex = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);

		context = this;
		setContentView(R.layout.human_body);

		// Records an access event each time the screen is created, before the views are set up.
		Record.trackAccessEvent(context, "3002", "01", Settings.getGrid(context),
								"症状自查", "1");
		setUpView();
		setUpControl();
	}

	private void setUpControl() {
		mBack.setOnClickListener(onclick);
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Public with one View parameter, the form Android requires for a handler named in a layout's
	 * onClick attribute. The view must be a TextView, because its text is sent as name.
	 */
	public void clickPlace(View v) {
		// Part code sent when the view id matches no case.
		String bwbm = "01";

		int id = v.getId();

		// 生殖部位按性别区分编码
		if ("1".equals(sex) && id == R.id.btn_shengzhi) {
			// The genital button's id is swapped for 11 when male or 12 when female, so the switch
			// yields code "11" or "12". Example: with sex "0", tapping it sends bwbm "12".
			id = 11;
		} else if ("0".equals(sex) && id == R.id.btn_shengzhi) {
			id = 12;
		}
		switch (id) {
		case R.id.btn_tou:
			bwbm = "01";
			break;
		case R.id.btn_jing:
			bwbm = "02";
			break;
		case R.id.btn_xiong:
			bwbm = "03";
			break;
		case R.id.btn_fu:
			bwbm = "04";
			break;
		case R.id.btn_yao:
			bwbm = "05";
			break;
		case R.id.btn_tun:
			bwbm = "06";
			break;
		case R.id.btn_shangzhi:
			bwbm = "07";
			break;
		case R.id.btn_xiazhi:
			bwbm = "08";
			break;
		case R.id.btn_gu:
			bwbm = "09";
			break;
		case 11:
			bwbm = "11";
			break;
		case R.id.btn_penqiang:
			bwbm = "13";
			break;
		case R.id.btn_quanshen:
			bwbm = "14";
			break;
		case R.id.btn_shengzhi:
			bwbm = "11";
			break;
		case 12:
			bwbm = "12";
			break;
		default:
			break;
		}

		// Records a second access event carrying the chosen part code before the next screen
		// starts.
		Record.trackAccessEvent(context, "3002", "01", Settings.getGrid(context),
								"症状自查BWBM：" + bwbm, "1");
		Intent it = new Intent();
		it.putExtra("name", ((TextView) v).getText() + "");
		it.putExtra("bwbm", bwbm);

		it.setClass(HumanBodyActivity.this, HumanBodyPlaceActivity.class);
		startActivity(it);
	}

	/**
	 * Only the two sex labels change state: each swaps the label backgrounds and the figure image,
	 * and any other view is ignored.
	 */
	public void changeSex(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_man:
			sex = "1";

			mMan.setBackgroundResource(R.drawable.bg_tv_heng);
			mWoman.setBackgroundResource(R.drawable.bg_heng);
			mBody.setImageResource(R.drawable.bg_man);
			break;
		case R.id.tv_woman:
			sex = "0";

			mMan.setBackgroundResource(R.drawable.bg_heng);
			mWoman.setBackgroundResource(R.drawable.bg_tv_heng);
			mBody.setImageResource(R.drawable.bg_women);
			break;

		default:
			break;
		}
	}

	private void setUpView() {
		mBack = (LinearLayout) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.self_select));

		mBtnHeader = (Button) findViewById(R.id.btn_tou);

		mBody = (ImageView) this.findViewById(R.id.img);

		mMan = (TextView) findViewById(R.id.tv_man);
		mWoman = (TextView) findViewById(R.id.tv_woman);

		((ImageView) findViewById(R.id.house)).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View paramView) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the screen the same way the back bar's listener does.
	 */
	public void goBack(View v) {
		finish();

	}
}
