/*
 * Runs submitted runnables one at a time, in submission order, on a backing executor. execute
 * wraps each runnable and queues it, and starts the head of the queue only when no task is active.
 * Each wrapper, once its runnable ends, polls the next task and hands it to the backing executor.
 * The queue and the active-task field are only read or changed inside methods synchronized on this
 * instance.
 */
package com.facebook.ssp.internal.logging.utils.concurrent;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Serial executor that uses the injected executor to schedule each wrapped runnable one after the
 * other.
 */
public class SerialExecutor implements Executor {

    public static class SerialExecutorBuilder {
        private final Executor executor;

        SerialExecutorBuilder(Executor executor) {
            this.executor = executor;
        }

        public static SerialExecutorBuilder create() {
            return new SerialExecutorBuilder(DefaultExecutor.getExecutor());
        }

        public SerialExecutor build() {
            return new SerialExecutor(this);
        }
    }

    private final Queue<TaskWrapper> taskQueue;
    private final Executor executor;
    /**
     * Null means idle, so the next execute call starts work at once.
     */
    private TaskWrapper activeTask;

    private SerialExecutor(SerialExecutorBuilder builder) {
        executor = builder.executor;
        taskQueue = new LinkedList<>();
    }

    private synchronized void scheduleNext() {
        // Polling an empty queue returns null here, which marks the executor idle.
        activeTask = taskQueue.poll();
        if (activeTask != null) {
            executor.execute(activeTask);
        }
    }

    @Override
    public synchronized void execute(final Runnable r) {
        taskQueue.add(new TaskWrapper(r));
        if (activeTask == null) {
            scheduleNext();
        }
    }

    class TaskWrapper implements Runnable {
        private final Runnable runnable;

        TaskWrapper(final Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            // scheduleNext runs even if the runnable throws, so later tasks still start.
            try {
                runnable.run();
            } finally {
                scheduleNext();
            }
        }
    }
}
