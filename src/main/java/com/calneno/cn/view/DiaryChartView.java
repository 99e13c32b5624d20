/*
 * A chart view that fetches pages of history rows from a web service and plots them. initData
 * reads the saved grid value and loads page 1. A vertical swipe moves page forward or back and
 * reloads. prePage and isTouch let a failed or empty swipe response put page back, and a
 * successful one replaces the plotted data. The scroll listener triggers another load when a list
 * stops with its last item visible.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.model.XMLElement;
import com.calneno.cn.util.PhoneUtil;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.webservice.WSTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;

public class DiaryChartView extends ChartView {
	public Activity mContext;
	private SharedPreferences settings;
	private String grid;
	private String column;
	protected int REQUEST_CODE = 0;
	/**
	 * Page size: 5 by default, or 10 once any instance sees a window taller than 1200 px. Because
	 * it is static, it stays 10 for all later instances.
	 */
	protected static int NUMBER = 5;
	/**
	 * Set only after a non-empty page arrives, so initData loads again after an empty or failed
	 * first response.
	 */
	protected boolean inited = false;
	protected boolean hasMore = true;
	protected int page = 1;
	float downX = 0, downY = 0;
	float upY = 0, upX = 0;
	private boolean isTouch = false;
	/**
	 * Page to return to when a swipe's request fails or returns no rows.
	 */
	private int prePage = 1;

	protected AbsView.OnCompleteListener listener;

	public DiaryChartView(Activity context, String column) {
		super(context, null);
		mContext = context;
		this.column = column;
		Log.i("height", PhoneUtil.getWindowsHeight(mContext) + "");
		if (PhoneUtil.getWindowsHeight(mContext) > 1200) {
			NUMBER = 10;
		}
	}

	OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loadData();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	public View createView() {
		return this;
	}

	public void initData() {
		if (!inited) {
			settings = mContext.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			grid = settings.getString("grid", "");
			loadData();
		}
	}

	private void loadData() {
		// Requests only while hasMore is true; otherwise it shows the load-more message.
		// Parameters are grid and column joined by "|", the page size, and the 1-based page
		// number.
		if (hasMore) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("PAR.2", grid + "|" + column);
			params.put("PAR.3", NUMBER + "");
			params.put("PAR.4", page + "");
			new WSTask(mContext, loadListener, "KK20058|queryHistory", params,
					3, true).execute();
		} else {
			Toast.makeText(mContext,
					mContext.getString(R.string.e_load_more), Toast.LENGTH_LONG).show();
		}

	}

	WSTask.TaskListener loadListener = new WSTask.TaskListener() {

		@Override
		public void onSuccess(String action, Object result) {
			if (result != null) {
				XMLElement object = (XMLElement) result;
				Element content = object.getContent();
				Element rows = content.element("Rows");
				List<Element> list = rows.elements();

				// An empty page keeps the current chart; after a swipe, page goes back to its
				// previous value.
				if (list.size() == 0) {
					// 翻页无数据时回到原页码
					if (isTouch) {
						page = prePage;
					}
					notifyNoMoreData();
					return;
				}
				inited = true;
				if(isTouch){
					// A swipe replaces the plotted data, not appends to it.
					clear();
					if(list.size() == 0){
						page = prePage;
					}
				}
				List<Float> dts = new ArrayList<Float>();
				List<Float> dts2 = new ArrayList<Float>();
				List<String> ys = new ArrayList<String>();

				for (Element thisEle : list) {
					ys.add(thisEle.attributeValue("d1"));
					// Each row gives label d1 and value1; value1 must parse as a float.
					dts.add(Float.valueOf(thisEle.attributeValue("value1")));
					String temp = thisEle.attributeValue("value2");
					// Rows without value2 are skipped, so the second series can be shorter than
					// the first. It is added only when at least one row has value2.
					if (!StringUtils.isNull(temp))
						dts2.add(Float.valueOf(temp));
				}

				setData(dts, ys);
				if (dts2.size() > 0)
					addData(dts2);
				invalidate();
			}
		}

		@Override
		public void onError(String action, String errcode, Exception ex) {
			// After a swipe, page goes back so the next swipe counts from the page still shown.
			if (isTouch) {
				page = prePage;
			}
			Toast.makeText(mContext, mContext.getString(R.string.e_load),
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Returns true for every event, so the rest of a gesture keeps arriving after ACTION_DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			Log.i("downX", downX + "");
			Log.i("downY", downY + "");
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			upX = event.getX();
			upY = event.getY();
			Log.i("upX", upX + "");
			Log.i("upY", upY + "");
			// An upward swipe of more than 20 px loads the next page. For example, downY 600 and
			// upY 550 give 50, so page goes from 1 to 2. A downward swipe of more than 20 px goes
			// back, but never below page 1.
			if ((downY - upY) > 20) {
				prePage = page;
				page++;
				isTouch = true;
				loadData();
			} else if ((downY - upY) < -20) {
				if(page>1){
				prePage = page;
				page--;
				isTouch = true;
				loadData();
				}
			}
		}
		return true;
	}

	public void notifyNoMoreData() {
		Toast.makeText(mContext, mContext.getString(R.string.no_data_found),
				Toast.LENGTH_LONG).show();
	}

	protected void parseData() {

	}

}
