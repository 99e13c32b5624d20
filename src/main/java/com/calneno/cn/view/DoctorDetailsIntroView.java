/*
 * Inflates the doctor intro layout and keeps its two text views. refreshUI then fills them with
 * skill and introduction text, or with placeholder text when a value is empty.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calneno.cn.R;

public class DoctorDetailsIntroView {

    private TextView mSkillTxt;
    private TextView mIntroTxt;

    private LayoutInflater mInflater;
    private Activity mContext;

    public DoctorDetailsIntroView(Activity cxt) {
        mContext = cxt;
        mInflater = LayoutInflater.from(mContext);
    }

    public View CreateView() {


        // Must run before refreshUI, which uses the two text views found here.
        View contentView = mInflater.inflate(R.layout.doctor_intro_view, null);
        mSkillTxt = (TextView) contentView.findViewById(R.id.skill_content);
        mIntroTxt = (TextView) contentView.findViewById(R.id.intro_content);
        return contentView;
    }

    public void refreshUI(String skill, String intro) {
        // TextUtils.isEmpty treats both null and "" as empty, so either gives the placeholder.
        if (!TextUtils.isEmpty(skill)) {
            mSkillTxt.setText(skill);
        } else {
            mSkillTxt.setText("暂无专业特长介绍");
        }

        if (!TextUtils.isEmpty(intro)) {
            mIntroTxt.setText(intro);
        } else {
            mIntroTxt.setText("暂无医生简介");
        }
    }
}
