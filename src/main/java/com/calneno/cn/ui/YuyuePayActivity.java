/*
 * Shows a summary of a booked appointment, built entirely from string extras C1 to C10 of the
 * launching intent. initData copies the extras into fields, then setUpview writes them into the
 * views, so that order in onCreate matters. The back button, the bottom button and the back key
 * all go to onGoBack, which finishes the page and starts MainActivity with "to" set to
 * "TAG_TREATMENT" and "paySucess" true.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;

/**
 * 预约挂号，支付成功页面
 */
public class YuyuePayActivity extends Activity {
	private YuyuePayActivity mContext;
	private TextView mTitle;
	private LinearLayout mBack;
	private TextView mName;
	private TextView myYuyueMoney;
	private TextView mYuyueHospital;
	private TextView mYuyueDoctor;
	private TextView mYuyueDoctor2;
	private TextView mYuyueTime;
	private TextView mYuyueLine;
	private LinearLayout mLine;
	private TextView mYuyueDepartment;
	private Button mYuyueButton;
	/**
	 * These defaults are overwritten in initData, and an absent extra yields null there.
	 */
	private String CXM="";
	private String JGMC="";
	private String KSMC="";
	private String YSMC="";
	private String MJE="";
	private String CHZMC="";
	private String PDXH="";
	private String DYYSJ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_pay);
		mContext=this;
		// Must run before setUpview, which reads the fields it fills.
		initData();
		setUpview();
		setUpControl();
	}
	private void initData() {
		Intent intent=getIntent();
		// Extra C6 holds the name shown at the top.
		CXM=intent.getStringExtra("C6");
		JGMC=intent.getStringExtra("C4");//医院名称
		KSMC=intent.getStringExtra("C1");//科室名称
		YSMC=intent.getStringExtra("C3");//医生名称
		MJE=intent.getStringExtra("C7");//挂号费用
		CHZMC=intent.getStringExtra("C10");//挂号种类
		PDXH=intent.getStringExtra("C5");//排队号
		// Extra C9 is shown unchanged as the visit time.
		DYYSJ=intent.getStringExtra("C9");
	}
	private void setUpview() {
		mBack=(LinearLayout)findViewById(R.id.back);
		mTitle=(TextView)findViewById(R.id.title);
		mTitle.setText(getString(R.string.yuyue));
		LinearLayout yy_help=(LinearLayout)findViewById(R.id.details);
		// INVISIBLE hides the details area but keeps its space in the layout.
		yy_help.setVisibility(View.INVISIBLE);
		mName=(TextView)findViewById(R.id.yuyue_name2);
		myYuyueMoney=(TextView)findViewById(R.id.yuyue_money2);
		mYuyueHospital=(TextView)findViewById(R.id.yuyue_hospital2);
		mYuyueDoctor=(TextView)findViewById(R.id.yuyue_doctor2);
		mYuyueDoctor2=(TextView)findViewById(R.id.yuyue_doctor);
		mYuyueTime=(TextView)findViewById(R.id.yuyue_time2);
		mYuyueLine=(TextView)findViewById(R.id.yuyue_line2);
		mLine=(LinearLayout)findViewById(R.id.line);
		mYuyueDepartment=(TextView)findViewById(R.id.yuyue_department2);
		mYuyueButton=(Button)findViewById(R.id.yuyue_button);
		
		mName.setText(CXM);
		myYuyueMoney.setText(MJE+"元");//挂号费用
		mYuyueHospital.setText(JGMC);//医院名称
		// Without a doctor name the label switches to the department label and only KSMC is shown.
		if(!TextUtils.isEmpty(YSMC)){
			mYuyueDoctor.setText(YSMC+"("+KSMC+")");//医生名称（科室名称）
		}else{
			mYuyueDoctor2.setText("预约科室:");
			mYuyueDoctor.setText(KSMC);
		}
		mYuyueTime.setText(DYYSJ);//就诊时间点
		// PDXH "5" shows as "5号"; an empty or absent value hides the whole queue row.
		if(!TextUtils.isEmpty(PDXH)){//预约排队时的排队号
			mYuyueLine.setText(PDXH+"号");
		}else{
			mLine.setVisibility(View.GONE);
		}
		mYuyueDepartment.setText(CHZMC);//挂号种类
		
		
	}
	//返回
	View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The back and bottom buttons share one path.
			switch (v.getId()) {
			case R.id.back:
			case R.id.yuyue_button:
				onGoBack();
				break;
			default:
				break;
			}
			
		}
	};
	private void setUpControl() {
		mBack.setOnClickListener(click);
		mYuyueButton.setOnClickListener(click);
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isDown=false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onGoBack();
			isDown=true;
		}else{
			isDown=super.onKeyDown(keyCode, event);
		}
		return isDown;
	}
	/**
	 * Finishes this page first, then opens MainActivity with the extras that pick the treatment
	 * tab and mark payment success.
	 */
	private void onGoBack(){
		finish();
		Intent it = new Intent(mContext, MainActivity.class);
		it.putExtra("to", "TAG_TREATMENT");
		it.putExtra("paySucess", true);
		startActivity(it);
	}
}
