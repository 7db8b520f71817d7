/*
 * Callback base class that a host game extends and hands to ZaltatorSDK.onCreate. Grants and
 * incoming notifications must be implemented. The payload request is answered at once with an
 * empty payload through ZaltatorSDK.setDeveloperPayload. The close callback shows a dialog only
 * for UNAVAILABLE.
 */
package com.zaltator.api;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zaltator.managers.Logger;

public abstract class ZaltatorListener {
    public abstract void grantCredits(String str, String str2, String str3);

    public abstract void grantSku(String str, String str2, String str3);

    /**
     * To use its own payload, an override passes it to ZaltatorSDK.setDeveloperPayload with the
     * same callbackId.
     */
    public void generateDeveloperPayload(String callbackId) {
        ZaltatorSDK.setDeveloperPayload(callbackId, "");
    }

    public abstract void onIncomingNotification(Bundle bundle);

    /**
     * The context must be able to show a dialog, so normally it is an activity. Any failure while
     * building or showing the dialog is logged and not thrown.
     */
    public void onZaltatorClosed(Context context, ZaltatorExitCodes exitCode, String sku) {
        try {
            if (exitCode == ZaltatorExitCodes.UNAVAILABLE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Please try again in a few seconds").setTitle("Zaltator is unavailable").setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
            Logger.e("ZaltatorListener", "exception in showDialog", e);
        }
    }

    /**
     * These values are not the activity result codes 10 to 12 in ZaltatorSDK; handleActivityResult
     * translates between the two.
     */
    public enum ZaltatorExitCodes {
        OK(1),
        UNAVAILABLE(2),
        START_NATIVE_STORE(3),
        GO_TO_GAME_SHOP(4);
        
        private int value;

        private ZaltatorExitCodes(int value) {
            this.value = value;
        }
    }
}
