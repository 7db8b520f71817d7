/*
 * Fragment for Google sign-in: its button opens the account picker, the chosen account name starts
 * TokenFetchTask, and the task trades that name for an OAuth2 token and then fetches the profile
 * over HTTP. Without Google Play services the fragment returns a hidden placeholder view instead.
 * A parsed ProfileResult goes to the listener; otherwise onPostExecute shows errorMessage in an
 * error dialog. A recoverable auth error starts a recovery activity whose OK result re-enters
 * onActivityResult under the second request code and runs the fetch again.
 */
package com.telbevio.sdk.social.gms;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.telbevio.sdk.ProfileListener;
import com.telbevio.sdk.ProfileResult;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.SocialProfile;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GmsFragment extends Fragment implements View.OnClickListener {
    /**
     * Preselected in the picker: the first device account, or null when there is none.
     */
    private Account account;
    private ProfileListener listener;

    public final void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        Context context = inflater.getContext();
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            int layoutId = ResourceUtils.lookup.getLayoutId(context, "gms_fragment");
            view = inflater.inflate(layoutId, container, false);
            int id = ResourceUtils.lookup.getId(context, "gms_button");
            view.findViewById(id).setOnClickListener(this);
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccounts();
            // getAccounts returns accounts of every type, so this one need not be a Google
            // account.
            account = accounts.length > 0 ? accounts[0] : null;
        } else {
            // Play services are missing: hide the sign-in button
            view = new View(context);
            view.setTag("fake view");
            view.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        String[] accountTypes = new String[] { "com.google" };
        // Only com.google accounts are offered, and alwaysPromptForAccount true shows the picker
        // even when only one account matches.
        Intent intent = AccountPicker.newChooseAccountIntent(
                account, null, accountTypes, true, null, null, null, null);
        // This request code comes back in onActivityResult, where it starts the fetch.
        startActivityForResult(intent, 12347);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker or recovery reaches super without a fetch.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                switch (requestCode) {
                    case 12347:
                    // The picker and the recovery started from fetchToken both lead here, and each
                    // starts a fetch with the account name from the result data.
                    case 12348:
                        String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        // execute runs fetchToken on a background thread and delivers its result
                        // to onPostExecute on the main thread.
                        new TokenFetchTask().execute(new String[] { accountName });
                        break;
                    default:
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    final class TokenFetchTask extends AsyncTask {
        /**
         * Written by fetchToken on the background thread and read afterwards in onPostExecute.
         */
        private String errorMessage;
        private GmsFragment fragment = GmsFragment.this;

        @Override
        protected final Object doInBackground(Object... params) {
            // execute received a String[] as its varargs, so params is that array and the cast
            // holds.
            return fetchToken((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object o) {
            SocialProfile result = (SocialProfile) o;
            if (result == null) {
                // The fragment may be detached by now, and then no dialog is shown.
                if (fragment.getActivity() != null) {
                    ResourceUtils.lookup.createErrorDialog(fragment.getActivity(), errorMessage).show();
                }
            } else if (fragment.listener != null) {
                // fetchToken only returns a ProfileResult or null, so this cast holds.
                fragment.listener.onProfileReceived((ProfileResult) result);
            }
        }

        private SocialProfile fetchToken(String... accountName) {
            String account = accountName[0];
            try {
                Bundle bundle = new Bundle();
                bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account);
                // The scopes follow the oauth2: prefix, separated by single spaces, which is the
                // form getToken takes for several scopes.
                StringBuilder token = new StringBuilder("oauth2:");
                token.append("https://www.googleapis.com/auth/userinfo.profile").append(' ');
                token.append("https://www.googleapis.com/auth/plus.login").append(' ');
                token.append("https://www.googleapis.com/auth/plus.me").append(' ');
                token.append("https://www.googleapis.com/auth/userinfo.email");
                Activity activity = fragment.getActivity();
                if (activity == null) {
                    // Without an activity, no token request or network call is made.
                    return null;
                }
                // getToken blocks, which is why this runs in doInBackground; from here on the
                // builder holds the token.
                token = new StringBuilder(GoogleAuthUtil.getToken(activity, account, token.toString(), bundle));

                // The string resource gms_people_url, where defined, takes the place of Google's address.
                StringBuilder url = new StringBuilder(ResourceUtils.lookup.getIdentifier(activity, "string", "gms_people_url") != 0
                        ? ResourceUtils.lookup.getString(activity, "gms_people_url") : "https://www.googleapis.com/plus/v1/people/me");
                // The token travels as a query parameter, e.g. .../people/me?access_token=<token>.
                url.append("?access_token=").append(token);
                HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();

                // getResponseCode sends the request, and an IOException here lands in the
                // transient branch.
                int serverCode = connection.getResponseCode();
                switch (serverCode) {
                    case HttpURLConnection.HTTP_OK:
                        Gson gson = new Gson();
                        InputStreamReader reader = new InputStreamReader(connection.getInputStream());
                        ProfileResult profileResult = gson.fromJson(reader, ProfileResult.class);
                        profileResult.setAccount(account);
                        reader.close();
                        return profileResult;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        // Invalidating the rejected token makes the next getToken call fetch a
                        // fresh one instead of returning it again.
                        GoogleAuthUtil.invalidateToken(activity, token.toString());
                        errorMessage = "Server auth error " + HttpURLConnection.HTTP_UNAUTHORIZED;
                        Log.i(GmsFragment.class.getSimpleName(), errorMessage);
                        break;
                    default:
                        errorMessage = "Server returned code: " + serverCode;
                        Log.e(GmsFragment.class.getSimpleName(), errorMessage);
                        break;
                }

            } catch (GooglePlayServicesAvailabilityException playEx) {
                // GooglePlayServicesAvailabilityException extends UserRecoverableAuthException, so
                // it must be caught first or the recovery branch would take it.
                errorMessage = "Google registration isn't available";
            } catch (UserRecoverableAuthException userRecoverableException) {
                // The user can fix this, e.g. by granting access to the account.
                // Forward the user to the recovery activity.
                fragment.startActivityForResult(
                        userRecoverableException.getIntent(), 12348);
            } catch (IOException transientEx) {
                // Network or server error
                errorMessage = "Try again later";
            } catch (GoogleAuthException authEx) {
                // GoogleAuthException is the parent of both exceptions above, so it is caught last
                // and gets only the remaining auth failures.
                errorMessage = "Selected user can't be registered";
            }
            // Each path other than HTTP_OK returns null, here or above, and onPostExecute treats
            // null as an error.
            return null;
        }
    }
}
