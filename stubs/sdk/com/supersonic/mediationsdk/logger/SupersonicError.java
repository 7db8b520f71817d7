/*
 * Stand-in for the Supersonic mediation SDK's error (com.supersonic.mediationsdk.logger.SupersonicError).
 */
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
    private final String mMessage;

    public SupersonicError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
