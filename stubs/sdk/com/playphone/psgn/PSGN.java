/*
 * Stand-in for Playphone's SDK (com.playphone.psgn; served by no registry). It keeps the
 * properties and actions it is given in standin.SdkRecord, starts at once, and has nobody signed
 * in (a login is asked for and not answered; the icon is only recorded). Billing answers from the
 * shared store account standin.BillingStore, so it is unpaid until a test's own call sets that
 * store to pay: a purchase is then charged and reported as a success, otherwise cancelled; a
 * restore reports each item owned. No property makes it pay. Answers reach the handlers on the
 * main thread after the call has returned.
 */
package com.playphone.psgn;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashSet;

import standin.BillingStore;
import standin.SdkRecord;

public final class PSGN {
    private static PSGNBillingInterface sBilling;

    private PSGN() {
    }

    public static void setProperty(String key, String value, Context context) {
        SdkRecord.add("PSGN.setProperty", key, value);
    }

    public static void init(Activity activity, final PSGNHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(new HashMap<String, Object>());
            }
        });
    }

    public static void setBilling(PSGNBillingInterface billing) {
        sBilling = billing;
    }

    public static void doAction(String action) {
        doAction(action, new HashMap<String, Object>());
    }

    public static void doAction(String action, HashMap<String, Object> values) {
        SdkRecord.add("PSGN.doAction", action, values);
        if (PSGNConst.PSGN_PURCHASE.equals(action)) {
            String itemId = String.valueOf(values.get(PSGNConst.HASH_VALUES_PURCHASE_PSGN_ITEM_ID));
            answer(itemId, BillingStore.buy(itemId) ? Answer.SUCCESS : Answer.CANCEL);
        } else if (PSGNConst.PSGN_RESTORE_PURCHASES.equals(action)) {
            for (String itemId : new LinkedHashSet<String>(BillingStore.owned())) {
                answer(itemId, Answer.RESTORE);
            }
        }
    }

    private enum Answer {
        SUCCESS, CANCEL, RESTORE
    }

    private static void answer(final String itemId, final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sBilling == null) {
                    return;
                }
                HashMap<String, Object> result = new HashMap<String, Object>();
                result.put(PSGNConst.PURCHASE_GAME_ITEM_ID, itemId);
                if (answer == Answer.SUCCESS) {
                    sBilling.onSuccess(result);
                } else if (answer == Answer.CANCEL) {
                    sBilling.onCancel(result);
                } else {
                    sBilling.onRestore(result);
                }
            }
        });
    }
}
