/*
 * A BaseAdapter with one TextView per string that marks one position as selected through its
 * background resource. Each row's tag holds its position. One shared click listener reads that
 * tag, selects the row, refreshes the list through notifyDataSetChanged and then calls the item
 * listener.
 */
package com.calneno.cn.widget;

import java.util.List;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 筛选菜单（科室选择）用的文字列表适配器：每行一个 TextView，
 * 选中行用 selectedDrawable 作背景，其它行用 normalDrawable；点击行时选中它并回调 OnItemClickListener。
 */
public class TextAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private Context mContext;
	private List<String> mListData;
	/**
	 * -1 matches no position, so every row starts with normalDrawable.
	 */
	private int selectedPos = -1;
	private int selectedDrawable;
	private int normalDrawable;
	/**
	 * 0 leaves the TextView's default size.
	 */
	private float textSize;
	private OnItemClickListener mOnItemClickListener;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// getView rewrites the tag on every bind, so a recycled row reports the position it
			// shows now.
			int position = (Integer) view.getTag();
			// Selection and refresh happen before the callback, so the listener runs with the new
			// selection already set.
			setSelectedPosition(position);
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(view, position);
			}
		}
	};

	public TextAdapter(Context context, List<String> listData, int sId, int nId) {
		mContext = context;
		mListData = listData;
		selectedDrawable = sId;
		normalDrawable = nId;
	}

	/** 设置选中行并刷新 */
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	/** 设置选中行，不刷新 */
	public void setSelectedPositionNoNotify(int pos) {
		// Visible rows keep their old backgrounds until the next notifyDataSetChanged.
		selectedPos = pos;
	}

	/** 文字大小（sp） */
	public void setTextSize(float tSize) {
		textSize = tSize;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		// A null list behaves as an empty one.
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view;
		// Only a recycled TextView is reused; anything else gets a new row.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(mContext);
			// 12 dp of padding truncated to pixels, for example 18 at density 1.5.
			int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setTextColor(0xFF333333);
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The listener is attached once at creation, and recycled rows keep it.
			view.setOnClickListener(onClickListener);
		}
		view.setTag(position);
		view.setText(mListData.get(position));
		// Only a positive size is applied.
		if (textSize > 0) {
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		view.setBackgroundResource(position == selectedPos ? selectedDrawable : normalDrawable);
		return view;
	}
}
