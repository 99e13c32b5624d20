/*
 * Shows a health diary entry, passed in through the intent's "content" extra, in an editable field
 * under a fixed title. Save and cancel share one listener that only closes the screen, so edits
 * are neither stored nor returned.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.webservice.Tools;

/*** 健康日记详情 */
public class HealthDiaryDetailsActivity extends Activity{
	/** 保存、取消按钮 */
	private Button mBtnSave,mBtnCancel;
	/** 标题 */
	private TextView mTvTitle;
	/** 健康日记内容*/
	private EditText mEtContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_diary_layout);
		setUpView();
		setUpControl();
	}
	
	/** 设置控件事件 */
	private void setUpControl() {
		// Both buttons use the same listener, so save and cancel behave identically.
		mBtnSave.setOnClickListener(listener);
		mBtnCancel.setOnClickListener(listener);
	}

	/** 初始化控件*/
	private void setUpView() {
		mBtnSave = (Button)findViewById(R.id.btn_save);
		mEtContent = (EditText)findViewById(R.id.et_content);
		
		//显示传入的日记内容
		String content = getIntent().getStringExtra("content");
		// The field keeps its layout default when Tools.isEmpty reports the extra as empty.
		if(!Tools.isEmpty(content))
			mEtContent.setText(""+content);
		
		mBtnCancel = (Button)findViewById(R.id.btn_cancel_edit);
		mTvTitle = (TextView) findViewById(R.id.title_head);
		mTvTitle.setText("编辑健康日记");
		
	}
	
	/** 保存、取消按钮监听 */
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// finish() is called without setResult, so a caller gets no edited text back.
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 返回 */
	public void goBack(View view) {
		finish();
	}
	
	
}
