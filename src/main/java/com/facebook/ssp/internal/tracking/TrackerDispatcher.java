/*
 * Fires the tracking urls registered for an ad event. Each call looks the event up in the map
 * given at construction; on a match it queues a task on a shared thread pool that requests every
 * url through one HttpRequester and logs a summary. A failure on one url is caught and logged, and
 * the loop moves on to the rest.
 */
package com.facebook.ssp.internal.tracking;

import android.content.Context;

import com.facebook.ssp.internal.AdLogType;
import com.facebook.ssp.internal.dev.Debug;
import com.facebook.ssp.internal.dto.TrackerSet;
import com.facebook.ssp.internal.dto.TrackingEvent;
import com.facebook.ssp.internal.http.HttpRequester;
import com.facebook.ssp.internal.http.RequestCallback;
import com.facebook.ssp.internal.util.NamedThreadFactory;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class TrackerDispatcher {

  private final static NamedThreadFactory threadFactory = new NamedThreadFactory();
  /**
   * Static, so all dispatchers share one cached pool, which adds threads on demand and reuses idle
   * ones.
   */
  private final static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool(threadFactory);
  private Map<TrackingEvent, TrackerSet> trackers;
  private HttpRequester httpClient;

  public TrackerDispatcher(Context context, Map<TrackingEvent, TrackerSet> trackers) {
    this.trackers = trackers;
    this.httpClient = new HttpRequester(context);
  }

  public void fire(final TrackingEvent event) {
    // Passing no log type means urls are sent without error-code substitution.
    fireTrackers(event, null);
  }

  public void fireTrackers(final TrackingEvent event, final AdLogType logType) {
    String msg = "Request firing " + event + " trackers.";
    if (this.trackers.containsKey(event)) {
      final TrackerSet set = this.trackers.get(event);
      msg += " - " + set.urls.size() + " trackers found";
      executor.submit(new Runnable() {
        @Override
        public void run() {
          StringBuilder builder = new StringBuilder("Firing trackers: ").append(set.getName());
          if (set.urls.size() > 0) {
            for (String tracker : set.urls) {
              // Substitution runs only for a creative-error log type; with error code 403, a url
              // containing [ERRORCODE] is sent with 403 in its place.
              if (logType != null && logType.isCreativeError()) {
                // Substitute the error code placeholder in the tracker url
                String errorCode = String.valueOf(logType.getErrorCode());
                tracker = tracker.replaceAll("\\[ERRORCODE\\]", errorCode);
                builder.append(" ").append(errorCode);
              }
              try {
                // A null callback ignores the response; only a thrown exception is recorded in the
                // log.
                TrackerDispatcher.this.httpClient.sendRequest(tracker, (RequestCallback) null);
              } catch (Exception ex) {
                builder.append("\n - " + event + " tracker failed: ").append(tracker);
              }
            }
          } else {
            builder.append(" (no pixel urls)");
          }
          Debug.v(builder.toString());
        }
      });
    } else {
      msg += "\n - no trackers found.";
    }
    // Logged on the caller's thread right away, possibly before the queued task has run.
    Debug.v(msg);
  }

}
