/*
 * Hands events from producers to a consumer through one unbounded blocking queue held by a
 * singleton. track wraps a name and JSON data and enqueues it without blocking. handle blocks
 * until an event is available and returns the oldest one, in insertion order.
 */
package com.zaltator.managers;

import com.zaltator.entities.ZaltatorEvent;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class ZaltatorEventManager {
    private LinkedBlockingQueue<ZaltatorEvent> mLinkedBlockingQueue;

    private static ZaltatorEventManager sInstance;
    private static final Object INSTANCE_LOCK = new Object();

    public static synchronized ZaltatorEventManager getInstance() {
        synchronized (INSTANCE_LOCK) {
            if (sInstance == null) {
                sInstance = new ZaltatorEventManager();
            }
            return sInstance;
        }
    }

    private ZaltatorEventManager() {
        mLinkedBlockingQueue = new LinkedBlockingQueue<>();
        Logger.v("ZaltatorEventManager", "initialized");
    }

    /**
     * Interrupts are swallowed and the wait resumes, so handle returns only with an event and
     * cannot be stopped by interrupting its thread.
     */
    public ZaltatorEvent handle() {
        ZaltatorEvent zaltatorEvent = null;
        while (zaltatorEvent == null) {
            try {
                zaltatorEvent = mLinkedBlockingQueue.take();
            } catch (InterruptedException e) {
                // keep waiting for an event
            }
        }
        Logger.i("ZaltatorEventManager", "event ["+zaltatorEvent.getName() + "] was collected");

        return zaltatorEvent;
    }

    public void track(String name, JSONObject data) {
        ZaltatorEvent event = new ZaltatorEvent(name, data);
        mLinkedBlockingQueue.add(event);
        Logger.v("ZaltatorEventManager", "tracked event ["+name + "]");
    }
}
