/*
 * ImageView that draws its bitmap and, while pressed, shrinks to 95% about its centre and overlays
 * a 120x120 fingerprint image in the middle. On ACTION_DOWN it starts the shrink animation, sets
 * state, redraws and calls the custom listener. On ACTION_UP or ACTION_CANCEL it animates back and
 * clears state, so the listener fires on press rather than on release.
 */
package com.calneno.cn.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.calneno.cn.R;

public class FingerImageView extends ImageView {

	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; onDraw reads it to decide whether to
	 * draw the overlay.
	 */
	private boolean state = false;

	private MyOnClickListener listener = null;

	/**
	 * Decoded and scaled once for each instance, during field initialisation before the
	 * constructor body runs.
	 */
	private Bitmap fingerBitmap = ZoomOut(BitmapFactory.decodeResource(this.getResources(), R.drawable.fingerprint),
			120, 120);

	public FingerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The drawable must be a BitmapDrawable; any other type throws ClassCastException, and a
		// missing drawable throws NullPointerException.
		BitmapDrawable bd = (BitmapDrawable) this.getDrawable();
		Bitmap resource = bd.getBitmap();

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(24);

		// The bitmap is drawn at the top-left corner at its own pixel size, because super.onDraw
		// is never called and so the ImageView scale type is not applied.
		canvas.drawBitmap(resource, 0, 0, null);

		if (state) {

			Matrix matrix = new Matrix();

			// Integer division centres the overlay. Example: a 300x200 view shifts the overlay by
			// (150-60, 100-60) = (90, 40).
			matrix.postTranslate(getWidth() / 2 - fingerBitmap.getWidth() / 2,
					getHeight() / 2 - fingerBitmap.getHeight() / 2);
			canvas.drawBitmap(fingerBitmap, matrix, paint);
		}

	}

	public boolean onTouchEvent(MotionEvent event) {
		final float begin = 1f;
		final float end = 0.95f;

		Animation animation = new ScaleAnimation(begin, end, begin, end, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		Animation animation1 = new ScaleAnimation(end, begin, end, begin, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		animation.setDuration(200);
		// fillAfter holds the 0.95 scale until the release animation restores 1.0.
		animation.setFillAfter(true);

		animation1.setDuration(200);
		animation1.setFillAfter(true);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.startAnimation(animation);
			state = true;
			invalidate();
			if (listener != null) {
				listener.onclick();
			}
			break;

		case MotionEvent.ACTION_UP:
			this.startAnimation(animation1);
			state = false;
			invalidate();
			break;

		case MotionEvent.ACTION_CANCEL:
			this.startAnimation(animation1);
			state = false;
			invalidate();
			break;
		default:
			break;
		}
		// Returns true for every event, so the view consumes the whole gesture, and
		// super.onTouchEvent is never reached.
		return true;
	}

	/**
	 * Scales to exactly width by height without keeping the aspect ratio. Example: a 240x360
	 * source gives scale factors 0.5 and about 0.333, producing 120x120.
	 */
	public Bitmap ZoomOut(Bitmap bitmap, int width, int height) {
		// 参数说明width是你想要的图片的宽度， height是你想要的图片的高度
		float w = bitmap.getWidth(); // 得到图片的宽，高
		float h = bitmap.getHeight();
		float wScale = width / w; // 得到宽和高缩放的比例
		float hScale = height / h;

		Matrix matrix = new Matrix();
		matrix.postScale(wScale, hScale); // 设置宽和高的缩放比例
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, matrix, true);
		return result;
	}

	/**
	 * 设置自定义的图片点击事件
	 */
	public void setMyImageViewListener(MyOnClickListener listener) {
		this.listener = listener;

	}

	/**
	 * 自定义接口
	 */
	public interface MyOnClickListener {
		void onclick();
	}
}
