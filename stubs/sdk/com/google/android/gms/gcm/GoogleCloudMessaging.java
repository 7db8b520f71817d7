/*
 * Stand-in for Google Cloud Messaging (com.google.android.gms.gcm; served by no registry): a
 * registration gives an id made from the app and the sender ids, and each registration is kept in
 * standin.SdkRecord; a push reads as an ordinary message unless its intent names another type
 * under "message_type".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

import standin.SdkRecord;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    private static GoogleCloudMessaging sInstance;

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging(context);
        }
        return sInstance;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        // The id is built here from the package name and the sender ids, unlike GCM, whose
        // registration id comes from Google's servers.
        StringBuilder id = new StringBuilder(mContext.getPackageName());
        for (String senderId : senderIds) {
            if (TextUtils.isEmpty(senderId)) {
                throw new IOException("INVALID_SENDER");
            }
            id.append(':').append(senderId);
        }
        SdkRecord.add("GoogleCloudMessaging.register", (Object[]) senderIds);
        return id.toString();
    }
}
