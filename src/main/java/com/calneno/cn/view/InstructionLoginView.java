/*
 * Builds a welcome screen: it inflates a layout, inserts a JavaScript-enabled web view that loads
 * a fixed welcome page, and wires login, skip and a disclaimer panel with agree and disagree
 * buttons. createView assigns every view field, so it must run before any of the listeners or
 * clients here can touch them. The progress bar can be driven both by messages on the handler,
 * which is given to BaseWebView, and by the chrome client's progress callback. A successful login
 * or a tap on skip opens MainActivity and finishes the host activity. A stored Settings flag,
 * written by the agree button, decides whether the disclaimer panel is shown.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.busy.OnCompleteListener;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.TreatementViewActivity;
import com.calneno.cn.util.Settings;
import com.calneno.cn.widget.BaseWebView;

public class InstructionLoginView {

	private Activity mContext;
	private LayoutInflater mInflater;
	private TextView tv_content;
	private WebSettings webSettings;
	private BaseWebView mWebview;
	private ProgressBar mProgressBar;
	private LinearLayout login, skip,tipLayout;
	private RelativeLayout mWraper;
	private Button mAgree,mDisagree;
	private CheckBox mcheckBox;
	private TextView tips;

	public InstructionLoginView(Activity context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Receives messages from the BaseWebView built in createView: what 1 hides the progress bar,
	 * what 2 shows it, and any other value is ignored.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mProgressBar.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Agree stores the checkbox state and then hides the panel whether or not the box is ticked.
	 * Agreeing without the tick stores false, so createView shows the panel again next time.
	 * Disagree finishes the host activity.
	 */
	private View.OnClickListener clickhandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_agree:
				//同意后的操作
               if (mcheckBox.isChecked()) {
            	  Settings.setTipReliefOpenClose(mContext,true);
			       } else {
			    	 Settings.setTipReliefOpenClose(mContext, false);
			       }
               tipLayout.setVisibility(View.GONE);
				break;
			case R.id.btn_disagree:
				//不同意后的操作 退出
				mContext.finish();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * When a navigation targets the fixed error-page address, it opens TreatementViewActivity with
	 * activity_type "0". Returning false still lets the WebView load that URL itself.
	 */
	WebViewClient viewClient = new WebViewClient() {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.equals("http://203.0.113.42:8820//KKCLOUD/PubFrames/error/Error_500.jsp")){
				Intent intent= new Intent(mContext, TreatementViewActivity.class);
				intent.putExtra("activity_type", "0");
				mContext.startActivity(intent);
			}
			return false;
		}

	};

	/**
	 * Mirrors page progress onto the bar. A value of 100 hides it, and any value from 0 to 99
	 * shows it again.
	 */
	WebChromeClient client = new WebChromeClient() {

		public void onProgressChanged(WebView view, int newProgress) {
			mProgressBar.setProgress(newProgress);
			if (newProgress == 100)
				mProgressBar.setVisibility(View.GONE);
			else if (newProgress >= 0 && newProgress < 100) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			super.onProgressChanged(view, newProgress);
		}

	};

	public View createView() {

		View view = mInflater.inflate(R.layout.instruction_login_view, null);

		login = (LinearLayout) view.findViewById(R.id.instruction_login);

		skip = (LinearLayout) view.findViewById(R.id.instruction_skip);

		// The web view is built in code rather than taken from the layout, so that it can be given
		// the handler to post its progress messages.
		mWebview = new BaseWebView(mContext, handler);

		mProgressBar = (ProgressBar) view.findViewById(R.id.loading);

		mWraper = (RelativeLayout) view.findViewById(R.id.wraper);

		// Full-size parameters with zero margins make the page fill the wrapper it is added to
		// below.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		layoutParams.setMargins(0, 0, 0, 0);

		mWebview.setLayoutParams(layoutParams);
		tipLayout= (LinearLayout) view.findViewById(R.id.tip_layout);
		mAgree= (Button) view.findViewById(R.id.btn_agree);
		mAgree.setOnClickListener(clickhandler);
		mDisagree= (Button) view.findViewById(R.id.btn_disagree);
		mDisagree.setOnClickListener(clickhandler);
		mcheckBox = (CheckBox) view.findViewById(R.id.chk_agree);
		tips=(TextView) view.findViewById(R.id.tips);
		tips.getPaint().setFakeBoldText(true);
		tv_content = (TextView) view.findViewById(R.id.tv_content);

		webSettings = mWebview.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setDefaultTextEncodingName("UTF-8");

		webSettings.setLoadsImagesAutomatically(true);
		
		// A stored true means the user agreed with the box ticked, so the panel stays hidden.
		if(Settings.getTipReliefOpenClose(mContext)){
			tipLayout.setVisibility(View.GONE);
		}else{
			tipLayout.setVisibility(View.VISIBLE);
		}
		
		

		// A new CommonsLogin is made on each tap, and its result is routed to onLoginSuccess.
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonsLogin loginBusy = new CommonsLogin(mContext);

				loginBusy.setOnCompleteListener(onLoginSuccess);

				loginBusy.showLoginDialog();
			}
		});

		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Finishing after starting MainActivity keeps this screen off the back stack.
				Intent intent = new Intent(mContext, MainActivity.class);

				mContext.startActivity(intent);

				mContext.finish();
			}
		});

		// The web view is attached to the wrapper before the welcome page is requested.
		mWraper.addView(mWebview);

		mWebview.loadUrl("http://203.0.113.42:8820/KKCLOUD/other/welcome.jsp?CJGBM=320481001");

		return view;
	}

	/**
	 * Only resultCode 1 leaves this screen. Any other code, and the one-argument callback, leave
	 * the user here so they can retry or skip.
	 */
	OnCompleteListener onLoginSuccess = new OnCompleteListener() {

		@Override
		public void onComplete(int resultCode) {
		}

		@Override
		public void onComplete(int resultCode, String resultMsg) {

			if (resultCode == 1) {

				Intent intent = new Intent(mContext, MainActivity.class);

				mContext.startActivity(intent);

				mContext.finish();
			}
		}
	};
}
