/*
 * Pairs an event name with a JSONObject of parameters. The getters return the stored references,
 * not copies.
 */
package com.zaltator.entities;

import org.json.JSONObject;

public class ZaltatorEvent {
    private String mName;
    private JSONObject mParameters;

    public ZaltatorEvent(String name, JSONObject parameters) {
        mName = name;
        mParameters = parameters;
    }

    public String getName() {
        return mName;
    }

    public JSONObject getParameters() {
        return mParameters;
    }

}
