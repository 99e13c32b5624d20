/*
 * Shows a yearly examination-report timeline in a WebView. The page URL carries the chosen year
 * plus the user's ID card, mobile number, treatment card for the current hospital, hospital code
 * and hospital name, all taken from Settings. The year in the title bar starts at the current
 * year; picking a different one in SelectYearDialogView rebuilds the URL and reloads the page. The
 * title-bar back and the hardware back close the screen while the page is the timeline and
 * otherwise step back in the WebView history. ListAdapter formats examination records held in
 * `datas`, which loadData refills from one of two services, and itemClick opens
 * HealthExaminationDetailsWeb for a record.
 */
package com.calneno.cn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.log.Record;
import com.calneno.cn.model.XMLObjectList;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.TreatmentCardDBUtils;
import com.calneno.cn.view.AbsView;
import com.calneno.cn.view.SelectYearDialogView;
import com.calneno.cn.webservice.Tools;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/** 体检报告*/
public class HealthExaminationActivity extends Activity{
	private Activity context;
	private LinearLayout mBack;
	private WebView webView;
	private TextView mTitle,mYear;
	private LinearLayout mFun;
	private int year;
	private LinearLayout error_tip;
	private BaseAdapter adapter;
	private List<HashMap<String, String>> datas = new ArrayList<HashMap<String,String>>();
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_examination_layout);
		context = this;
		setUpview();
		setupControl();
		// BaseWebChromeClient updates this bar on every progress callback, so it is looked up
		// before loadUrl starts a page.
		mLoadingBar = (ProgressBar) findViewById(R.id.loading);
		webView =  (WebView) findViewById(R.id.webView01);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new BaseWebChromeClient());
		// url() reads the year text from mYear, so setUpview must have run before this line.
		webView.loadUrl(url());
		webView.setWebViewClient(new MyWebViewClient());
	}
	
	private String url(){
		
		// The card is looked up for the current hospital code; when Tools.isEmpty reports it
		// empty, cylk is sent blank.
		String ylkh = TreatmentCardDBUtils.getOrderCard(context,Settings.getHospitalBM(context));
		String url = new StringBuilder(String.valueOf(Settings.getPaylURL(context))).append("/KKHIS/examination/TimeAxis.jsp?")
				.append("year=").append(mYear.getText().toString()).append("&")
				.append("csfzh=").append(Settings.getIDCard(context)).append("&")
				.append("csjh=").append(Settings.getMobile(context)).append("&")
				.append("cylk=").append(Tools.isEmpty(ylkh)?"":ylkh).append("&")
				.append("cjgbm=").append(Settings.getHospitalBM(context)).append("&")
				.append("cjgmc=").append(Settings.getHospitalName(context)).toString();
		
		return url;
	}
	
	private void loadData(){
		error_tip.setVisibility(View.GONE);
		HashMap<String,String> params = new HashMap<String, String>();
		// With a hospital URL configured, KK20130 is called at that URL with ID card, mobile and
		// hospital code and name; otherwise KK10018 is called with the treatment GRID only.
		if(Settings.getHospitalURL(context)!=null && !"".equals(Settings.getHospitalURL(context))){
			params.put("CSFZH", Settings.getIDCard(context));
			params.put("CSJH", Settings.getMobile(context));
			params.put("CJGBM", Settings.getHospitalBM(context));
			params.put("CJGMC", Settings.getHospitalName(context));
			new WSTask(context, loadListener, "KK20130|QueryTimeData", params,1,Settings.getHospitalURL(context)).execute();
		}else{
			params.put("GRID", Settings.getTreatmentGRID(context));
			new WSTask(context, loadListener, "KK10018|QryTimeData", params,1).execute();
		}
	}
	
	/** 加载监听*/
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String action, Object result) {
			if(result!=null){
				XMLObjectList list = (XMLObjectList) result;
				// Clearing first makes each load replace the list; a null or empty result goes to
				// onError, which shows error_tip.
				datas.clear();
				datas.addAll(list.getContent());
				
				if(datas.size()>0){
					error_tip.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					
				}else{
					onError(null, null, null);
				}
			}else{
				onError(null, null, null);
			}
		}
		
		@Override
		public void onError(String action, String errcode, Exception ex) {
			error_tip.setVisibility(View.VISIBLE);
		}
	};
	
	
	private void setupControl() {
		mBack.setOnClickListener(click);
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// A tap on error_tip retries the load, and loadData hides the tip again before the
			// request.
			case R.id.error_tip:
				loadData();
				break;
			case R.id.back:
				if(webView.canGoBack()){
					String url = webView.getUrl();
					// The timeline page closes the screen even when history exists. After
					// switching years, the old year's timeline sits in the history, but back still
					// leaves instead of going to it.
					if(url.indexOf("TimeAxis.jsp")>=0){
						context.finish();
					}else{
						webView.goBack();
					}
				}else{
					context.finish();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key event is consumed (true) only when there is history; otherwise the default
		// handling closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK ) && webView.canGoBack()) {
			String url = webView.getUrl();
			if(url.indexOf("TimeAxis.jsp")>=0){
				context.finish();
			}else{
				webView.goBack();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	AbsView.OnCompleteListener dialogViewListener = new AbsView.OnCompleteListener() {
		
		@Override
		public void onComplete(int requestCode, String name, String value) {
			// The old year is parsed before the text is replaced, so choosing the year already
			// shown changes nothing and does not reload.
			int thisyear = Integer.parseInt(mYear.getText().toString());
			mYear.setText(value);
			if(!value.equals(String.valueOf(thisyear))){
				webView.loadUrl(url());
				webView.setWebViewClient(new MyWebViewClient());
			}
		}
	};
	
	/**
	 * 设置标题
	 */
	private void setUpview() {
		mBack = (LinearLayout)findViewById(R.id.back);
		Calendar cal = Calendar.getInstance();
		// The starting year comes from Calendar in the device's default time zone and locale.
		year = cal.get(Calendar.YEAR);
		
		mTitle = (TextView)findViewById(R.id.title);
		mTitle.setText("体检报告");
		mFun = (LinearLayout)findViewById(R.id.details);
		mFun.setVisibility(View.VISIBLE);
		mYear = (TextView)findViewById(R.id.right_function);
		mYear.setText(year+"");
		mFun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Record.trackAccessEvent(context, "3001", "01", Settings.getGrid(context),
						"选择年份","1");
				// R.id.details is passed as the request code; dialogViewListener ignores it and
				// uses only the value.
				SelectYearDialogView selectDate = new SelectYearDialogView(context,R.id.details,dialogViewListener);
				selectDate.createView();
			}
		});
	}
	
	class Holder{
		TextView time,hospital;
		LinearLayout info;
	}
	
	class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder h;
			// Rows are inflated only when no recycled view is given; otherwise the Holder stored
			// in the tag is reused.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.health_examination_list_item, null);
				h = new Holder();
				h.time = (TextView) convertView.findViewById(R.id.show_time);
				h.hospital = (TextView) convertView.findViewById(R.id.hospital_name);
				h.info = (LinearLayout) convertView.findViewById(R.id.content);
				convertView.setTag(h);
			}else{
				h = (Holder) convertView.getTag();
			}
			
			HashMap<String, String> hashMap = datas.get(position);
			
			String time = hashMap.get("DTJ");
			// Values of 10 characters or more keep their first 10; anything shorter, or null,
			// shows blank.
			if(time!=null && time.length()>=10){
				time = time.substring(0, 10);
			}else{
				time = "";
			}
			h.time.setText(time);
			h.hospital.setText(hashMap.get("CJC"));
			String strings[];
			String CWTHZ = hashMap.get("CWTHZ");
			try {
				// A recycled row still holds the previous record's summary lines, so they are
				// removed before new ones are added.
				h.info.removeAllViews();
				if(CWTHZ!=null && CWTHZ.length()>0){
					// split takes a regex, so the bar is escaped. With 6 entries, the header shows
					// "(6)", then entries 1–4 and the "more" line. With exactly 4 entries, the
					// "more" line still follows the fourth, because i reaches 5.
					strings = CWTHZ.split("\\|");
					TextView t1 = new TextView(context);
					String TJZY = "体检摘要";
					
					t1.setText(TJZY+"("+strings.length+")");
					t1.setTextColor(getResources().getColor(R.color.topic_color));
					h.info.addView(t1);
					
					int i=1;
					for(String string : strings){
						t1 = new TextView(context);
						t1.setText("    "+(i++)+"、"+string);
						h.info.addView(t1);
						if(i>4){
							t1 = new TextView(context);
							t1.setText("    更多......");
							h.info.addView(t1);
							break;
						}
					}
					
				}else{
					TextView t1 = new TextView(context);
					t1.setText("   暂无疾病诊断");
					h.info.addView(t1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			
			return convertView;
		}
		
	}
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(context, HealthExaminationDetailsWeb.class);
			HashMap<String, String> data = datas.get(position);
			// DTJ is passed whole here, while the row shows only its first 10 characters.
			intent.putExtra("CSJID", data.get("CSJID"));
			intent.putExtra("dateTime", data.get("DTJ"));
			intent.putExtra("hospitalName", data.get("CJC"));
			intent.putExtra("DZJRQ", data.get("DZJRQ"));
			startActivity(intent);
		}
	};
	private ProgressBar 	mLoadingBar;

	class BaseWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
            	// At 100 the bar is hidden; below that it is shown again if hidden and set to the
            	// current value. Errors, such as a missing bar, are swallowed.
            	if (newProgress == 100) {
  				
					mLoadingBar.setVisibility(View.GONE);
				} else {
					if (mLoadingBar.getVisibility() == View.GONE)
						mLoadingBar.setVisibility(View.VISIBLE);
					mLoadingBar.setProgress(newProgress);
				}
			} catch (Exception e) {
			}
            super.onProgressChanged(view, newProgress);
        }
}
	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link is loaded inside this WebView, and returning true keeps it from being
			// handed to another app.
			view.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error replaces the page with a fixed HTML message.
			view.loadData("<html><body><h1>Page not find!</h1></body></html>", "text/html",
			"UTF-8");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
