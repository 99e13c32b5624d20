/*
 * Hosts a search screen in which a WebView shows server search and category pages, while a header
 * holding a title, a search icon and a comment button adapts to whichever page has loaded. A
 * search starts from the popup window's result, a tapped autocomplete suggestion, a URL passed in
 * the intent, or one of the category buttons, and each of these routes its URL through loadUrl,
 * which swaps the keyword panel for the web area and remembers the URL in historyURL. The
 * WebViewClient keeps the latest selectedID fragment, and onBack joins it to historyURL to rebuild
 * list pages rather than stepping back through history. When a page finishes loading, the chrome
 * client reads a title and a medicine code from its URL, and the comment dialog later uses that
 * code.
 */
package com.calneno.cn.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.busy.OnCompleteListener;
import com.calneno.cn.log.Record;
import com.calneno.cn.util.ActivityStackManager;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.Utils;
import com.calneno.cn.view.AbsView;
import com.calneno.cn.view.CommentMedicineView;
import com.calneno.cn.view.CustomViewDialog;
import com.calneno.cn.view.SearchWindow;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 
 * 搜索模块
 * 
 */
public class AppSearch extends Activity {

	private Activity mContext;
	/**
	 * Static, so it is shared by every instance; a non-null value makes onBack finish the activity
	 * once the WebView has no history left.
	 */
	public static String from; // 从哪个页面跳转到搜索(主要用于判断用户点返回时是否回到对应的页面)

	private TextView mTitle;
	private ImageView mSearch;
	private WebView mWebView;
	private Button mComment;
	private LinearLayout mHeader, mWebViewWraper;
	private RelativeLayout mLlSearchKey;
	private AutoCompleteTextView autoComplete;
	private ProgressBar mLoadingBar;
	String[] dataArray = null;
	ArrayAdapter<String> adapter = null;
	private WebSettings webSettings;

