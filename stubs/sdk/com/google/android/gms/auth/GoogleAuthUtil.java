/*
 * Stand-in for Google Play services' token source (com.google.android.gms.auth.GoogleAuthUtil):
 * the token is the one the device's account manager holds for that Google account and scope
 * (AccountManager, type "com.google"), which only a test's own call puts there.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                String token;
                try {
                    // Never throws UserRecoverableAuthException, which the SDK throws when the
                    // user must first consent.
                    token = manager.blockingGetAuthToken(account, scope, true);
                } catch (android.accounts.OperationCanceledException | android.accounts.AuthenticatorException e) {
                    throw new GoogleAuthException(e.getMessage());
                }
                if (token == null) {
                    throw new GoogleAuthException("No token of " + accountName + " for " + scope);
                }
                return token;
            }
        }
        throw new GoogleAuthException("Unknown account " + accountName);
    }

    /** The extras are the caller's own; the token comes as above. */
    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, GoogleAuthException {
        return getToken(context, accountName, scope);
    }

    /** Drops the token from the account manager, so the next getToken asks for a new one. */
    public static void invalidateToken(Context context, String token) {
        AccountManager.get(context).invalidateAuthToken("com.google", token);
    }
}
