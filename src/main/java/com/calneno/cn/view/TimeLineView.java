/*
 * A WebView screen that shows remote health pages. createView must run first, because initData and
 * the load listener both use the webView it sets up. On the first initData, the view loads a page
 * keyed by the stored "grid" preference and the column. When loadData runs, it asks a web service
 * for history rows. The listener then turns that batch into an encoded time/value list with units
 * and loads a second page with it. The inherited page, hasMore and inited fields track paging
 * between requests and responses.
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
import com.calneno.cn.view.TimeLineTreamentView.TimelineAdapter;
import com.calneno.cn.webservice.WSTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class TimeLineView extends AbsView {
	private SharedPreferences settings;
	private String grid;
	private WebView webView;
	private String column;
	/**
	 * The column is sent together with grid in both the page URL and the web service request.
	 */
	public TimeLineView(Activity context, String column) {
		super(context);
		this.column = column;
	}

	@Override
	public View createView() {
		View view = mContext.getLayoutInflater().inflate(
				R.layout.timeline_webview, null);
		webView = (WebView) view.findViewById(R.id.webView01);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		
		 return view;
	}

	

	/**
	 * 默认加载第一页数据
	 */
	@Override
	public void initData() {
		// In this class, only loadListener sets inited, so repeated calls here reload the page
		// until a non-empty response arrives.
		if (!inited) {
			settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
			// An empty string is used when no grid has been saved.
			grid = settings.getString("grid", "");
			// %7C is an encoded pipe, so the server receives grid|column. Each part is encoded on
			// its own, so a pipe inside either part stays escaped; for example, grid "a b" and
			// column "XTZ" give par=a+b%7CXTZ.
			webView.loadUrl("http://203.0.113.10:8820//KKCLOUD/HealthDiary/healthDiary.jsp?par="+encodeParam(grid)+"%7C"+encodeParam(column));
		}
	}
	
	
	/**
	 * String.valueOf turns null into the text "null" instead of throwing. UTF-8 is a charset every
	 * Java runtime must support, so the empty-string fallback is not expected to run.
	 */
	private static String encodeParam(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	// -------------------------------------------------------------------

	/**
	 * 向后台获取数据
	 */
	private void loadData() {
		// Once a short page has cleared hasMore, a toast is shown and no further request is sent.
		if (hasMore) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PAR.2", grid+"|"+column);
			new WSTask(mContext, loadListener, "KK20058|queryHistory", params,
					3, true).execute();
		} else {
			Toast.makeText(mContext,
					mContext.getString(R.string.e_load_more), Toast.LENGTH_LONG)
					.show();
		}
	}
	private List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
	private TimelineAdapter adapter;
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load starts only when scrolling comes to rest with the last row visible, not on
			// every scroll event.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
				loadData();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	};
	WSTask.TaskListener loadListener = new WSTask.TaskListener() {
		@Override
		public void onSuccess(String what, Object object) {
			// A null result or empty content returns early, before page is incremented, so the
			// next load asks for the same page.
			if (object == null)
				return;
			XMLElement ele = (XMLElement) object;
			Element res = ele.getContent();
			if (res == null)
				return;
			Element rows = res.element("Rows");
			String rowField = rows.attributeValue("Field");
			List<Element> nodes = rows.elements();
			page++;
			// A batch of fewer than 10 rows is taken as the last one; for example, 7 rows clear
			// hasMore, yet page still advances.
			if (nodes.size() < 10) {
				hasMore = false;
			}
			// An empty first response reports no data. Any other response marks the view as
			// initialised, even an empty one that comes after the first.
			if (!inited && nodes.size() == 0) {
				notifyNoMoreData();
			} else {
				inited = true;
			}
			
			for (Element thisEle : nodes) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("time", thisEle.attributeValue("d1"));
				String value = thisEle.attributeValue("value1");
				if("XXY".equals(rowField)){
					// For blood pressure (XXY), two attributes are joined, so 120 and 80 become
					// "120/80".
					value += "/"+ thisEle.attributeValue("value2");
				}
				map.put("value", value);
				data.add(map);
			}
			String s = "";
			// Each row becomes time%23value%26, that is encoded '#' and '&'; for example, "10:30"
			// and 65 with XTZ give 10%3A30%2365kg%26.
			for (Element thisEle : nodes) {
				String value = thisEle.attributeValue("value1");
				String time = thisEle.attributeValue("d1");
				if("XXY".equals(rowField)){
					value += "/"+ thisEle.attributeValue("value2");
				}
				if("XTW".equals(rowField)){
					// For XTW, the space in the time becomes a line-break tag, which the page
					// receives encoded along with the rest.
					time = time.replace(" ", "</br>");
				}
				value = getUnit(rowField,value);
				s += encodeParam(time)+"%23"+encodeParam(value)+"%26";
			}
			
			// The URL is built only from this batch's nodes, not from the data list, so each load
			// replaces the page with the newest rows.
			webView.loadUrl("http://203.0.113.10:8820//KKCLOUD/TimeLine/index.jsp?list="+s);
		}

		@Override
		public void onError(String what, String code, Exception exception) {
			// page and hasMore are left unchanged, so the next scroll to the bottom repeats the
			// same request.
			Toast.makeText(mContext, mContext.getString(R.string.e_load),
					Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Appends a unit chosen by field code, for example "120/80" with XXY gives "120/80(Kpa)". XYJ
	 * and any unknown code return the value unchanged. The != check compares references, which
	 * works here because valueUnit is either still the "" literal or a newly concatenated string.
	 */
	public String getUnit(String unit,String value){
		String valueUnit = "";
		if("XTZ".equals(unit)){
			valueUnit = value +"kg";
		}else if("XSG".equals(unit)){
			valueUnit = value +"cm";
		}else if("XXY".equals(unit)){
			valueUnit = value +"(Kpa)";
		}else if("XXT".equals(unit)){
			valueUnit = value +"mmol/L";
		}else if("XTW".equals(unit)){
			valueUnit = value +" 度";
		}else if("XXL".equals(unit)){
			valueUnit = value +"次/分钟";
		}else if("XYJ".equals(unit)){
			
		}
		if(valueUnit != ""){
			value = valueUnit;
		}
		return value;
	}
}
