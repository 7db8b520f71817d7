/*
 * Stand-in for the Fyber (SponsorPay) SDK's rewarded video client
 * (com.sponsorpay.publisher.mbe.SPBrandEngageClient): it hands a watched video's reward to the
 * currency listener of the last request and, when asked to, tells the user with a toast.
 */
package com.sponsorpay.publisher.mbe;

import android.content.Context;
import android.widget.Toast;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccessfulResponse;

public enum SPBrandEngageClient {
    INSTANCE;

    private boolean mShowRewardsNotification = true;
    private SPCurrencyServerListener mCurrencyListener;

    public synchronized void setShowRewardsNotification(boolean show) {
        mShowRewardsNotification = show;
    }

    public synchronized void setCurrencyListener(SPCurrencyServerListener listener) {
        mCurrencyListener = listener;
    }

    synchronized void reward(Context context, double coins) {
        if (mShowRewardsNotification) {
            Toast.makeText(context, "You earned " + coins + " coins", Toast.LENGTH_LONG).show();
        }
        if (mCurrencyListener != null) {
            mCurrencyListener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccessfulResponse(coins));
        }
    }
}
