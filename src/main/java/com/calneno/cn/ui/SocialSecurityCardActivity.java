package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;

/**
 * 社保卡：显示持卡人姓名和身份证号；社保卡业务暂未开通。
 */
public class SocialSecurityCardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.social_security_card);
		ActivityStackManager.add(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("社保卡");
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView name = (TextView) findViewById(R.id.card_name);
		name.setText("姓名：" + Settings.getName(this));
		TextView idcard = (TextView) findViewById(R.id.card_idcard);
		idcard.setText("身份证号：" + Settings.getIDCard(this));
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.remove(this);
		super.onDestroy();
	}
}
