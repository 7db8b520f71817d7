/*
 * Forwards results given to this ResultReceiver to a listener held only weakly, so the receiver
 * does not keep that listener alive. Results that arrive before setListener, or after the listener
 * has been collected, are dropped.
 */
package com.yandex.metrica.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

final class WeakResultReceiver extends ResultReceiver {

    private WeakReference<ResultListener> listener = new WeakReference<ResultListener>(null);

    /**
     * When the handler is non-null, the platform runs onReceiveResult on that handler's thread.
     */
    public WeakResultReceiver(final Handler handler) {
        super(handler);
    }

    /**
     * Replaces any earlier listener, and passing null stops delivery.
     */
    void setListener(final ResultListener newListener) {
        listener = new WeakReference<ResultListener>(newListener);
    }

    @Override
    protected void onReceiveResult(final int resultCode, final Bundle resultData) {
        if (null != listener) {
            ResultListener callback = listener.get();
            if (null != callback) {
                callback.onResult(resultCode, resultData);
                com.yandex.metrica.ads.utils.logger.Logger.log();
            }
        }
    }

    static interface ResultListener {

        void onResult(int resultCode, Bundle resultData);
    }
}
