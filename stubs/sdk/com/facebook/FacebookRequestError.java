/*
 * Stand-in for the Facebook 3.x SDK's request error (com.facebook.FacebookRequestError).
 */
package com.facebook;

public final class FacebookRequestError {
    /**
     * Only two categories here; the SDK also has SERVER and OTHER.
     */
    public enum Category {
        AUTHENTICATION_REOPEN_SESSION, PERMISSION
    }

    private final Category mCategory;
    private final String mMessage;

    public FacebookRequestError(Category category, String message) {
        mCategory = category;
        mMessage = message;
    }

    public Category getCategory() {
        return mCategory;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError category:" + mCategory + ", message:" + mMessage + "}";
    }
}
