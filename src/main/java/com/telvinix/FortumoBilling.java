/*
 * Runs a Fortumo payment screen and relays its outcome to native code. A caller first stores a
 * FortumoBillingCallback through initialize, and start then uses that callback's activity to
 * launch this activity. On creation it reads the service ID and secret from manifest metadata,
 * builds a non-consumable request whose product name comes from the package name plus a PID, and
 * calls makePayment. Each payment result is posted to the game thread through the same callback
 * and forwarded to a static native method. The canceled, failed and success results also close the
 * activity.
 */
package com.telvinix;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;

import com.welberex.properties.WelberexProperties;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentRequestBuilder;
import com.fortumo.android.PaymentResponse;
import com.telvinix.diag.Log;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Fortumo billing for in-app purchases.
 */
public final class FortumoBilling extends PaymentActivity {
    private final static String LOG_TAG = "TelvinixFortumoBilling";

    /**
     * Shared by the static entry points and every instance; it must be set before start, since
     * onCreate and each result handler dereference it.
     */
    private static FortumoBillingCallback sCallback;

    /**
     * Initialize Fortumo billing.
     * @param callback the callback for the communication between the Fortumo and the game.
     */
    public static void initialize(FortumoBillingCallback callback) {
        sCallback = callback;
    }

    /**
     * Start Fortumo billing activity.
     * @return true if the activity started successfully
     */
    public static boolean start() {
        boolean status = false;
        if (sCallback == null) {
            Log.e(LOG_TAG, "Not initialized");
        }
        else {
            try {
                Intent intent = new Intent(sCallback.getActivity(), FortumoBilling.class);
                intent.putExtra("externalDir", sCallback.getExternalDir());
                sCallback.getActivity().startActivity(intent);
                status = true;
            }
            catch (Exception ex) {
                Log.e(LOG_TAG, "Can't start billing activity: " + ex.getMessage());
            }
        }
        return status;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        PaymentRequestBuilder fortumoBuilder = new PaymentRequestBuilder();

        try {
        	// getFortumoServiceID() and getFortumoInAppSecret() gets these values from AndroidManifest.xml
            fortumoBuilder.setService(getFortumoServiceID(), getFortumoInAppSecret());

			// Hashes the package name with MD5, then XORs the first eight digest bytes against the
			// last eight, reading both halves as unsigned 64-bit values.
			MessageDigest md = MessageDigest.getInstance("MD5"); 
			byte[] pkg = this.getPackageName().getBytes();
			md.update(pkg, 0, pkg.length);
			byte[] digest = md.digest();
			byte[] m = new byte[8];
			byte[] l = new byte[8];
			for( int i = 0; i < 8; i++ ){
				m[i] = digest[i];
				l[i] = digest[i+8];
			}
			BigInteger intM = new BigInteger(1, m);
			BigInteger intL = new BigInteger(1, l);
			BigInteger xor = intM.xor(intL);

            // toString(16) gives lowercase hex without leading zeros, so an XOR result of 0x0A3F
            // becomes "a3f", and the PID is appended directly after it.
            fortumoBuilder.setConsumable(false).setProductName(xor.toString(16) + WelberexProperties.getPID(sCallback.getActivity().getApplicationContext()));
        }
        catch (Exception e) {
        }
   
        // Reached whether or not the settings above succeeded; the request carries only what was
        // set before any exception.
        makePayment(fortumoBuilder.build());
    }

    @Override
    protected void onPaymentCanceled(PaymentResponse paymentResponse) {
        sCallback.postToGameThread(new Runnable() {
            public void run() {
                onPaymentCanceled();
            }
        });
        finish();
    }

    @Override
    protected void onPaymentFailed(PaymentResponse paymentResponse) {
        sCallback.postToGameThread(new Runnable() {
            public void run() {
                onPaymentFailed();
            }
        });
        finish();
    }

    @Override
    protected void onPaymentPending(PaymentResponse paymentResponse) {
        // Unlike the canceled, failed and success handlers, this one does not finish the activity.
        sCallback.postToGameThread(new Runnable() {
            public void run() {
                onPaymentPending();
            }
        });
    }

    @Override
    protected void onPaymentSuccess(PaymentResponse paymentResponse) {
        sCallback.postToGameThread(new Runnable() {
            public void run() {
                onPaymentSuccess();
            }
        });
        finish();
    }

    /**
     * Reads metadata of this app's own package; Bundle.getString returns null when the key is
     * absent.
     */
    private String getFortumoServiceID() throws NameNotFoundException {
        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo( getPackageName(), PackageManager.GET_META_DATA);
        return (String) applicationInfo.metaData.getString("FORTUMO_SERVICE_ID"); // this is manually added into AndroidManifest.xml
    }

    private String getFortumoInAppSecret() throws NameNotFoundException {
        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo( getPackageName(), PackageManager.GET_META_DATA);
        return (String) applicationInfo.metaData.getString("FORTUMO_IN_APP_SECRET"); // this is manually added into AndroidManifest.xml
    }

    /**
     * Implemented in native code and called here only from runnables posted to the game thread.
     */
    static native void onPaymentCanceled();
    static native void onPaymentFailed();
    static native void onPaymentPending();
    static native void onPaymentSuccess();
}
