/*
 * Stand-in for Pushwoosh's push manager (com.arellomobile.android.push, served by no registry in
 * the API the code calls): keeps the app and sender ids it is made with and each start-up
 * registration in standin.SdkRecord.
 */
package com.arellomobile.android.push;

import android.content.Context;

import standin.SdkRecord;

public class PushManager {
    private final String mAppId;
    private final String mSenderId;

    public PushManager(Context context, String appId, String senderId) {
        mAppId = appId;
        mSenderId = senderId;
    }

    public void onStartup(Context context) {
        SdkRecord.add("PushManager.onStartup", context.getPackageName(), mAppId, mSenderId);
    }
}
