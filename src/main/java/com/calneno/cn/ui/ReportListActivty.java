/*
 * Sets up the report list screen with a fixed title, a two-button radio group for switching report
 * type, a row of time-range text views and a list view. initData binds these views and registers
 * the activity as the radio group's change listener. onCheckedChanged restyles the two buttons on
 * each change, so the checked one is highlighted and the other is plain.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calneno.cn.R;

/**
 * 报告单有两个一个是检查报告单，一个是化检验告单，每个报告单都有化验和检查
 */
public class ReportListActivty extends Activity implements RadioGroup.OnCheckedChangeListener {

    private Activity mContext;

    /**
     * 报告单类型切换按钮
     */
    private RadioGroup rdoGopReport;
    private RadioButton radBtnReport;
    private RadioButton radBtnInsp;

    /**
     * 时间控制
     */
    private TextView oneMonth;
    private TextView threeMonth;
    private TextView sixMonth;
    private TextView oneYear;
    private TextView more;

    /**
     * 报告单列表
     */
    private ListView listView;

    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_report);
        this.mContext = this;
        inflater = LayoutInflater.from(mContext);
        // initData must run after setContentView, because every findViewById call depends on the
        // inflated layout.
        initData();
    }

    private void initData() {

        TextView title = (TextView) findViewById(R.id.title);
        title.setText("报告单");
        LinearLayout details = (LinearLayout) findViewById(R.id.details);
        details.setVisibility(View.INVISIBLE);

        rdoGopReport = (RadioGroup) findViewById(R.id.rdoGrp_report);
        // The listener is attached before the buttons are bound. This holds up because the
        // callback fires only on later user changes, by which time both button fields are set.
        rdoGopReport.setOnCheckedChangeListener(this);
        radBtnReport = (RadioButton) findViewById(R.id.check_list);
        radBtnInsp = (RadioButton) findViewById(R.id.inspection_list);

        oneMonth = (TextView) findViewById(R.id.one_month);
        threeMonth = (TextView) findViewById(R.id.three_month);
        sixMonth = (TextView) findViewById(R.id.six_month);
        oneYear = (TextView) findViewById(R.id.one_year);
        more = (TextView) findViewById(R.id.more);

        listView = (ListView) findViewById(R.id.report_list);


    }

    /**
     * @param reportType 报告单类型
     */
    private void loadData(int reportType) {


    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the report button is treated as the inspection button. With two
        // buttons in the group, this covers both cases.
        if (checkedId == radBtnReport.getId()) {
            // The checked button gets white text on topic_color and the other gets black text on
            // white, so exactly one looks selected.
            radBtnReport.setTextColor(Color.parseColor("#ffffff"));
            radBtnReport.setBackgroundResource(R.color.topic_color);

            radBtnInsp.setTextColor(Color.parseColor("#000000"));
            radBtnInsp.setBackgroundResource(R.color.white);

        } else {
            radBtnInsp.setTextColor(Color.parseColor("#ffffff"));
            radBtnInsp.setBackgroundResource(R.color.topic_color);

            radBtnReport.setTextColor(Color.parseColor("#000000"));
            radBtnReport.setBackgroundResource(R.color.white);
        }
    }

}
