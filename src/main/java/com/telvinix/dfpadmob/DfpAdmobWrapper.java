/*
 * Loads and shows full-screen interstitial ads, keyed by an ad unit id that getStringResource
 * resolves from a game location name. cacheInterstitial must run first. On the UI thread it either
 * creates, registers and loads a new InterstitialAd in mInterstitialMap, or reloads the one
 * already there. showInterstitial later shows that ad only if it has loaded and at least two
 * minutes have passed since timeOfPreviousShow, which init, a successful show and closing an ad
 * all reset. Every request carries a bundle with the package name, the installer package and a
 * value read from a content provider, and in debug mode marks the emulator and this device as test
 * devices.
 */
package com.telvinix.dfpadmob;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.MASTAdView.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * DFP Admob wrapper.
 * 
 * Example of use: cache interstitial first, then show it.
 * Telvinix.cacheInterstitial("home");
 * Telvinix.showInterstitial("home");
 * 
 * Testing:
 * Set attribute debug="true" in the wrapper config to register the emulator and this device as test devices.
 * Set attribute show_toasts="true" to show ad listener events as toasts.
 */
public class DfpAdmobWrapper extends TelvinixWrapper {
    /**
     * Listener attached to every interstitial. Apart from onAdClosed, which restarts the
     * two-minute show interval, its callbacks only report events as toasts when show_toasts is
     * enabled.
     */
    private class AdmobAdListener extends AdListener {
        private void showToast(String text) {
            // Nothing is shown when mShowToasts is false. Otherwise the toast is posted to the UI
            // thread, where toasts must be created.
            if (mShowToasts) {
                final String toastText = text;
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onAdClosed() {
        	// Closing the ad counts as the latest show, so the next showInterstitial waits two
        	// minutes from the close rather than from the opening.
        	timeOfPreviousShow = System.currentTimeMillis();
            showToast("onAdClosed()");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Error codes other than the four listed keep this empty message, which yields the
            // toast text onAdFailedToLoad().
            String error_message = "";
            switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                error_message = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                error_message = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                error_message = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                error_message = "No fill";
                break;
            }
            showToast(String.format("onAdFailedToLoad(%s)", error_message));
        }

        @Override
        public void onAdLeftApplication() {
            showToast("onAdLeftApplication()");
        }

        @Override
        public void onAdLoaded() {
            showToast("onAdLoaded()");
        }

        @Override
        public void onAdOpened() {
            showToast("onAdOpened()");
        }
    }

    /**
     * Maps an ad unit id to its interstitial. The one-argument put builds, wires and starts
     * loading the ad itself.
     */
    private class AdmobHashMap extends HashMap<String, InterstitialAd> {
        private static final long serialVersionUID = 1L;

        @Override
        public InterstitialAd put(String key, InterstitialAd value) {
            return super.put(key, value);
        }

        /**
         * Must run on the UI thread, as cacheInterstitial ensures. The key also serves as the ad
         * unit id, and loading starts before the ad is stored, so a later get can return an ad
         * that has not finished loading.
         */
        public void put(String key) {
            InterstitialAd interstitial = new InterstitialAd(getContext());
            interstitial.setAdUnitId(key);
            interstitial.setAdListener(new AdmobAdListener());
            interstitial.loadAd(createRequest());
            super.put(key, interstitial);
        }
    }

    private static final String ADMOB_DEBUG_MODE = "debug";
    private static final String ADMOB_SHOW_TOASTS = "show_toasts";
    private static final String TAG = "TelvinixDfpAdmobWrapper";

    private String adUnitId;
    /**
     * Time in epoch milliseconds of the last show, ad close or init; showInterstitial measures its
     * two-minute gap from this.
     */
    private long timeOfPreviousShow;


    /**
     * Both flags default to off and are set from the config attributes in init.
     */
    private boolean mShowToasts = false;
    private boolean mDebug = false;

    private AdmobHashMap mInterstitialMap = new AdmobHashMap();

    public DfpAdmobWrapper(GameActivity gameActivity, TelvinixTools st) {
        super(gameActivity, st);
    }

