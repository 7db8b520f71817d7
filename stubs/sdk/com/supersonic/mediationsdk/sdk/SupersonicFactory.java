/*
 * Stand-in for the Supersonic mediation SDK (com.supersonic.mediationsdk.sdk.SupersonicFactory and
 * the object it gives). Init succeeds at once and tells the listener; once initialised, the
 * offerwall and the rewarded video are available. Each shows a plain placeholder over the current
 * activity (standin.OfferScreen): completing an offer credits the amount typed (told to the listener when client-side
 * callbacks are on), watching the video to its end rewards the amount typed under the placement's
 * name. Closing either tells the listener it closed.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.app.Dialog;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

import java.util.function.IntConsumer;

import standin.OfferScreen;

public final class SupersonicFactory {
    private static final Supersonic sInstance = new Mediation();

    private SupersonicFactory() {
    }

    public static Supersonic getInstance() {
        return sInstance;
    }

    private static final class Mediation implements Supersonic {
        private Activity mActivity;
        private OfferwallListener mOfferwallListener;
        private RewardedVideoListener mVideoListener;
        private boolean mOfferwallInited;
        private boolean mVideoInited;
        private int mTotalCredits;

        @Override
        public void initOfferwall(Activity activity, String appKey, String userId) {
            mActivity = activity;
            mOfferwallInited = true;
            // Init always succeeds here, at once and ignoring appKey and userId; the real SDK
            // reports success or failure later, after contacting its servers.
            mOfferwallListener.onOfferwallInitSuccess();
        }

        @Override
        public void initRewardedVideo(Activity activity, String appKey, String userId) {
            mActivity = activity;
            mVideoInited = true;
            // Video init and availability are reported at once here; the real SDK reports them
            // later, once ads have loaded.
            mVideoListener.onRewardedVideoInitSuccess();
            mVideoListener.onVideoAvailabilityChanged(true);
        }

        @Override
        public void setOfferwallListener(OfferwallListener listener) {
            mOfferwallListener = listener;
        }

        @Override
        public void setRewardedVideoListener(RewardedVideoListener listener) {
            mVideoListener = listener;
        }

        @Override
        public boolean isRewardedVideoAvailable() {
            return mVideoInited;
        }

        @Override
        public boolean isOfferwallAvailable() {
            return mOfferwallInited;
        }

        /** Tells the listener the total credits as a balance, not as new credits. */
        @Override
        public void getOfferwallCredits() {
            mOfferwallListener.onOfferwallAdCredited(0, mTotalCredits, true);
        }

        @Override
        public void onPause(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void onResume(Activity activity) {
            mActivity = activity;
        }

        @Override
        public void showRewardedVideo(final String placementName) {
            if (!mVideoInited) {
                mVideoListener.onRewardedVideoShowFail(new SupersonicError("Rewarded video is not initialised"));
                return;
            }
            show("Supersonic rewarded video, placement " + placementName, "Watch to the end", amount -> {
                mVideoListener.onVideoEnd();
                mVideoListener.onRewardedVideoAdRewarded(new Placement(placementName, amount));
            }, () -> mVideoListener.onRewardedVideoAdClosed());
            mVideoListener.onRewardedVideoAdOpened();
            mVideoListener.onVideoStart();
        }

        @Override
        public void showOfferwall() {
            if (!mOfferwallInited) {
                mOfferwallListener.onOfferwallShowFail(new SupersonicError("Offerwall is not initialised"));
                return;
            }
            show("Supersonic offerwall", "Complete offer", credits -> {
                mTotalCredits += credits;
                if (SupersonicConfig.getConfigObj().getClientSideCallbacks()) {
                    mOfferwallListener.onOfferwallAdCredited(credits, mTotalCredits, false);
                }
            }, () -> mOfferwallListener.onOfferwallClosed());
            mOfferwallListener.onOfferwallOpened();
        }

        private void show(String title, String action, final IntConsumer done, final Runnable closed) {
            final Dialog dialog = new Dialog(mActivity);
            dialog.setContentView(OfferScreen.view(mActivity, title, true, action, amount -> {
                done.accept((int) amount);
                dialog.dismiss();
            }));
            dialog.setOnDismissListener(d -> closed.run());
            dialog.show();
        }
    }
}
