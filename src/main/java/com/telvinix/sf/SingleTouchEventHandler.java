/*
 * Simple touch handler that reports one finger as pointer 0, using the primary pointer's
 * coordinates. onTouchEvent accepts only down, move and up; handleEvent maps the first event of a
 * GestureMotionEvent to begin, end or move calls on CAndroidApplication.
 */
package com.telvinix.sf;

import android.view.MotionEvent;

public class SingleTouchEventHandler implements
 TouchHandler {
	
	@Override
	  public void handleEvent (GestureMotionEvent event) {
		MotionEvent inputevent = event.GetFirstEvent();
		switch (inputevent.getAction() & MotionEvent.ACTION_MASK)
		  {
		    // first finger down only
		    case MotionEvent.ACTION_DOWN:
		      CAndroidApplication.onTouchBegin (
		        0, inputevent.getX(), inputevent.getY());
		      break;
		    // first finger lifted only
		    case MotionEvent.ACTION_UP:
		      CAndroidApplication.onTouchEnd (
		        0, inputevent.getX (), inputevent.getY ());
		      break;
		    // any other action is reported as a move
		    case MotionEvent.ACTION_MOVE:
		    // Any other masked action, such as a second finger going down, is reported as a move
		    // of pointer 0.
		    default:
		      assert ((inputevent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE);
		      CAndroidApplication.onTouchMove (
		        0, inputevent.getX (), inputevent.getY ());
		      break;
		  }
	 
	  }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false for other actions, such as ACTION_POINTER_DOWN or ACTION_CANCEL, marks
		// them as not handled.
		boolean ret = ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
				|| ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)
				|| ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP);
		return ret;
	}


}
