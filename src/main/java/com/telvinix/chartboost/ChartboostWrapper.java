/*
 * Connects the Chartboost SDK to the game. It starts Chartboost, forwards the activity lifecycle
 * and the back button, shows interstitials and more-apps pages by location name, and can report
 * successful purchases. load must run before init, because init refuses to start while the app id
 * or signature that load reads from string resources is still null. Every SDK call uses the
 * activity cached by the constructor.
 */
package com.telvinix.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Tracking.CBAnalytics;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

public class ChartboostWrapper extends TelvinixWrapper {
    
    /******************JAVA ONLY TAGS*********************/ 
    
    private static final String TAG = "TelvinixChartboostWrapper";
    private static final String CHARTBOOST_APP_ID = "chartboost_app_id";
    private static final String CHARTBOOST_APP_SIGNATURE = "chartboost_app_signature";
    private static final String CHARTBOOST_PURCHASE_TRACKING = "purchase_tracking";
    
    private String mAppId = null;
    private String mAppSignature = null;
    private Activity mActivity = null; 
    /**
     * Off unless the config node's purchase_tracking attribute parses as true.
     */
    private boolean mPurchaseTracking = false;

    public ChartboostWrapper(GameActivity aActivity, TelvinixTools _tools) {
        super(aActivity, _tools);
        mActivity = aActivity.getActivity();
    }
    
    /**************************
     * TelvinixWrapper overrides
     ****************************/
    
    @Override
    public void init(Node node) throws TelvinixException {
        
        // Check to make sure App ID and App Signature are not null:
        if (mAppId == null || mAppSignature == null) {
            throw new TelvinixException();
        }
        
        Node purchaseAtt= node.getAttributes().getNamedItem(CHARTBOOST_PURCHASE_TRACKING);
        if(purchaseAtt != null){
            mPurchaseTracking = Boolean.parseBoolean(purchaseAtt.getNodeValue());
        }
        
        Chartboost.startWithAppId(mActivity, mAppId, mAppSignature);
        
        Chartboost.onCreate(mActivity);
        
        Log.d(TAG, "Chartboost is inititated");
        
    }
    @Override
    public void load() throws TelvinixException {
        mAppId = Utils.getStringResource(mActivity, CHARTBOOST_APP_ID);
        mAppSignature = Utils.getStringResource(mActivity, CHARTBOOST_APP_SIGNATURE);
        
        // Throw exception if either resource is empty.
        if (mAppId.length() ==0 || mAppSignature.length() == 0) {
            throw new TelvinixException();
        } 

    }
    @Override
    public boolean onBackPressed() {
        // Returns Chartboost's own result for the back press, so the caller learns whether the SDK
        // consumed it.
        return Chartboost.onBackPressed();
    }
    @Override
    public void onDestroy() {
        // Each lifecycle override passes the same cached activity, which is the one Chartboost was
        // started with in init.
        Chartboost.onDestroy(mActivity);
    }
    @Override
    public void onPause() {
        Chartboost.onPause(mActivity);
    }
    @Override
    public void onResume() {
        Chartboost.onResume(mActivity);
    }
    @Override
    public void onStart() {
        Chartboost.onStart(mActivity);
    }
    @Override
    public void onStop() {
        Chartboost.onStop(mActivity);
    }
    
    @Override
    public void processMessage(PurchaseMessage msg) {
        if (mPurchaseTracking && msg != null && msg.isSuccessful()) {
            Log.i(TAG, "Sending purchase traking: " + msg.toString());
            // Sends the full purchase, including its data and signature, to Chartboost's Google
            // Play purchase tracking; only successful messages reach this while tracking is on.
            CBAnalytics.trackInAppGooglePlayPurchaseEvent(msg.getTitle(), msg.getDescription(), 
                    msg.getPrice(), msg.getCurrencyCode(), msg.getId(), msg.getData(), msg.getSignature());
        }
    }
    
    /**************** 
     * Methods Exposed to the Telvinix Layer
     **********************/

    public void showInterstitial(String location) {
        Log.d(TAG, "Show location: " + location);
        // The location string is passed to Chartboost unchanged; more-apps pages take a location
        // the same way.
        Chartboost.showInterstitial(location);
    }
    public void showMoreApps(String location) {
        Log.d(TAG, "Show more apps: " + location);
        Chartboost.showMoreApps(location);
    }
}
