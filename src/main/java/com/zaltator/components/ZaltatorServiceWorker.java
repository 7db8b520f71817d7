package com.zaltator.components;

import android.content.Context;

/**
 * One job of ZaltatorService, run on the service's worker thread.
 */
public abstract class ZaltatorServiceWorker implements Runnable {

	/**
	 * Used by jobs for preferences, network checks and requests.
	 */
	protected Context mCtx;

	public ZaltatorServiceWorker(Context context) {
		mCtx = context;
	}

	/**
	 * Whether what the job needs is there; run() does nothing otherwise.
	 */
	abstract boolean isAbleToRun();
}
