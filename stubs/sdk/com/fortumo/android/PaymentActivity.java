/*
 * Stand-in for Fortumo's payment screen (com.fortumo.android; served by no registry): a plain
 * screen naming the product. The payment answers from the shared store account
 * standin.BillingStore, so it fails until a test's own call sets that store to pay; a request with
 * no service fails too. The outcome reaches the subclass's handler on the main thread after
 * makePayment has returned.
 */
package com.fortumo.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import standin.BillingStore;
import standin.SdkRecord;

public class PaymentActivity extends Activity {

    public void makePayment(PaymentRequest request) {
        SdkRecord.add("Fortumo.makePayment", request.serviceId, request.productName, request.consumable);
        TextView screen = new TextView(this);
        screen.setText("Fortumo payment: " + request.productName);
        setContentView(screen);
        final PaymentResponse response = new PaymentResponse(request.productName);
        final boolean paid = !TextUtils.isEmpty(request.serviceId) && BillingStore.charge(request.productName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    onPaymentSuccess(response);
                } else {
                    onPaymentFailed(response);
                }
            }
        });
    }

    protected void onPaymentSuccess(PaymentResponse response) {
    }

    protected void onPaymentFailed(PaymentResponse response) {
    }

    protected void onPaymentCanceled(PaymentResponse response) {
    }

    protected void onPaymentPending(PaymentResponse response) {
    }
}
