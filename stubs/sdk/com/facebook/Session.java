/*
 * Stand-in for the Facebook 3.x SDK's login session (com.facebook.Session). A session opens only
 * when the device holds a Facebook account (AccountManager, type ACCOUNT_TYPE), which only a
 * test's own call adds; it then holds the permissions asked for. Without one, opening fails as a
 * cancelled login. State changes are reported to the session's callbacks.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {
    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private static Session sActiveSession;

    private final Context mContext;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState = SessionState.CREATED;
    private String mAccountName;

    private static final String SAVED = "com.facebook.Session.saved";

    public Session(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /** A session kept by saveSession comes back new, its callback added; none was kept: null. */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
            Bundle bundle) {
        // Only a flag is saved, so the session that comes back starts in CREATED with no account
        // or permissions, while the SDK brings back the saved token and state.
        if (bundle == null || !bundle.getBoolean(SAVED)) {
            return null;
        }
        Session session = new Session(context);
        session.addCallback(callback);
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        bundle.putBoolean(SAVED, session != null);
    }

    /** A new active session, opened for reading at once when a login may be shown. */
    public static Session openActiveSession(Activity activity, android.support.v4.app.Fragment fragment,
            boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        setActiveSession(session);
        if (allowLoginUI) {
            // Without allowLoginUI the SDK still opens from a cached token if one exists, but here
            // the session stays CREATED.
            session.openForRead(new OpenRequest(fragment).setCallback(callback));
        }
        return session;
    }

    /** Logins end at once here, so no result is ever awaited. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    /** The name of the account the session was opened with, null while it is not open. */
    public String getAccountName() {
        return mAccountName;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
    }

    public void addCallback(StatusCallback callback) {
        synchronized (mCallbacks) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.remove(callback);
        }
    }

    public void openForRead(OpenRequest request) {
        open(request);
    }

    public void openForPublish(OpenRequest request) {
        open(request);
    }

    private void open(OpenRequest request) {
        if (request.mCallback != null) {
            addCallback(request.mCallback);
        }
        // No login screen is shown; the first device account of ACCOUNT_TYPE is taken, and every
        // permission asked for is granted without asking the user.
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            change(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Log in attempt was cancelled"));
            return;
        }
        mAccountName = accounts[0].name;
        grant(request.mPermissions);
        change(SessionState.OPENED, null);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    private void requestNewPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("New permissions asked for a session that is not open");
        }
        // New permissions are granted at once, with no dialog as in the SDK.
        grant(request.mPermissions);
        change(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    private void grant(List<String> permissions) {
        for (String permission : permissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
    }

    public void close() {
        mPermissions.clear();
        mAccountName = null;
        change(SessionState.CLOSED, null);
    }

    private void change(SessionState state, Exception exception) {
        mState = state;
        List<StatusCallback> callbacks;
        synchronized (mCallbacks) {
            callbacks = new ArrayList<StatusCallback>(mCallbacks);
        }
        for (StatusCallback callback : callbacks) {
            callback.call(this, state, exception);
        }
    }

    @Override
    public String toString() {
        return "{Session state:" + mState + ", account:" + mAccountName + ", permissions:" + mPermissions + "}";
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * The application id is dropped, although the SDK ties the session to it.
         */
        public Builder setApplicationId(String applicationId) {
            return this;
        }

        public Session build() {
            return new Session(mContext);
        }
    }

    public static final class OpenRequest {
        private final List<String> mPermissions = new ArrayList<String>();
        private StatusCallback mCallback;

        /**
         * The activity or fragment is ignored, since no login screen is ever started.
         */
        public OpenRequest(Activity activity) {
        }

        public OpenRequest(android.support.v4.app.Fragment fragment) {
        }

        /**
         * Ignored, so posts carry no audience here.
         */
        public OpenRequest setDefaultAudience(SessionDefaultAudience audience) {
            return this;
        }

        public OpenRequest setPermissions(String... permissions) {
            mPermissions.clear();
            mPermissions.addAll(Arrays.asList(permissions));
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            mPermissions.clear();
            mPermissions.addAll(permissions);
            return this;
        }

        /**
         * Ignored, because no login behaviour applies when the device account is used directly.
         */
        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            mCallback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> mPermissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            mPermissions = new ArrayList<String>(permissions);
        }
    }
}
