/*
 * Hosts the rendering surface, forwards its lifecycle callbacks to the shared game thread, and
 * sends each touch first to the touch handler and then, if it is accepted, queues a copy for the
 * game thread.
 */
package com.telvinix.sf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	private TouchHandler touchHandler;

	public GameView(Context context, TouchHandler touchHandler) {
		super(context);
		setId(0);
		this.touchHandler = touchHandler;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchHandler != null) {
			if (!touchHandler.onTouchEvent(event)) {
				return false;
			}

			// queue a copy for the game thread
			if (MainActivity.gameThread != null) {
				MainActivity.gameThread.addEvent(new GestureMotionEvent(
						MotionEvent.obtain(event)));
			}
		}
		return true;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		MainActivity.gameThread.surfaceChanged(w, h);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		MainActivity.gameThread.surfaceCreated();
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		MainActivity.gameThread.surfaceDestroyed();
	}
}
