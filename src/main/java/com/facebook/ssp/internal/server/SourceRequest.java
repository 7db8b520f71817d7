/*
 * Fetches one ad source over HTTP, parses the body as VAST and, when the body is a wrapper,
 * follows its URL through a nested SourceRequest. fetchResponse starts the chain, and the HTTP
 * callback feeds handleResponse or handleError. These end in notifySuccess, which calls the
 * listener's onSuccess, or in finishWithStatus, which sets a failure status and calls onCompleted.
 * A nested request reports to its parent through the same callback, so a result climbs the wrapper
 * chain to the top request. cancel and release detach listeners and stop HTTP work, and they
 * cascade down that chain.
 */
package com.facebook.ssp.internal.server;

import android.content.Context;

import com.facebook.ssp.internal.dev.Debug;
import com.facebook.ssp.internal.dto.Source;
import com.facebook.ssp.internal.dto.VastAd;
import com.facebook.ssp.internal.http.HttpRequester;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class SourceRequest {


    // descriptive enumeration for HTTP request status
    public enum RequestStatus {
        /**
         * The description strings serve as failure messages when a status has no dedicated
         * handling in ParallelSourceRequester.
         */
        SUCCESS (0, "Successful ad source request"),
        EMPTY (1, "Empty ad source request"),
        IO_ERROR(300, "IO Error on ad source request"),
        TIMEOUT(301, "Ad source request timed out"),
        WRAPPER_LIMIT(302, "Ad source request wrapper limit reached");

        private int code;
        private String description;

        private RequestStatus(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

    }

    /**
     * onSuccess reports a usable response; onCompleted reports an ended request whose status field
     * tells why it failed.
     */
    public interface RequestCallback {
        void onSuccess();
        void onCompleted(SourceRequest request);
    }

    public Source source;
    /**
     * Starts as SUCCESS and is replaced only by finishWithStatus or cancel.
     */
    protected RequestStatus status;
    protected VastAd vastAd;
    protected int durationMillis = 0;

    private RequestCallback listener;
    private SourceRequest wrapperRequest;
    private HttpRequester httpClient;
    /**
     * Set true only by notifySuccess; finishWithStatus and cancel set it false, so isComplete
     * means the request succeeded rather than merely ended.
     */
    private boolean finished;
    private Context context;
    private long requestStartTimeMillis;
    private long httpStartTimeMillis;
    private long createdTimeMillis;
    /**
     * Each nested wrapper request gets one less: with 2, the child gets 1 and the grandchild 0,
     * and a wrapper found at 0 ends as WRAPPER_LIMIT, which is passed up through every parent.
     */
    private int remainingWrappers;
    private com.facebook.ssp.internal.http.RequestCallback httpCallback;


    public SourceRequest(Source source, Context context, int remainingWrappers) {
        this.source = source;
        this.status = RequestStatus.SUCCESS; // we'll change these if something unexpected happens
        this.remainingWrappers = remainingWrappers;
        createdTimeMillis = System.currentTimeMillis();
        this.context = context;
    }

    private void handleResponse(int statusCode, String body) {
        // Cleared first because the HTTP call is over, so a later release does not try to cancel
        // it.
        httpClient = null;

        if(body == null || body.length() == 0) {
            finishWithStatus(RequestStatus.EMPTY);
            return;
        }

        // try to parse VAST
        vastAd = VastParser.getInstance().parse(body);

        if(vastAd != null && vastAd.isWrapper()) {
            if(remainingWrappers > 0) {
                Debug.v("[" + source.url + "] * found VAST Wrapper url=" + vastAd.url);
                // The child keeps the same Source, so logs and failure messages still show the
                // original source url while its HTTP call goes to the wrapper's URL.
                wrapperRequest = new SourceRequest(source, context, remainingWrappers - 1);
                wrapperRequest.setCallback(new SourceRequest.RequestCallback() {
                    @Override
                    public void onSuccess() {
                        // Success from any depth is reported as this request's success, with
                        // durationMillis measured from this request's own start.
                        notifySuccess();
                    }
                    @Override
                    public void onCompleted(SourceRequest request) {
                        // this is the "parent" that spawned the wrapper request, so we'll finish with the status from the wrapped response
                        finishWithStatus(request.status);
                    }
                });

                wrapperRequest.startHttpRequest(vastAd.url);
            } else {
                // wrapper chain limit reached
                Debug.w("[" + source.url + "] * found VAST Wrapper but wrapper limit reached");
                finishWithStatus(RequestStatus.WRAPPER_LIMIT);
            }
            return;
        }

        // a response that is not VAST (or is corrupt) is still a successful http request
        notifySuccess();

    }

    private void finishWithStatus(RequestStatus status) {
        // Duration runs from the latest startHttpRequest call; if no HTTP call was started,
        // requestStartTimeMillis is still 0.
        durationMillis = (int) (System.currentTimeMillis() - requestStartTimeMillis);
        finished = false;
        this.status = status;
        httpClient = null;
        // After release the listener is null, so a late HTTP result on a cancelled request reaches
        // no one.
        if(listener != null) {
            listener.onCompleted(this);
        }
    }


    private void startHttpRequest(String url) {
        // retain a reference to our HTTP request in case we need to cancel because we timed out
        httpClient = new HttpRequester(context);

        // Timed here, not at construction; onStart measures its offset from createdTimeMillis
        // instead, which gives the two times in the logs.
        requestStartTimeMillis = System.currentTimeMillis();
        try {
            httpCallback = new com.facebook.ssp.internal.http.RequestCallback() {
                @Override
                public void onStart() {
                    httpStartTimeMillis = System.currentTimeMillis() - createdTimeMillis;
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    Debug.i("[" + url + "] ~ HTTP success start=" + httpStartTimeMillis + "ms total=" + (System.currentTimeMillis() - createdTimeMillis) + "ms ");
                    handleResponse(statusCode, response);
                }

                @Override
                public void onFailure(Throwable error, String responseBody) {
                    Debug.e("[" + url + "] ~ HTTP failed start=" + httpStartTimeMillis + "ms total=" + (System.currentTimeMillis() - createdTimeMillis) + "ms "+ source.url +" error=" + error);
                    handleError(error);
                }
            };
            httpClient.request(url, httpCallback);
        } catch (Exception e) {
            Debug.w("[" + url + "] ~ HTTP failed " + e.getMessage());
            finishWithStatus(RequestStatus.IO_ERROR);
        }
    }

    private void handleError(Throwable error) {
        // Connect and socket timeouts both map to TIMEOUT; every other error is IO_ERROR.
        if(error instanceof ConnectTimeoutException || error instanceof SocketTimeoutException) {
            finishWithStatus(RequestStatus.TIMEOUT);
        } else {
            finishWithStatus(RequestStatus.IO_ERROR);
        }
    }

    private void notifySuccess() {
        durationMillis = (int) (System.currentTimeMillis() - requestStartTimeMillis);
        finished = true;
        httpClient = null;
        if(listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Sets a callback for completion of this request
     */
    public void setCallback(RequestCallback callback) {
        this.listener = callback;
    }

    /**
     * returns true if the HTTP request completed successfully
     */
    public boolean isComplete() {
        return finished;
    }

    /**
     * Null unless a VAST wrapper was found and the limit allowed following it.
     */
    public SourceRequest getWrapper() {
        return wrapperRequest;
    }


    /**
     * executes/initiates the HTTP request
     * receive response on RequestCallback
     *
     */
    public void fetchResponse() {
        // An invalid source fails at once with IO_ERROR and makes no HTTP call.
        if (source.isValid()) {
            startHttpRequest(source.url);
        } else {
            Debug.w("Calling fetchResponse on invalid url");
            finishWithStatus(RequestStatus.IO_ERROR);
        }
    }

    /** use when cancelling this request because it timed out
     * (note that this doesn't notify on the listener)
     */
    public void cancel() {
        // Marks the request TIMEOUT without notifying the listener; the caller reports the timeout
        // itself.
        durationMillis = (int) (System.currentTimeMillis() - requestStartTimeMillis);
        finished = false;
        status = RequestStatus.TIMEOUT;
        if (wrapperRequest != null) {
            wrapperRequest.cancel();
        }
        release();
    }

    /** use when discarding this SourceRequest */
    public void release() {
        // The listener is cleared before the HTTP work is cancelled, so no callback from that
        // cancellation can reach it.
        listener = null;
        if (wrapperRequest != null) {
            wrapperRequest.setCallback(null);
            wrapperRequest.release();
        }
        if (httpClient != null) {
            httpClient.cancel(true);
            httpClient = null;
        }
        if (httpCallback != null) {
            httpCallback.cancel();
            httpCallback = null;
        }
    }

}
