/*
 * Feeds a Gallery with ImageViews that cycle through at most four header images. The item count is
 * effectively endless. getView folds any position into an index shared by both lists, and sets
 * that index's drawable only when its "foucsImgUrl" value is non-empty.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gallery适配器
 */
public class GalleryAdapter extends BaseAdapter {

	/** Activity环境 */
	private Context mContext;

	/** 默认图片资源集合 */
	private HashMap<Integer, Integer> mDrawableList;

	/** 缩放密度值 */
	private float mScale;

	/** 图片资源集合 */
	private ArrayList<HashMap<String, String>> mImageInfoList;

	/**
	 * 
	 * 构造方法
	 * 
	 * @param context
	 */
	public GalleryAdapter(Context context, HashMap<Integer, Integer> drawableList,
			ArrayList<HashMap<String, String>> headerAppList) {
		this.mContext = context;
		this.mDrawableList = drawableList;
		// Density turns the 140 dp height in getView into pixels, e.g. 140 * 1.5 = 210 px.
		mScale = context.getResources().getDisplayMetrics().density;
		this.mImageInfoList = headerAppList;
	}

	/**
	 * 
	 * 图片数量
	 * 
	 * @return
	 */
	public int getCount() {
		// getView maps each of these positions back into range.
		return Integer.MAX_VALUE;
	}

	/**
	 * 返回当前对象
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * 返回索引值
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 
	 * 返回图片容器
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView view = new ImageView(mContext.getApplicationContext());

		if (mDrawableList != null && !mDrawableList.isEmpty() && mImageInfoList != null
				&& !mImageInfoList.isEmpty()) {

			// With three entries, count is 3 and position 7 maps to 7 % 3 = 1.
			int count = 4;

			if (mImageInfoList.size() < 4) {
				count = mImageInfoList.size();
			}

			// For example, -1 with count 4 becomes 3.
			if (position < 0) {
				position = position + count;
			}
			position = position % count;

			String url = mImageInfoList.get(position).get("foucsImgUrl");

			if (!TextUtils.isEmpty(url)) {
				// The drawable map needs an entry for every index below count.
				int prdId = mDrawableList.get(position);
				view.setBackgroundResource(prdId);
			}

		}

		// 设置scaleType
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		// 设置Gallery的参数
		Gallery.LayoutParams param = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT, (int) (140 * mScale));
		// 设置当前view的参数
		view.setLayoutParams(param);

		return view;
	}

}
