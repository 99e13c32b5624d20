/*
 * Base list adapter that appends one loading row after the subclass's data rows while hasMoreData
 * is true. Binding that row calls loadMoreData, unless isLoadFailed is true; in that case an error
 * view is shown, and tapping it retries and refreshes the list. Subclasses supply the data rows
 * and the loading state.
 */
package com.calneno.cn.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calneno.cn.R;

public abstract class BaseLazyLoadAdapter extends BaseAdapter {
	public static final int VIEW_TYPE_LOADING = 0;
	public static final int VIEW_TYPE_USER = 1;

	protected Activity mContext;

	public BaseLazyLoadAdapter(Activity context) {
		this.mContext = context;
	}

	/**
	 * Example: 10 data items with more to come gives a count of 11, and position 10 is the loading
	 * row.
	 */
	@Override
	public int getCount() {
		int offset = 0;
		if (hasMoreData()) {
			offset += 1;
		}
		return getDataCount() + offset;
	}

	@Override
	public int getItemViewType(int position) {
		if (isLoadingPosition(position)) {
			return VIEW_TYPE_LOADING;
		} else {
			return VIEW_TYPE_USER;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (isLoadingPosition(position)) {
			view = convertView;
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.list_loading_view, null);
				// The retry listener is attached only when the view is first inflated; recycled
				// loading views keep it.
				view.findViewById(R.id.error).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadMoreData();
						notifyDataSetChanged();
					}

				});
			}
			bindLoadingView(view);
		} else {
			view = getDataView(position, convertView, parent);
		}
		return view;
	}

	/**
	 * Since getCount adds at most one row, the only position at or past getDataCount is the single
	 * loading row.
	 */
	public boolean isLoadingPosition(int position) {
		return position >= getDataCount();
	}

	protected void bindLoadingView(View view) {
		if (isLoadFailed()) {
			view.findViewById(R.id.loading).setVisibility(View.GONE);
			view.findViewById(R.id.error).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
			view.findViewById(R.id.error).setVisibility(View.GONE);
			// This runs on every bind of the loading row, so loadMoreData can be called again
			// while a load is already in progress.
			loadMoreData();
		}
	}

	protected abstract View getDataView(int position, View convertView, ViewGroup parent);

	protected abstract int getDataCount();

	protected abstract boolean hasMoreData();

	protected abstract boolean isLoadFailed();

	protected abstract void loadMoreData();

}
