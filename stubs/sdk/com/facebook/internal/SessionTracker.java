/*
 * Stand-in for the Facebook 3.x SDK's session tracker (com.facebook.internal.SessionTracker):
 * follows the session it is given, or the active session while it is given none, and keeps its
 * status callback on the session it follows.
 */
package com.facebook.internal;

import android.content.Context;

import com.facebook.Session;

public class SessionTracker {
    private final Session.StatusCallback mCallback;
    private Session mSession;

    public SessionTracker(Context context, Session.StatusCallback callback, Session session, boolean startTracking) {
        mCallback = callback;
        // Tracks even when startTracking is false, unlike the SDK.
        setSession(session);
    }

    public Session getSession() {
        return mSession != null ? mSession : Session.getActiveSession();
    }

    public void setSession(Session session) {
        if (mSession != null) {
            mSession.removeCallback(mCallback);
        }
        mSession = session;
        if (session != null) {
            session.addCallback(mCallback);
        }
    }
}
