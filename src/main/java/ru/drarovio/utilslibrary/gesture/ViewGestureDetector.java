/*
 * Turns fling gestures into page turns on a PageNavigator, along the horizontal or vertical axis
 * chosen at construction.
 */
package ru.drarovio.utilslibrary.gesture;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ViewGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private PageNavigator pagenavigator;

	private Boolean orientation;
	public static final Boolean Horizontal = true;
	public static final Boolean Vertical   = false;
	
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	
    public ViewGestureDetector(PageNavigator pagenavigator, Boolean orientation) {
		this.pagenavigator = pagenavigator;
		this.orientation = orientation;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// Compares by reference: Horizontal is the cached Boolean.TRUE, so null or a
			// separately constructed Boolean takes the vertical branch.
			if (orientation == Horizontal) {
				// A fling that drifts more than 250 px off the axis is ignored; for example, a 300
				// px drift returns early.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				// Moving against the axis by more than 120 px goes to the next page: from x 400 to
				// x 200 is 200 px, so next() is called.
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					pagenavigator.next();	
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					pagenavigator.prev();
				}
			} else {
				if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
					return false;
				}
				if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE) {
					pagenavigator.next();
				} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE) {
					pagenavigator.prev();
				}
			}
		} catch (Exception e) {
			Log.e("ViewGestureDetector", e.getLocalizedMessage(), e);
		}
		// Always reports the fling as unhandled, even after a page turn.
		return false;
	}
}
