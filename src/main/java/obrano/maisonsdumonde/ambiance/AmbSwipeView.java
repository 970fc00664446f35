package obrano.maisonsdumonde.ambiance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal row of full-width pages that a swipe turns one at a time; the listener hears each change of page.
 * Pages are numbered from 1, as the ambiances are: child 0 of the container is a frame that is never shown,
 * so child n of the container is page n.
 */
public class AmbSwipeView extends HorizontalScrollView {

	public interface OnPageChangedListener {
		void onPageChanged(int oldPage, int newPage);
	}

	private final LinearLayout container;
	private OnPageChangedListener listener;
	private int currentPage;
	private int startScrollX;

	public AmbSwipeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		super.addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		FrameLayout unused = new FrameLayout(context);
		unused.setVisibility(View.GONE);
		container.addView(unused);
	}

	@Override
	public void addView(View page) {
		container.addView(page, new LinearLayout.LayoutParams(getPageWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ViewGroup getChildContainer() {
		return container;
	}

	public void setOnPageChangedListener(OnPageChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the page (clamped to the pages there are); the listener hears it when the page changes.
	 */
	public void scrollToPage(int page) {
		page = Math.max(1, Math.min(page, container.getChildCount() - 1));
		smoothScrollTo((page - 1) * getPageWidth(), 0);
		if (page != currentPage) {
			int oldPage = currentPage;
			currentPage = page;
			if (listener != null) {
				listener.onPageChanged(oldPage, page);
			}
		}
	}

	private int getPageWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		for (int i = 1; i < container.getChildCount(); i++) {
			container.getChildAt(i).getLayoutParams().width = w;
		}
		container.requestLayout();
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(Math.max(0, currentPage - 1) * getPageWidth(), 0);
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startScrollX = getScrollX();
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * A drag of more than a quarter page turns to the next or previous page, a shorter one springs back.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			startScrollX = getScrollX();
		}
		super.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int dx = getScrollX() - startScrollX;
			int page = currentPage;
			if (dx > getPageWidth() / 4) {
				page++;
			} else if (dx < -getPageWidth() / 4) {
				page--;
			}
			scrollToPage(page);
		}
		return true;
	}
}
