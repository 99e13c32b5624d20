/*
 * Lists each child of an element as an HTML entry that pairs its Question and Interpretaion with
 * treatment advice from Sugestions. change builds the strings into datas and refreshes the
 * adapter, and getView renders each one with Html.fromHtml. createView must run before change,
 * which uses mList, the adapter and rootView.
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

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class HESummaryView {
	private View rootView;
	private Activity context;
	private ListAdapter adapter;
	private ListView mList;
	private List<String> datas = new ArrayList<String>();

	private HESummaryView() {
	}

	public HESummaryView(Activity context) {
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
			ImageView arror = (ImageView) convertView.findViewById(R.id.right);
			arror.setVisibility(View.GONE);
			text.setText(Html.fromHtml(data));
			return convertView;
		}
	}

	public void change(Element e) {
		try {
			Log.e("tJHZ", e.asXML());
			datas.clear();
			if (e != null) {
				List<Element> eles = e.elements();
				if (eles != null && eles.size() != 0) {
					int i = 1;
					for (Element ele : eles) {
						String Question = ele.attributeValue("Question");
						if (Question == null) {
							Question = "";
						}

						String Sugestions = ele.attributeValue("Sugestions");
						// Null, empty or whitespace-only advice becomes "暂无".
						if (Sugestions == null || Sugestions.isEmpty() || Sugestions.trim().isEmpty()) {
							Sugestions = "暂无";
						}
						// Both ASCII and full-width opening parentheses get a line break in front.
						// ToDBC runs afterwards, so "a（b" ends up as "a<br/>(b".
						Sugestions = Sugestions.replace("(", "<br/>(");
						Sugestions = Sugestions.replace("（", "<br/>（");

						String Interpretaion = ele.attributeValue("Interpretaion");
						if (Interpretaion == null) {
							Interpretaion = "";
						}
						Sugestions = ToDBC(Sugestions);
						// Each entry is a green numbered question followed by a colon, then the
						// interpretation, a line break, a tab and the advice label.
						datas.add("    <font color='#228b22'>" + i + "、"
								+ Question + ":</font>" + Interpretaion
								+ "<br/>\t治疗建议：" + Sugestions);
						i++;
					}
					mList.setDivider(null);
					adapter.notifyDataSetChanged();
				} else {
					noData();
				}
			}
		} catch (Exception e2) {
			noData();
			e2.printStackTrace();
		}
	}

	public void noData() {
		rootView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
	}

	/**
	 * Converts full-width characters to half-width. The ideographic space 12288 becomes an ASCII
	 * space, and each char from 65281 to 65374 is shifted down by 65248 into 33 to 126, so '（'
	 * (65288) becomes '(' (40). Other chars are left unchanged, and a null input throws.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}

			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}
}
