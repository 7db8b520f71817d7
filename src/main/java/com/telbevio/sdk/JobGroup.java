package com.telbevio.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests sent together, one after another, each with the tracking parameters added to the
 * group; once the last is answered the group's listener (or the callback added among the jobs)
 * hears of the group, failed with the first error if any request failed.
 */
public class JobGroup extends Event {
	private final List<ApiRequest> jobs = new ArrayList<ApiRequest>();
	private final List<TrackingParam> params = new ArrayList<TrackingParam>();
	private EventListener listener;
	private int pending;

	public void add(ApiRequest job) {
		jobs.add(job);
	}

	public void add(TrackingParam param) {
		params.add(param);
	}

	public void add(EventListener callback) {
		setListener(callback);
	}

	public void setListener(EventListener listener) {
		this.listener = listener;
	}

	void start() {
		// With no jobs the loop never runs, no listener is set, and the group's listener is never
		// called.
		pending = jobs.size();
		// The count is set before any job is posted, so an answer arriving during this loop cannot
		// reach zero before every job is out.
		for (ApiRequest job : jobs) {
			for (TrackingParam param : params) {
				job.put(param.name, param.value);
			}
			job.setListener(new JobListener());
			EventBus.getInstance().post(job);
		}
	}

	private final class JobListener implements EventListener {
		@Override
		public void onEvent(Event event) {
			// Only the first failing job sets the group's error; later failures still count down.
			if (!event.isSuccessful() && isSuccessful()) {
				fail(event.getError());
			}
			if (--pending == 0 && listener != null) {
				listener.onEvent(JobGroup.this);
			}
		}
	}
}
