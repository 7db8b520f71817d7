/*
 * Stand-in for the Yandex ads SDK's task executors (com.yandex.metrica.ads): the background
 * threads that ad requests and report pings run on.
 */
package com.yandex.metrica.ads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class TaskExecutors {
    static final Executor EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "YandexAds");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutors() {
    }
}
