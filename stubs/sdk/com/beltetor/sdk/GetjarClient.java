/*
 * Stand-in for the GetJar client (com.beltetor.sdk.GetjarClient). connect always succeeds and
 * tells the callbacks. The earn and purchase intents open a plain placeholder screen
 * (GetjarActivity; a purchase is paid from standin.BillingStore); what it completes becomes a
 * voucher of this client, whose intent the screen returns as its result and hands to the
 * listener of finished work. Redeeming a voucher answers
 * 0 and the transaction, 3 once it was redeemed, 1 for a voucher this client never issued;
 * confirmations are kept in standin.SdkRecord.
 */
package com.beltetor.sdk;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import standin.SdkRecord;

public final class GetjarClient {
    static final String EXTRA_CURRENCY_KEY = "currency_key";
    static final String EXTRA_PRODUCT_ID = "developer_product_id";
    static final String EXTRA_PRODUCT_NAME = "product_name";
    static final String EXTRA_PRODUCT_DESCRIPTION = "product_description";
    static final String EXTRA_AMOUNT = "amount";

    /** The client the placeholder screen issues its vouchers to. */
    static GetjarClient sCurrent;

    private final Activity mActivity;
    private final OnGetjarWorkFinishedListener mWorkListener;
    private final GetjarConnectionCallbacks mCallbacks;
    private boolean mConnected;
    private final Map<String, String> mVouchers = new HashMap<String, String>();
    private final Set<String> mRedeemed = new HashSet<String>();

    private GetjarClient(Builder builder) {
        mActivity = builder.mActivity;
        mWorkListener = builder.mWorkListener;
        mCallbacks = builder.mCallbacks;
    }

    public void connect() {
        mConnected = true;
        mCallbacks.onConnected();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public Intent getEarnIntent(String currencyKey) {
        return new Intent(mActivity, GetjarActivity.class).putExtra(EXTRA_CURRENCY_KEY, currencyKey);
    }

    public Intent getPurchaseIntent(String productId, String name, String description, long amount) {
        return new Intent(mActivity, GetjarActivity.class).putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_PRODUCT_NAME, name).putExtra(EXTRA_PRODUCT_DESCRIPTION, description)
                .putExtra(EXTRA_AMOUNT, amount);
    }

    public void redeemVoucher(String token, String developerPayload, OnGetjarVoucherRedeemedListener listener) {
        String transaction;
        int status;
        synchronized (this) {
            transaction = mVouchers.get(token);
            status = transaction == null ? 1 : mRedeemed.add(token) ? 0 : 3;
        }
        listener.onVoucherRedeemed(status, status == 0 ? new GetjarVoucherRedeemedResult(transaction) : null);
    }

    public void confirmVoucher(String token) {
        SdkRecord.add("Getjar.confirmVoucher", token);
    }

    /** Issues a voucher for the transaction and gives the intent that carries it. */
    Intent issueVoucher(JSONObject transaction) throws JSONException {
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            mVouchers.put(token, transaction.put("voucher_token", token).toString());
        }
        Intent intent = new Intent().putExtra("getjar", true).putExtra("getjar.intent.type", "redeem_voucher")
                .putExtra("getjar.voucher_token", token);
        mWorkListener.onWorkFinished(intent);
        return intent;
    }

    public static final class Builder {
        private final Activity mActivity;
        private final OnGetjarWorkFinishedListener mWorkListener;
        private final GetjarConnectionCallbacks mCallbacks;

        public Builder(String appToken, Activity activity, Intent intent, OnGetjarWorkFinishedListener workListener,
                GetjarConnectionCallbacks callbacks) {
            mActivity = activity;
            mWorkListener = workListener;
            mCallbacks = callbacks;
        }

        public Builder setAccountPickerTitle(String title) {
            SdkRecord.add("Getjar.setAccountPickerTitle", title);
            return this;
        }

        public GetjarClient create() {
            sCurrent = new GetjarClient(this);
            return sCurrent;
        }
    }
}
