/*
 * Static façade that picks one offer-network adapter and sends game calls to it. The static block
 * registers each adapter singleton under a fixed name. init reads the XML node's name attribute to
 * choose sOffers and its debug attribute to set debug mode. Lifecycle and activity-result calls
 * are forwarded only when an adapter was found. In debug mode, catalog, availability and result
 * handling skip the adapter and use TestOfferActivity instead. Rewards from either path reach
 * native code through OnOfferInstalled on the game thread.
 */
package com.telvinix.offers.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.Utils;
import com.telvinix.offers.adcolony.AdColonyOffers;
import com.telvinix.offers.fyber.FyberOffers;
import com.telvinix.offers.getjar.GetJarOffers;
import com.telvinix.offers.sponsorpay.SponsorPayOffers;
import com.telvinix.offers.supersonic.SupersonicOffers;
import com.telvinix.offers.unityads.UnityAdsOffers;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class OffersManager {

    /**
     * Item or app id last opened in the fake catalog. handleActivityResult reads it back to report
     * the reward and to show it in the toast.
     */
    public static String mDebugItem;
    private static boolean sDebugMode = false;

    private OffersManager() {}

    private static Activity sActivity;
    private static PostCallback sPostCallback;
    /**
     * Filled through addOffersInstance. A second put with the same id replaces the earlier
     * adapter.
     */
    private static Map<String, AndroidOffers> sOffersMap = new HashMap<String, AndroidOffers>();
    private static AndroidOffers sOffers;

    /**
     * Implemented natively. It is called only from the Runnable that offerInstalled posts to the
     * game thread.
     */
    private static native void OnOfferInstalled(String itemId, double count);

    static {
        // Reading each instance field loads that adapter class, and register puts the instance
        // into sOffersMap, so all six names are in the map before init looks one up.
        SponsorPayOffers.instance.register("SponsorPay");
        GetJarOffers.instance.register("GetJar");
        UnityAdsOffers.instance.register("UnityAds");
        AdColonyOffers.instance.register("AdColony");
        SupersonicOffers.instance.register("Supersonic");
        FyberOffers.instance.register("Fyber");
    }

    public static void addOffersInstance(String id, AndroidOffers offers) {
        sOffersMap.put(id, offers);
    }

    public static void onCreate(Bundle savedInstanceState) {
        if (sOffers != null) {
            sOffers.onCreate(savedInstanceState);
        }
    }

    public static void onRestart() {
        if (sOffers != null) {
            sOffers.onRestart();
        }
    }

    public static void onStart() {
        if (sOffers != null) {
            sOffers.onStart();
        }
    }

    public static void onResume() {
        if (sOffers != null) {
            sOffers.onResume();
        }
    }

    public static void onPause() {
        if (sOffers != null) {
            sOffers.onPause();
        }
    }

    public static void onStop() {
        if (sOffers != null) {
            sOffers.onStop();
        }
    }

    public static void onDestroy() {
        if (sOffers != null) {
            sOffers.onDestroy();
        }
    }

    public static void init(GameActivity activity, Node mNode) {
        sActivity = activity.getActivity();
        sPostCallback = activity.getCallback();
        NamedNodeMap attrsMap = mNode.getAttributes();
        Node nameAttr = attrsMap.getNamedItem("name");
        // A missing name attribute gives a key that matches none of the names registered in the
        // static block, so sOffers stays null and every forwarding method does nothing.
        String offersName = nameAttr != null ? nameAttr.getNodeValue().toString() : "";
        sOffers = sOffersMap.get(offersName);
        if (sOffers != null) {
            sOffers.init(activity, Utils.parametersFromXmlNode(mNode));
        }
        // Debug mode is applied after the adapter's init, so toggleDebugOffers also reaches the
        // chosen adapter. Any value other than "true" (case ignored), or no attribute at all,
        // turns debug mode off.
        Node debug = attrsMap.getNamedItem("debug");
        boolean debugEnabled = debug != null ? Boolean.parseBoolean(debug.getNodeValue()) : false;
        toggleDebugOffers(debugEnabled);
    }

    public static void openCatalog(final Map<String, String> params) {
        if (sDebugMode) {
            openFakeCatalog(params);
        } else {
            // The adapter call runs on the main thread. sOffers is checked again inside the lock
            // before the call.
            sPostCallback.postToMainThread(new Runnable() {
                public void run() {
                    if (sOffers != null) {
                        synchronized (sOffers) {
                            if (sOffers != null) {
                                sOffers.openCatalog(params);
                            }
                        }
                    }
                }
            });
        }
    }
    
    public static void openFakeCatalog(Map<String, String> params) {
        boolean isCurrency = false;
        if (params.get("isCurrency") != null) {
            // isCurrency is set only when the value is exactly "true". It then picks appId as the
            // debug item; otherwise itemId is used. A null item opens nothing.
            if (params.get("isCurrency").compareTo("true") == 0) {
                isCurrency = true;
            }
        }
        mDebugItem = isCurrency ? params.get("appId") : params.get("itemId");
        if (null != mDebugItem) {
            final boolean isCur = isCurrency;
            sPostCallback.postToMainThread(new Runnable() {
                public void run() {
                    Intent intent = new Intent(sActivity, TestOfferActivity.class);
                    intent.putExtra("isCurrency", isCur);
                    // Request code 0. The result returns through handleActivityResult, which
                    // ignores the request code in debug mode.
                    sActivity.startActivityForResult(intent, 0);
                }
            });
        }
    }
    
    /**
     * Adapter rewards and debug rewards both end here. The native callback runs on the game
     * thread, not on the caller's thread.
     */
    public static void offerInstalled(final String id, final double count) {
        sPostCallback.postToGameThread(new Runnable() {
            public void run() {
                OnOfferInstalled(id, count);
            }
        });
    }
    
    public static boolean isAvailable(Map<String, String> params) {
        if (sDebugMode) {
            return true;
        }
        // Without a chosen adapter, no offers are reported as available.
        return sOffers != null ? sOffers.isAvailable(params) : false;
    }
    
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (sDebugMode) {
            // Only RESULT_OK with data and a non-empty debug item leads to a toast and a reward. A
            // cancel or any other code does nothing.
            if (resultCode != Activity.RESULT_CANCELED && data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    if (mDebugItem != null && mDebugItem.length() > 0) {
                        String numberOfCoins = data.getStringExtra(TestOfferActivity.DEBUG_RESULT_CODE);
                        sPostCallback.postToMainThread(new Runnable() {
                            public void run() {
                                final Toast toast = Toast.makeText(sActivity, "Getting '" + mDebugItem + "'", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });
                        // If the count is missing or cannot be parsed, it stays 0.0. For example,
                        // "abc" still reports the item, with a count of 0.0.
                        double count = 0.0;
                        try {
                            count = Double.parseDouble(numberOfCoins);
                        } catch (Exception e) {
                        }
                        offerInstalled(mDebugItem, count);
                    }
                }
            }
        } else {
            if (sOffers != null) {
                sOffers.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }
    
    /**
     * The flag is kept in both the manager and the adapter. SponsorPayOffers reads the adapter
     * copy when it creates a user id.
     */
    public static void toggleDebugOffers(boolean enable) {
        sDebugMode = enable;
        if (sOffers != null) {
            sOffers.toggleDebugOffers(enable);
        }
    }
}
