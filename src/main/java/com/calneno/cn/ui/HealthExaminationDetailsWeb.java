/*
 * Shows a health examination report as a web page inside a WebView, for the record id passed as
 * CSJID. The header shows the hospital name with the date part of the dateTime extra, trimmed the
 * same way as on the tabbed details screen. The on-screen back button and the hardware back key
 * both step back through the WebView history, and only finish the activity when no history is
 * left. MyWebViewClient keeps any link the user follows inside this WebView.
 */
package com.calneno.cn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;

public class HealthExaminationDetailsWeb extends Activity{

	private TextView titleHead;
	private LinearLayout back;
	Activity mContext;
	private String CSJID = "";
	private String dateTime = "";
	private String hospitalName = "";

	private WebView webview;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_examination_details_web);
		mContext = this;		
		Intent intent = this.getIntent();
		CSJID = intent.getStringExtra("CSJID");
		hospitalName = intent.getStringExtra("hospitalName");
		dateTime = intent.getStringExtra("dateTime");
		setupView();
	}
	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupView(){	
		titleHead = (TextView) findViewById(R.id.title);
		titleHead.setText(getString(R.string.health_examination2));
		ImageView home = (ImageView) findViewById(R.id.house);
		home.setVisibility(View.INVISIBLE);

		
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
		        if (webview.canGoBack()) {  
		        	webview.goBack(); // goBack()表示返回WebView的上一页面  
		           
		        } else {  
		            mContext.finish();
		        } 
			}
		});
		
		TextView head_info=(TextView) findViewById(R.id.head_info);
		// Keeps the first ten characters; a null value, or one shorter than ten characters,
		// becomes the "未知时间" text.
		if(dateTime!=null&& dateTime.length()>=10){
			dateTime=dateTime.substring(0,10);
		}else{
			dateTime="未知时间";
		}
		head_info.setText(hospitalName+"("+dateTime+")");
		
		webview = (WebView) findViewById(R.id.webView01);
		// 启用javascript
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());
		// 加载一个网页
		String url = "http://203.0.113.10:8820//KKCLOUD/JKJC/examination.jsp?csjid="+CSJID;
		webview.loadUrl(url);
		
		// 设置在当前Activity打开
		webview.setWebViewClient(new MyWebViewClient());
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Consumes the back key only when there is page history; otherwise the default handling
	    // runs and finishes the activity.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {  
	    	webview.goBack();   //goBack()表示返回WebView的上一页面  
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}  
	
	/**
	 * 在当前WebView中打开链接
	 */
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Loading the address here and returning true keeps the navigation in this WebView instead
		 * of passing the link to another app.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			  view.loadUrl(url);
			  return true;
		}
	}


}
