/*
 * Starts ad loads through a single AdRequestTracker that every call shares. Plain loads and
 * reloads get their task from the listener given at construction, and native ads get a
 * NativeAdLoadTask. destroy cancels all tracked tasks and then drops the listener, so the load
 * methods need a live listener and must not be used after destroy.
 */
package com.yandex.metrica.ads;

import com.yandex.metrica.ads.nativeads.NativeAdCallback;
import com.yandex.metrica.ads.nativeads.NativeAdSet;
import com.yandex.metrica.ads.utils.logger.AdLogger;

import java.util.Set;
import java.util.concurrent.TimeUnit;

class AdLoaderController implements Releasable
{
    static class LoadTimeouts {
        /**
         * The three timeouts come to 3000, 10000 and 30000 ms.
         */
        static final int TIMEOUT_SHORT = (int) TimeUnit.SECONDS.toMillis(3);
        static final int TIMEOUT_MEDIUM = (int) TimeUnit.SECONDS.toMillis(10);
        static final int TIMEOUT_LONG = (int) TimeUnit.SECONDS.toMillis(30);
    }
    
    private AdRequestListener context;
    private final AdRequestTracker loader;
   
    public AdLoaderController(AdRequestListener context)
    {
        this.context = context;
        loader = new AdRequestTracker();
    }

    void load() {
        AdLoadTask task = context.createTask(loader);
        // Starting through the shared tracker makes this task's start time the current one, which
        // AdLoadTask checks before delivering results.
        loader.start(task);
    }
    void loadNativeAds(Set<NativeAdSet> ads, NativeAdCallback callback) {
        NativeAdLoadTask task = new NativeAdLoadTask(ads, context, callback);
        loader.start(task);
        Object[] logArgs = {loader.getStartTime()};
        AdLogger.logLoad();
    }

    void reload() {
        AdLoadTask task = context.createTask(loader, 1);
        loader.start(task);
    }

    @Override
    public void destroy()
    {
        // Tasks are cancelled while the listener is still set, and only then is it cleared.
        cancel();
        this.context = null;
    }
    
    @Override
    public boolean isDestroyed()
    {
        return false;
    }

    void cancel() {
        loader.cancelAll();
    }
}
