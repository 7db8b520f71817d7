package com.telvinix.sf;

import android.view.MotionEvent;

/**
 * Turns touches into engine input. onTouchEvent runs on the UI thread and tells whether the event
 * is queued for the game thread; handleEvent runs there and reports it to the native side.
 */
public interface TouchHandler {
	boolean onTouchEvent(MotionEvent event);

	/**
	 * Runs on the game thread, with an event that onTouchEvent queued.
	 */
	void handleEvent(GestureMotionEvent event);
}
