/*
 * Shows the details of one examination booking in read-only text views. When the intent's "to"
 * extra is true, the date, phone, type, plan and item text come from the string extras "date",
 * "number", "type", "way" and "info". Otherwise fixed example text is shown. The layout's button
 * is hidden, and back and home behave as on the booking form.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;

/**
 * 体检历史
 * 
 */
public class RegisterExaminationHistoryActivity extends Activity {
    private Activity mContext;
    private LayoutInflater inflater;
    
    private String examinDate;
    private String examinInfo;
    private String examinNumber;
    private String examinType;
    private String examinWay;
    
    /**
     * Holds the "to" extra, false when it is absent; stepView uses it to choose which text to
     * display.
     */
    private boolean intent = false;
    
    private TextView examinDates;
    private TextView examinInfos;
    private TextView examinNumbers;
    private TextView examinTypes;
    private TextView examinWays;
	private ImageView house;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_of_detail_examinregister);
		mContext = RegisterExaminationHistoryActivity.this;
		ActivityStackManager.add(this);
		inflater = LayoutInflater.from(mContext);
		intent = getIntent().getBooleanExtra("to", false);
		// initData must run before stepView, because stepView writes the values it reads.
		initData();
		
		stepView();
	}

    private void initData() {
		Intent intent = getIntent();
		// getStringExtra gives null for an absent key, and string concatenation would then show
		// "null" in the labels.
		examinDate = intent.getStringExtra("date");
		examinNumber = intent.getStringExtra("number");
		examinType = intent.getStringExtra("type");
		examinWay = intent.getStringExtra("way");
		examinInfo = intent.getStringExtra("info");
	}

	private void stepView() {
		TextView textView = (TextView)this.findViewById(R.id.title);
		textView.setText("预约详情");
		LinearLayout back = (LinearLayout)this.findViewById(R.id.back);
		LinearLayout details = (LinearLayout)this.findViewById(R.id.details);
		details.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterExaminationHistoryActivity.this.finish();
			}
		});
		house = (ImageView)this.findViewById(R.id.house);
		house.setVisibility(View.VISIBLE);
		house.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ActivityStackManager.clearSubActivityToMain();
			}
		});
		
		Button button = (Button)this.findViewById(R.id.button_yy);
		// This screen only displays data, so the layout's button is hidden.
		button.setVisibility(View.GONE);
		
		examinDates = (TextView)this.findViewById(R.id.examin_date);
		examinNumbers = (TextView)this.findViewById(R.id.examin_number);
		examinTypes = (TextView)this.findViewById(R.id.examin_type);
		examinWays = (TextView)this.findViewById(R.id.examin_way);
		examinInfos = (TextView)this.findViewById(R.id.examin_info);
		
		if (intent) {
			examinDates.setText("体检日期：" + examinDate);
			examinNumbers.setText("联系电话：" + examinNumber);
			examinTypes.setText("体检类型：" + examinType);
			examinWays.setText("体检方法：" + examinWay);
			examinInfos.setText("体检项目：\n" + examinInfo);
		} else {
			// When "to" is false or missing, these fixed strings are shown and the extras are
			// ignored.
			examinDates.setText("体检日期：2015.10.1-2015.10.10");
			examinNumbers.setText("联系电话：13000000000");
			examinTypes.setText("体检类型：常规体检");
			examinWays.setText("体检方法：高血压体检");
			examinInfos.setText("体检项目：\n     1.心脏彩超。2.动态血压");
		}
	}
}
