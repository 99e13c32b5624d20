/*
 * Shows a booked registration's refund details and a three-step progress bar, and lets the user
 * apply to cancel it. The registration comes from the shared YiXinApp.treatmentObject, read when
 * the activity is constructed. onCreate fills the labels; setState then picks a starting state
 * from the object's return-state flag, draws it and asks the server for the refund schedule. The
 * schedule reply and a successful cancel both set state, and changeState redraws the progress
 * views from it. On a successful cancel the refresh-user flag is set and the screen closes.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.model.TreatmentObject;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.HashMap;

public class RebateTreatmentActivity extends Activity {
	Activity mContext;

	private LinearLayout mBack;
	private TextView mTitle;
	private TextView registerDepart, registerTime, registerDoctor,registerMoney;
	private Button submitBtn;
	/**
	 * Read once at construction and used by every request and label here, so it must be set before
	 * this activity is created.
	 */
	private TreatmentObject object = YiXinApp.treatmentObject;
	private ImageView ksIMG,jxIMG,jsIMG;
	private TextView ksTXT,jxTXT,jsTXT;
	/**
	 * 0 draws nothing, 1 to 4 are the steps named in changeState; only changeState reads it.
	 */
	private int state=0;
	private View ksLine,jxLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebate_treatment_layout);
		mContext = this;

		stepView();
		initData();
		setState();
	}

	private void stepView() {
		mBack = (LinearLayout) findViewById(R.id.back);
		mBack.setOnClickListener(click);

		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText("预约退号");

		LinearLayout mNext = (LinearLayout) findViewById(R.id.details);
		mNext.setVisibility(View.INVISIBLE);
		
		registerDepart = (TextView) findViewById(R.id.depart);
		registerMoney=(TextView)findViewById(R.id.money);
		registerTime = (TextView) findViewById(R.id.time);
		registerDoctor = (TextView) findViewById(R.id.doctor);

		submitBtn = (Button) findViewById(R.id.btn_submit_edit_info);
		submitBtn.setOnClickListener(click);
		
		ksIMG=(ImageView) findViewById(R.id.ks_img);
		jxIMG=(ImageView) findViewById(R.id.jx_img);
		jsIMG=(ImageView) findViewById(R.id.js_img);
		ksLine=(View)findViewById(R.id.ks_line);
		jxLine=(View)findViewById(R.id.jx_line);
		
		ksTXT=(TextView)findViewById(R.id.prepai_rebate);
		jxTXT=(TextView)findViewById(R.id.rebating);
		jsTXT=(TextView)findViewById(R.id.rebated);
	}

	private void initData() {
		registerDepart.setText("挂号科室：" + object.getTreatmentPort());
 
		// Html.fromHtml lets just the amount and its unit be drawn in green inside the label.
		registerMoney.setText(Html.fromHtml("退费金额："+"<font color=\"green\">"+object.getMoney()+"元</font>"));
		registerTime.setText("就诊时间：" + object.getTreatmentTime());
		// The doctor row is hidden when Tools.isEmpty reports no doctor name, instead of showing
		// an empty label.
		if (Tools.isEmpty(object.getTreatmentDoctor()))
			registerDoctor.setVisibility(View.GONE);
		else
			registerDoctor.setText("挂号医生：" + object.getTreatmentDoctor());
	}
	

	/**
	 * 查询退费进度
	 */
	private void loadState(){
		// Asks the refundSchedule action about this registration's CMZH; the reply goes to
		// refoundListener, which may move state on.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("CMZH", object.getTreatmentID());
		WSTask loadTask = new WSTask(mContext, refoundListener,
				"KK10034|refundSchedule", param, 1,
				Settings.getHospitalURL(mContext), true);
		loadTask.execute();
	}
	
	@SuppressWarnings("unchecked")
	WSTask.TaskListener refoundListener=new WSTask.TaskListener() {
		
		@Override
		public void onSuccess(String action, Object result) {
			XMLObjectList objectList = (XMLObjectList) result;
			try {
				// Only IZT of the first content row is read: 0 or 2 gives state 2, 1 gives 3, 3
				// gives 4. Any other value keeps the current state but still redraws. A missing
				// row or IZT leaves the screen unchanged, because the exception is caught.
				String fyState=((HashMap<String, String>)objectList.getContent().get(0)).get("IZT");
				if(fyState.equals("0")||fyState.equals("2")){
					state=2;
				}else if(fyState.equals("1")){
					state=3;//退款成功
				}else if(fyState.equals("3")){
					state=4;//退款失败
				}
			
				changeState();
			} catch (Exception e) {
				
			}
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
		}
	};
	
	
	private void doCancel() {
		// Sends the registration id, DGH, the CJZH value as IDLXH, the refund amount and the
		// user's name to the cancel action; the result goes to cancleListener.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("CMZH", object.getTreatmentID());
		param.put("DGH", object.getDGH());
		param.put("IDLXH", object.getCJZH());
		param.put("MTFJE", object.getMoney());
		param.put("CZFFXM", Settings.getMyName(mContext));
		WSTask loadTask = new WSTask(mContext, cancleListener,
				"KK10034|cancel", param, 1,
				Settings.getHospitalURL(mContext), true);
		loadTask.execute();
	}


	WSTask.TaskListener cancleListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {

			ToastShowUtil.showToast(mContext, "申请退号成功");
			Settings.setRefreshUser(mContext, true);
			// The state-1 redraw happens just before finish, so after a successful request the
			// activity closes straight away.
			state=1;//等待退号
			changeState();
			mContext.finish();
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			ToastShowUtil.showToast(mContext, errcode);
		}
	};

	
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// One listener serves both the back area and the submit button, choosing its action by
			// view id.
			switch (view.getId()) {

			case R.id.back:
				finish();
				break;

			case R.id.btn_submit_edit_info:
				doCancel();
				break;
			default:
				break;
			}
		}
	};
	
	private void setState()
	{
		// ThState "1" starts at state 2, which hides the submit button; any other value gives
		// state 0, which keeps the layout as inflated. The schedule query runs in both cases.
		if("1".equals(object.getThState()))
		{
			state=2;
		}else{
			state=0;
		}
			changeState();
			loadState();
		
	}
	
	/**
	 * Higher states colour more of the ks, jx and js step markers and lines; states 3 and 4 differ
	 * only in the last marker image and its text. State 0 and any unknown value change nothing.
	 */
	private void changeState()
	{
		//1  正在退号
		if(state==1){
			submitBtn.setVisibility(View.GONE);
			ksIMG.setBackgroundResource(R.drawable.orangepoint);
			ksTXT.setText("正在退号");
			ksTXT.setTextColor(mContext.getResources().getColor(R.color.black));
			
		}//2  退费处理中
		else if(state==2){
			submitBtn.setVisibility(View.GONE);
			ksIMG.setBackgroundResource(R.drawable.orangepoint);
			ksLine.setBackgroundResource(R.color.text_orange_line);
			ksTXT.setText("正在退号");
			ksTXT.setTextColor(mContext.getResources().getColor(R.color.black));
			
			
			jxIMG.setBackgroundResource(R.drawable.orangepoint);
			jxTXT.setTextColor(mContext.getResources().getColor(R.color.black));
		}//3   退号成功
		else if(state==3){
			submitBtn.setVisibility(View.GONE);
			ksIMG.setBackgroundResource(R.drawable.orangepoint);
			ksLine.setBackgroundResource(R.color.text_orange_line);
			ksTXT.setText("退号成功");
			ksTXT.setTextColor(mContext.getResources().getColor(R.color.black));
			
			jxIMG.setBackgroundResource(R.drawable.orangepoint);
			jxTXT.setTextColor(mContext.getResources().getColor(R.color.black));
			jxLine.setBackgroundResource(R.color.text_orange_line);
			
			jsIMG.setBackgroundResource(R.drawable.orangepointyes);
			jsTXT.setTextColor(mContext.getResources().getColor(R.color.black));
			
		}else if(state==4){
			//4  退费失败
			submitBtn.setVisibility(View.GONE);
			ksIMG.setBackgroundResource(R.drawable.orangepoint);
			ksLine.setBackgroundResource(R.color.text_orange_line);
			ksTXT.setText("退号成功");
			ksTXT.setTextColor(mContext.getResources().getColor(R.color.black));
			
			jxIMG.setBackgroundResource(R.drawable.orangepoint);
			jxTXT.setTextColor(mContext.getResources().getColor(R.color.black));
			jxLine.setBackgroundResource(R.color.text_orange_line);
			
			jsIMG.setBackgroundResource(R.drawable.fail);
			jsTXT.setTextColor(mContext.getResources().getColor(R.color.black));
			jsTXT.setText("退费失败");
		}
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press without key repeat closes the screen and consumes the event; a repeated
		// back key and every other key go to the default handling.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			this.finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
