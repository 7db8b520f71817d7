/*
 * Fragment whose button opens a Facebook SDK Session with the email and user_birthday read
 * permissions and, once the session is opened, requests the user's own profile through
 * MeRequestCallback. One SessionStatusCallback instance serves the open calls, restored sessions
 * and the onStart/onStop registration. onCreateView makes sure an active session exists, restoring
 * or creating one, and every other lifecycle method reads that global active session.
 */
package com.telbevio.sdk.social.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.telbevio.sdk.MeRequestCallback;
import com.telbevio.sdk.ProfileListener;
import com.telbevio.sdk.ResourceUtils;

import java.util.Arrays;

public class FbFragment extends Fragment implements View.OnClickListener {
    /**
     * The same instance must be added in onStart and removed in onStop.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();

    private ProfileListener listener;

    public static ProfileListener getListener(FbFragment fragment) {
        return fragment.listener;
    }

    public final void setListener(ProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Ids are looked up by name, so the app must define fb_fragment and fb_button.
        int layoutId = ResourceUtils.lookup.getLayoutId(context, "fb_fragment");
        View view = inflater.inflate(layoutId, container, false);
        int id = ResourceUtils.lookup.getId(context, "fb_button");
        view.findViewById(id).setOnClickListener(this);

        Session session = Session.getActiveSession();
        if (session == null) {
            // A saved Bundle exists only after recreation, and restoreSession gives back what
            // onSaveInstanceState stored.
            if (savedInstanceState != null) {
                Activity activity = getActivity();
                session = Session.restoreSession(activity, null, statusCallback, savedInstanceState);
            }
            // When nothing was saved or nothing was restored, a new, unopened session is used.
            if (session == null) {
                session = new Session(getActivity());
            }
            Session.setActiveSession(session);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        Session session = Session.getActiveSession();
        // A session that is neither opened nor closed, e.g. a freshly created one, is opened in
        // place; with the fragment as the OpenRequest source, the login result arrives in
        // onActivityResult.
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this)
                    .setPermissions(Arrays.asList("email", "user_birthday"))
                    .setCallback(statusCallback));
        } else {
            // Otherwise a new active session is opened, and true allows the login UI.
            Session.openActiveSession(getActivity(), this, true, statusCallback);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Session session = Session.getActiveSession();
        session.addCallback(statusCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        Session session = Session.getActiveSession();
        session.removeCallback(statusCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Session session = Session.getActiveSession();
        Activity activity = getActivity();
        // Passing the result on lets the session finish a login started in onClick.
        session.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }

    final class SessionStatusCallback implements Session.StatusCallback {
        private FbFragment fragment = FbFragment.this;

        @Override
        public final void call(Session session, SessionState state, Exception exception) {
            Log.e(FbFragment.class.getSimpleName(), "state=" + state.toString());
            if (session.isOpened()) {
                if (session != null && session.isOpened()) {
                    // Runs the me request asynchronously and hands this fragment to
                    // MeRequestCallback.
                    Request request = Request.newMeRequest(session, new MeRequestCallback(fragment));
                    request.executeAsync();
                }
            } else {
                // Any non-open state only logs, and a null exception logs an empty string.
                Log.e(FbFragment.class.getSimpleName(), exception == null ? "" : exception.toString());
            }
        }
    }
}
