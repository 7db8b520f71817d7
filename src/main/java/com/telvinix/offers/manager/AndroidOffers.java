/*
 * Base class for offer-network adapters that the manager selects by name. The manager calls the
 * public init(GameActivity, Map), which stores the activity, post callback and connectivity
 * service and then calls the subclass init with the parameters. Subclasses receive forwarded
 * lifecycle and activity-result calls, put themselves in the manager's registry through register,
 * and report rewards through offerInstalled, which passes them to OffersManager. The manager sets
 * the debug flag for each instance.
 */
package com.telvinix.offers.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.Utils;

import java.util.Map;

public abstract class AndroidOffers {
    private boolean mDebugMode = false;
    protected Activity sActivity;
    protected PostCallback sPostCallback;

    protected ConnectivityManager sConnectivityManager;

    public abstract void onCreate(Bundle paramBundle);

    public abstract void onRestart();

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    protected abstract void init(Map<String, String> paramMap);

    public abstract void openCatalog(Map<String, String> paramMap);

    public abstract boolean isAvailable(Map<String, String> paramMap);

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The order matters: the fields are set before init(parameters) runs, because subclass init
     * code such as findParameter reads sActivity.
     */
    public void init(GameActivity activity, Map<String, String> parameters) {
        sActivity = activity.getActivity();
        sPostCallback = activity.getCallback();
        sConnectivityManager = (ConnectivityManager)activity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        init(parameters);
    }

    protected boolean isNetworkAvailable() {
        NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available. If there is no active network,
        // the result is false.
        return (networkInfo != null) && (networkInfo.isConnectedOrConnecting());
    }

    protected void offerInstalled(String id, double count) {
        OffersManager.offerInstalled(id, count);
    }

    protected String findParameter(Map<String, String> paramMap, String parameterName) {
        String parameter = paramMap.get(parameterName);
        // A null or empty map value falls back to the string resource with the same name.
        if (parameter == null || parameter.length() == 0) {
            parameter = Utils.getStringResource(sActivity, parameterName);
        }
        // If both sources are null or empty, IllegalStateException is thrown, so a missing setting
        // fails adapter init instead of returning an empty value.
        if ((parameter == null) || (parameter.length() == 0)) {
            throw new IllegalStateException("Coudn't find proper offer parameter. Parameter name: " + parameterName);
        }
        return parameter;
    }

    protected void toggleDebugOffers(boolean enable) {
        mDebugMode = enable;
    }

    protected void register(String name) {
        OffersManager.addOffersInstance(name, this);
    }
    
    protected boolean isDebugMode() {
        return mDebugMode;
    }
}
