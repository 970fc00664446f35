/*
 * Shows adapter items as rows that are twice the text height, with the current item drawn over a
 * grey band in the middle. A drag adds up into a pixel offset. Each time the offset passes half a
 * row, the current item moves by one and the offset moves back by a row, so the rows follow the
 * finger. On release the offset returns to zero, so the current item settles in the band;
 * listeners hear the start at the first move and the finish on up or cancel.
 */
package obrano.maisonsdumonde.utils.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items: dragging it up or down turns it item by item, the item in the middle band is
 * the current one, and scrolling listeners hear when a turn starts and when it settles.
 */
public class WheelView extends View {

	/**
	 * Translucent grey, alpha 0x44, drawn behind the middle row.
	 */
	private static final int BAND_COLOR = 0x44888888;

	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	/**
	 * Pixel shift of the rows from the current item's centred position; turnBy keeps it within
	 * half a row either way.
	 */
	private float offset;
	private float lastY;
	private boolean scrolling;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(BAND_COLOR);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		// The adapter's size is in sp and is scaled by scaledDensity; row height follows from it,
		// which is why a new layout is requested.
		textPaint.setTextSize(adapter.getTextSize() * getResources().getDisplayMetrics().scaledDensity);
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemHeight() {
		// E.g. 24 sp at scaledDensity 2 gives 48 px text and 96 px rows.
		return (int) (textPaint.getTextSize() * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for exactly visibleItems rows, which the parent's spec may cut down.
		int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float center = getHeight() / 2f;
		canvas.drawRect(0, center - itemHeight / 2f, getWidth(), center + itemHeight / 2f, bandPaint);
		// Paints one row beyond each visible edge so rows sliding in with the offset are drawn;
		// with 5 visible, half is 3, so items current−3 to current+3 are tried and those outside
		// the adapter are skipped.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i >= 0 && i < adapter.getItemsCount()) {
				// Moves the baseline so the text's ascent-to-descent box is centred on the row's
				// centre.
				float y = center + (i - currentItem) * itemHeight + offset - (textPaint.ascent() + textPaint.descent()) / 2;
				canvas.drawText(adapter.getItemText(i).toString(), getWidth() / 2f, y, textPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps the whole gesture here so a scrolling parent cannot take the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			turnBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Drops the partial offset so the current item returns to the band.
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Dragging down brings the items above into the middle band.
	 */
	private void turnBy(float dy) {
		int itemHeight = getItemHeight();
		offset += dy;
		// With 96 px rows, offset 0 and a 150 px drag, 150 > 48 moves back one item (offset 54),
		// and 54 > 48 moves back again (offset −42). The current item never goes below 0 or past
		// the last, and the clamp below keeps the offset within half a row.
		while (offset > itemHeight / 2f && currentItem > 0) {
			currentItem--;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
			currentItem++;
			offset += itemHeight;
		}
		offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
		invalidate();
	}
}
