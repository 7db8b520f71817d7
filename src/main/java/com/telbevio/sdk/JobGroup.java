package com.telbevio.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests sent together, one after another; once the last is answered the group's listener
 * hears of the group, failed with the first error if any request failed.
 */
public class JobGroup extends Event {
	private final List<ApiRequest> jobs = new ArrayList<ApiRequest>();
	private EventListener listener;
	private int pending;

	public void add(ApiRequest job) {
		jobs.add(job);
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	void start() {
		pending = jobs.size();
		for (ApiRequest job : jobs) {
			job.setListener(new JobListener());
			EventBus.getInstance().post(job);
		}
	}

	private final class JobListener implements EventListener {
		@Override
		public void onEvent(Event event) {
			if (!event.isSuccessful() && isSuccessful()) {
				fail(event.getError());
			}
			if (--pending == 0 && listener != null) {
				listener.onEvent(JobGroup.this);
			}
		}
	}
}
