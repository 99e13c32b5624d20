/*
 * ImageView that loads a URL through Glide after passing it through Settings.route. A default
 * image set beforehand serves as both placeholder and error image, and 0 means no default is set.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.calneno.cn.util.Settings;

/**
 * 显示网络图片的 ImageView：setImageUrl 用 Glide 下载显示（地址先经 Settings.route 转换），
 * 下载中和失败时显示 setDefaultImage 给的默认图。
 */
public class RemoteImageView extends ImageView {

	private int mDefaultImage = 0;

	public RemoteImageView(Context context) {
		super(context);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 设置并显示默认图（取消这个View上未完成的下载） */
	public void setDefaultImage(int resId) {
		mDefaultImage = resId;
		// Clearing first cancels a pending Glide load on this view, so it cannot later replace the
		// default image.
		Glide.clear(this);
		setImageResource(resId);
	}

	/** 下载并显示 url 指向的图片 */
	public void setImageUrl(String url) {
		DrawableRequestBuilder<String> request = Glide.with(getContext()).load(Settings.route(url)).dontAnimate();
		// The placeholder and error image are only set when a default exists, since 0 is not a
		// usable resource id.
		if (mDefaultImage != 0) {
			request = request.placeholder(mDefaultImage).error(mDefaultImage);
		}
		request.into(this);
	}
}
