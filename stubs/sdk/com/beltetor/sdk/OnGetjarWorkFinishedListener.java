/*
 * Stand-in for the GetJar client's listener of finished work (com.beltetor.sdk.OnGetjarWorkFinishedListener).
 */
package com.beltetor.sdk;

import android.content.Intent;

public interface OnGetjarWorkFinishedListener {
    void onWorkFinished(Intent intent);
}
