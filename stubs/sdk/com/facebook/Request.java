/*
 * Stand-in for the Facebook 3.x SDK's graph request (com.facebook.Request). Requests run against
 * the session: one that is not open fails with AUTHENTICATION_REOPEN_SESSION, a post without the
 * "publish_actions" permission (or a friends list without "user_friends") fails with PERMISSION.
 * Otherwise "me" is the session's account, the account has no friends, and every status update
 * or photo is published: recorded in standin.SdkRecord ("Facebook.publish", with the account, the
 * message and the photo's size) for a run to read.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import standin.SdkRecord;

public class Request {
    private static final String PUBLISH = "publish_actions";
    private static final String FRIENDS = "user_friends";

    private static int sPosts;

    private final Session mSession;
    private final String mPath;
    private final Bitmap mPhoto;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    private Request(Session session, String path, Bitmap photo, Callback callback) {
        mSession = session;
        mPath = path;
        mPhoto = photo;
        mCallback = callback;
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, response -> callback.onCompleted(response.mUser, response));
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, response -> callback.onCompleted(response.mUsers, response));
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        Request request = new Request(session, "me/feed", null, callback);
        request.mParameters.putString("message", message);
        return request;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        return new Request(session, "me/photos", image, callback);
    }

    /**
     * Each request runs on its own thread, whereas the SDK sends them together as one Graph batch.
     */
    public static void executeBatchAsync(Request... requests) {
        for (Request request : requests) {
            request.executeAsync();
        }
    }

    public Bundle getParameters() {
        return mParameters;
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public Response executeAndWait() {
        Response response = run();
        if (mCallback != null) {
            mCallback.onCompleted(response);
        }
        return response;
    }

    public void executeAsync() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Response response = run();
            if (mCallback != null) {
                handler.post(() -> mCallback.onCompleted(response));
            }
        }).start();
    }

    /**
     * No network call is made: the answer comes from the session alone, where the SDK asks the
     * Graph API and permission errors come back from the server.
     */
    private Response run() {
        if (mSession == null || !mSession.isOpened()) {
            return failure(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION, "No open session");
        }
        String account = mSession.getAccountName();
        if (mPath.equals("me")) {
            return new Response(null, new GraphUser(account), null, account);
        }
        if (mPath.equals("me/friends")) {
            if (!mSession.getPermissions().contains(FRIENDS)) {
                return failure(FacebookRequestError.Category.PERMISSION, "Missing permission " + FRIENDS);
            }
            // The friends list is always empty in this stub.
            return new Response(null, null, new ArrayList<GraphUser>(), account);
        }
        if (!mSession.getPermissions().contains(PUBLISH)) {
            return failure(FacebookRequestError.Category.PERMISSION, "Missing permission " + PUBLISH);
        }
        Bundle post = new Bundle(mParameters);
        if (mPhoto != null) {
            post.putInt("width", mPhoto.getWidth());
            post.putInt("height", mPhoto.getHeight());
        }
        return new Response(null, null, null, publish(account, mPath, post));
    }

    /** Records the post as published by the account to the path and gives its id. */
    public static synchronized String publish(String account, String path, Bundle post) {
        post.putString("path", path);
        post.putString("account", account);
        SdkRecord.add("Facebook.publish", post);
        // The id is the account name and a process-wide count (the first post of "Ann" gives
        // "Ann_1"), not an id from the Graph API.
        return account + "_" + ++sPosts;
    }

    private static Response failure(FacebookRequestError.Category category, String message) {
        return new Response(new FacebookRequestError(category, message), null, null, null);
    }
}
