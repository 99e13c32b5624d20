/*
 * Shows the details of an examination booking received as intent extras. When the booking button
 * is tapped, it shows a "预约成功" dialog whose confirm button forwards the same values to
 * RegisterExaminationHistoryActivity and closes this screen. initData must run before stepView,
 * because stepView writes the fields into the text views.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.view.CustomAlertDialog;

/**
 * 体检预约详情
 *
 */
public class ExaminRegisterDetailActivity extends Activity {

	private Activity mContext;
	
	private String  examinDate; // 体检日期
	
	private String  examinNumber; // 联系电话
	
	private String  examinType; // 体检类型
	
	private String  examinWay; // 体检方法
	
	private String  examinInfo; // 体检项目
	
	LayoutInflater inflater;
	
	private TextView examinDates;
	
	private TextView examinNumbers;
	
	private TextView examinTypes;
	
	private TextView examinWays;
	
	private TextView examinInfos;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_of_detail_examinregister);
		mContext = this;
		inflater = LayoutInflater.from(mContext);
		// The fields must be filled before stepView copies them into the text views.
		initData();
		stepView();
	}

	private void stepView() {
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("预约详情");
		LinearLayout back = (LinearLayout)findViewById(R.id.back);
		LinearLayout details = (LinearLayout)findViewById(R.id.details);
		// INVISIBLE keeps the button's space in the title bar, unlike GONE.
		details.setVisibility(View.INVISIBLE); // 不显示详情按钮
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //返回按钮的点击事件
				finish();
			}
		});
		examinDates = (TextView)findViewById(R.id.examin_date);
		examinNumbers = (TextView)findViewById(R.id.examin_number);
		examinTypes = (TextView)findViewById(R.id.examin_type);
		examinWays = (TextView)findViewById(R.id.examin_way);
		examinInfos = (TextView)findViewById(R.id.examin_info);
		// A missing extra shows as the text "null", because Java string concatenation turns a null
		// into "null".
		examinDates.setText("体检日期：" + examinDate);
		examinNumbers.setText("联系电话：" + examinNumber);
		examinTypes.setText("体检类型：" + examinType);
		examinWays.setText("体检方法：" + examinWay);
		// The newline puts the item list on its own line under the label.
		examinInfos.setText("体检项目：\n" + examinInfo);
		
		//点击预约成功后，跳转到预约记录
		Button button = (Button)findViewById(R.id.button_yy);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CustomAlertDialog dialog = new CustomAlertDialog(mContext, "预约成功");
				// Only the positive button is left, so the dialog can only lead on to the history
				// screen.
				dialog.hiddenCancel();
				dialog.setOnPositiveClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dismissing first keeps the dialog from outliving the activity that
						// finish() closes below.
						dialog.getDialog().dismiss();
						Intent intent = new Intent(mContext,RegisterExaminationHistoryActivity.class);
						
						// "to" is set to true, and the five values go out under the same keys that
						// initData reads.
						intent.putExtra("to", true);
						intent.putExtra("date",examinDate);
						intent.putExtra("number",examinNumber);
						intent.putExtra("type",examinType);
						intent.putExtra("way",examinWay);
						intent.putExtra("info",examinInfo);
						startActivity(intent);
						// Finishing means Back from the history screen does not return to this
						// summary.
						finish();
					}
				});
			}
		});
		
	}

	private void initData() {
		Intent intent = getIntent();
		examinDate = intent.getStringExtra("date");
		examinNumber = intent.getStringExtra("number");
		examinType = intent.getStringExtra("type");
		examinWay = intent.getStringExtra("way");
		examinInfo = intent.getStringExtra("info");
	}

}
