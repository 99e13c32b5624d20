/*
 * Lists examination departments, one row per child of the element passed to change. Each row shows
 * every result line of that department, with no limit or sorting, and an optional summary note
 * below them. createView inflates the layout and attaches the adapter, so it has to run before
 * change or noData.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.ui.HealthExaminationDetailsListActivity;
import com.calneno.cn.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class HEDepartmentView {
	private View rootView;
	private Activity context;
	private ListAdapter adapter;
	private List<Element> elesData = new ArrayList<Element>();
	private ListView mList;
	private List<String> datas = new ArrayList<String>();

	private HEDepartmentView() {
	}

	public HEDepartmentView(Activity context) {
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

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			Element ele = elesData.get(position);
			Intent it = new Intent(context, HealthExaminationDetailsListActivity.class);
			it.putExtra("itemString", ele.asXML());
			context.startActivity(it);
		}
	};

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return elesData.size();
		}

		@Override
		public Object getItem(int position) {
			return elesData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reused rows get the header shown and more hidden again on each bind, and the sub
			// layout is cleared before lines are added.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.he_details_list_item_sub, null);
			}
			View header = convertView.findViewById(R.id.header);
			header.setVisibility(View.VISIBLE);
			Element data = elesData.get(position);
			Log.e("data", data.asXML());
			View more = convertView.findViewById(R.id.more);
			more.setVisibility(View.GONE);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			// The title is the one-based position plus the LocalDeptName attribute, e.g. "2、Dept"
			// for position 1.
			title.setText((position + 1) + "、"
					+ data.attributeValue("LocalDeptName"));
			List<Element> eles = data.elements();
			LinearLayout subLayout = (LinearLayout) convertView
					.findViewById(R.id.sub);
			subLayout.removeAllViews();
			for (Element sub : eles) {
				String Name = sub.attributeValue("Name");
				String Value = sub.attributeValue("Value");
				String value2 = sub.attributeValue("Value2");
				String unit = sub.attributeValue("Unit");
				// A BJC of "0" replaces the value with the refusal text and also turns the line
				// red, the same as a BYC of "1".
				boolean BJC = "0".equals(sub.attributeValue("BJC"));
				boolean BYC = "1".equals(sub.attributeValue("BYC"));
				if (BJC) {
					Value = "拒检";
					BYC = true;
				}
				View subView = HEDepartmentView.this.context
						.getLayoutInflater().inflate(
								R.layout.he_details_list_item1, null);
				TextView name = (TextView) subView.findViewById(R.id.name);
				TextView result = (TextView) subView.findViewById(R.id.result);
				TextView ref = (TextView) subView.findViewById(R.id.ref);
				if (BYC) {
					name.setTextColor(Color.RED);
					result.setTextColor(Color.RED);
					ref.setTextColor(Color.RED);
				} else {
					name.setTextColor(Color.BLACK);
					result.setTextColor(Color.BLACK);
					ref.setTextColor(Color.BLACK);
				}
				name.setText(Name);
				result.setText(Value);
				// A missing Value2 becomes "无", so the reference text is always set. Value2
				// "3.9-6.1" with Unit "mmol/L" gives " 3.9-6.1(mmol/L)", and no Value2 with no
				// Unit gives " 无".
				if (StringUtils.isNull(value2)) {
					value2 = "无";
				}
				if (!StringUtils.isNull(unit)) {
					ref.setText(" " + value2 + "(" + unit + ")");
				} else {
					ref.setText(" " + value2);
				}
				subLayout.addView(subView);
			}
			// A non-empty Question attribute adds a shaded summary line after the results. Each
			// "[" becomes a line break and each "]|" is dropped, so "a[b]|c" shows as "a", a
			// newline, then "bc".
			String questionValue = data.attributeValue("Question");
			if (!StringUtils.isNull(questionValue)) {
				TextView question = new TextView(context);
				question.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
				question
						.setBackgroundColor(context.getResources().getColor(
								R.color.topic_bg_color));
				question.setPadding(15, 5, 0, 5);
				questionValue = questionValue.replace("[", "\n");
				questionValue = questionValue.replace("]|", "");
				question.setText("分科小结：" + questionValue);
				subLayout.addView(question);
			}
			return convertView;
		}
	}

	/**
	 * Non-empty children replace elesData and refresh the list. An empty child list only shows the
	 * no-data marker and leaves the earlier rows in place, and any exception also shows the
	 * marker.
	 */
	public void change(Element e) {
		try {
			Log.e("fK", e.asXML());
			datas.clear();
			if (e != null) {
				List<Element> eles = e.elements();
				if (eles != null && eles.size() != 0) {
					elesData = eles;
					if (elesData != null && elesData.size() != 0) {
						adapter.notifyDataSetChanged();
					}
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
}
