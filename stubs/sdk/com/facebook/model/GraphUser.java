/*
 * Stand-in for the Facebook 3.x SDK's user object (com.facebook.model.GraphUser).
 */
package com.facebook.model;

public class GraphUser {
    private final String mId;

    public GraphUser(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
