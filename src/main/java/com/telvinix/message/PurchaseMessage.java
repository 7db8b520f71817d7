/*
 * Holds one purchase result, either parsed from a JSON object by create(JSONObject) or built empty
 * by create() and then filled through chained setters. Its eleven fields cover product identity,
 * pricing, raw data and signature, the billing name, and an error code and message. isSuccessful
 * combines the billing name with the error code, and toString prints every field on one line.
 */
package com.telvinix.message;

import com.telvinix.diag.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase message is a model class. It is used for storing information about a
 * successful/non-successful purchase (Google Play, Zaltator).
 */
public class PurchaseMessage {

    public static final String TAG = "TelvinixPurchaseMessage";

    /**
     * JSON keys read by the JSON constructor; all eleven must be present or the whole parse fails.
     */
    private static final String PURCHASE_MESSAGE_FIELD_CURRENCY_CODE = "CurrencyCode";
    private static final String PURCHASE_MESSAGE_FIELD_SKU = "SKU";
    private static final String PURCHASE_MESSAGE_FIELD_DESCRIPTION = "Description";
    private static final String PURCHASE_MESSAGE_FIELD_PRICE = "Price";
    private static final String PURCHASE_MESSAGE_FIELD_PRICE_AMOUNT = "PriceAmount";
    private static final String PURCHASE_MESSAGE_FIELD_TITLE = "Title";
    private static final String PURCHASE_MESSAGE_FIELD_DATA = "Data";
    private static final String PURCHASE_MESSAGE_FIELD_SIGNATURE = "Signature";
    private static final String PURCHASE_MESSAGE_FIELD_BILLING = "Billing";
    private static final String PURCHASE_MESSAGE_FIELD_ERROR_CODE = "ErrorCode";
    private static final String PURCHASE_MESSAGE_FIELD_ERROR_MESSAGE = "ErrorMessage";

    /**
     * Only these two billing names are recognised; any other value, including the empty default,
     * makes isSuccessful false.
     */
    private static final String PURCHASE_MESSAGE_BILLING_GPLAY_V3 = "GooglePlayV3";
    private static final String PURCHASE_MESSAGE_BILLING_ZALTATOR = "Zaltator";

    /**
     * Error code that means success. The same zero is checked for both billing names and is also
     * the default of an empty message.
     */
    private static final int PURCHASE_MANAGER_GPLAY_CODE_SUCCESS = 0;

    private String mBillingName;
    /**
     * Filled from the SKU key, so the JSON key and the getter name differ.
     */
    private String mId;
    private String mTitle;
    private String mDescription;
    private String mPrice;
    private String mPriceAmount;
    private String mCurrencyCode;
    private String mData;
    private String mSignature;
    private int mErrorCode;
    private String mErrorMessage;

    public static PurchaseMessage create() {
        return new PurchaseMessage();
    }

