package itm.gps.fitapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * This class creates a new {@link ViewPager}.<br>
 * While it is not swipeable, touches do not move its pages, so an unlocked map can be dragged.
 * 
 */
public class NonSwipeViewPager extends ViewPager {

	/**
	 * Starts swipeable, so the pager behaves normally until setSwipeable(false) is called.
	 */
	private boolean swipeable = true;

	public NonSwipeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When not swipeable, super is never called. The pager then neither intercepts nor handles
		// touches, and children receive them.
		return swipeable && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return swipeable && super.onTouchEvent(event);
	}

	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}
}
