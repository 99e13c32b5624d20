/*
 * Draws the image through an offscreen buffer clipped to a circle. onDraw lets ImageView draw into
 * a bitmap the size of the view. It then composites a mask holding an opaque circle with DST_IN,
 * so only pixels inside the circle survive, and draws the buffer to the screen. Buffer and mask
 * are rebuilt only when the view size changes.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：先把图片按 ImageView 的方式画进离屏位图，再用 DST_IN 的 Xfermode
 * 和一张圆形遮罩合成，只留下圆内部分。
 */
public class RoundImageViewByXfermode extends ImageView {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Bitmap mBuffer;
	private Bitmap mMask;

	public RoundImageViewByXfermode(Context context) {
		super(context);
	}

	public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageViewByXfermode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		if (mBuffer == null || mBuffer.getWidth() != width || mBuffer.getHeight() != height) {
			// The circle is centred, with a diameter equal to the shorter side: a 200x120 view
			// gets radius 60 at (100, 60).
			mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			maskPaint.setColor(0xFF000000);
			new Canvas(mMask).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, maskPaint);
		}
		// Clears the last frame so transparent parts of the image do not keep old pixels.
		mBuffer.eraseColor(0);
		Canvas bufferCanvas = new Canvas(mBuffer);
		super.onDraw(bufferCanvas);
		mPaint.setXfermode(mXfermode);
		// DST_IN keeps the buffer's pixels scaled by the mask's alpha: opaque inside the circle,
		// cleared outside it.
		bufferCanvas.drawBitmap(mMask, 0, 0, mPaint);
		// Reset so the buffer is drawn to the screen with normal blending.
		mPaint.setXfermode(null);
		canvas.drawBitmap(mBuffer, 0, 0, mPaint);
	}
}