    /**
     * Returns null instead of throwing when parsing fails, so callers must check the result before
     * using it.
     */
    public static PurchaseMessage create(JSONObject jsonObject) {
        try {
            return new PurchaseMessage(jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "Can't build purchase message: " + jsonObject.toString());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every string starts empty and the error code starts at zero, so getters return no null until
     * a setter stores one. Because the billing name is empty, isSuccessful is false.
     */
    private PurchaseMessage() {
        mBillingName = "";
        mId = "";
        mTitle = "";
        mDescription = "";
        mPrice = "";
        mPriceAmount = "";
        mCurrencyCode = "";
        mData = "";
        mSignature = "";
        mErrorCode = 0;
        mErrorMessage = "";
    }

    /**
     * Reads the keys in order and stops at the first missing one, since getString and getInt throw
     * JSONException, which create(JSONObject) turns into null. ErrorCode must also convert to an
     * int, such as 0 or "0".
     */
    private PurchaseMessage(JSONObject jsonObject) throws JSONException {
        this.mId = jsonObject.getString(PURCHASE_MESSAGE_FIELD_SKU);
        this.mBillingName = jsonObject.getString(PURCHASE_MESSAGE_FIELD_BILLING);
        this.mTitle = jsonObject.getString(PURCHASE_MESSAGE_FIELD_TITLE);
        this.mDescription = jsonObject.getString(PURCHASE_MESSAGE_FIELD_DESCRIPTION);
        this.mPrice = jsonObject.getString(PURCHASE_MESSAGE_FIELD_PRICE);
        this.mPriceAmount = jsonObject.getString(PURCHASE_MESSAGE_FIELD_PRICE_AMOUNT);
        this.mCurrencyCode = jsonObject.getString(PURCHASE_MESSAGE_FIELD_CURRENCY_CODE);
        this.mData = jsonObject.getString(PURCHASE_MESSAGE_FIELD_DATA);
        this.mSignature = jsonObject.getString(PURCHASE_MESSAGE_FIELD_SIGNATURE);
        this.mErrorMessage = jsonObject.getString(PURCHASE_MESSAGE_FIELD_ERROR_MESSAGE);
        this.mErrorCode = jsonObject.getInt(PURCHASE_MESSAGE_FIELD_ERROR_CODE);
    }

    public String getCurrencyCode() {
        return this.mCurrencyCode;
    }

    public String getData() {
        return this.mData;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public String getErrorMessage() {
        return this.mErrorMessage;
    }

    public String getId() {
        return this.mId;
    }

    public String getPrice() {
        return this.mPrice;
    }

    public String getPriceAmount() {
        return this.mPriceAmount;
    }

    public String getSignature() {
        return this.mSignature;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public boolean isGooglePlayV3Purchase() {
        // The constant is the receiver of equals, so a null billing name stored by setBilling
        // gives false rather than a NullPointerException.
        return PURCHASE_MESSAGE_BILLING_GPLAY_V3.equals(this.mBillingName);
    }

    /**
     * With billing "GooglePlayV3" and error code 0 the result is true. The same billing with error
     * code 3 gives false, and so does error code 0 with an unrecognised billing name.
     */
    public boolean isSuccessful() {
        return (isGooglePlayV3Purchase() || isZaltatorPurchase()) &&
                getErrorCode() == PURCHASE_MANAGER_GPLAY_CODE_SUCCESS;
    }

    public boolean isZaltatorPurchase() {
        return PURCHASE_MESSAGE_BILLING_ZALTATOR.equals(this.mBillingName);
    }

    /**
     * Each setter stores the value as given, null included, and returns this so calls can be
     * chained after create().
     */
    public PurchaseMessage setBilling(String value) {
        this.mBillingName = value;
        return this;
    }

    public PurchaseMessage setCurrencyCode(String value) {
        this.mCurrencyCode = value;
        return this;
    }

    public PurchaseMessage setData(String value) {
        this.mData = value;
        return this;
    }

    public PurchaseMessage setDescription(String value) {
        this.mDescription = value;
        return this;
    }

    public PurchaseMessage setErrorCode(int value) {
        this.mErrorCode = value;
        return this;
    }

    public PurchaseMessage setErrorMessage(String value) {
        this.mErrorMessage = value;
        return this;
    }

    public PurchaseMessage setId(String value) {
        this.mId = value;
        return this;
    }

    public PurchaseMessage setPrice(String value) {
        this.mPrice = value;
        return this;
    }

    public PurchaseMessage setPriceAmount(String value) {
        this.mPriceAmount = value;
        return this;
    }

    public PurchaseMessage setSignature(String value) {
        this.mSignature = value;
        return this;
    }

    public PurchaseMessage setTitle(String value) {
        this.mTitle = value;
        return this;
    }

    @Override
    public String toString() {
        // Lists all eleven fields, including the raw data and signature.
        return "Purchase message. Billing: " + this.mBillingName
                + ", Purchase ID: " + this.mId
                + ", Title: " + this.mTitle
                + ", Description: " + this.mDescription
                + ", Price: " + this.mPrice
                + ", Price amount: " + this.mPriceAmount
                + ", Currency code: " + this.mCurrencyCode
                + ", Data: " + this.mData
                + ", Signature: " + this.mSignature
                + ", Error code: " + this.mErrorCode
                + ", Error message: " + this.mErrorMessage;
    }
}
