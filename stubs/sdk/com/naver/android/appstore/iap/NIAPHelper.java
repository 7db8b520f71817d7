/*
 * Stand-in for the Naver app store's in-app purchase helper (com.naver.android.appstore.iap;
 * served by no registry). It needs the Naver app store app (package com.nhn.android.appstore) on
 * the device: without it every call fails with NEED_INSTALL_OR_UPDATE_APPSTORE. It answers from the
 * shared store account standin.BillingStore, so it is unpaid until a test's own call sets that
 * store to pay: a payment is then charged, otherwise cancelled. Answers reach the listeners on the
 * main thread after the call has returned; the payment answers without a screen, so no activity
 * result belongs to it.
 */
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import standin.BillingStore;

/**
 * Answers each call with a task posted to the main thread, not through the Naver app store
 * service. In this stub the iapKey is ignored, so no purchase signature is checked. The real
 * helper uses that key to verify purchases. requestPayment opens no payment screen here and
 * settles at once from BillingStore, so handleActivityResult always returns false. The real helper
 * shows the store's payment screen and reports its outcome through handleActivityResult.
 */
public class NIAPHelper {
    private static final String APPSTORE_PACKAGE = "com.nhn.android.appstore";

    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface GetProductDetailsListener {
        void onSuccess(List<Product> products, List<InvalidProduct> invalidProducts);

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface RequestPaymentListener {
        void onSuccess(Purchase purchase);

        void onCancel();

        void onFail(NIAPHelperErrorType errorType);
    }

    public interface ConsumeListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType errorType);
    }

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public NIAPHelper(Context context, String iapKey) {
        mContext = context.getApplicationContext();
    }

    private boolean appstoreInstalled() {
        try {
            mContext.getPackageManager().getApplicationInfo(APPSTORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void initialize(final OnInitializeFinishedListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (appstoreInstalled()) {
                    listener.onSuccess();
                } else {
                    listener.onFail(NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE);
                }
            }
        });
    }

    /** Opens the app store's page in the market. */
    public void updateOrInstallAppstore(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + APPSTORE_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("NIAPHelper", "No market to install the Naver app store from");
        }
    }

    public void getProductDetailsAsync(final ArrayList<String> productCodes,
            final GetProductDetailsListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!appstoreInstalled()) {
                    listener.onFail(NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE);
                    return;
                }
                List<Product> products = new ArrayList<Product>();
                List<InvalidProduct> invalid = new ArrayList<InvalidProduct>();
                for (String code : productCodes) {
                    BillingStore.Product product = BillingStore.product(code);
                    if (product == null) {
                        invalid.add(new InvalidProduct(code));
                    } else {
                        products.add(new Product(code, product.title, (int) (product.priceMicros / 1000000)));
                    }
                }
                listener.onSuccess(products, invalid);
            }
        });
    }

    public void requestPayment(Activity activity, final String productCode, final String developerPayload,
            int requestCode, final RequestPaymentListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!appstoreInstalled()) {
                    listener.onFail(NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE);
                } else if (BillingStore.buy(productCode)) {
                    listener.onSuccess(Purchase.of(productCode, developerPayload));
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (BillingStore.consume(purchase.getProductCode())) {
                    listener.onSuccess(purchase);
                } else {
                    listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void terminate() {
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
