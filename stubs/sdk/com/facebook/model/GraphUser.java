/*
 * Stand-in for the Facebook 3.x SDK's user object (com.facebook.model.GraphUser): its id is the
 * name of the device's Facebook account.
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

    /** The user's e-mail is the name of the device's account ("email"); no other property is held. */
    public Object getProperty(String name) {
        return "email".equals(name) ? mId : null;
    }
}
