package com.telbevio.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Carries events through the SDK. A posted {@link ApiRequest} goes to the server through the
 * {@link ApiClient}, and its answer comes back on the main thread; a {@link JobGroup} sends its
 * requests; any other event is handed at once, on the posting thread, to the listeners registered
 * for its class or a superclass.
 */
public final class EventBus {
	private static final EventBus instance = new EventBus();

	/**
	 * LinkedHashMap keeps types in the order of their first registration, so listeners of earlier
	 * types hear an event first.
	 */
	private final Map<Class<? extends Event>, List<EventListener>> listeners =
			new LinkedHashMap<Class<? extends Event>, List<EventListener>>();

	public static EventBus getInstance() {
		return instance;
	}

	public synchronized void register(Class<? extends Event> type, EventListener listener) {
		List<EventListener> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<EventListener>();
			listeners.put(type, list);
		}
		// A listener registered twice is kept twice and hears each event twice; unregister removes
		// one copy per call.
		list.add(listener);
	}

	public synchronized void unregister(Class<? extends Event> type, EventListener listener) {
		List<EventListener> list = listeners.get(type);
		if (list != null) {
			list.remove(listener);
		}
	}

	public void post(Event event) {
		if (event instanceof ApiRequest) {
			ApiClient.getInstance().send((ApiRequest) event);
		} else if (event instanceof JobGroup) {
			((JobGroup) event).start();
		} else {
			deliver(event);
		}
	}

	void deliver(Event event) {
		// Listeners are copied under the lock and called outside it, so a listener may register or
		// unregister while being called without a ConcurrentModificationException.
		List<EventListener> hearing = new ArrayList<EventListener>();
		synchronized (this) {
			for (Map.Entry<Class<? extends Event>, List<EventListener>> entry : listeners.entrySet()) {
				// isInstance also matches superclasses, so a listener registered for both a class
				// and its superclass hears the event twice.
				if (entry.getKey().isInstance(event)) {
					hearing.addAll(entry.getValue());
				}
			}
		}
		for (EventListener listener : hearing) {
			listener.onEvent(event);
		}
	}
}
