/*
 * Keeps all image placement in one Matrix, applied through ScaleType.MATRIX. fitImage resets it to
 * fit-and-centre whenever the image or the size changes, zoomTo scales it around a focus point,
 * and drags translate it. fixTranslation runs after each zoom or drag to re-centre the image or
 * clamp its edges. mScale is the zoom relative to the fitted size and is copied into the static
 * initScale.
 */
package com.calneno.cn.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的地图 ImageView：图片先按比例缩放居中放满控件（倍数 1），
 * 双指缩放、双击在 1 倍和 2 倍间切换、放大后可拖动；setZoomImageView 按给定倍数以中心缩放。
 * initScale 是缩放按钮用的倍数，全部实例共用，手势缩放后也同步到它。
 */
public class ZoomImageView extends ImageView {

	/** 当前缩放倍数（相对放满控件时），由缩放按钮加减 */
	public static float initScale = 1f;

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;

	private Matrix mMatrix;
	/**
	 * Zoom relative to the fitted image, kept between 1 and 4. zoomTo uses it to turn an absolute
	 * target into a relative factor.
	 */
	private float mScale;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mMatrix = new Matrix();
		mScale = 1f;
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The detector's factor is relative to the previous event, so it is multiplied
				// onto the current scale to get an absolute target.
				float scale = mScale * detector.getScaleFactor();
				zoomTo(scale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Returns to 1 when zoomed in at all, and otherwise zooms to 2, centred on the
				// tap.
				zoomTo(mScale > MIN_SCALE ? MIN_SCALE : 2f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX and distanceY are the finger's last movement reversed, so negating
				// them moves the image with the finger. fixTranslation then keeps it within the
				// view.
				mMatrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				setImageMatrix(mMatrix);
				return true;
			}
		});
		fitImage();
	}

	/** 以控件中心缩放到 scale 倍 */
	public void setZoomImageView(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** 图片按比例放满控件并居中，倍数回到 1 */
	private void fitImage() {
		Drawable d = getDrawable();
		// 构造过程中（父类设置图片时）字段还没初始化
		if (mMatrix == null || d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0) {
			return;
		}
		// Takes the smaller ratio so the whole image fits. A 540 by 800 image in a 1080 by 1200
		// view gives min(2, 1.5) = 1.5, which makes it 810 by 1200, shifted right by (1080 - 810)
		// / 2 = 135.
		float base = Math.min(getWidth() / (float) dw, getHeight() / (float) dh);
		mMatrix.reset();
		mMatrix.postScale(base, base);
		mMatrix.postTranslate((getWidth() - dw * base) / 2f, (getHeight() - dh * base) / 2f);
		mScale = 1f;
		// The shared static initScale is reset to 1 as well, and every instance reads that same
		// value.
		initScale = 1f;
		setImageMatrix(mMatrix);
	}

	private void zoomTo(float scale, float px, float py) {
		if (getDrawable() == null || mMatrix == null) {
			return;
		}
		scale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));
		// Example: at scale 2, a request for 5 is clamped to 4, which gives a factor of 2 around
		// the focus point.
		float factor = scale / mScale;
		mMatrix.postScale(factor, factor, px, py);
		mScale = scale;
		initScale = scale;
		fixTranslation();
		setImageMatrix(mMatrix);
	}

	/** 图片比控件小时居中，比控件大时不让边缘离开控件 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// Maps the image's own bounds through the matrix to get its current on-screen rectangle.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		float width = getWidth();
		float height = getHeight();
		float dx = 0;
		float dy = 0;
		// When the image is narrower than the view, it is centred. Otherwise a gap at the left or
		// right edge is closed by moving that edge back to the view's edge; the vertical check
		// below works the same way.
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		mMatrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// The gesture detector only sees events while no pinch is in progress, so a pinch does not
		// also pan or count as a double tap.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Always consumes the event, so the view keeps receiving the whole gesture.
		return true;
	}
}
