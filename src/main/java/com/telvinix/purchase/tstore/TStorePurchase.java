/*
 * Handles in-app purchases through the T store IapPlugin. init resolves the app code, picks the
 * plugin mode, creates the plugin and at once sends a product-info request that reports
 * outstanding consumables. queryPurchaseInfo, unlock and consume each send one plugin request with
 * a ResponseHandler subclass whose onSuccess does the work for that method. ResponseHandler parses
 * the JSON reply with the Gson converter, treats any result code other than 0000 as failure, and
 * hands both outcomes to sPostCallback.postToMainThread. init must run before the other request
 * methods, because they read mPlugin and mAppCode, which only init sets.
 */
package com.telvinix.purchase.tstore;

import android.content.Intent;
import android.os.Bundle;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.purchase.manager.AndroidPurchase;
import com.telvinix.purchase.tstore.helper.CommandBuilder;
import com.telvinix.purchase.tstore.helper.ConverterFactory;
import com.telvinix.purchase.tstore.helper.ParamsBuilder;
import com.telvinix.purchase.tstore.pdu.Response;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TStorePurchase extends AndroidPurchase {
    private static final String APP_CODE = "tstore_app_code";
    private static final String DEV_MODE = "development";
    private static final String RELEASE_MODE = "release";

    private static final String TAG = "TelvinixTStorePurchase";

    /**
     * Single shared instance behind a private constructor; ResponseHandler routes its failures
     * back through this field.
     */
    public static final TStorePurchase instance = new TStorePurchase();

    /**
     * Application code sent with every request; init takes it from the config map, or else from a
     * string resource.
     */
    private String mAppCode;
    /**
     * Plugin created in init; it stays null until then, so a request method called earlier throws
     * NullPointerException.
     */
    private IapPlugin mPlugin;

    /**
     * Checks the Bundle returned by a send call: a null bundle or an empty req.id counts as a
     * rejected request and fails sku with code -1 at once, on the calling thread rather than
     * through the main-thread post.
     */
    private void CheckRequest(Bundle req, String sku) {
        if (req == null) {
            Log.d(TAG, "CheckRequest() request failure");
            onFail(sku, -1);
            return;
        }

        String reqId = req.getString("req.id");
        if (reqId == null || reqId.length() == 0) {
            Log.d(TAG, "CheckRequest() request failure");
            onFail(sku, -1);
        }
    }

    /**
     * Base callback for every plugin request; it keeps the sku the request is for and turns the
     * raw reply into a posted onFail or onSuccess call.
     */
    private class ResponseHandler implements IapPlugin.RequestCallback {
        protected String mSku;

        ResponseHandler(String sku) {
            mSku = sku;
        }

        /**
         * Copies mSku into a final local so the runnable captures it; failures from the plugin
         * always use code -1.
         */
        private void postOnFail() {
            final String sku = mSku;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    TStorePurchase.instance.onFail(sku, -1);
                }
            };
            sPostCallback.postToMainThread(runnable);
        }

        @Override
        public void onError(String id, String code, String msg) {
            Log.d(TAG, "onError(): identifier:" + id + " code:" + code + " msg:" + msg);
            postOnFail();
        }

        @Override
        public void onResponse(IapResponse iapResponse) {
            final Response response;
            Log.d(TAG, "onResponse: " + mSku);

            // A missing reply, or one with no content, fails without any attempt to parse it.
            if (null == iapResponse || iapResponse.getContentLength() <= 0) {
                Log.d(TAG, "onResponse: response data is null");
                postOnFail();

                return;
            }

            // Parses with the default Gson converter; a null result means the body produced no
            // Response.
            response = ConverterFactory.getConverter()
                    .fromJson(iapResponse.getContentToString());

            Log.d(TAG, "onResponse(): " + iapResponse.getContentToString());

            if (null == response) {
                Log.d(TAG, "onResponse(): invalid response data");
                postOnFail();
            } else if (!response.result.code.equals("0000")) {
                Log.d(TAG, "onResponse(): request failed");
                postOnFail();
            } else {
                // Success is posted as well, so the subclass onSuccess overrides run from the
                // posted runnable with the parsed Response.
                final String sku = mSku;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(sku, response);
                    }
                };
                sPostCallback.postToMainThread(runnable);
            }
        }

        /**
         * The default does nothing; each request method overrides it with its own success
         * handling.
         */
        public void onSuccess(String sku, Response response) {
        }
    }

    /**
     * Asks for the app's product info and, for each consumable with a positive validity count,
     * reports that many purchases; for example, validity 3 calls onSuccessfull three times for
     * that product id.
     */
    private void updatePurchase() {
        Log.d(TAG, "updatePurchase()");

        String requestCommand = (new CommandBuilder()).requestProductInfo(mAppCode);

        Log.d(TAG, "updatePurchase(): " + requestCommand);

        // The handler gets an empty sku because this request covers all products, so a failure
        // here reports "".
        Bundle req = mPlugin.sendCommandRequest(
                requestCommand,
                new ResponseHandler("") {
                    @Override
                    public void onSuccess(String sku, Response response) {
                        Log.d(TAG, "updatePurchase: onSuccess()");

                        for (Response.Product product : response.result.product) {
                            if (product.kind != null && product.kind.equals("consumable")
                                    && product.validity > 0) {

                                Log.d(TAG, "updatePurchase(): onSuccess() "
                                        + product.id + ", " + "count: " + product.validity);

                                for (int i = 0; i < product.validity; ++i) {
                                    onSuccessfull(product.id, null);
                                }
                            }
                        }
                    }
                });

        CheckRequest(req, "");
    }

    /**
     * All lifecycle hooks here, and handleActivityResult, are empty.
     */
    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void handleActivityResult(int request, int response, Intent data) {
    }

    private TStorePurchase() {
    }

    /**
     * Sets up the app code and the plugin, then calls updatePurchase so that pending consumables
     * are reported right after setup.
     */
    @Override
    public void init(Map<String, String> configInfo) {
        Log.d(TAG, "init with params: " + configInfo.toString());

        mAppCode = configInfo.get(APP_CODE);

        // A missing or empty config entry falls back to the string resource of the same name.
        if (null == mAppCode || mAppCode.isEmpty()) {
            mAppCode = Utils.getStringResource(sActivity, APP_CODE);
        }

        // Debug is on only when the key exists and its value is exactly "true"; "TRUE" or "1"
        // leave it off.
        boolean debug = configInfo.containsKey("debug");

        if (debug) {
            debug = configInfo.get("debug").equals("true");
        }

        // Either the global sIsDebug flag or the config flag selects development mode.
        String mode = (sIsDebug || debug) ? DEV_MODE : RELEASE_MODE;

        Log.d(TAG, "init mAppCode: " + mAppCode + ", mode: " + mode);

        mPlugin = IapPlugin.getPlugin(sActivity, mode);

        updatePurchase();
    }

    @Override
    public void purchaseCurrency(Map<String, String> info) {
        // Currency purchases use the same payment flow as unlock.
        unlock(info);
    }

    @Override
    public boolean isPurchased(String sku) {
        // Ownership is not tracked here; callers always get false.
        return false;
    }

    /**
     * Restore does nothing; consumables are instead reported again by updatePurchase during init.
     */
    @Override
    public void restore(Map<String, String> info) {

    }

    @Override
    public void queryPurchaseInfo(final String purchaseId) {
        Log.d(TAG, "queryPurchaseInfo(): " + purchaseId);

        // Fetches info for all of the app's products; the handler below then filters by
        // purchaseId.
        String requestCommand = (new CommandBuilder()).requestProductInfo(mAppCode);

        Log.d(TAG, "queryPurchaseInfo(): " + requestCommand);

        Bundle req = mPlugin.sendCommandRequest(
                requestCommand,
                new ResponseHandler(purchaseId) {
                    @Override
                    public void onSuccess(String sku, Response response) {
                        Log.d(TAG, "queryPurchaseInfo: onSuccess() " + sku);

                        try {
                            Boolean valid = false;

                            // Each product whose id equals purchaseId is reported through
                            // responseProductInfo; if none matches, the sku fails with -1.
                            for (Response.Product product : response.result.product) {
                                // matched purchase id
                                if (product.id.equals(purchaseId)) {
                                    valid = true;

                                    Map<String, String> infos = new HashMap<String, String>();

                                    infos.put("purchaseId", product.id);
                                    infos.put("price", Double.toString(product.price));

                                    // Truncates the price to an int and formats it with Korean
                                    // digit grouping, so 1200.9 becomes "1,200원".
                                    String priceText = String.format(Locale.KOREAN, "%,d원",
                                        (int) product.price
                                    );

                                    // The text's bytes in the platform default charset are read
                                    // again as ISO-8859-1, one char per byte; name gets the same
                                    // treatment.
                                    infos.put("priceRounded", new String(
                                        priceText.getBytes(),
                                        "ISO-8859-1"
                                    ));
                                    infos.put("priceValue", Double.toString(product.price));
                                    infos.put("currencyCodeValue", "KRW");

                                    // Optional text fields are added only when non-null, while
                                    // validity, purchasability and the price keys are always
                                    // present.
                                    if (null != product.name) {
                                        infos.put("name", new String(
                                                product.name.getBytes(),
                                                "ISO-8859-1")
                                        );
                                    }

                                    if (null != product.type) {
                                        infos.put("type", product.type);
                                    }

                                    if (null != product.kind) {
                                        infos.put("kind", product.kind);
                                    }

                                    infos.put("validity", Integer.toString(product.validity));

                                    if (null != product.startDate) {
                                        infos.put("startDate", product.startDate);
                                    }

                                    if (null != product.endDate) {
                                        infos.put("endDate", product.endDate);
                                    }

                                    infos.put(
                                            "purchasability",
                                            Boolean.toString(product.purchasability));

                                    if (null != product.status) {
                                        infos.put("status", product.status.toString());
                                    }

                                    Log.d(TAG, "queryPurchaseInfo() valid: " + sku
                                            + ", price = " + product.price);

                                    responseProductInfo(sku, infos);
                                }
                            }

                            if (!valid) {
                                onFail(sku, -1);
                            }
                        } catch (UnsupportedEncodingException e) {
                            // The checked exception from the String constructor that takes a
                            // charset name becomes a failure for sku.
                            Log.e(TAG, "ResponseHandler::onSuccess : error has occred while "
                                    + "parsing json!");
                            onFail(sku, -1);
                        }
                    }
                });

        CheckRequest(req, purchaseId);
    }

    @Override
    public void unlock(Map<String, String> info) {
        // A null map is ignored without any onFail callback.
        if (null == info) {
            return;
        }

        final String purchaseId = info.get("purchaseId");

        Log.d(TAG, "unlock(): " + purchaseId);

        // Payment parameters come straight from info: purchaseId goes out as product_id, and
        // absent keys reach the builder as null.
        ParamsBuilder builder = new ParamsBuilder();
        builder.put("appid", mAppCode);
        builder.put("product_id", purchaseId);
        builder.put("product_name", info.get("product_name"));
        builder.put("tid", info.get("tid"));
        builder.put("bpinfo", info.get("bpinfo"));
        String payRequestCommand = builder.build();

        Log.d(TAG, "unlock(): " + payRequestCommand);

        Bundle req = mPlugin.sendPaymentRequest(
                payRequestCommand,
                new ResponseHandler(purchaseId) {
                    @Override
                    public void onSuccess(String sku, Response response) {
                        Log.d(TAG, "unlock(): onSuccess() " + sku);
                        Log.d(TAG, "unlock(): Response " + response.toString());

                        // A successful payment is reported with null as the second argument; the
                        // parsed Response is only logged.
                        onSuccessfull(sku, null);
                    }
                });

        CheckRequest(req, purchaseId);
    }

    @Override
    public void consume(final String sku) {
        Log.d(TAG, "consume(): " + sku);

        // Consumption is a subtract_points property change on the product, sent as a command
        // rather than a payment.
        String unlockRequestCommand =
                (new CommandBuilder()).chnageProductProperties(mAppCode, "subtract_points", sku);

        Log.d(TAG, "consume(): " + unlockRequestCommand);

        Bundle req = mPlugin.sendCommandRequest(
                unlockRequestCommand,
                new ResponseHandler(sku) {
                    @Override
                    public void onSuccess(String sku, Response response) {
                        // Success is only logged; failures still reach onFail through the base
                        // handler.
                        Log.d(TAG, "consume: onSuccess() " + sku);
                    }
                });

        CheckRequest(req, sku);
    }

    @Override
    public void onFail(String sku, int responseCode) {
        // Forwards to the three-argument superclass onFail with null as the last argument.
        super.onFail(sku, responseCode, null);
    }
}
