/*
 * Lazily created process-wide singleton holding lifecycle listeners; addListener skips any
 * listener already present, as judged by equals, so each appears at most once.
 */
package com.facebook.ssp.internal.logging.utils.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleRegistry {

    private List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();

    private static class Holder {
        public static final LifecycleRegistry INSTANCE = new LifecycleRegistry();
    }

    private LifecycleRegistry() {
    }

    public static LifecycleRegistry getInstance() {
        return Holder.INSTANCE;
    }

    public void addListener(LifecycleListener lifecycleListener) {
        if (!listeners.contains(lifecycleListener)) {
            listeners.add(lifecycleListener);
        }
    }


}
