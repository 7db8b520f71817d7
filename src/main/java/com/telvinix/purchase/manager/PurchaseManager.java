/*
 * Static dispatcher between the game and one active billing provider. Loading the class registers
 * ten provider singletons by name. init then picks the one named by the config node's name
 * attribute and stores it in sPurchase. After that, each public call forwards to it, or does
 * nothing if no provider matched. Purchase requests are posted to the main thread. Results from
 * the provider are posted to the game thread for the native On* methods and are also passed
 * directly to registered listeners.
 */
package com.telvinix.purchase.manager;

import android.content.Intent;
import android.os.Bundle;

import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.Utils;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.purchase.amazon.AmazonPurchase;
import com.telvinix.purchase.googlev3.GoogleV3Purchase;
import com.telvinix.purchase.naver.NaverPurchase;
import com.telvinix.purchase.nokia.NokiaPurchase;
import com.telvinix.purchase.nook.NookPurchase;
import com.telvinix.purchase.playphone.PlayphonePurchase;
import com.telvinix.purchase.samsung.SamsungPurchase;
import com.telvinix.purchase.zaltator.ZaltatorPurchase;
import com.telvinix.purchase.tstore.TStorePurchase;
import com.telvinix.purchase.wizq.WizQPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class PurchaseManager {

	private static final String TAG = "TelvinixPurchaseManager";
	private static PostCallback sPostCallback;
	/**
	 * Filled by register during the static block, keyed by provider name. A later entry under the
	 * same name replaces the earlier one.
	 */
	private static Map<String, AndroidPurchase> sPurchaseMap = new HashMap<String, AndroidPurchase>();
	private static ArrayList<PurchaseOperationListener> sPurchaseListeners = new ArrayList<PurchaseOperationListener>();
	/**
	 * Null until init finds a matching provider, and it stays null if the name is unknown. Every
	 * forwarding method checks it.
	 */
	private static AndroidPurchase sPurchase;

	static {
		// Each register can hand off to an override instance, so the object stored under a name
		// may not be the singleton named here.
		AmazonPurchase.instance.register("Amazon");
		GoogleV3Purchase.instance.register("GooglePlay");
		PlayphonePurchase.instance.register("Playphone");
		WizQPurchase.instance.register("WizQ");
		SamsungPurchase.instance.register("Samsung");
		NookPurchase.instance.register("Nook");
		NokiaPurchase.instance.register("Nokia");
		ZaltatorPurchase.instance.register("Zaltator");
		NaverPurchase.instance.register("Naver");
		TStorePurchase.instance.register("TStore");
	}

	private PurchaseManager() {
	}

	private static native void OnAlreadyPurchased(String itemId);

	private static native void OnCustomBillingResponse(Map<String, String> responseParameters);

	private static native void OnFail(String itemId, int errCode);

	private static native void OnSuccessfull(String itemId);

	private static native void ResponseProductInfo(String itemId, Map<String, String> productInfo);

	public static void addPurchaseInstance(String billingProtocol, AndroidPurchase purchase) {
		sPurchaseMap.put(billingProtocol, purchase);
	}

	/**
	 * A listener that is already present, by equals, is not added again, so each one is notified
	 * once per result.
	 */
	public static void addPurchaseListener(PurchaseOperationListener listener) {
		if (!sPurchaseListeners.contains(listener))
			sPurchaseListeners.add(listener);
	}

	/**
	 * The task runs later on the main thread and reads sPurchase when it runs, not when it is
	 * posted. The other posted calls behave the same way.
	 */
	public static void consume(final String itemId) {
		if (sPurchase != null) {
			sPostCallback.postToMainThread(new Runnable() {
					public void run() {
						sPurchase.consume(itemId);
					}
				});
		}
	}

	public static void goToShop() {
		if (sPurchase != null)
			sPurchase.goToShop();
	}

	/**
	 * Not posted, so it runs on the caller's thread. The same holds for goToShop and the lifecycle
	 * forwards.
	 */
	public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (sPurchase != null)
			sPurchase.handleActivityResult(requestCode, resultCode, data);
	}

	public static void init(GameActivity activity, Node node) {
		sPostCallback = activity.getCallback();
		NamedNodeMap attributes = node.getAttributes();
		Node provider = attributes.getNamedItem("name");
		// A node without a name attribute gives the empty string, which matches no registered
		// provider and leaves sPurchase null.
		String providerName = (provider != null ? provider.getNodeValue() : "");
		// Each call to init replaces the active provider, or clears it when the name does not
		// match.
		sPurchase = sPurchaseMap.get(providerName);
		if (sPurchase != null)
			sPurchase.init(activity, Utils.parametersFromXmlNode(node));
		Node debug = attributes.getNamedItem("debug");
		// parseBoolean returns true only for "true" in any letter case, so anything else, or no
		// attribute, turns debug off. This runs after the provider's init.
		boolean enabled = (debug != null ? Boolean.parseBoolean(debug.getNodeValue()) : false);
		toggleDebugPurchase(enabled);
	}

	public static boolean isPurchased(String itemId) {
		if (sPurchase != null)
			return sPurchase.isPurchased(itemId);
		return false;
	}

	/**
	 * Requires init to have set sPostCallback. The native callback runs later on the game thread.
	 */
	public static void onAlreadyPurchased(final String itemId) {
		sPostCallback.postToGameThread(new Runnable() {
				public void run() {
					OnAlreadyPurchased(itemId);
				}
			});
	}

	public static void onCreate(Bundle savedInstanceState) {
		if (sPurchase != null)
			sPurchase.onCreate(savedInstanceState);
	}

	public static void onCustomBillingResponse(final Map<String, String> responseParameters) {
		sPostCallback.postToGameThread(new Runnable() {
				public void run() {
					OnCustomBillingResponse(responseParameters);
				}
			});
	}

	public static void onDestroy() {
		if (sPurchase != null)
			sPurchase.onDestroy();
	}

	public static void onEvent(String event, Map<String, String> parameters) {
		if (sPurchase != null)
			sPurchase.onEvent(event, parameters);
	}

	public static void onFail(String itemId, int errCode) {
		onFail(itemId, errCode, null);
	}

	/**
	 * OnFail is only queued, while listeners are called at once on this thread, so they can run
	 * before native code sees the result. Listeners get msg, which may be null, but not errCode.
	 * Adding or removing a listener during the loop makes the ArrayList iterator throw
	 * ConcurrentModificationException.
	 */
	public static void onFail(final String itemId, final int errCode, PurchaseMessage msg) {
		sPostCallback.postToGameThread(new Runnable() {
				public void run() {
					OnFail(itemId, errCode);
				}
			});
		Iterator<PurchaseOperationListener> iter = sPurchaseListeners.iterator();
		while (iter.hasNext()) {
			PurchaseOperationListener purchaseListener = iter.next();
			purchaseListener.OnPurchaseOperationComplete(msg);
		}
	}

	public static void onNewIntent(Intent intent) {
		if (sPurchase != null)
			sPurchase.onNewIntent(intent);
	}

	public static void onPause() {
		if (sPurchase != null)
			sPurchase.onPause();
	}

	public static void onRestart() {
		if (sPurchase != null)
			sPurchase.onRestart();
	}

	public static void onResume() {
		if (sPurchase != null)
			sPurchase.onResume();
	}

	public static void onStart() {
		if (sPurchase != null)
			sPurchase.onStart();
	}

	public static void onStop() {
		if (sPurchase != null)
			sPurchase.onStop();
	}

	public static void onSuccessfull(String itemId) {
		onSuccessfull(itemId, null);
	}

	/**
	 * Same split as onFail: the native call is queued for the game thread, and listeners are
	 * notified at once with msg, which is null when the call comes from the one-argument overload.
	 */
	public static void onSuccessfull(final String itemId, PurchaseMessage msg) {
		sPostCallback.postToGameThread(new Runnable() {
				public void run() {
					OnSuccessfull(itemId);
				}
			});
		Iterator<PurchaseOperationListener> iter = sPurchaseListeners.iterator();
		while (iter.hasNext()) {
			PurchaseOperationListener purchaseListener = iter.next();
			purchaseListener.OnPurchaseOperationComplete(msg);
		}
	}

	public static void purchaseCurrency(final Map<String, String> parameters) {
		if (sPurchase != null) {
			sPostCallback.postToMainThread(new Runnable() {
					public void run() {
						sPurchase.purchaseCurrency(parameters);
					}
				});
		}
	}

	public static void queryPurchaseInfo(final String itemId) {
		if (sPurchase != null) {
			sPostCallback.postToMainThread(new Runnable() {
					public void run() {
						sPurchase.queryPurchaseInfo(itemId);
					}
				});
		}
	}

	public static void refreshPurchasesInfo() {
		if (sPurchase != null) {
			sPostCallback.postToMainThread(new Runnable() {
					public void run() {
						sPurchase.refreshPurchasesInfo();
					}
				});
		}
	}

	public static void removePurchaseListener(PurchaseOperationListener listener) {
		sPurchaseListeners.remove(listener);
	}

	public static void responseProductInfo(final String itemId, final Map<String, String> productInfo) {
		sPostCallback.postToGameThread(new Runnable() {
				public void run() {
					ResponseProductInfo(itemId, productInfo);
				}
			});
	}

	public static void restore(final Map<String, String> parameters) {
		if (sPurchase != null) {
			sPostCallback.postToMainThread(new Runnable() {
					public void run() {
						sPurchase.restore(parameters);
					}
				});
		}
	}

	/**
	 * Does nothing until a provider has been chosen, so a value set before init is lost. init
	 * calls this itself with the parsed attribute.
	 */
	public static void toggleDebugPurchase(boolean isDebug) {
		if (sPurchase != null)
			sPurchase.toggleDebugPurchase(isDebug);
	}

	public static void unlock(final Map<String, String> parameters) {
		if (sPurchase != null) {
			sPostCallback.postToMainThread(new Runnable() {
					public void run() {
						sPurchase.unlock(parameters);
					}
				});
		}
	}
}
