/*
 * Stand-in for the MoPub ad card that the TelbeVio SDK bundles (com.telbevio.sdk.MoPubCardFactory),
 * made for a card whose page is on ads.mopub.com, by the ad template its id= names. No ad server
 * stands in: load reports the card loaded once the call has returned; show opens the placeholder
 * screen of standin.AdScreen and reports the card shown and, when the placeholder is closed,
 * closed. What the card tracks is kept in standin.SdkRecord.
 */
package com.telbevio.sdk;

import android.content.Context;

import com.telbevio.sdk.ui.FlyerCard;
import com.telbevio.sdk.ui.IPublicCard;

import standin.AdScreen;
import standin.SdkRecord;

public final class MoPubCardFactory {

    private MoPubCardFactory() {
    }

    public static AdCard create(Context context, String templateId, FlyerCard flyerCard, CardData2 data) {
        return new MoPubCard(context, templateId, data);
    }

    private static final class MoPubCard implements AdCard {
        private final Context mContext;
        private final String mTemplate;
        private final CardData2 mData;
        private IPublicCard.OnCardVisibilityListener mListener;
        private long mShown;
        private long mClosed;
        private int mStatus = Integer.MIN_VALUE;

        MoPubCard(Context context, String template, CardData2 data) {
            mContext = context;
            mTemplate = template;
            mData = data;
        }

        public void load(String url, final IPublicCard.OnCardLoadListener listener) {
            SdkRecord.add("MoPubCard.load", url);
            AdScreen.post(new Runnable() {
                public void run() {
                    listener.onCardLoaded(MoPubCard.this);
                }
            });
        }

        public void setOnVisibilityListener(IPublicCard.OnCardVisibilityListener listener) {
            mListener = listener;
        }

        public boolean show() {
            AdScreen.show(mContext, "MoPub card " + mTemplate, new Runnable() {
                public void run() {
                    mShown = System.currentTimeMillis();
                    mListener.onCardShown();
                }
            }, new Runnable() {
                public void run() {
                    mClosed = System.currentTimeMillis();
                    mStatus = 0;
                    mListener.onCardClosed(MoPubCard.this);
                }
            });
            return true;
        }

        public long getVisibleTime() {
            return mClosed - mShown;
        }

        public long getCardId() {
            return mData.getId();
        }

        public String getCardName() {
            return mData.getName();
        }

        public String getCardType() {
            return "mopub";
        }

        public String getExtra() {
            return mTemplate;
        }

        public String getAdvertiser() {
            return mData.getName();
        }

        public String getRedirectUrl() {
            return null;
        }

        public int getResponseCode() {
            return 200;
        }

        public int getStatus() {
            return mStatus;
        }

        public String getErrorMessage() {
            return null;
        }

        public CardData getCardData() {
            return new CardData(mData.getName(), null, null);
        }

        public void trackImpression() {
            SdkRecord.add("MoPubCard.impression", mTemplate);
        }

        public void trackFailure() {
            SdkRecord.add("MoPubCard.failure", mTemplate);
        }

        public void trackClick() {
            SdkRecord.add("MoPubCard.click", mTemplate);
        }

        public void markShown() {
            trackImpression();
        }

        public void markFailed() {
            trackFailure();
        }

        public void markClosed() {
        }

        public void destroy() {
            AdScreen.close();
        }
    }
}
