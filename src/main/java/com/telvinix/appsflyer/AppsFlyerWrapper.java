/*
 * Sends AppsFlyer tracking when the activity is created. When the config node's purchase_tracking
 * attribute is true, it also reports each successful PurchaseMessage as an af_purchase event. init
 * sets the purchase flag and the developer key, and onCreate sends tracking through the activity
 * that the constructor cached.
 */
package com.telvinix.appsflyer;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class AppsFlyerWrapper extends TelvinixWrapper {
    
    /******************JAVA ONLY TAGS*********************/ 
    
    private static final String TAG = "TelvinixAppsFlyerWrapper";
    private static final String APPS_FLYER_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
    private static final String APPS_FLYER_PURCHASE_TRACKING = "purchase_tracking";
    
    private Context mContext = null; 
    private boolean mPurchaseTracking = false;

    public AppsFlyerWrapper(GameActivity aActivity, TelvinixTools _tools) {
        super(aActivity, _tools);
        mContext = aActivity.getActivity();
    }
    
    private void sendTracking() {
      try {
          AppsFlyerLib.sendTracking(mContext);
      } catch (Exception e) {
          // A tracking failure is logged and swallowed, so it never stops activity creation.
          Log.w(TAG, "sendTracking error");
      }
    }
    
    /************** 
     * Overriding Actual TelvinixWrapper Methods 
    ****************/
        
    @Override
    public void init(Node node) throws TelvinixException {
        
        Node purchaseAtt= node.getAttributes().getNamedItem(APPS_FLYER_PURCHASE_TRACKING);
        if(purchaseAtt != null){
            // parseBoolean gives true only for "true" in any letter case; every other value turns
            // tracking off.
            mPurchaseTracking = Boolean.parseBoolean(purchaseAtt.getNodeValue());
        }
        
        AppsFlyerLib.setAppsFlyerKey (APPS_FLYER_DEV_KEY);
    }

    @Override
    public void load() throws TelvinixException {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Send tracking message:
        sendTracking();
    }
    
    @Override
    public void processMessage(PurchaseMessage msg) {
        // Nothing is sent while tracking is off, which is the default, and null or failed
        // purchases are also skipped.
        if (mPurchaseTracking && msg != null && msg.isSuccessful()) {
            Log.i(TAG, "Sending purchase traking: " + msg.toString());
            Map eventValues = new HashMap();
            eventValues.put("af_revenue", msg.getPrice());
            // The content type is the same fixed string for every purchase; only price, id and
            // currency come from the message.
            eventValues.put("af_content_type","category_a");
            eventValues.put("af_content_id", msg.getId());
            eventValues.put("af_currency", msg.getCurrencyCode());
            Log.d(TAG, "AppsFlyer event map is: " + eventValues.toString());
            // The event is sent with getContext() rather than the mContext used by sendTracking.
            AppsFlyerLib.trackEvent(this.getContext(),"af_purchase",eventValues);
        }
    }
}
