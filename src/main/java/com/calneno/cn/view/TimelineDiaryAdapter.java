/*
 * Renders one diary entry per dom4j row element as a list item. Each item shows the d1 time, the
 * RJ diary text, and one labelled line for each child element, built by getContentText. Lines
 * whose value fails a HealthDiaryActivity range check get their value painted red. The static
 * helpers getContentText and needWarningValue are also used by TimelineMouthAdapter.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneno.cn.R;
import com.calneno.cn.ui.HealthDiaryActivity;
import com.calneno.cn.util.StringUtils;

import java.util.List;

import org.dom4j.Element;

public class TimelineDiaryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Element> list;

	public TimelineDiaryAdapter(Context context, List<Element> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers needing a row must read the list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh layout is inflated on every call and convertView is ignored, so the wrapper
		// always starts empty and lines are never added twice to a reused row.
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.time_line_diary_listview_item,
				null);
		Element row = list.get(position);
		TextView showTime = (TextView) view.findViewById(R.id.show_time);
		showTime.setText(row.attributeValue("d1"));
		TextView diaryText = (TextView) view.findViewById(R.id.tv_rj);
		String diary = StringUtils
				.replaceIfEmpty(row.elementText("RJ"), "");
		diaryText.setText("日记内容:" + diary);
		LinearLayout wraper = (LinearLayout) view.findViewById(R.id.ll_wraper);
		// All children are walked, RJ included. RJ and any name without a branch in getContentText
		// produce an empty string.
		List<Element> ele = row.elements();
		for (Element inEle : ele) {
			String contentText = getContentText(inEle);
			if (StringUtils
					.isNull(contentText))
				continue;
			TextView textview = new TextView(context);
			textview.setPadding(20, 0, 0, 0);
			textview.setSingleLine(false);
			textview.setTextSize(12f);
			textview.setText(contentText);
			if (TimelineDiaryAdapter.needWarningValue(inEle)) {
				// highlight the value after the colon in red
				SpannableStringBuilder sb = new SpannableStringBuilder(
						contentText);
				// The span starts after the first ASCII colon. If there is none, indexOf gives -1,
				// the span starts at 0, and the whole line is coloured.
				sb.setSpan(new ForegroundColorSpan(-65536),
						contentText.indexOf(":") + 1, contentText.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				textview.setText(sb);
			}
			wraper.addView(textview);
		}
		// The no-data text replaces the diary label only when the row has no children at all; a
		// row with an RJ child never shows it.
		if (ele.size() == 0 && StringUtils.isNull(diary)) {
			diaryText.setText(context.getString(R.string.no_data_found));
		}
		return view;
	}

	private int generateColor() {
		return -0x1000000;
	}

	/**
	 * A nested conditional picks one range check per name. Only XY, XT, TW and XL can ever warn;
	 * every other name returns false.
	 */
	public static boolean needWarningValue(Element inEle) {
		String name = inEle.getName();
		String value = inEle.getText();
		return "XY".equals(name) ? HealthDiaryActivity.needWarningBP(value)
				: "XT".equals(name) ? HealthDiaryActivity.needWarningBS(value)
						: "TW".equals(name) ? HealthDiaryActivity
								.needWarningTW(value) : "XL".equals(name) ? HealthDiaryActivity
								.needWarningXL(value) : false;
	}

	/**
	 * Builds a label, the element text and a unit for each known name, and returns "" for any
	 * other name. SG's label uses a full-width colon, unlike the others.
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
			content = "心情:" + value + "分";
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
			// YJ data comes from the Day child's attributes, not from the YJ element's own text.
			Element mouth = inEle.element("Day");
			String day = StringUtils.replaceIfEmpty(
					mouth.attributeValue("day"), "（未知）");
			String color = StringUtils.replaceIfEmpty(
					mouth.attributeValue("value1"), "未知");
			String flow = StringUtils.replaceIfEmpty(
					mouth.attributeValue("value2"), "未知");
			String tt = StringUtils.replaceIfEmpty(
					mouth.attributeValue("value3"), "未知");
			// For example, day "2" with value1 missing gives "月经:第2天,颜色未知,量…,疼痛…".
			content = "月经:第" + day + "天,颜色" + color + ",量" + flow + ",疼痛"
					+ tt;
		}
		return content;
	}
}
