/*
 * List adapter in which each row element shows its d1 start time and, when present, its d2 end
 * time. Each child element is wrapped in a temporary YJ element so
 * TimelineDiaryAdapter.getContentText formats it, and the leading label is cut off. Views are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.util.StringUtils;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TimelineMouthAdapter extends BaseAdapter {

	static class ViewHolder {
		public TextView value;
		public TextView showTime;
	}

	private Context context;
	private LayoutInflater inflater;
	private List<Element> list;

	public TimelineMouthAdapter(Context context, List<Element> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Views are inflated only when there is none to recycle; otherwise the stored holder skips
		// the findViewById lookups.
		if (convertView == null) {
			inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(
					R.layout.time_line_mouth_listview_item, null);

			viewHolder = new ViewHolder();
			viewHolder.value = (TextView) convertView
					.findViewById(R.id.yj_content);
			viewHolder.showTime = (TextView) convertView
					.findViewById(R.id.show_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Element ele = list.get(position);
		String d2 = ele.attributeValue("d2");
		String showTime = ele.attributeValue("d1") + "开始\n";
		// The end time is added only when d2 is present, so an open period shows just its start
		// line.
		if (!StringUtils.isNull(d2)) {
			showTime += d2 + "结束";
		}
		viewHolder.showTime.setText(showTime);
		String value = "";
		List<Element> eles = ele.elements();
		// One YJ element is reused for all children. clearContent before each add makes sure
		// getContentText sees only the current child.
		Element yjElement = DocumentHelper.createElement("YJ");
		for (Element inEle : eles) {
			yjElement.clearContent();
			// A clone is added because a dom4j element that already has a parent cannot be added
			// to another, and this leaves the row unchanged. getContentText reads the child named
			// Day.
			yjElement.add((Element) inEle.clone());
			// drop the leading "月经:" label
			String temp = TimelineDiaryAdapter.getContentText(yjElement) + "\n";
			// The label "月经:" is 3 characters, so "月经:第2天,…\n" becomes "第2天,…\n". A lone "\n" from
			// an empty result is kept as it is.
			if(temp.length() > 3){
				temp = temp.substring(3);
			}
			value += temp;
		}
		viewHolder.value.setText(value);
		return convertView;
	}
}
