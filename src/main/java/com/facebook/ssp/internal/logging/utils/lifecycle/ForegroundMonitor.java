/*
 * Process-wide singleton that tracks whether the app is in the foreground and tells subscribed
 * listeners when it returns there. On construction it registers itself with the LifecycleRegistry
 * singleton and starts with resumed and foreground both true. The resumed, postPending and
 * foreground fields are package-visible, and ForegroundCheck reads and updates them.
 */
package com.facebook.ssp.internal.logging.utils.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.facebook.ssp.internal.logging.utils.concurrent.ExecutorProvider;

public class ForegroundMonitor implements LifecycleListener {

    /**
     * The holder class creates the instance on the first getInstance call, and class
     * initialization makes sure it is built only once.
     */
    private static class Holder {
        public static final ForegroundMonitor INSTANCE = new ForegroundMonitor(ExecutorProvider.getInstance());
    }
    public static ForegroundMonitor getInstance() {
        return Holder.INSTANCE;
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    boolean resumed;
    boolean postPending;
    boolean foreground;
    private List<ForegroundListener> listeners;
    private ExecutorProvider executor;

    private ForegroundMonitor(ExecutorProvider execr) {
        resumed = true;
        foreground = true;
        listeners = new CopyOnWriteArrayList<>();
        executor = execr;

        LifecycleRegistry.getInstance().addListener(this);
    }

    final void notifyForeground() {
        for (ForegroundListener list : listeners) {
            list.onForeground();
        }
    }

    public void addListener(ForegroundListener listener) {
        if (!listeners.contains(listener)) {
            listeners .add (listener);
        }
    }

    public boolean isForeground() {
        return foreground;
    }
}
