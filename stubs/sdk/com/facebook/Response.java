/*
 * Stand-in for the Facebook 3.x SDK's request response (com.facebook.Response).
 */
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * No getGraphObject here, unlike the SDK's Response.
 */
public class Response {
    private final FacebookRequestError mError;
    final GraphUser mUser;
    final List<GraphUser> mUsers;
    final String mId;

    Response(FacebookRequestError error, GraphUser user, List<GraphUser> users, String id) {
        mError = error;
        mUser = user;
        mUsers = users;
        mId = id;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "{Response error:" + mError + ", id:" + mId + "}";
    }
}
