package com.zaltator.messages;

import android.content.Context;
import android.net.Uri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PutOffersRequest extends ZaltatorApiRequest {
    /**
     * the ad is open but the install has not been clicked yet
     */
    public static final int STATE_OPEN = 0;

    /**
     * the install has been clicked/detected as an existing one
     */
    public static final int STATE_CLICKED = 1;

    /**
     * the offers have been matched with an existing install
     */
    public static final int STATE_ATTRIBUTED = 2;

    /**
     * the redeemer has committed an action worth paying for
     */
    public static final int STATE_PAID = 3;

    /**
     * the offeree has been granted his reward
     */
    public static final int STATE_OFFEREE_GRANTED = 4;

    /**
     * the offeror has been granted his reward
     */
    public static final int STATE_OFFEROR_GRANTED = 5;

    /**
     * the offer has expired
     */
    public static final int STATE_EXPIRED = 6;

    /**
     * the offer is in an error state. a state without a metadata to match the offer
     */
    public static final int STATE_ERROR = 7;

    /**
     * attribution method was installation matching
     */
    public static final int ATTR_METHOD_INSTALLATION = 0;

    /**
     * attributed method was deep linking
     */
    public static final int ATTR_METHOD_DEEP_LINK = 1;

    /**
     * the current state of the offer
     */
    @Expose
    @SerializedName("state")
    public int state;

    /**
     * the referrer of the campaign, e.g fb, adwords
     */
    @Expose
    @SerializedName("referrer")
    public String referrer;

    /**
     * the id of app that received this offer
     */
    @Expose
    @SerializedName("offeree_id")
    public String offeree_id;

    /**
     * the attribution method for this offer
     */
    @Expose
    @SerializedName("attribution_method")
    public int attributionMethod;

    private String mOfferId;

    public PutOffersRequest(Context ctx, String offerId) {
        super(ctx);
        mOfferId = offerId;
    }

    @Override
    public int getMethod() {
        return GenericZaltatorApiRequest.HttpMethod.PUT;
    }

    @Override
    public Uri getParameterizedUrl() {
        // A null offerId becomes the path segment "null", because String.format turns null into
        // that text.
        Uri parameterizedUrl = Uri.withAppendedPath(super.getParameterizedUrl(),
                String.format("offers/%s", mOfferId));

        return parameterizedUrl;
    }
}
