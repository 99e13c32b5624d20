/*
 * Shows the explanation of one check-result item. The item code arrives as the CBM intent extra
 * and is sent to the web service, and the reply fills the title, description and reference-value
 * views. setUpView must run before loadData, because it reads CBM and looks up the views the reply
 * listener writes to.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLObject;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class CheckResultDetailsActivity extends Activity {
	private TextView mTvHeader, mTvGS, MTvCKZ;
	private String cbm, cmc, ckz, cgs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.check_result_details_layout);

		setUpView();
		loadData();
		ActivityStackManager.add(this);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		// cbm comes from the intent; if the extra is absent, null is sent.
		params.put("PAR.3", cbm);
		WSTask task = new WSTask(this, loadItemTask, "KK20017|loadItemDetails", params, 0);
		task.execute();
	}

	/**
	 * 加載詳情
	 */
	WSTask.TaskListener loadItemTask = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			XMLObject o = (XMLObject) result;
			HashMap<String, String> content = o.getContent();
			cmc = content.get("CMC");
			cgs = content.get("CGS");
			ckz = content.get("CCKZ");
			// Replaces the fixed initial title with the item name from the reply.
			mTvHeader.setText(cmc);
            // Empty values leave the layout's own text in place.
            if(!Tools.isEmpty(cgs)){
            	mTvGS.setText(cgs);
            }
			if (!Tools.isEmpty(ckz)) {
				MTvCKZ.setText(ckz);
			}

		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
		}
	};

	private void setUpView() {
		mTvHeader = (TextView) findViewById(R.id.title_head);
		mTvHeader.setText("检查结果指标解释");
		// Only the CBM extra is read here; the name is taken from the reply.
		cbm = getIntent().getStringExtra("CBM");
		mTvGS = (TextView) findViewById(R.id.tv_item_details);
		MTvCKZ = (TextView) findViewById(R.id.tv_item_reference_details);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void goBack(View view) {
		finish();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Logs when the object is garbage-collected, not when onDestroy runs.
		Log.d("ddd", "CheckResultDetailsActivity is destroy");
	}
}
