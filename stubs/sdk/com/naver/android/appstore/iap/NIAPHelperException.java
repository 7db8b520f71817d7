/*
 * Stand-in for the Naver app store's in-app purchase exception (com.naver.android.appstore.iap;
 * served by no registry).
 */
package com.naver.android.appstore.iap;

public class NIAPHelperException extends Exception {
    public NIAPHelperException(String message, Throwable cause) {
        super(message, cause);
    }
}
