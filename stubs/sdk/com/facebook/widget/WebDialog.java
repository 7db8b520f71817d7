/*
 * Stand-in for the Facebook 3.x SDK's web dialog (com.facebook.widget.WebDialog), feed form only:
 * shown over an open session it publishes its parameters to the feed (Request.publish) and completes
 * with the post id; with no open session it completes as cancelled.
 */
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog {
    private final Session mSession;
    private final Bundle mParameters;
    private final OnCompleteListener mListener;

    private WebDialog(Session session, Bundle parameters, OnCompleteListener listener) {
        mSession = session;
        mParameters = parameters;
        mListener = listener;
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public void show() {
        if (mSession == null || !mSession.isOpened()) {
            if (mListener != null) {
                mListener.onComplete(new Bundle(), new FacebookException("User canceled the feed dialog"));
            }
            return;
        }
        Bundle values = new Bundle();
        values.putString("post_id", Request.publish(mSession.getAccountName(), "feed dialog", new Bundle(mParameters)));
        if (mListener != null) {
            mListener.onComplete(values, null);
        }
    }

    public static class FeedDialogBuilder {
        private final Session mSession;
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            mSession = session;
            mParameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mSession, mParameters, mListener);
        }
    }
}