    /**
     * A fresh request is built for each load. In debug mode the test device id is the upper-case
     * MD5 hex of the device's ANDROID_ID, so test ads go to the emulator and this device.
     */
    private AdRequest createRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (mDebug) {
            String deviceId = Utils.md5(Settings.Secure.getString(
                    getContext().getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase(Locale.US);

            // add emulator support
            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            builder.addTestDevice(deviceId);
        }
        // The extras from getBundleForLoadAd are attached to every request, in debug mode or not.
        builder.addNetworkExtras(new AdMobExtras(getBundleForLoadAd()));
        return builder.build();
    }
    private Bundle getBundleForLoadAd() {
        Bundle bundle = new Bundle();
        bundle.putString("pkg", getContext().getPackageName());
        bundle.putString("isrc", getInstallerPackage());
        bundle.putString("dp", getDp());
        return bundle;
    }

    /**
     * Returns the first column of the first row from the content provider. If the provider gives a
     * null cursor or no rows, it falls back to the fixed default. The cursor is closed in finally
     * even when returning from inside the try.
     */
    private String getDp() {
        final Uri uri = Uri.parse("content://com.wildtangent.android.provider.propertyprovider/dp");
        final Cursor cursor = getContext().getContentResolver().query(
                uri, new String[] {"dp"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        
        return "wildgames";
    }

    private String getInstallerPackage() {
        final String pkg = getContext().getPackageName();
        final String isrc = getContext().getPackageManager().
                 getInstallerPackageName(pkg);
        // When the package manager reports no installer (null or empty) and a specific package is
        // installed on the device, that package's name is returned instead. Otherwise the raw
        // value, possibly null or empty, is returned.
        if ((isrc == null || isrc.isEmpty()) && isAppInstalled("com.wildtangent.android")) {
            return "com.wildtangent.android";
        }
        return isrc;
    }

    /**
     * Treats uri as a package name. Returns true if getPackageInfo finds it, and false when it
     * throws NameNotFoundException.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getContext().getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return installed;
    }
    

    /**
     * Cache interstitial by specified location (e.g. "home")
     * 
     * @param location
     *  Current game location
     */
    public void cacheInterstitial(String location) {
        Log.v(TAG, "Caching " + location);
        // The location is mapped to an ad unit id through a string resource, and the map is keyed
        // by that id, so locations that resolve to the same id share one ad.
        final String id = getStringResource(location);
        // Map access and ad creation happen on the UI thread. Calling again for an id that is
        // already cached reloads the same ad with a new request.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mInterstitialMap.get(id) == null) {
                    mInterstitialMap.put(id);
                } else {
                    mInterstitialMap.get(id).loadAd(createRequest());
                }
            }
        });
    }

    /**
     * Get AdUnitId
     * 
     * @return
     *  AdUnitId
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    public void init(Node node) throws TelvinixException {
        Log.i(TAG, "DfpAdmobWrapper initialized");
        adUnitId = "/4337/Mobile/Interstitial";
        timeOfPreviousShow = System.currentTimeMillis();

        NamedNodeMap attributes = node.getAttributes();

        Node debugNode = attributes.getNamedItem(ADMOB_DEBUG_MODE);
        if (debugNode != null) {
            mDebug = Boolean.parseBoolean(debugNode.getNodeValue());
        }

        Node showToastsNode = attributes.getNamedItem(ADMOB_SHOW_TOASTS);
        if (showToastsNode != null) {
            mShowToasts = Boolean.parseBoolean(showToastsNode.getNodeValue());
        }
    }

    public void load() throws TelvinixException {
    }

    /**
     * Set AdUnitId
     * 
     * @param adUnitId
     *  AdUnitId
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Show interstitial.
     * 
     * @param location
     *  Current game location
     */
    public void showInterstitial(String location) {
    	long currentTime = System.currentTimeMillis();
        final String id = getStringResource(location);
        // Two-minute gap of 120000 ms. For example, with timeOfPreviousShow at 1000000, a call at
        // 1090000 is refused and one at 1120000 proceeds.
        if (currentTime - timeOfPreviousShow >= (1000 * 60 * 2)) {
            // The presence check runs on the caller's thread, while the load check and show are
            // posted to the UI thread. An ad that has not finished loading is skipped without a
            // log, and the timer stays unchanged.
            if (mInterstitialMap.get(id) != null) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (mInterstitialMap.get(id).isLoaded()) {
                            mInterstitialMap.get(id).show();
                            timeOfPreviousShow = System.currentTimeMillis();
                        }
                    }
                });
            } else {
                Log.e(TAG, "Use cacheInterstitial method before showInterstitial");
            }
        } else {
            Log.v(TAG, "not show ad for location = " + location + "because of time limit at time = " + currentTime);
        }
    }
}