	public static String mKeyword;
	private String searchType = "all";
	private int textSize = 0, maxSize = 46, minSize = 8;
	/**
	 * key holds the last popup result, cbm holds the code parsed from a medicine.jsp URL (reset to
	 * empty by onBack), selectedID holds the URL tail starting at "selectedID", and historyURL
	 * holds the last URL given to loadUrl.
	 */
	private String key, cbm = "", selectedID = "", historyURL = "";
	private String myTitle = "";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appsearch);
		mContext = this;
		// Views must be bound before setUpControl and initData run, because both use these fields
		// and initData may already call loadUrl.
		setUpView();
		ActivityStackManager.add(this);
		Record.trackAccessEvent(this, "1001", "01", "进入搜索", "", "1");
		setUpControl();
		initData();
	}

	/**
	 * 事件监听
	 */
	private void setUpControl() {
		autoComplete.setOnItemClickListener(selectedListener);
		mSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Record.trackAccessEvent(mContext, "3001", "01", Settings.getGrid(mContext), "选择年份", "1");
				SearchWindow mPop = new SearchWindow(mContext, R.id.details, dialogViewListener);
				mPop.createView();
			}
		});
	}

	/**
	 * 弹出对话框监控[返回结果]
	 */
	AbsView.OnCompleteListener dialogViewListener = new AbsView.OnCompleteListener() {
		@Override
		public void onComplete(int requestCode, String name, String result) {
			key = result;
			// The keyword is URL-encoded and paired with the current searchType, which stays "all"
			// unless the intent or a category button changed it.
			String url = "http://203.0.113.10:8820//KKCLOUD/appsearch/search.jsp?key=" + encodeParam(key) + "&type=" + searchType;
			loadUrl(url);
			Record.trackAccessEvent(mContext, "1001", "01", "搜索", key, "2");
		}
	};

	/**
	 * UTF-8 is always supported by Java, so the fallback branch returns the raw value; for
	 * example, "a b" becomes "a+b".
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	Handler setItGone = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};


	/**
	 * 根据URL来加载webView页面
	 * 
	 * @param url
	 */
	private void loadUrl(String url) {
		// Moving focus to the search icon takes focus away from the text field.
		mSearch.requestFocus();
		mSearch.requestFocusFromTouch();
		mLlSearchKey.setVisibility(View.GONE);
		mWebViewWraper.setVisibility(View.VISIBLE);
		// Remembered so that onBack can rebuild a list page from it by appending selectedID.
		historyURL = url;
		Log.e("loadUrl:historyURL", historyURL);
		mWebView.loadUrl(url);
	}

	/**
	 * 设置属性
	 */
	@SuppressLint("ClickableViewAccessibility")
	@SuppressWarnings("deprecation")
	private void setUpView() {
		autoComplete = (AutoCompleteTextView) this.findViewById(R.id.search_left);
		mSearch = (ImageView) this.findViewById(R.id.search_right);
		mWebViewWraper = (LinearLayout) findViewById(R.id.webVewWraper);
		mLoadingBar = (ProgressBar) this.findViewById(R.id.loading);
		mHeader = (LinearLayout) findViewById(R.id.linear_search_bar);
		mWebView = (WebView) findViewById(R.id.wb);
		mTitle = (TextView) findViewById(R.id.title);
		mComment = (Button) findViewById(R.id.comment);
		mComment.setFocusable(true);
		mComment.setFocusableInTouchMode(true);

		mLlSearchKey = (RelativeLayout) this.findViewById(R.id.key_wraper);

		webSettings = mWebView.getSettings();
		// JavaScript is needed by commentListener, which triggers a click inside the page through
		// a javascript: URL.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLoadsImagesAutomatically(true);
		// Default fragment used by onBack until a clicked link supplies another one.
		selectedID = "menu0";
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		textSize = webSettings.getDefaultFontSize();
		mWebView.setWebChromeClient(new BaseWebChromeClient());
		mWebView.setWebViewClient(viewClient);

		mWebView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					// Closes the soft keyboard on the first touch, but only while the autocomplete
					// field has focus.
					checkInputMethod();
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							setItGone.sendEmptyMessage(0);
						}
					}.start();

				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					mHeader.invalidate();
				}
				// Returning false leaves the touch unconsumed, so the WebView still scrolls and
				// follows links.
				return false;
			}
		});

		autoComplete.setVisibility(View.GONE);
		mTitle.setVisibility(View.VISIBLE);

		mSearch.setFocusable(true);
		mSearch.setFocusableInTouchMode(true);
		mSearch.requestFocus();
		mSearch.requestFocusFromTouch();
	}

	/**
	 * 自定义的WebViewClient，记录页面选中的菜单项
	 */
	WebViewClient viewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Category-page links are excluded; for a URL like
			// ".../list.jsp?a=1&selectedID=menu2", selectedID becomes "selectedID=menu2", which is
			// the text onBack appends after "&".
			if (url.indexOf("selectedID") > -1 && url.indexOf("commons_category.jsp") == -1) {
				Log.e("selectedID", selectedID);
				selectedID = url.substring(url.indexOf("selectedID"));
			}
			// False lets the WebView load the URL itself.
			return false;
		}
	};


	/**
	 * 点击返回的时候【点击左上角的返回键】
	 * 
	 * @param view
	 */
	public void goBack(View view) {
		onBack();
	}
	

	/**
	 * Branches are checked in order: WebView history first, then an entry from another screen,
	 * then the visibility of the web area; the final else is reached only when the wrapper is
	 * INVISIBLE.
	 */
	private void onBack() { // 改变字体大小为正常
		cbm = "";
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		boolean canGoback = mWebView != null && mWebView.canGoBack();
		Log.e("historyURL", historyURL);
		if (canGoback) {
			// List pages are reloaded from historyURL plus the saved fragment rather than stepped
			// back; for example, "search.jsp?key=x&type=all" becomes
			// "search.jsp?key=x&type=all&selectedID=menu2".
			if (mWebView.getUrl().indexOf("category_list.jsp") != -1
					|| mWebView.getUrl().indexOf("bzyp_final_list.jsp") != -1) {
				String url = historyURL + "&" + selectedID;
				Log.e("url:", url);
				mWebView.loadUrl(url);
				mWebView.clearHistory();
			} else {
				mWebView.goBack();
			}
		} else if (!canGoback && from != null) { // 从其他页面跳转进入
			finish();
		} else if (mWebViewWraper.getVisibility() == View.GONE) { // 网页区域未显示时直接关闭页面
			finish();
		} else if (mWebViewWraper.getVisibility() == View.VISIBLE) {
			// Returns to the keyword panel instead of closing: the text is cleared, the page is
			// blanked and the search type goes back to "all".
			mWebViewWraper.setVisibility(View.GONE);
			mLlSearchKey.setVisibility(View.VISIBLE);
			autoComplete.setText("");
			mWebView.loadUrl("");
			searchType = "all";
		} else {
			finish();
		}
	}

	/**
	 * 点击搜索下拉搜索框中的选项
	 */
	AdapterView.OnItemClickListener selectedListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The tapped row's text serves as the keyword and is sent with the current searchType.
			String value = (String) ((TextView) view).getText();
			loadUrl("http://203.0.113.10:8820//KKCLOUD/appsearch/search.jsp?key=" + encodeParam(value) + "&type=" + searchType);
		}
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = this.getIntent();
		String url = intent.getStringExtra("URL");
		from = intent.getStringExtra("from");
		// searchType keeps its default "all" when the extra is absent.
		if (intent.getStringExtra("searchType") != null)
			searchType = intent.getStringExtra("searchType");

		// myTitle is kept so that changeHeaderIfIsFinalPage can restore it on pages that are not
		// final pages.
		myTitle = intent.getStringExtra("TITLE");
		mTitle.setText(myTitle);
		// Without a URL extra, the keyword panel stays as laid out and nothing loads.
		if (url != null)
			loadUrl(url);
	}

	public void comment(View v) {
		// An empty grid value opens the login dialog; otherwise the comment view is built for cbm,
		// which is the code from the last medicine page, or empty after onBack.
		if (StringUtils.isNull(Settings.getGrid(mContext)))
			new CommonsLogin(mContext).showLoginDialog();
		else {
			CommentMedicineView comment = new CommentMedicineView(this);
			View view = comment.createView(cbm);
			comment.setListener(commentListener);
			CustomViewDialog dialog = new CustomViewDialog(this, view);
			comment.setDialog(dialog.getDialog());
		}
	}

	/*
	 * 监听点击返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super.onKeyDown is skipped for back, so only onBack decides whether the activity
		// finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return false;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 评论后（成功/失败）回调函数
	 */
	OnCompleteListener commentListener = new OnCompleteListener() {
		@Override
		public void onComplete(int id, String param) {
		}

		@Override
		public void onComplete(int id) {
			// Runs in the loaded page and clicks the element with id comment_a through a
			// jQuery-style selector.
			mWebView.loadUrl("javascript:$(\"#comment_a\").click()");
		}
	};

	/**
	 * 分类搜索[指标] [疾病] [症状] [药品]
	 * 
	 * @param view
	 */
	public void toSelect(View view) {
		String type = "";
		if (mWebView != null) {
			// Clearing history keeps back from returning into the previous results after a
			// category switch.
			mWebView.clearHistory();
		}
		switch (view.getId()) {
		case R.id.check_result:
			type = "TBZDBGDFL";
			searchType = "10";
			Record.trackAccessEvent(mContext, "1001", "02", "指标解释", "searchType=" + searchType, "2");
			break;
		case R.id.zzz:
			type = "TBZDRTBW&isZZ=true";
			searchType = "2";
			Record.trackAccessEvent(mContext, "1001", "05", "搜索症状", "searchType=" + searchType, "2");
			break;
		case R.id.sickness:
			type = "TBZDRTBW";
			searchType = "1";
			Record.trackAccessEvent(mContext, "1001", "03", "搜索疾病", "searchType=" + searchType, "2");
			break;
		case R.id.medicine:
			type = "TBZDYPFL";
			// For example, the medicine button opens commons_category.jsp?type=TBZDYPFL and sets
			// searchType "0", so later keyword searches send type=0.
			searchType = "0";
			Record.trackAccessEvent(mContext, "1001", "04", "搜索药品", "searchType=" + searchType, "2");
			break;
		default:
			// Views with other ids load nothing.
			return;
		}
		checkInputMethod();
		String url = "http://203.0.113.10:8820//KKCLOUD/appsearch/commons_category.jsp?type=" + type;
		loadUrl(url);
	}

	private void checkInputMethod() {
		if (autoComplete.isFocused()) {
			Utils.closeInputMethod(mContext);
		}
	}

	/**
	 * WebChromeClient 进度条控制
	 */
	class BaseWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int p1) {
			try {
				if (p1 == 100) {
					changeHeaderIfIsFinalPage(view);
					mLoadingBar.setVisibility(View.GONE);
					String url = view.getUrl();
					// After a category page, onBack finds no history and falls through to
					// restoring the panel or finishing.
					if (url != null && url.indexOf("commons_category.jsp") != -1) // 分类页面加载完成后清除历史记录
						mWebView.clearHistory();
				} else {
					if (mLoadingBar.getVisibility() == View.GONE) {
						mLoadingBar.setVisibility(View.VISIBLE);
					}
					mLoadingBar.setProgress(p1);
				}
			} catch (Exception e) {
				// ignore
			}
			super.onProgressChanged(view, p1);
		}

		private void changeHeaderIfIsFinalPage(WebView view) {

			String url = view.getUrl();
			if (url == null)
				return;
			// URLs containing "relative_" leave the header unchanged.
			if (url.indexOf("relative_") <= -1) {
				int handleId = url.indexOf("finalPageTitle=");
				if (handleId > -1) {
					mSearch.setVisibility(View.GONE);
					// 15 is the length of "finalPageTitle=", so the title is everything after it
					// up to the end of the URL.
					String mTile = url.substring(handleId + 15);
					if (url.indexOf("medicine.jsp") > -1) {
						mComment.setVisibility(View.VISIBLE);
						// The code spans from the first "=" to the next "&"; for example,
						// "medicine.jsp?cbm=123&finalPageTitle=X" gives "123", and without an "&"
						// it runs to the end of the URL.
						int ampIndex = url.indexOf("&", url.indexOf("=") + 1);
						cbm = url.substring(url.indexOf("=") + 1, ampIndex > -1 ? ampIndex : url.length());
						mComment.setFocusable(true);
						mComment.setFocusableInTouchMode(true);
						mComment.requestFocusFromTouch();
					}
					try {
						// Decoded twice because the title arrives double-encoded: "%2520" becomes
						// "%20" and then a space.
						mTile = URLDecoder.decode(mTile, "UTF-8");
						mTile = URLDecoder.decode(mTile, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("url", url);
					mTitle.setText(mTile);
				} else {
					// On other pages, the search icon and the intent's title come back and the
					// comment button is hidden.
					mSearch.setVisibility(View.VISIBLE);
					mTitle.setText(myTitle);
					mComment.setVisibility(View.GONE);
				}
			}
		}
	};
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// what 1 hides the loading bar and what 2 shows it; other values do nothing.
			if (msg.what == 1) {
				mLoadingBar.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				mLoadingBar.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops the references to the array and the adapter before the activity is torn down.
		dataArray = null;
		adapter = null;
		super.onDestroy();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.d("ddd", "AppSearch is destroy");
	}
}
