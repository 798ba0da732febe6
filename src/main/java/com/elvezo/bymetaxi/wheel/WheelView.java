/*
 * The selection lives in currentItem and the drag position in scrollingOffset. Drags go from the
 * GestureDetector straight to doScroll, while flings and settling run through the Scroller, with
 * scrollStep reposted every frame to feed its movement into doScroll. doScroll moves currentItem
 * by one for each whole itemHeight passed and keeps the remainder in scrollingOffset, so the drawn
 * position is always currentItem shifted by that offset. justify animates the remainder back to
 * zero or onto one neighbour, and the scroll listeners hear one start and one finish per gesture.
 */
package com.elvezo.bymetaxi.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel showing its current item in a band with two neighbours above and below and an
 * optional label beside it. Dragging or flinging turns it item by item; when the finger lifts it
 * settles on the nearest item. A cyclic wheel wraps around at both ends.
 */
public class WheelView extends View {

	/**
	 * Five rows fit in the measured height, and the current one sits in the middle band.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/** Delay between two animation steps, one frame. */
	private static final int FRAME_DELAY = 16;
	/**
	 * How long, in milliseconds, the settling animation takes.
	 */
	private static final int JUSTIFY_DURATION = 400;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private String label;
	private boolean isCyclic = false;

	private int itemHeight;
	private int padding;
	/** How far the items are moved down from their rest position, in pixels. */
	private int scrollingOffset;
	/**
	 * isScrollingPerformed makes the start and finish callbacks fire once per gesture;
	 * isJustifying tells scrollStep whether the running animation is the settling one.
	 */
	private boolean isScrollingPerformed;
	private boolean isJustifying;
	/**
	 * The last Scroller y that scrollStep saw, so that each step moves by the difference.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	private Paint itemPaint;
	private Paint valuePaint;
	private Paint labelPaint;
	private Paint bgPaint;
	private Paint bandPaint;
	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Text size follows the user's font scale at 20sp, the row height is 1.8 times it and the
		// padding is 10dp; at scaledDensity 2, text is 40 px and rows are 72 px.
		float density = getResources().getDisplayMetrics().density;
		float textSize = 20 * getResources().getDisplayMetrics().scaledDensity;
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(0xFF888888);
		// The paints are copied so the current value and the label keep the item size and change
		// only colour, weight and, for the label, alignment.
		valuePaint = new Paint(itemPaint);
		valuePaint.setColor(0xFF000000);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint = new Paint(valuePaint);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		bgPaint = new Paint();
		bgPaint.setColor(0xFFF2F2F2);
		bandPaint = new Paint();
		bandPaint.setColor(0x4000A0E0);
		linePaint = new Paint();
		linePaint.setColor(0xFF0080C0);
		itemHeight = (int) (textSize * 1.8f);
		padding = (int) (10 * density);

		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		// Long press is turned off so that a finger held still does not stop the scroll events.
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A new adapter starts at rest; currentItem is left as it was.
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Ignored without an adapter. An index outside the items wraps round on a cyclic wheel and is
	 * ignored otherwise. A change tells the changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// The index wraps both ways: with 5 items, -1 gives 4 and 7 gives 2.
			index = (index % count + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// The offset is reset so that a change made in code shows the item in the band;
			// doScroll puts back its own offset after calling this.
			scrollingOffset = 0;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Item text for an index, wrapped on a cyclic wheel; null where there is no item.
	 */
	private String getItemText(int index) {
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		if (isCyclic) {
			index = (index % count + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		return adapter.getItem(index);
	}

	/** Widest item, counting every character as wide as a Chinese one. */
	private int getItemsWidth() {
		// The width of one wide glyph times the longest item length, so any text up to that many
		// characters fits.
		return adapter == null ? 0 : (int) Math.ceil(itemPaint.measureText("国") * adapter.getMaximumLength());
	}

	private int getLabelWidth() {
		return label == null ? 0 : padding / 2 + (int) Math.ceil(labelPaint.measureText(label));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is the items plus the label plus side padding, and five rows high;
		// resolveSize lets an exact or smaller size from the parent win.
		int width = getItemsWidth() + getLabelWidth() + 2 * padding + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int center = getHeight() / 2;
		canvas.drawRect(0, 0, width, getHeight(), bgPaint);
		int bandTop = center - itemHeight / 2;
		canvas.drawRect(0, bandTop, width, bandTop + itemHeight, bandPaint);
		canvas.drawLine(0, bandTop, width, bandTop, linePaint);
		canvas.drawLine(0, bandTop + itemHeight, width, bandTop + itemHeight, linePaint);
		if (adapter == null) {
			return;
		}
		int itemsWidth = getItemsWidth();
		int left = (width - itemsWidth - getLabelWidth()) / 2;
		float textX = left + itemsWidth / 2f;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Centres the text on y: ascent is negative, so half of minus (ascent + descent) moves the
		// baseline down by half the glyph height.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// One row more is drawn past each visible edge (i from -3 to 3), so rows sliding in during
		// a scroll are already in place.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text != null) {
				// For example, with itemHeight 72 and offset 30, the item above (i = -1) sits 42
				// px above the centre.
				float y = center + i * itemHeight + scrollingOffset + baseline;
				canvas.drawText(text, textX, y, i == 0 ? valuePaint : itemPaint);
			}
		}
		if (label != null) {
			canvas.drawText(label, left + itemsWidth + padding / 2, center + baseline, labelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		int action = event.getActionMasked();
		// Lifting the finger without a fling settles the wheel; a fling is consumed by the
		// detector and settles itself when scrollStep ends.
		if (!gestureDetector.onTouchEvent(event)
				&& (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling or settling; lifting the finger settles again.
			removeCallbacks(scrollStep);
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old finger y minus the new one, so dragging down gives a negative
			// distance and moves the items down.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			// Scroller positions grow towards later items, opposite to scrollingOffset.
			lastScrollY = currentItem * itemHeight - scrollingOffset;
			// A cyclic wheel gets a near-unbounded range, while a plain wheel flings only between
			// 0 and count rows.
			int maxY = isCyclic ? Integer.MAX_VALUE / 2 : adapter.getItemsCount() * itemHeight;
			int minY = isCyclic ? -maxY : 0;
			// The velocity is negated to match the direction of lastScrollY and halved to damp the
			// fling.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, minY, maxY);
			// Marks this animation as a fling, so scrollStep settles the wheel when it ends.
			isJustifying = false;
			postDelayed(scrollStep, FRAME_DELAY);
			return true;
		}
	};

	/**
	 * One animation step of a fling or settling; a finished fling settles, a finished settling
	 * ends the scroll.
	 */
	private Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// Scroller y grows towards later items while scrollingOffset grows towards earlier
			// ones, so the step is the old y minus the new y.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// The animation stops as soon as the final y is reached instead of waiting for the
			// duration to run out.
			if (more && currY != scroller.getFinalY()) {
				postDelayed(this, FRAME_DELAY);
			} else {
				scroller.forceFinished(true);
				if (isJustifying) {
					finishScrolling();
				} else {
					justify();
				}
			}
		}
	};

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

	/**
	 * Moves the items down by delta pixels, stepping the current item for every whole item passed;
	 * a wheel that is not cyclic stops at its first and last item.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int count = adapter.getItemsCount();
		// Integer division truncates toward zero, so only whole rows count: an offset of 100 with
		// 72 px rows passes 1 row and leaves 28.
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		if (isCyclic && count > 0) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos >= count) {
			passed = currentItem - count + 1;
			pos = count - 1;
		}
		// setCurrentItem zeroes the offset and tells the listeners, so the raw offset is saved
		// here and only the passed rows are taken off it.
		int offset = scrollingOffset;
		setCurrentItem(pos);
		scrollingOffset = offset - passed * itemHeight;
		invalidate();
	}

	/**
	 * Settles on the item nearest the band: the neighbour when the items moved more than half an
	 * item towards it, else back to the current item.
	 */
	private void justify() {
		int count = adapter.getItemsCount();
		int target = 0;
		// Moving to a neighbour needs one to exist unless the wheel is cyclic. The target is the
		// offset at which that neighbour fills the band, such as 72 for the item above, where
		// doScroll then steps the current item.
		if (scrollingOffset > itemHeight / 2 && (isCyclic || currentItem > 0)) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2 && (isCyclic || currentItem < count - 1)) {
			target = -itemHeight;
		}
		// For example, an offset of 50 with 72 px rows is over 36, so the target is 72 and the
		// distance is 22.
		int distance = target - scrollingOffset;
		if (distance == 0) {
			finishScrolling();
			return;
		}
		// lastScrollY starts from 0 to match the startScroll origin.
		lastScrollY = 0;
		isJustifying = true;
		// The Scroller moves to -distance so that scrollStep's old-minus-new delta adds up to
		// +distance on the offset.
		scroller.startScroll(0, 0, 0, -distance, JUSTIFY_DURATION);
		postDelayed(scrollStep, FRAME_DELAY);
	}
}
