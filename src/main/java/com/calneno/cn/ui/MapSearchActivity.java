package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;

/**
 * 周边搜索：在医院（extra "address"）所在城市（extra "city"）附近按关键字搜索，
 * 搜索交给手机上的地图应用（geo: 链接）。
 */
public class MapSearchActivity extends Activity {

	private String city;
	private String address;
	private EditText mKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_search);
		ActivityStackManager.add(this);

		city = StringUtils.replaceIfEmpty(getIntent().getStringExtra("city"), "");
		address = StringUtils.replaceIfEmpty(getIntent().getStringExtra("address"), "");

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(address + "周边");
		LinearLayout back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mKeyword = (EditText) findViewById(R.id.search_key);
		Button search = (Button) findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}

	private void search() {
		String keyword = mKeyword.getText().toString().trim();
		if (StringUtils.isNull(keyword)) {
			ToastShowUtil.showToast(this, "请输入要搜索的内容");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("geo:0,0?q=" + Uri.encode(city + address + " " + keyword)));
		try {
			startActivity(intent);
		} catch (Exception e) {
			ToastShowUtil.showToast(this, "未找到地图应用");
		}
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.remove(this);
		super.onDestroy();
	}
}
