/*
 * Draws a vertical wheel of adapter items with the current item in a lined band at the centre, and
 * turns touch drags and flings into item changes. Dragging feeds pixel deltas to doScroll, which
 * accumulates scrollingOffset and moves currentItem each time a whole itemHeight is crossed. On
 * release either a Scroller fling or justify takes over, and computeScroll replays the Scroller's
 * position as further doScroll deltas. When the Scroller stops, a fling leads into justify, and a
 * finished justify clears the offset and fires the scroll-finished callback.
 */
package com.calneno.cn.datepickerview;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 日期选择用的滚轮：画出适配器的各项，中间一项为当前项，右侧显示标签（年/月/日）。
 * 上下拖动或甩动滚动，停下后对齐到最近的一项；当前项改变时通知 OnWheelChangedListener，
 * 开始和结束滚动时通知 OnWheelScrollListener。
 */
public class WheelView extends View {

	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private String label;
	private boolean isCyclic = false;

	/**
	 * Twice the text size, e.g. 40 px at density 1; it is the row pitch for measuring, drawing and
	 * scroll steps.
	 */
	private int itemHeight;
	/** 当前项相对中心的偏移（像素），正值表示向下拖 */
	private int scrollingOffset = 0;

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint linePaint;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Scroller position already applied, so computeScroll can turn the Scroller's absolute Y into
	 * a per-frame delta; it is reset to 0 before each fling or justify because both animations
	 * start at 0.
	 */
	private int lastScrollY;
	/**
	 * Y of the last applied drag position, kept as a float so sub-pixel remainders carry into the
	 * next move.
	 */
	private float lastTouchY;
	/**
	 * Set while a gesture or animation is in progress, so start and finish listeners fire once per
	 * scroll.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Tells onScrollerFinished whether the animation that ended was a justify (then stop) or a
	 * fling (then justify).
	 */
	private boolean isJustifying;
	private int minFlingVelocity;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		float textSize = 20 * density;
		itemHeight = (int) (textSize * 2);

		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF999999);

		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(0xFF222222);
		valuePaint.setFakeBoldText(true);

		linePaint = new Paint();
		linePaint.setColor(0xFFBBBBBB);
		linePaint.setStrokeWidth(density);

		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** 设置适配器；当前项超出新的项数时退到最后一项 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// For example, current item 30 with a new 28-item adapter drops to 27; an empty adapter
		// gives 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		requestLayout();
		invalidate();
	}

	public String getLabel() {
		return label;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设置当前项（循环时越界的下标会绕回） */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Wrap example with 12 items: -1 becomes ((-1 % 12) + 12) % 12 = 11 and 13 becomes
				// 1; without cycling, -1 clamps to 0 and 13 clamps to 11.
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(index, count - 1));
			}
		}
		scrollingOffset = 0;
		// Listeners hear only real changes, so setting the same index again only resets the offset
		// and redraws.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** 取第 index 项的文字，循环时绕回，越界返回 null */
	private String getItemText(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At least two digit widths are reserved; the extra itemHeight term leaves horizontal room
		// around the text and the label.
		int maxLength = adapter == null ? 2 : Math.max(adapter.getMaximumLength(), 2);
		float textWidth = itemPaint.measureText("0") * maxLength;
		float labelWidth = label == null ? 0 : valuePaint.measureText(label);
		int width = (int) (textWidth + labelWidth + itemHeight) + getPaddingLeft() + getPaddingRight();
		// Height fits exactly VISIBLE_ITEMS rows, so the middle row sits at the centre.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0) {
			return;
		}
		int width = getWidth();
		int centerY = getHeight() / 2;
		// 中心项的上下分隔线
		canvas.drawLine(0, centerY - itemHeight / 2, width, centerY - itemHeight / 2, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2, width, centerY + itemHeight / 2, linePaint);

		float centerX = width / 2f;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Shifts the baseline by half the glyph height, so text is vertically centred on its row's
		// y.
		float baselineShift = -(fm.ascent + fm.descent) / 2;
		// With 5 visible items this is 3, so 7 rows are drawn and a row sliding in past the edge
		// appears while scrollingOffset is non-zero.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset + baselineShift;
			if (i == 0) {
				// The alignment is set here each time because the label drawing below switches
				// this shared paint to LEFT.
				valuePaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(text, centerX, y, valuePaint);
			} else {
				canvas.drawText(text, centerX, y, itemPaint);
			}
		}
		if (label != null) {
			String current = getItemText(currentItem);
			float textWidth = current == null ? 0 : valuePaint.measureText(current);
			valuePaint.setTextAlign(Paint.Align.LEFT);
			// The label starts 4 px right of the centred current value, so it follows the value's
			// width.
			canvas.drawText(label, centerX + textWidth / 2 + 4, centerY + baselineShift, valuePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches on an empty wheel are consumed and ignored.
		if (getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Touching stops any running fling or justify where it is; the offset left behind is
			// corrected on release.
			scroller.forceFinished(true);
			isJustifying = false;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
				// Advancing by the truncated delta, instead of setting it to getY, keeps the
				// fractional part, so moves of 0.6 px accumulate until a whole pixel is applied.
				lastTouchY += delta;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 1000 give pixels per second, the same unit as the minimum fling velocity.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				startScrolling();
				lastScrollY = 0;
				// The fling runs on a virtual Y that starts at 0 and is bounded to 1000 rows
				// either way; computeScroll applies its progress.
				scroller.fling(0, 0, 0, velocity, 0, 0, -itemHeight * 1000, itemHeight * 1000);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		// Always true, so the view keeps receiving the rest of the gesture.
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/** 滚动 delta 像素，跨过整项时换当前项 */
	private void doScroll(int delta) {
		// Example with itemHeight 80, item 5, offset 30 and delta 60: the offset becomes 90, steps
		// is 1, pos is 4, listeners get 5 to 4, and the offset ends at 10. Integer division
		// truncates toward zero, so an offset of -90 gives steps -1 and pos 6.
		int count = getItemsCount();
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// At the top end only the available steps are taken: item 1 with steps 3 moves to 0
			// and removes only 1 row of offset.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		scrollingOffset = offset - steps * itemHeight;
		if (!isCyclic) {
			// 不循环时两端不能再拖出空白
			if ((currentItem == 0 && scrollingOffset > 0)
					|| (currentItem == count - 1 && scrollingOffset < 0)) {
				scrollingOffset = 0;
			}
		}
		invalidate();
	}

	/** 对齐到最近的一项 */
	private void justify() {
		// Already aligned, so the scroll ends at once.
		if (scrollingOffset == 0) {
			isJustifying = false;
			finishScrolling();
			return;
		}
		int delta = -scrollingOffset;
		// Moves to whichever row is nearer. With itemHeight 80, an offset of 30 scrolls back by
		// -30. An offset of 50 scrolls on by 30, and doScroll then crosses into the neighbouring
		// item and lands at offset 0. An offset of -50 scrolls by -30.
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			delta = scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset;
		}
		isJustifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, JUSTIFY_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called by the framework while drawing; postInvalidate keeps frames coming until the
		// Scroller finishes.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				onScrollerFinished();
			} else {
				postInvalidate();
			}
		}
	}

	private void onScrollerFinished() {
		if (isJustifying) {
			isJustifying = false;
			// Ensures the wheel rests exactly on an item when the justify animation ends.
			scrollingOffset = 0;
			finishScrolling();
		} else {
			// A finished fling can stop between rows, so a justify follows it.
			justify();
		}
	}
}
