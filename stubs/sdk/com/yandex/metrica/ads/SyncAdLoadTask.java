/*
 * Stand-in for the Yandex ads SDK's SyncAdLoadTask (com.yandex.metrica.ads): runs an ad request
 * and hands its result to the task, both on the calling thread.
 */
package com.yandex.metrica.ads;

final class SyncAdLoadTask {
    private final BaseAdTask task;

    SyncAdLoadTask(BaseAdTask task) {
        this.task = task;
    }

    void execute() {
        task.onLoadComplete(task.load());
        task.onFinished();
    }
}
