/*
 * Keeps one Volley request queue for the whole process, created from the application context on
 * the first getInstance call. sendRequestToBackend only enqueues; Volley performs the request and
 * calls the request's own listeners.
 */
package com.zaltator.managers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Communicator {

    private static Communicator sInstance = null;
    private RequestQueue mRequestQueue;

    private Communicator(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
        Logger.v("Communicator", "Volley request queue initialized");
    }

    public static synchronized Communicator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Communicator(context.getApplicationContext());
        }
        return sInstance;
    }

    public void sendRequestToBackend(Request request) {
        mRequestQueue.add(request);
    }

}
