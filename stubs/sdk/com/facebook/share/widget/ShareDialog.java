/*
 * Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): show()
 * starts the share screen for a result with the content as extras (action ACTION_SHARE); the
 * result comes back through the activity's onActivityResult to the CallbackManager the callback
 * was registered with. Whoever answers that screen (a test) decides success or cancel.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.platform.action.SHARE";
    public static final int REQUEST_CODE = 0xface;

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback);
    }

    public void show(ShareLinkContent content) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra("title", content.getContentTitle());
        intent.putExtra("description", content.getContentDescription());
        intent.putExtra("link", String.valueOf(content.getContentUrl()));
        if (content.getImageUrl() != null) {
            intent.putExtra("image", content.getImageUrl().toString());
        }
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }
}
