/*
 * Turns Android touch input into pointer-id based begin, move, end and scroll calls on
 * CAndroidApplication. onTouchEvent feeds every event to a GestureDetector, whose fling and scroll
 * callbacks queue copied events on MainActivity.gameThread. The game thread later passes each
 * queued GestureMotionEvent to handleEvent(GestureMotionEvent), which sends scrolls to onScroll,
 * drops flings and passes any other event to the raw MotionEvent handler.
 */
package com.telvinix.sf;

import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MultiTouchEventHandler implements GestureDetector.OnGestureListener,
        TouchHandler {

    private GestureDetector gesturedetector = null;

    public MultiTouchEventHandler(final Context ctx) {
        gesturedetector = new GestureDetector(ctx, this);
    }

    /**
     * Reports each finger by its pointer id rather than its index, so the native side can follow a
     * finger while others go down or up.
     */
    public void handleEvent(final MotionEvent event) {
        // The raw action still carries the pointer bits; only the switch and the later comparison
        // mask them off.
        int maskedAction = event.getAction();
        int pointerID = 0;
        int pointerIndex = 0;

        switch (maskedAction & MotionEvent.ACTION_MASK) {
        // first finger down only
        case MotionEvent.ACTION_DOWN:
            pointerIndex = 0;
            pointerID = event.getPointerId(pointerIndex);
            CAndroidApplication.onTouchBegin(pointerID,
                    event.getX(pointerIndex), event.getY(pointerIndex));
            break;
        // first finger lifted only
        case MotionEvent.ACTION_UP:
            pointerIndex = 0;
            pointerID = event.getPointerId(pointerIndex);
            CAndroidApplication.onTouchEnd(pointerID,
                    event.getX(pointerIndex), event.getY(pointerIndex));
            break;
        // second and subsequent finger
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            if (Build.VERSION.SDK_INT < 8) {
                // On old platforms the bits above the low action byte are used as the pointer id:
                // an action of 0x0105 gives id 1 and a masked action of ACTION_POINTER_DOWN.
                pointerID = maskedAction >> 8;
                pointerIndex = event.findPointerIndex(pointerID);
                assert (pointerIndex != -1);
            } else {
                // On newer platforms getActionIndex gives the index of the finger that changed,
                // and its id is looked up from that index.
                pointerIndex = event.getActionIndex();
                pointerID = event.getPointerId(pointerIndex);
            }
            float tx = event.getX(pointerIndex);
            float ty = event.getY(pointerIndex);
            if ((maskedAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
                CAndroidApplication.onTouchBegin(pointerID, tx, ty);
            else
                CAndroidApplication.onTouchEnd(pointerID, tx, ty);
            break;
        // move() and any other action: we have to broadcast all the active
        // touches with their own identifiers
        case MotionEvent.ACTION_MOVE:
        default:
            assert ((maskedAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE);
            // A move event carries every active pointer, so each one is reported; any other action
            // reaching the default branch is also reported as a move.
            for (pointerIndex = 0; pointerIndex < event.getPointerCount(); pointerIndex++) {
                pointerID = event.getPointerId(pointerIndex);
                CAndroidApplication.onTouchMove(pointerID,
                        event.getX(pointerIndex), event.getY(pointerIndex));
            }
            break;
        }
    }

    @Override
    public void handleEvent(GestureMotionEvent event) {
        // The first event is the copy taken at gesture start; for a scroll its pointer id is
        // paired with the second, current event's position.
        MotionEvent inputevent = event.GetFirstEvent();
        if (event.getEventType() == GestureMotionEvent.MotionEventType.Fling) {
            // flings are ignored
        } else if (event.getEventType() == GestureMotionEvent.MotionEventType.Scroll) {
            // Arg1 and Arg2 hold the distanceX and distanceY values that onScroll stored.
            CAndroidApplication.onScroll(inputevent.getPointerId(0), event
                    .GetSecondEvent().getX(0),
                    event.GetSecondEvent().getY(0), event.GetArg1(), event.GetArg2());

        } else {
            // Non-gesture events queued on the game thread go through the raw per-pointer handler
            // above.
            handleEvent(inputevent);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The detector's result is ignored in onTouchEvent, so these return values only matter to
        // the detector itself.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // The events are copied with obtain because the framework may reuse the originals after
        // this callback; without a game thread the fling is dropped.
        if (MainActivity.gameThread != null)
            MainActivity.gameThread.addEvent(new GestureMotionEvent(
                    GestureMotionEvent.MotionEventType.Fling, MotionEvent.obtain(e1),
                    MotionEvent.obtain(e2), velocityX, velocityY));
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Same queueing as onFling, with the scroll distances as the two arguments.
        if (MainActivity.gameThread != null)
            MainActivity.gameThread.addEvent(new GestureMotionEvent(
                    GestureMotionEvent.MotionEventType.Scroll, MotionEvent.obtain(e1),
                    MotionEvent.obtain(e2), distanceX, distanceY));
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs first so gesture callbacks are queued before the caller handles the raw event.
        gesturedetector.onTouchEvent(event);

        int maskedAction = (event.getAction() & MotionEvent.ACTION_MASK);
        // Accepts exactly the five actions handleEvent(MotionEvent) reports, so, for example,
        // ACTION_CANCEL returns false.
        boolean ret = (maskedAction == MotionEvent.ACTION_DOWN)
                || (maskedAction == MotionEvent.ACTION_POINTER_DOWN)
                || (maskedAction == MotionEvent.ACTION_MOVE)
                || (maskedAction == MotionEvent.ACTION_POINTER_UP)
                || (maskedAction == MotionEvent.ACTION_UP);
        return ret;
    }
}
