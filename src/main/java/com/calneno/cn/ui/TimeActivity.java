/*
 * Shows a fixed list of dated health entries, each as a row with the date as key and a read-only
 * text field as value. onCreate calls initData before setupView, because setupView builds one row
 * for each entry already in widgetList. createItemView inflates a row, and createWidget adds the
 * text field and stores it on the matching AutoWidget through setShowValue. submitListener later
 * reads those stored fields back, so it only yields text after setupView has run.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.AutoWidget;

import java.util.ArrayList;

public class TimeActivity extends Activity {
	Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout mBack;
	private LinearLayout content;
	TextView mTitle;
	Spinner siwei_value,tingli_value,yishi_value,shili_value,yuejing_value,xiujue_value;
	Spinner kou_qiang_value,yuyan_value,touch_value;
	TextView submit;
	/**
	 * Entries in display order; an index here is the position passed to createItemView and
	 * createWidget.
	 */
	private ArrayList<AutoWidget> widgetList = new ArrayList<AutoWidget>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.nurse_assess_table);
	    mContext = TimeActivity.this;
		mInflater = LayoutInflater.from(mContext);
		initData();
		setupView();
	}
	private void setupView(){
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("健康时间轴");
		mBack = (LinearLayout) findViewById(R.id.back);
		mBack.setOnClickListener(listener);
		
		content = (LinearLayout) findViewById(R.id.content);
		// The layout is cleared first so that a repeated call does not append a second copy of the
		// rows.
		content.removeAllViews();
		for (int i = 0; i < widgetList.size(); i++) {
			// Type 0 rows get 10 px top and bottom margins; the entries from initData have types 1
			// and 4, so each of them takes the else branch and keeps the inflated layout's own
			// params.
			if (widgetList.get(i).getType() == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 10, 0, 10);
				LinearLayout view = createItemView(i, widgetList.get(i));
				view.setLayoutParams(lp);
				content.addView(view);
			} else {
				content.addView(createItemView(i, widgetList.get(i)));
			}
		}
	}
	private void initData() {
		AutoWidget item2 = new AutoWidget();
		item2.setName("2014-09-01");
		item2.setType(4);
		item2.setSelContent("[门]都江堰医疗中心 [感冒] 痊愈");
		widgetList.add(item2);
		
		AutoWidget item3 = new AutoWidget();
		item3.setName("2014-04-02");
		item3.setType(1);
		item3.setSelContent("[日记]每日[饮酒]50毫升，[睡觉]6小时");
		widgetList.add(item3);
		AutoWidget item4 = new AutoWidget();
		item4.setName("2014-04-27");
		item4.setType(4);
		item4.setSelContent("[日记]结束[月经] 量多 色深红");
		widgetList.add(item4);
		AutoWidget item5 = new AutoWidget();
		item5.setName("2014-04-21");
		item5.setType(1);
		item5.setSelContent("[日记]开始[月经]");
		widgetList.add(item5);
		
		AutoWidget item6 = new AutoWidget();
		item6.setName("2014-04-20");
		item6.setType(4);
		item6.setSelContent("[日记][体重]：65.3公斤，[体温]37.1度，]头晕]严重，[心情]：极差");
		widgetList.add(item6);
		AutoWidget item7 = new AutoWidget();
		item7.setName("2014-04-20");
		item7.setType(4);
		item7.setSelContent("[日记]每日[饮酒]100毫升，[吸烟]10支");
		widgetList.add(item7);
		
	}
	public void goBack(View view){
		finish();
	}
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Returns the inflated row; position must be the index of item in widgetList, since
	 * createWidget reads the text from there rather than from its content argument.
	 */
	public LinearLayout createItemView(int position,AutoWidget item) {
		LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.auto_pinggu_view, null);
		TextView keyLayout = (TextView) view.findViewById(R.id.key);
		keyLayout.setText(item.getName());
		LinearLayout valueLayout = (LinearLayout) view.findViewById(R.id.value);
		createWidget(position,valueLayout, item.getType(), item.getSelContent());
		return view;
	}
	/* 功能：创建不可获取焦点的文本框，展示该项内容 */
	private void createWidget(int position, LinearLayout parent,int type, String content) {
		// The background is dropped and focus is disabled so the field reads as plain text that
		// cannot be edited.
		EditText name = new EditText(this);
		name.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		name.setBackgroundDrawable(null);
		// Keeping the field on the entry is what lets submitListener read its text back by index.
		widgetList.get(position).setShowValue(name);
		name.setFocusable(false);
		name.setText(widgetList.get(position).getSelContent());
		parent.addView(name);
	}

	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String result = "";
			// Joins every non-type-0 entry as name=text followed by a comma, keeping the trailing
			// comma: for example, two entries give "2014-04-02=a,2014-04-20=b,". The result is
			// only logged, and then a toast is shown.
			for (int i = 0; i < widgetList.size(); i++) {
				if (widgetList.get(i).getType() != 0) {
					result += widgetList.get(i).getName()+ "="+ widgetList.get(i).getShowValue().getText().toString() + ",";
				}
			}
			Log.d("bbb",result);
			Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
			
		}
	};

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
