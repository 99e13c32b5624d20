/*
 * WebView with JavaScript and zoom enabled and form saving turned off. It reports page loading to
 * a Handler supplied by the caller. It also has static helpers that read an asset file by
 * lowercased name and turn a URL into a safe file name.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calneno.cn.util.IOUtils;

import java.io.File;

public class BaseWebView extends WebView {

	private Context mContext;
	/**
	 * Must be non-null, because both page callbacks use it without a check.
	 */
	private Handler mHandler;

	public BaseWebView(Context context, Handler handler) {
		super(context);

		mContext = context;
		mHandler = handler;
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setSaveFormData(false);
		getSettings().setSupportZoom(true);
		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(true);
		setWebViewClient(new WebViewClient() {

			@Override
			public void onFormResubmission(WebView view, Message dontResend, Message resend) {
				// Sends the resend message, so a reloaded POST page is submitted again without
				// asking the user.
				resend.sendToTarget();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Message message = mHandler.obtainMessage();
				message.what = 1;
				// Message what=1 is delivered one second after a page finishes loading; what=2 is
				// sent as soon as a page starts.
				mHandler.sendMessageDelayed(message, 1000);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Message message = mHandler.obtainMessage();
				message.what = 2;
				mHandler.sendMessage(message);
			}
		});
	}

	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	/**
	 * @param urlString
	 *            页面地址
	 * @return 文件路径
	 */
	private String getFileName(String urlString) {
		String filePath = Environment.getExternalStorageDirectory().getPath() + "" + "/temp/";
		File path = new File(filePath);
		if (!path.exists()) {
			path.mkdirs();
		}
		String _urlString = replaceString(urlString);
		filePath += _urlString.toLowerCase() + ".html";
		return filePath;
	}

	/**
	 * The file name is lowercased before the asset is read. On any exception the stack trace is
	 * printed and an empty string is returned.
	 */
	public static String ReadLocalXMLData(Context mContext, String fileName) {
		String newXMLData = "";
		try {
			newXMLData = IOUtils.readFileFromAsserts(mContext, fileName.toLowerCase());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newXMLData;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns "" for null. Otherwise it replaces nine path and wildcard characters with "_" and
	 * lowercases the result.
	 */
	private static String replaceString(String str) {
		if (str == null) {
			return "";
		}
		str = str.replace("|", "_");
		str = str.replace(" ", "_");
		str = str.replace(":", "_");
		str = str.replace("/", "_");
		str = str.replace("\\", "_");
		str = str.replace("?", "_");
		str = str.replace("*", "_");
		str = str.replace("<", "_");
		str = str.replace(">", "_");
		str = str.toLowerCase();
		return str;
	}

}
