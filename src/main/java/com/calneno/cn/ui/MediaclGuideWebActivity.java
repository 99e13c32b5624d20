/*
 * Shows a single web page in a WebView, using the "titleName" and "url" extras that the guide
 * screens put into the launching Intent. setUpview reads those extras, sets up the header, help,
 * back and home controls, enables JavaScript and starts the load. BaseWebChromeClient drives the
 * progress bar from load progress, and MyWebViewClient keeps followed links inside the same
 * WebView. The on-screen back control and the hardware back key both step back through the WebView
 * history first, and leave the screen only when there is nothing left to go back to.
 */
package com.calneno.cn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.view.HelpDialog;
import com.calneno.cn.webservice.Tools;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class MediaclGuideWebActivity extends Activity {

	private LinearLayout mBack;
	private TextView mTitle;
	private MediaclGuideWebActivity mContext;
	private WebView mWebView;
	private LinearLayout mDetails;
	private ProgressBar mLoadingBar;
	private ImageView house;
	// Set once from the Intent in setUpview. Links followed later are loaded directly into the
	// view and are not written back here.
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_guide_web);
		ActivityStackManager.add(this);
		mContext = this;
		setUpview();
	}

	private void setUpview() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		final String title = intent.getStringExtra("titleName");
		LinearLayout helpLayout = (LinearLayout) findViewById(R.id.help);
		helpLayout.setVisibility(View.VISIBLE);
		// For the one title compared here, the header's right image becomes the call drawable, and
		// a tap on the help area opens the call dialog instead of the help text.
		if (title.equals("院前急救")) {
			findViewById(R.id.right_img).setBackgroundResource(R.drawable.call);
		}
		helpLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (title.equals("院前急救")) {
					HelpDialog.showCallDialog(mContext);
				} else {
					HelpDialog.showHelpDialog(mContext, getIntent()
							.getStringExtra("explain"));
				}
			}
		});
		mBack = (LinearLayout) findViewById(R.id.back);
		mBack.setOnClickListener(click);
		mTitle = (TextView) findViewById(R.id.title);
		// Titles longer than six characters are kept to one line about seven ems wide and end in
		// an ellipsis. For example, a ten-character title is cut off at the end, while a title of
		// six characters or fewer is shown in full.
		if (!Tools.isEmpty(title) && title.length() > 6) {
			mTitle.setSingleLine(true);
			mTitle.setMaxEms(7);
			mTitle.setEllipsize(TextUtils.TruncateAt.END);
		}

		mTitle.setText(title);
		mDetails = (LinearLayout) findViewById(R.id.details);
		// The details area and the house icon both start hidden on this screen.
		mDetails.setVisibility(View.GONE);
		mLoadingBar = (ProgressBar) findViewById(R.id.loading);
		house = (ImageView) findViewById(R.id.house);
		house.setVisibility(View.GONE);
		house.setOnClickListener(click);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new BaseWebChromeClient());
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	// Serves both the back row and the house icon, telling them apart by view id.
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				// Back walks the WebView history before it closes the screen, matching what
				// onKeyDown does for the hardware key.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					mContext.finish();
				}
				break;
			case R.id.house:
				// A tap on the house icon hands navigation to
				// ActivityStackManager.clearSubActivityToMain.
				ActivityStackManager.clearSubActivityToMain();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While history exists, the back key is consumed: returning true keeps the activity open.
		// Otherwise the default handling finishes it.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class BaseWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			try {
				if (newProgress == 100) {
					mLoadingBar.setVisibility(View.GONE);
				} else {
					if (mLoadingBar.getVisibility() == View.GONE) {
						mLoadingBar.setVisibility(View.VISIBLE);
					}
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
			// Loading the URL in this same view and returning true keeps navigation inside this
			// WebView. Each followed link also lands in the history that the back handling walks.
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
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
