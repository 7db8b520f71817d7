/*
 * Stand-in for Google's Play licensing library (LVL): the licence check against the Play Store's
 * licensing service. This licence server always refuses: every check answers dontAllow with
 * Policy.NOT_LICENSED, on a thread of its own as the service's answer comes.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    private final Context mContext;
    private final Policy mPolicy;
    private final String mPublicKey;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        mContext = context;
        mPolicy = policy;
        mPublicKey = encodedPublicKey;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        Thread answer = new Thread(new Runnable() {
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        }, "LicenseChecker");
        answer.start();
    }
}
