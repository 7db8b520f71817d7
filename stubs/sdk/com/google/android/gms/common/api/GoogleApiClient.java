/*
 * Stand-in for Google Play services' client (com.google.android.gms.common.api.GoogleApiClient).
 * connect() signs in the device's Google account (AccountManager, type ACCOUNT_TYPE), which only a
 * test's own call adds: with one, the client is connected to it and its callbacks hear
 * onConnected; with none, they hear onConnectionFailed with SIGN_IN_REQUIRED, resolved by the
 * sign-in screen (action ACTION_SIGN_IN). Callbacks come on the main thread.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {
    public static final String ACCOUNT_TYPE = "com.google";
    public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

    private final Context mContext;
    private final Set<Api<?>> mApis;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile String mAccountName;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = builder.mApis;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mFailedListener = builder.mFailedListener;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public void connect() {
        Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            mAccountName = accounts[0].name;
            // The connection hint is always null here, so no requests arrive with connecting.
            mHandler.post(() -> mConnectionCallbacks.onConnected(null));
        } else {
            Intent signIn = new Intent(ACTION_SIGN_IN).putExtra("accountType", ACCOUNT_TYPE);
            final ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, signIn);
            mHandler.post(() -> mFailedListener.onConnectionFailed(result));
        }
    }

    public void disconnect() {
        mAccountName = null;
    }

    public boolean isConnected() {
        return mAccountName != null;
    }

    /** The account the client is connected to, null while it is not. */
    public String getAccountName() {
        return mAccountName;
    }

    /** Throws, as the service does, for an API the client was not built with or before it is connected. */
    public void check(Api<?> api) {
        if (!mApis.contains(api)) {
            throw new IllegalArgumentException("GoogleApiClient is not configured to use " + api);
        }
        if (!isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class Builder {
        private final Context mContext;
        private final ConnectionCallbacks mConnectionCallbacks;
        private final OnConnectionFailedListener mFailedListener;
        private final Set<Api<?>> mApis = new HashSet<Api<?>>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            mContext = context.getApplicationContext();
            mConnectionCallbacks = callbacks;
            mFailedListener = listener;
        }

        /**
         * The options are dropped, so a GamesOptions setting has no effect here.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            mApis.add(api);
            return this;
        }

        public Builder addApi(Api<Void> api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
