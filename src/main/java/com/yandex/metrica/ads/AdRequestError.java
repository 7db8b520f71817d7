package com.yandex.metrica.ads;

import java.util.Locale;

/**
 * Fixed error instances are shared across requests. Each pairs a Code category with a
 * human-readable description, and several instances share one category, so the code alone does not
 * identify the exact cause.
 */
public final class AdRequestError {

    /**
     * There is no internet connection
     */
    static final AdRequestError NO_CONNECTION_ERROR = new AdRequestError(Code.NETWORK_ERROR,
            "No connection. Please check your internet connection");

    /**
     * A network error occurred during ad request
     */
    static final AdRequestError NETWORK_FAILURE_ERROR = new AdRequestError(Code.NETWORK_ERROR,
            "Ad request failed with network error");

    /**
     * Ad request is no fill
     */
    static final AdRequestError NO_FILL_ERROR = new AdRequestError(Code.NO_FILL,
            "Ad request completed successfully, but there is no ad available");

    /**
     * Invalid blockID
     */
    static final AdRequestError INVALID_BLOCK_ID_ERROR = new AdRequestError(Code.INVALID_REQUEST,
            "Invalid Block ID");

    /**
     * Invalid ad size
     */
    static final AdRequestError INVALID_AD_SIZE_ERROR = new AdRequestError(Code.INVALID_REQUEST,
            "Invalid ad size");

    /**
     * Yandex.Metrica not initialized
     */
    static final AdRequestError NOT_INITIALIZED_ERROR = new AdRequestError(Code.INVALID_REQUEST,
            "Yandex Metrica isn't initialized with API key");

    /**
     * Ad request configured incorrectly
     */
    static final AdRequestError MISCONFIGURED_REQUEST_ERROR = new AdRequestError(Code.INVALID_REQUEST,
            "Ad request configured incorrectly");

    /**
     * Unknown error
     */
    static final AdRequestError UNKNOWN_ERROR = new AdRequestError();

    /**
     * Service temporarily unavailable
     */
    static final AdRequestError SERVICE_UNAVAILABLE_ERROR = new AdRequestError(Code.INTERNAL_ERROR,
            "Service temporary unavailable");
    /**
     * Invalid response code
     */
    static final AdRequestError INVALID_RESPONSE_CODE_ERROR = new AdRequestError(Code.INTERNAL_ERROR,
            "Invalid server response code");
    /**
     * The server returned invalid or corrupted data.
     */
    static final AdRequestError INCORRECT_RESPONSE_DATA_ERROR = new AdRequestError(Code.INTERNAL_ERROR,
            "Incorrect data in server response");
    /**
     * Internal state problem
     */
    static final AdRequestError INCOMPLETE_STATE_ERROR = new AdRequestError(Code.INTERNAL_ERROR,
            "Internal state wasn't completely configured");
    /**
     * Not enough space to show ad
     */
    static final AdRequestError NOT_ENOUGH_SPACE_ERROR = new AdRequestError(Code.INTERNAL_ERROR,
            "Ad was loaded successfully, but there is not enough space to display it");
    /**
     * The WebView database is inoperable.
     */
    static final AdRequestError WEBVIEW_DATABASE_ERROR = new AdRequestError(Code.SYSTEM_ERROR,
            "android.webkit.WebView database is inoperable");
    /**
     * An unexpected exception occurred during ad request.
     */
    static final AdRequestError UNEXPECTED_EXCEPTION_ERROR = new AdRequestError(Code.INTERNAL_ERROR,
            "Ad request failed with unexpected exception");
    /**
     * Holds one of the Code constants, though the constructor does not check that the value is in
     * range.
     */
    private final int code;
    private final String description;

    /**
     * Yields code 0 (UNKNOWN_ERROR) with the description "Unknown error", as used by UNKNOWN_ERROR.
     */
    AdRequestError() {
        this(Code.UNKNOWN_ERROR, "Unknown error");
    }

    AdRequestError(final int code, final String description) {
        this.code = code;
        this.description = description;
    }

    /**
     * Get the error code.
     *
     * @return the error code.
     */
    public int getCode() {
        return code;
    }

    /**
     * Get the error description.
     *
     * @return the error description.
     */
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Locale.US keeps %d formatting independent of the device locale, e.g. "AdRequestError
        // (code: 3, description: Ad request failed with network error)".
        return String.format(Locale.US, "AdRequestError (code: %d, description: %s)", code, description);
    }

    /**
     * Codes are plain ints from 0 to 5 rather than an enum; callers compare against these
     * constants.
     */
    public static final class Code {

        /**
         * Unknown error
         */
        public static final int UNKNOWN_ERROR = 0;
        /**
         * Internal error
         */
        public static final int INTERNAL_ERROR = 1;
        /**
         * Invalid request
         */
        public static final int INVALID_REQUEST = 2;
        /**
         * Network error
         */
        public static final int NETWORK_ERROR = 3;
        /**
         * No ad available
         */
        public static final int NO_FILL = 4;
        /**
         * System error
         */
        public static final int SYSTEM_ERROR = 5;
    }


}
