/*
 * Stand-in for the Facebook 3.x SDK's activity lifecycle helper (com.facebook.UiLifecycleHelper):
 * makes sure there is an active session and keeps the activity's status callback on it while the
 * activity is resumed.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Activity mActivity;
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        // The saved state is ignored in this stub; the real helper restores the session from it.
        if (Session.getActiveSession() == null) {
            Session.setActiveSession(new Session.Builder(mActivity).build());
        }
    }

    public void onResume() {
        Session session = Session.getActiveSession();
        if (session != null && mCallback != null) {
            session.addCallback(mCallback);
        }
    }

    /** Sessions of the stand-in open without a login screen, so no result is theirs. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Sessions of the stand-in live as long as the process; there is nothing to save. */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null && mCallback != null) {
            session.removeCallback(mCallback);
        }
    }

    public void onDestroy() {
        onPause();
    }
}
