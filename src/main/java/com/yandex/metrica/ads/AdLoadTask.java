/*
 * Runs one ad request for a listener, which it holds weakly. The listener supplies the URL, and
 * its parser factory turns the response into a result. onLoadComplete then picks callbacks by the
 * flag mask and tells the tracker the request is finished, identified by the start time taken at
 * construction. Integer error states become AdRequestError values through a static table.
 */
package com.yandex.metrica.ads;

import android.util.SparseArray;

import com.yandex.metrica.ads.utils.logger.AdLogger;

import java.io.IOException;
import java.io.InputStream;

final class AdLoadTask extends BaseAdTask {
    private static final SparseArray<AdRequestError> ERROR_CODES = new SparseArray<>();

    /**
     * Captured once; the tracker compares it in isValid to tell whether this task is still
     * current, and finish uses it to release the matching entry.
     */
    final long startTime;
    final AdRequestTracker adRequest;
    AdHelpers.FlagSet flags;

    AdLoadTask(AdRequestTracker adRequest, AdRequestListener listener) {
        super(listener);
        this.adRequest = adRequest;
        startTime = adRequest.getStartTime();
        // Flag 1 enables the raw callbacks, flag 2 the error and loaded-ad callbacks
        flags = new AdHelpers.FlagSet(3);
    }

    public static AdRequestError mapErrorCode(int errorCode) {
        // Codes missing from the table, such as 3, map to UNKNOWN_ERROR.
        return ERROR_CODES.get(errorCode, AdRequestError.UNKNOWN_ERROR);
    }

    @Override
    LoadTask parseResponse(AdRequestListener listener, InputStream inputStream) throws IOException
    {
        return listener.getParserFactory().parse(inputStream);
    }

    @Override
    protected String getUrl() {
        AdRequestListener listener = listenerRef.get();
        // The listener may already be collected, in which case there is no URL.
        return listener != null ? listener.getUrl() : null;
    }

    void setFlags(int flags) {
        // Replaces the default mask 3; for example, 1 keeps only the raw callbacks, so a failure
        // reaches onRawAdFailedToLoad.
        this.flags = new AdHelpers.FlagSet(flags);
    }

    protected void onLoadComplete(final AdLoadResult<String, AdRequestListener> result) {
        final AdRequestListener listener = listenerRef.get();
        Object[] logArgs = {state};
        AdLogger.logLoad();

        // An inactive task skips all listener callbacks; it finishes its tracker entry and only
        // notifies through AdUtils.
        if (!isActive()) {
            adRequest.finish(startTime);
            AdUtils.notifyListener(result);

        } else if (!adRequest.isValid(startTime)) {
            //Cancelled task
            state = 1;
            AdUtils.notifyListener(result);

        } else {
            // Error callback first, then raw-response or raw-error callback, then full-response
            if (listener != null && flags.has(2) && result == null) {
                listener.onAdFailedToLoad(mapErrorCode(state));
            }

            // Worked cases for a null result: with mask 3, only onAdFailedToLoad fires; with mask
            // 1, only onRawAdFailedToLoad fires.
            if (listener != null && flags.has(1)) {
                if (result != null) {
                    listener.onRawAdLoaded(result.getValue());
                } else if (!flags.has(2)) {
                    // Onerror wasn't called, call onRawerror
                    listener.onRawAdFailedToLoad(mapErrorCode(state));
                }
            }

            if (flags.has(2) && result != null) {
                // The result's own onLoaded step runs only when flag 2 is set and something was
                // loaded.
                result.onLoaded();
            }

            // Finished only after the callbacks, so the tracker still treats this task as current
            // while they run.
            adRequest.finish(startTime);
        }
    }

    @Override
    protected void onLoadComplete(LoadTask task) {
        onLoadComplete((AdLoadResult) task);
    }

    @Override
    protected void onFinished() {
        super.onFinished();
        // Also releases the tracker entry for this start time once the base task has finished.
        adRequest.finish(startTime);
    }

    static {
        ERROR_CODES.put(6, AdRequestError.NO_FILL_ERROR);
        ERROR_CODES.put(2, AdRequestError.UNEXPECTED_EXCEPTION_ERROR);
        ERROR_CODES.put(5, AdRequestError.INCORRECT_RESPONSE_DATA_ERROR);
        ERROR_CODES.put(8, AdRequestError.INVALID_RESPONSE_CODE_ERROR);
        ERROR_CODES.put(4, AdRequestError.MISCONFIGURED_REQUEST_ERROR);
        ERROR_CODES.put(9, AdRequestError.SERVICE_UNAVAILABLE_ERROR);
        ERROR_CODES.put(7, AdRequestError.NETWORK_FAILURE_ERROR);
    }
}
