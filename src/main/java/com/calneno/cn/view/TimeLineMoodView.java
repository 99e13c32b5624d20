/*
 * Shows the XQ timeline in a WebView using the same paging flow as the diary view, with the record
 * type fixed to XQ. initData loads the diary page once. loadData requests history rows while
 * hasMore holds. loadListener copies each row's d1 and value1 into data and also joins them,
 * unencoded, into the query string for the timeline page.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

/**
 * 心情
 */
public class TimeLineMoodView extends AbsView {

	/**
	 * Collects one map per returned row across all pages, keyed "time" and "value".
	 */
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private TimelineDiaryAdapter adapter;
	private SharedPreferences settings;
	private String grid;
	private WebView webView;

	public TimeLineMoodView(Activity context, int requestCode) {
		super(context, requestCode);
	}

	@Override
	public View createView() {
		View view = mContext.getLayoutInflater().inflate(R.layout.timeline_webview, null);
		
    	webView = (WebView) view.findViewById(R.id.webView01);
        
        webView.getSettings().setJavaScriptEnabled(true);
        WebChromeClient client = new WebChromeClient();
        webView.setWebChromeClient(client);
		
		return view;
	}

	@Override
	public void initData() {

		if (!inited) {
			settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
			grid = settings.getString("grid", "");
			
			// The type is fixed here, so this view only ever requests XQ records.
			webView.loadUrl("http://203.0.113.10:8820//KKCLOUD/HealthDiary/healthDiary.jsp?par="+grid+"%7C"+"XQ");
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 当不滚动时
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// 判断是否滚动到底部
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loadData();
				}
			}
		}
	};

	private void loadData() {
		if (hasMore) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PAR.2", grid + "|XQ");

			new WSTask(mContext, loadListener, "KK20058|queryHistory", params, 3, true).execute();
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.e_load_more), Toast.LENGTH_LONG).show();
		}
	}

	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			XMLElement object = (XMLElement) result;
			Element content = object.getContent();

			List<Element> nodes;
			// If there is no Rows element, element() returns null and the elements() call throws.
			// That case is treated as no more data and returns before page is advanced.
			try {
				nodes = content.element("Rows").elements();
			} catch (Exception e) {
				notifyNoMoreData();
				e.printStackTrace();
				return;
			}

			page++;

			// A page with fewer than ten rows is treated as the last one and stops further
			// requests.
			if (nodes.size() < 10) {
				hasMore = false;
			}

			// An empty first page reports that nothing exists; otherwise inited is set, so later
			// empty pages are not reported.
			if (!inited && nodes.size() == 0) {
				notifyNoMoreData();
			} else {
				inited = true;
			}

			for (Element thisEle : nodes) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("time", thisEle.attributeValue("d1"));
				map.put("value", thisEle.attributeValue("value1"));
				data.add(map);
			}

			String s = "";
			// Entries follow the row order, each one d1, "%23", value1, "%26"; a row with d1 t and
			// value1 v appends "t%23v%26".
			for(Element inEle : nodes)
			{
				String value = inEle.attributeValue("value1");
				s += inEle.attributeValue("d1")+"%23"+value+"%26";
			}
			
			webView.loadUrl("http://203.0.113.10:8820//KKCLOUD/TimeLine/index.jsp?list="+s);
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {

		}
	};

}
