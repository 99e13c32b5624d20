/*
 * Renders each child of an element as one HTML-formatted text entry in a list without dividers.
 * change turns the Name, Value, BJC and Unit attributes into strings in datas, and getView passes
 * each string through Html.fromHtml. createView must run first, since change uses mList, the
 * adapter and rootView.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class HEReportView {
	private View rootView;
	private Activity context;
	private ListAdapter adapter;
	private ListView mList;
	private List<String> datas = new ArrayList<String>();

	private HEReportView() {
	}

	public HEReportView(Activity context) {
		super();
		this.context = context;
	}

	public View createView() {
		rootView = context.getLayoutInflater().inflate(
				R.layout.he_summary_view, null);
		adapter = new ListAdapter();
		mList = (ListView) rootView.findViewById(R.id.list);
		mList.setAdapter(adapter);
		return rootView;
	}

	public void loadData() {

	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.he_summary_view_item, null);
			}
			String data = datas.get(position);
			TextView text = (TextView) convertView.findViewById(R.id.value);
			// Blank entries fall back to "暂无", and every row hides its arrow image.
			if (StringUtils.isNull(data)) {
				data = "暂无";
			}
			text.setText(Html.fromHtml(data));
			ImageView arror = (ImageView) convertView.findViewById(R.id.right);
			arror.setVisibility(View.GONE);
			return convertView;
		}
	}

	public void change(Element e) {
		try {
			Log.e("jC", e.asXML());
			mList.setDivider(null);
			datas.clear();
			if (e != null) {
				List<Element> eleList = e.elements();
				if (eleList != null && eleList.size() != 0) {
					// i numbers the entries from 1 in XML order.
					int i = 1;
					for (Element ele : eleList) {
						String Name = ele.attributeValue("Name");
						if (Name == null) {
							Name = "";
						}
						String question = ele.attributeValue("Value");
						String BJC = ele.attributeValue("BJC");
						// BJC "0" swaps in the green refusal text before the emptiness check, so
						// "暂无" never overwrites it.
						if ("0".equals(BJC)) {
							question = "<font color='#228b22'>拒检</font>";
						}
						if (StringUtils.isNull(question)) {
							question = "暂无";
						}
						String Unit = ele.attributeValue("Unit");
						if (Unit == null) {
							Unit = "";
						}
						// Pipes in the value become HTML breaks. For Name "A", Value "x|y", Unit
						// "u" at i 1, the entry is "    <font color='#228b22'>1、A</font><br/><br/>
						// x<br/>yu".
						question = question.replace("|", "<br/>");
						Log.i("question", question + "question");
						datas.add("    <font color='#228b22'>" + i + "、" + Name
								+ "</font><br/><br/>  " + question + Unit);
						i++;
					}
				} else {
					// Empty or null input shows the no-data marker and returns without notifying
					// the adapter.
					noData();
					return;
				}
			} else {
				noData();
				return;
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e2) {
			noData();
			e2.printStackTrace();
		}

	}

	public void noData() {
		rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
	}
}
