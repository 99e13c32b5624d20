/*
 * Shows examination groups as a list in which each row holds up to three result lines of one
 * group. A caller first calls createView, which inflates the layout and attaches the adapter, and
 * then calls change with an XML element. change swaps elesData for that element's children and
 * refreshes the adapter, and getView reads elesData to build each row. Tapping a row opens the
 * details activity with that group's XML.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;

public class HECheckView {
	private View rootView;
	private Activity context;
	private ListAdapter adapter;
	/**
	 * Children of the element last passed to change, one per list row. The adapter, the click
	 * listener and change all share it, and change replaces the reference rather than copying into
	 * it.
	 */
	private List<Element> elesData = new ArrayList<Element>();
	private ListView mList;
	private List<String> datas = new ArrayList<String>();

	public HECheckView(Activity context) {
		super();
		this.context = context;
	}

	/**
	 * Must run before change or noData, since both use the rootView and adapter set here.
	 */
	public View createView() {
		rootView = context.getLayoutInflater().inflate(
				R.layout.he_summary_view, null);
		adapter = new ListAdapter();
		mList = (ListView) rootView.findViewById(R.id.list);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(itemClick);
		return rootView;
	}

	public void loadData() {

	}

	/**
	 * Sends the tapped group, serialized back to XML with asXML, to the details activity under the
	 * extra key itemString.
	 */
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
			// Rows are recycled, so the code below resets the reused view: the sub layout is
			// emptied and the text colors are set in both branches.
			if (convertView == null) {
				convertView = context.getLayoutInflater().inflate(
						R.layout.he_details_list_item_sub, null);
			}
			Element data = elesData.get(position);
			List<Element> eles = data.elements();
			TextView title = (TextView) convertView.findViewById(R.id.title);
			// The title counts every child, not just the lines shown. A group with ZHMC "Blood"
			// and five children at position 0 reads "1、Blood(5项)" but lists only three lines.
			title.setText((position + 1) + "、"
					+ data.attributeValue("ZHMC") + "(" + eles.size() + "项)");
			LinearLayout subLayout = (LinearLayout) convertView
					.findViewById(R.id.sub);
			subLayout.removeAllViews();
			List<HashMap<String, String>> temp = processData(eles);
			for (HashMap<String, String> sub : temp) {
				View subView = HECheckView.this.context.getLayoutInflater()
						.inflate(R.layout.he_details_list_item1, null);
				TextView name = (TextView) subView.findViewById(R.id.name);
				TextView result = (TextView) subView.findViewById(R.id.result);
				TextView ref = (TextView) subView.findViewById(R.id.ref);
				// A BYC of "1" marks the line red. A BJC of "0" also forces red and replaces the
				// value with the refusal text.
				boolean BYC = "1".equals(sub.get("BYC"));
				// 标记弃检
				boolean BJC = "0".equals(sub.get("BJC"));
				String value = sub.get("Value");
				if (BJC) {
					BYC = true;
					value = "拒检";
				}
				if (BYC) {
					name.setTextColor(Color.RED);
					result.setTextColor(Color.RED);
					ref.setTextColor(Color.RED);
				} else {
					name.setTextColor(Color.BLACK);
					result.setTextColor(Color.BLACK);
					ref.setTextColor(Color.BLACK);
				}
				name.setText(sub.get("Name"));
				result.setText(value);
				String value2 = sub.get("Value2");
				String unit = sub.get("Unit");
				// The reference text is set when Value2 or Unit is present. Value2 "3.9-6.1" with
				// Unit "mmol/L" gives " 3.9-6.1(mmol/L)", Unit alone gives " (mmol/L)", and Value2
				// alone gives " 3.9-6.1".
				if (!StringUtils.isNull(value2) || !StringUtils.isNull(unit)) {
					ref.setVisibility(View.VISIBLE);
					if (!StringUtils.isNull(unit)) {
						ref.setText(" " + (StringUtils.isNull(value2) ? "" : value2) + "(" + unit + ")");
					} else {
						ref.setText(" " + value2);
					}

				}
				subLayout.addView(subView);
			}

			return convertView;
		}
	}

	/**
	 * Copies each child element's attributes into its own map keyed by attribute name, so the
	 * adapter can look up fields by name. Returns null for a null list.
	 */
	public List<HashMap<String, String>> processData(List<Element> eles) {
		if (eles != null) {
			List<HashMap<String, String>> maps = new ArrayList<HashMap<String, String>>();
			for (Element e : eles) {
				List<Attribute> atts = e.attributes();
				HashMap<String, String> m = new HashMap<String, String>();
				for (Attribute a : atts) {
					m.put(a.getName(), e.attributeValue(a.getName()));
				}
				maps.add(m);
			}

			// The negated string comparison orders BYC descending, so "1" lines come before "0"
			// lines. Collections.sort is stable, so lines with equal BYC keep their XML order.
			Collections.sort(maps, new Comparator<HashMap<String, String>>() {

				@Override
				public int compare(HashMap<String, String> e1,
						HashMap<String, String> e2) {
					return -e1.get("BYC").compareTo(e2.get("BYC"));
				}
			});
			// Keeps only the first three maps after sorting, so flagged lines take priority.
			// subList returns a view backed by the sorted list.
			if (maps.size() > 3) {
				maps = maps.subList(0, 3);
			}
			return maps;
		}
		return null;
	}

	/**
	 * Any exception thrown while reading the element is caught and shows the no-data marker
	 * instead of propagating.
	 */
	public void change(Element e) {
		try {
			Log.e("jY", e.asXML());
			datas.clear();
			if (e != null) {
				List<Element> eles = e.elements();
				if (eles != null && eles.size() != 0) {
					elesData = eles;
					adapter.notifyDataSetChanged();
					rootView.findViewById(R.id.nodata).setVisibility(View.GONE);
				} else {
					// An empty child list clears the rows and shows the no-data marker. The
					// non-empty branch hides the marker again on a later call.
					elesData = new ArrayList<Element>();
					adapter.notifyDataSetChanged();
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
