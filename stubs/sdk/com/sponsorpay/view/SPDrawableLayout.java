/*
 * Stand-in for the SponsorPay SDK's layout around one drawable (com.sponsorpay.view.SPDrawableLayout):
 * a RelativeLayout with a centred image view showing the drawable.
 */
package com.sponsorpay.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SPDrawableLayout extends RelativeLayout {
    private final ImageView mImageView;

    public SPDrawableLayout(Context context) {
        super(context);
        mImageView = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT, TRUE);
        addView(mImageView, params);
    }

    public int getPixelsFromDip(int dip) {
        return Math.round(dip * getResources().getDisplayMetrics().density);
    }

    public void setDrawableToImageView(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }
}
