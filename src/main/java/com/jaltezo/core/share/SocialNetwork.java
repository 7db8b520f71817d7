/*
 * Holds one share option: the intent that launches it, its icon, its label and the text being
 * shared. Only the share text can change after construction.
 */
package com.jaltezo.core.share;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class SocialNetwork {

    private Drawable mImg;
    private String mServiceName;
    private String mShareText;
    private Intent mService;

    public SocialNetwork(Intent service, Drawable img, String serviceName, String shareText) {
        setmShareText(shareText);
        mService = service;
        mImg = img;
        mServiceName = serviceName;
    }

    public Drawable getImg() {
        return mImg;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public Intent getService() {
        return mService;
    }

    public String getmShareText() {
        return mShareText;
    }

    public void setmShareText(String shareText) {
        this.mShareText = shareText;
    }
}
