/*
 * Stand-in for Google Play services' pending call (com.google.android.gms.common.api.PendingResult):
 * the stand-in services answer at once, so the result is known when the call returns; await()
 * gives it and a result callback hears it on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * Never blocks; the real await() refuses the main thread.
     */
    public R await() {
        return mResult;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(mResult));
    }
}
