package com.facebook.ssp.internal.server;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.AdParameters;
import com.facebook.ssp.internal.AdError;
import com.facebook.ssp.internal.AdLogType;
import com.facebook.ssp.internal.dev.Debug;
import com.facebook.ssp.internal.dto.Source;

import java.util.ArrayList;

/**
 * Fetches every valid source of a response at once, each under its own timeout, and reports the
 * whole request list once every timed source has ended.
 */
public class ParallelSourceRequester {

    public interface SourceListener {
        void onSourcesLoaded(ArrayList<SourceRequest> sources);
        void onSourceFailed(AdError error, Source source);
    }

    private SourceListener listener;
    private Context context;
    private ArrayList<SourceRequest> requests;
    private long startTimeMillis;
    private int timedRequestCount;
    private int completedRequestCount;
    private Handler handler;
    private AdParameters adParameters;

    public ParallelSourceRequester(Context context, AdParameters adParameters) {
        this.context = context;
        // Timeouts are posted to the main looper, so they run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.adParameters = adParameters;
    }

    public void setListener(SourceListener listener) {
        this.listener = listener;
    }

    /**
     * Counts one ended source; the list is reported when the count reaches the number of timed
     * sources.
     */
    private void onSourceDone() {
        completedRequestCount++;
        // every timed source ends by success, failure or timeout;
        // once all of them have ended, the collected requests are reported
        if (completedRequestCount == timedRequestCount) {
            Debug.i("Parallel calls completed in " + (System.currentTimeMillis() - startTimeMillis) + "ms.");

            listener.onSourcesLoaded(requests);
        }
    }

    /**
     * Throws MissingSourceException for a null response or a null or empty source list. The
     * reported list holds a request for every source in response order, including invalid ones,
     * which are never fetched.
     */
    public void requestSources(SourcesResponse sourcesResponse, final int remainingWrappers) throws MissingSourceException {
        if(sourcesResponse == null || sourcesResponse.getSources() == null || sourcesResponse.getSources().size() <= 0) {
            throw new MissingSourceException();
        }

        // Reset here so the requester can be reused for another response.
        timedRequestCount = 0;
        completedRequestCount = 0;

        requests = new ArrayList<>(sourcesResponse.getSources().size());

        for(Source source : sourcesResponse.getSources()) {
            final SourceRequest request = new SourceRequest(source, context, remainingWrappers);
            requests.add(request);

            // only use timeouts for valid sources
            if (source.isValid()) {
                // The logged total is measured from the first valid source, not from entry into
                // this method.
                if(timedRequestCount == 0) {
                    startTimeMillis = System.currentTimeMillis();
                }
                timedRequestCount++;
                final Runnable timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Debug.v("Canceling timed out source request No #" + timedRequestCount);
                        // cancel also clears the request's callback, so a late HTTP result cannot
                        // report this source a second time.
                        request.cancel();

                        // fire the timeout event
                        if(listener !=null) {
                            listener.onSourceFailed(AdLogType.AD_SOURCES_REQUEST_TIMEOUT.getAdLogEvent("Timeout after " + request.durationMillis + "ms for source url: " + request.source.url), request.source);
                        }

                        onSourceDone();
                    }
                };

                request.setCallback(new SourceRequest.RequestCallback() {
                    @Override
                    public void onSuccess() {
                        // cancel the timeout since the request has completed on its own
                        handler.removeCallbacks(timeoutRunnable);
                        onSourceDone();
                    }

                    @Override
                    public void onCompleted(SourceRequest request) {
                        // cancel the timeout since the request has completed on its own
                        handler.removeCallbacks(timeoutRunnable);
                        if(listener != null) {
                            switch (request.status) {
                                case TIMEOUT:
                                    // if we received a SourceRequest.RequestStatus.TIMEOUT, this implies the HttpRequester
                                    // timed out (and not us).  this is slightly different from the above where we
                                    // cancel the HttpRequester (since we hit our timeout).  in both cases, log a timeout
                                    // error
                                    listener.onSourceFailed(AdLogType.AD_SOURCES_REQUEST_TIMEOUT.getAdLogEvent("Timeout after " + request.durationMillis + "ms for source url: " + request.source.url), request.source);
                                    break;
                                case WRAPPER_LIMIT:
                                    // remainingWrappers is the budget the request started with,
                                    // not what was left when the limit was hit.
                                    listener.onSourceFailed(AdLogType.AD_SOURCES_REQUEST_FAILED.getAdLogEvent("Wrapper Limit of " + remainingWrappers + " reached"), request.source);
                                    break;
                                default:
                                    listener.onSourceFailed(AdLogType.AD_SOURCES_REQUEST_FAILED.getAdLogEvent(request.status.getDescription()), request.source);
                                    break;
                            }
                        }

                        // call source done regardless of whether there was failure or success
                        onSourceDone();
                    }
                });
                // schedule a timeout for this source request
                handler.postDelayed(timeoutRunnable, adParameters.getAdSourceTimeout());
                // The timeout is posted before fetching so that a request ending synchronously
                // still finds and removes it.
                request.fetchResponse();
            }
        }

        // no valid requests were made
        if (timedRequestCount == 0 && listener != null) {
            // With no timed sources onSourceDone never runs, so the list is reported here,
            // synchronously.
            listener.onSourcesLoaded(requests);
        }
    }

}
