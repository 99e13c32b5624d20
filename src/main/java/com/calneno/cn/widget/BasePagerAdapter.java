/*
 * PagerAdapter base in which each page is a plain View made by createView. Pages are cached per
 * position through weak references, so a page that has been garbage-collected is rebuilt the next
 * time it is instantiated. When the current page changes, setPrimaryItem calls onStop on the old
 * page and onResume on the new one, but only for pages that are ManagableView instances and still
 * cached.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public abstract class BasePagerAdapter extends PagerAdapter {

	protected Context mContext;
	/**
	 * -1 means that no page has been made current yet.
	 */
	private int mPrimaryItem = -1;
	private SparseArray<WeakReference<View>> mViews;

	protected BasePagerAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getViewAtPosition(position);
		container.addView(view);
		return view;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// ViewPager calls this repeatedly, and only a change of position triggers the stop and
		// resume callbacks.
		if (mPrimaryItem != position) {
			if (mPrimaryItem != -1) {
				stopViewAtPosition(mPrimaryItem);
			}
			mPrimaryItem = position;
			resumeViewAtPosition(position);
		}
	}

	private View getViewAtPosition(int position) {
		if (mViews == null) {
			// Created on first use, sized to the count at that moment. SparseArray grows if more
			// positions appear later.
			mViews = new SparseArray<WeakReference<View>>(getCount());
		}
		WeakReference<View> viewRef = mViews.get(position);
		// A cleared weak reference counts as missing, so the page is created again.
		View view = viewRef != null ? viewRef.get() : null;
		if (view == null) {
			view = createView(position);
			mViews.put(position, new WeakReference<View>(view));
		}
		return view;
	}

	private void resumeViewAtPosition(int position) {
		View view = getCachedViewAtPosition(position);
		if (view != null && view instanceof ManagableView) {
			((ManagableView) view).onResume();
		}
	}

	private void stopViewAtPosition(int position) {
		View view = getCachedViewAtPosition(position);
		if (view != null && view instanceof ManagableView) {
			((ManagableView) view).onStop();
		}
	}

	/**
	 * Unlike getViewAtPosition, this never creates a page. It returns null for a page that is not
	 * cached or has been collected, and the callback is then skipped.
	 */
	private View getCachedViewAtPosition(int position) {
		View view = null;
		if (mViews != null) {
			WeakReference<View> viewRef = mViews.get(position);
			if (viewRef != null) {
				view = viewRef.get();
			}
		}
		return view;
	}

	protected abstract View createView(int position);
}
