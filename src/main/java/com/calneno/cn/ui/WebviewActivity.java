/*
 * Shows a web page in a BaseWebView, loading the URL and header title passed in the starting
 * intent, and lets the user step the page text size between smaller, normal and larger. The
 * WebViewClient checks each navigation: certain decoded URLs send the user to MainActivity's
 * treatment tab, close this screen, or open TreatmentPayActivity, while the page itself still
 * loads. Back handling depends on intent extras: "noback" turns it off, "payType" picks where to
 * go after closing, and a help start URL is reloaded before leaving. The activity registers with
 * ActivityStackManager on create and removes itself on destroy.
 */
package com.calneno.cn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.calneno.cn.R;
import com.calneno.cn.YiXinApp;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.widget.BaseWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class WebviewActivity extends Activity {
	private BaseWebView mWebview;
	private RelativeLayout mWraper;
	private TextView mHeader;
	private TextView mFontSize;
	private WebSettings webSettings;
	private String url, title;
	private Context mContext;
	private ProgressBar mProgressBar;
	private ZoomControls zoom;
	private ImageView mHouse;
	private AbsoluteLayout mZoomWraper;
	/**
	 * Text size step: -1 is smaller, 0 normal, 1 larger. The zoom listeners move it one step at a
	 * time and disable the button at either end.
	 */
	private int textSize = 0;
	private boolean isShowZoom = true;
	private boolean noBack = false;
	
	/**
	 * Read from the "payType" extra. goBack treats 100 as a return to MainActivity, 200 and 300 as
	 * reopening TreatmentPayActivity, and any other value as just finishing.
	 */
	private int payType = 0;
	
	/**
	 * Passed to BaseWebView. A message with what 1 hides the progress bar and resets the page text
	 * to NORMAL, what 2 shows the bar, and any other value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 1) {
				mProgressBar.setVisibility(View.GONE);
				webSettings.setTextSize(WebSettings.TextSize.NORMAL);
			} else if (message.what == 2) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		};
	};

	WebViewClient viewClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			Log.d("bbb", "url:" + url);
			// Starting empty means a decoding failure matches none of the branches below, because
			// "" neither equals nor contains any of the tested paths.
			String mUrl = "";
			try {
				mUrl=URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				mUrl="";
				e.printStackTrace();
			}
			
			if(mUrl.equals("http://203.0.113.10:8820/KKCLOUD/goGuide/")){
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("to", "TAG_TREATMENT");
				intent.putExtra("paySucess", true);
				mContext.startActivity(intent);
				Settings.setTipSoundOpenClose(mContext, true); 
				ActivityStackManager.clearSubActivityToMain();
				
			}else if(mUrl.equals("http://203.0.113.10:8820/KKCLOUD/goRegister/") || mUrl.equals("http://203.0.113.10:8820//KKCLOUD/goPayFail")){
				Toast.makeText(mContext, "重新挂号", Toast.LENGTH_LONG).show();
				YiXinApp.message = mContext.getString(R.string.user_must_content);
				finish();
			}else if(mUrl.contains("KKCLOUD/goPayOutpatient")){
				
				Intent intent = new Intent(mContext, TreatmentPayActivity.class);
				intent.putExtra("refresh", true);
				intent.putExtra("url", mUrl);
				intent.putExtra("reload_pay", "1");
				mContext.startActivity(intent);
			} else if(mUrl.contains("KKCLOUD/goPayFail")) {
				Intent intent = new Intent(mContext, TreatmentPayActivity.class);
				intent.putExtra("refresh", true);
				intent.putExtra("url", mUrl);
				mContext.startActivity(intent);
			}
			// Returning false lets the WebView load every URL itself, even after another activity
			// was started or finish was called.
			return false;
			
		}

	};

	WebChromeClient client = new WebChromeClient() {
		public void onProgressChanged(WebView view, int progress) {
			mProgressBar.setProgress(progress);
			// Progress 100 hides the bar and any value from 0 to 99 shows it again, so each new
			// load brings it back.
			if (progress == 100) {
				mProgressBar.setVisibility(View.GONE);
			} else if (progress >= 0 && progress < 100) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, progress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Returning false leaves the alert to the WebView's default handling.
			return false;
		}
	};
	
	private PopupWindow popup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_activity_layout);
		super.onCreate(savedInstanceState);
		ActivityStackManager.add(this);
		mContext = this;
		//获取从内部调用传递过来的数据
		Intent intent = getIntent();
		// These extras must be read before setUpView, which uses isShowZoom and noBack to hide
		// views.
		isShowZoom = intent.getBooleanExtra("isShowZoom", true);
		noBack = intent.getBooleanExtra("noback", false);
		payType = intent.getIntExtra("payType", 0);
		
		setUpView();
		ActivityStackManager.add(this);
		setUpController();
	}

	@SuppressWarnings("deprecation")
	private void setUpController() {
		// 设置自定义变焦控制事件
		zoom.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				zoom.setIsZoomOutEnabled(true);
				// Example: from 0, zoom in sets LARGER, moves textSize to 1 and disables zoom in.
				// Zoom out then restores NORMAL and 0. From -1, zoom in goes back to NORMAL.
				if(textSize == 0){
					webSettings.setTextSize(WebSettings.TextSize.LARGER);
					textSize = 1;
					zoom.setIsZoomInEnabled(false);
				}else if(textSize == -1){
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					textSize = 0;
					zoom.setIsZoomInEnabled(true);
				}
			}
		});
		// 设置自定义变焦控制事件
		zoom.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				zoom.setIsZoomInEnabled(true);
				if(textSize == 0){
					webSettings.setTextSize(WebSettings.TextSize.SMALLER);
					textSize = -1;
					zoom.setIsZoomOutEnabled(false);
				}else if(textSize == 1){
					webSettings.setTextSize(WebSettings.TextSize.NORMAL);
					zoom.setIsZoomOutEnabled(true);
					textSize = 0;
				}
			}

		});
	}

	private void setUpView() {
		mHouse = (ImageView) findViewById(R.id.house);
		mHouse.setVisibility(View.GONE);
		mZoomWraper = (AbsoluteLayout) findViewById(R.id.zoom_wraper);
		if (!isShowZoom) {
			mZoomWraper.setVisibility(View.GONE);
		}
		//这个参数是否显示后退按钮
		if(noBack){
			LinearLayout back = (LinearLayout) findViewById(R.id.btn_left);
			back.setVisibility(View.GONE);
			mHouse.setVisibility(View.GONE);
			mHouse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("to", "TAG_TREATMENT");
					intent.putExtra("paySucess", true);
					mContext.startActivity(intent);
					Settings.setTipSoundOpenClose(mContext, true);
					mWebview.loadUrl(""); 
					ActivityStackManager.clearSubActivityToMain();
				}
			});
		}
		mHeader = (TextView) findViewById(R.id.title_head);
		// The WebView is built in code, not taken from the layout, and is added to the wrapper
		// further down. The handler lets it post the progress messages handled above.
		mWebview = new BaseWebView(this,handler);
		mWraper = (RelativeLayout) findViewById(R.id.wraper);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(0, 0, 0, 0);
		mWebview.setLayoutParams(layoutParams);  
		mFontSize = (TextView) findViewById(R.id.set_text_sie);
		mFontSize.setVisibility(View.GONE);
		zoom = (ZoomControls) findViewById(R.id.zoomControls1);
		webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);

		Intent intent = getIntent();
		url = intent.getStringExtra("URL");
		title = intent.getStringExtra("TITLE");
		url.indexOf("help.jsp");

		// String concatenation turns a missing TITLE extra into the text "null" instead of
		// throwing.
		mHeader.setText(title + "");

		mWraper.addView(mWebview);
		mProgressBar = (ProgressBar) findViewById(R.id.loading);
		mWebview.setWebChromeClient(client);
		mWebview.setWebViewClient(viewClient);
		Log.d("ddd", "url:" + url);
		mWebview.loadUrl(url);
	}
	
	public void showSetTextSize(View root){
		
		if(null==popup){
			View view = (View) this.getLayoutInflater().inflate(R.layout.comment_medicine_layout, null);
			
			// Built once and reused on later calls. The width is a fixed 150 pixels and the height
			// wraps the inflated layout.
			popup = new PopupWindow(view, 150, LinearLayout.LayoutParams.WRAP_CONTENT);
			popup.setOutsideTouchable(true); 
			popup.setFocusable(true);
			popup.setTouchable(true);
			popup.setBackgroundDrawable(new BitmapDrawable());
			
		}
		popup.showAsDropDown(root, 0, 0);
	}

	public void goBack(View v) {
		// Example: if the start URL contains "other/help" and the user has moved to a page without
		// "help.jsp" in its URL, back reloads the start URL instead of leaving.
		if(url != null && url.indexOf("other/help") > -1 && mWebview.getUrl().indexOf("help.jsp") == -1){
			mWebview.loadUrl(url);
		}else{
			if (payType==100) {
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("to", "TAG_TREATMENT");
				intent.putExtra("paySucess", true);
				mContext.startActivity(intent);
				Settings.setTipSoundOpenClose(mContext, true);
				ActivityStackManager.clearSubActivityToMain();
			}else if (payType==200 ||payType==300) {
				Intent intent = new Intent(mContext, TreatmentPayActivity.class);
				intent.putExtra("refresh", true);
				intent.putExtra("url", url);
				mContext.startActivity(intent);
				ActivityStackManager.clearSubActivityToMain();
			}
			// Reached after either redirect and also for any other payType, so this screen always
			// closes on this branch.
			finish();
		}
		
	}
	
	/**
	 * Returns true for every key, so all key presses are consumed here. Back is passed on to
	 * onBackPressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		ActivityStackManager.remove(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// With noBack set the back key does nothing, so the only ways out are the URL redirects in
		// the WebViewClient.
		if (!noBack) {
			goBack(null);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "WebviewActivity is destroy");
	}

}
