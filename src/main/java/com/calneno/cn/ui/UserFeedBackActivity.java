/*
 * Collects a contact and free-text feedback and sends them, with device details, to the web
 * service through WSTask. onCreate finds the views, records an access event through Record, then
 * attaches one shared click listener that either closes the screen or runs send. The task listener
 * then shows a toast and closes on success, or shows a toast and stays open on error.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.util.MobileConfigs;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

/**
 * 意见反馈界面
 * 
 */
public class UserFeedBackActivity extends Activity {

	private LinearLayout mBack; // 返回键

	private TextView mTitle; // header title

	private EditText mContact; // 联系方式

	private EditText mContent; // 内容

	private Button mSend; // 发送按钮

	private Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// context holds this for the toasts and WSTask calls made from the listener objects.
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		setupView();
		Record.trackAccessEvent(this, "9999", "08", "用户反馈", "", "1");
		setupControl();
	}

	/**
	 * 各个控件的事件处理
	 * 
	 * */
	private void setupControl() {
		mBack.setOnClickListener(click);
		mSend.setOnClickListener(click);
	}

	/**
	 * 各个控件的初始化
	 * */
	private void setupView() {
		mBack = (LinearLayout) findViewById(R.id.back);
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(getString(R.string.feed_back));
		((LinearLayout) findViewById(R.id.details)).setVisibility(View.INVISIBLE);
		mContact = (EditText) findViewById(R.id.et_contact);
		mContent = (EditText) findViewById(R.id.et_content);
		mSend = (Button) findViewById(R.id.btn_send);
	}

	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// One listener serves both views and dispatches on view id; any other id is ignored.
			switch (v.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.btn_send:
					send();
					break;
			}
		}

		/**
		 * 发送反馈
		 * */
		private void send() {

			// Contact is checked before content, so when both are blank only the contact prompt
			// appears and nothing is sent.
			if (StringUtils.isNull(mContact.getText().toString())) {
				Toast.makeText(context, getString(R.string.write_contact), Toast.LENGTH_LONG).show();
				return;
			}

			if (StringUtils.isNull(mContent.getText().toString())) {
				Toast.makeText(context, getString(R.string.write_something), Toast.LENGTH_LONG).show();
				return;
			}

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("GRID", Settings.getGrid(context)); // 获取令牌
			params.put("CONTACT", mContact.getText().toString()); // 联系方式
			params.put("CONTENT", mContent.getText().toString()); // 内容
			params.put("CDEVICE", MobileConfigs.getModel()); // 手机型号
			// RELEASE is replaced by an empty string when null, so that parameter never holds
			// null.
			params.put("CBUILD", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE); // 系统版本号
			params.put("CTYPE", "ANDROID"); // 手机系统

			new WSTask(context, listener, "KK20099|" + "sendFeedBack", params, 2).execute();
		}
	};

	/***
	 * 数据监听者
	 * */
	WSTask.TaskListener listener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			// Success closes the screen without inspecting result.
			Toast.makeText(context, getString(R.string.send_feedback_ok), Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// On error the screen stays open with the typed text kept, so send can be tried again.
			Toast.makeText(context, getString(R.string.send_feedback_error), Toast.LENGTH_LONG).show();
		}
	};

}
