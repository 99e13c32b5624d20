/*
 * Displays a health-diary timeline for one record type, passed in as column, inside a WebView.
 * initData reads the grid value from the "settings" preferences and loads a diary page keyed by
 * grid and column, but only while inited is false. loadData asks the web service for history rows
 * as long as hasMore holds. loadListener turns each returned row into a time and a URL-encoded
 * text value, joins them into one query string and loads a timeline page with it. getContentText
 * is the shared formatter that maps a child element's tag to a labelled string.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class TimeLineDiaryView extends AbsView {

	private List<Element> data = new ArrayList<Element>();

	private String column;

	private TimelineDiaryAdapter adapter;

	private SharedPreferences settings;

	/**
	 * Set from preferences in initData; loadData puts it into the service parameter, so initData
	 * is expected to run first.
	 */
	private String grid;

	private WebView webView;

	public TimeLineDiaryView(Activity context, String column) {
		super(context);

		this.column = column;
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

			// "%7C" is the URL-encoded "|", so par carries grid and column joined in the same way
			// as the PAR.2 value sent by loadData.
			webView.loadUrl("http://203.0.113.10:8820//KKCLOUD/HealthDiary/healthDiary.jsp?par=" + grid+"%7C" + column);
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
			params.put("PAR.2", grid + "|" + column);

			new WSTask(mContext, loadListener, "KK20058|queryHistory", params, 3, true).execute();
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.e_load_more), Toast.LENGTH_LONG).show();
		}
	}

	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			try {
				if (result != null) {
					XMLElement object = (XMLElement) result;
					Element ele = object.getContent();

					Log.i("XML", ele.asXML());

					List<Element> nodes = ele.element("Rows").elements();

					// An empty first response means there are no records at all, so the view
					// reports that. Any other result marks the view as initialized, so later empty
					// pages are not reported this way.
					if (!inited && nodes.size() == 0) {
						notifyNoMoreData();
					} else {
						inited = true;
					}

					page++;

					// Pages are taken as ten rows; a shorter page is treated as the last, and
					// further loadData calls then show the no-more toast.
					if (nodes.size() < 10) {
						hasMore = false;
					}
					
					String s = "";
					for(Element thisEle : nodes) {
						String time = thisEle.attributeValue("d1");
						String value = thisEle.attributeValue("value1");
						
						List<Element> content = thisEle.elements();
						
						// Each child overwrites value, so only the last child's formatted text is
						// kept; a row with no children keeps its value1 attribute.
						for(Element inEle : content) {
							value = getContentText(inEle);
						}
						
						// Each entry is time, "%23" (encoded "#"), the UTF-8 encoded value, then
						// "%26" (encoded "&"). For example, time t and value v append "t%23v%26".
						// String.valueOf turns a missing value into the text "null" before
						// encoding.
						s += time+"%23"+URLEncoder.encode(String.valueOf(value), "UTF-8")+"%26";
					}
					
					webView.loadUrl("http://203.0.113.10:8820//KKCLOUD/TimeLine/index.jsp?list="+s);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any parse or encoding failure ends in the same toast as a service error.
				onError(null, null, null);
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			Toast.makeText(mContext, mContext.getString(R.string.no_search_result), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 轴视图通用
	 */
	public static String getContentText(Element inEle) {
		String content = "";
		String name = inEle.getName();
		String value = inEle.getText();
		if ("TZ".equals(name)) {
			content = "体重:" + value + "kg";
		} else if ("SG".equals(name)) {
			content = "身高：" + value + "cm";
		} else if ("XQ".equals(name)) {
			content = "心情:"+value+"分";
		} else if ("ZZ".equals(name)) {
			content = "症状:" + value;
		} else if ("XY".equals(name)) {
			content = "血压:" + value + "(Kpa)";
		} else if ("XT".equals(name)) {
			content = "血糖:" + value + "mmol/L";
		} else if ("TW".equals(name)) {
			content = "体温:" + value + " 度";
		} else if ("XL".equals(name)) {
			content = "心率:" + value + "次/分钟";
		} else if ("YJ".equals(name)) {
			// The Day child supplies the day, color, flow and pain values; each empty attribute is
			// replaced by its placeholder through StringUtils.replaceIfEmpty.
			Element mouth = inEle.element("Day");
			String day = StringUtils.replaceIfEmpty(mouth.attributeValue("day"), "（未知）");
			String color = StringUtils.replaceIfEmpty(mouth.attributeValue("value1"), "未知");
			String flow = StringUtils.replaceIfEmpty(mouth.attributeValue("value2"), "未知");
			String tt = StringUtils.replaceIfEmpty(mouth.attributeValue("value3"), "未知");

			content = "月经:" + "第" + day + "天,颜色" + color + ",量" + flow + ",疼痛" + tt;
		} else if("RJ".equals(name)) {
			content = value;
		}

		return content;
	}

}
