/*
 * Stand-in for the Yandex ads SDK's AdRequestTracker (com.yandex.metrica.ads): starts an owner's
 * ad requests. Each request carries the start time it was made under; finishing or cancelling
 * starts a new period, so a request of an earlier one is no longer valid.
 */
package com.yandex.metrica.ads;

import java.util.ArrayList;
import java.util.List;

final class AdRequestTracker {
    private final List<BaseAdTask> tasks = new ArrayList<BaseAdTask>();
    private long startTime = System.nanoTime();

    long getStartTime() {
        return startTime;
    }

    void start(BaseAdTask task) {
        tasks.add(task);
        AdHelpers.executeTask(task);
    }

    void cancelAll() {
        for (BaseAdTask task : tasks) {
            task.onFinished();
        }
        tasks.clear();
        startTime = System.nanoTime();
    }

    boolean isValid(long time) {
        return time == startTime;
    }

    void finish(long time) {
        if (isValid(time)) {
            tasks.clear();
            startTime = System.nanoTime();
        }
    }
}
