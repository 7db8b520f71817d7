/*
 * Base class for one billing provider. A subclass registers itself with PurchaseManager under a
 * provider name. init then reads that provider's item IDs from the billing.xml asset before
 * passing the parameters to the subclass's own init. The protected on* helpers forward results to
 * PurchaseManager. register can hand registration to a class of the same name in an "overrided"
 * subpackage, found by reflection. register must run before init, because init builds its XPath
 * query from mProviderName.
 */
package com.telvinix.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telvinix.GameActivity;
import com.telvinix.PostCallback;
import com.telvinix.Utils;
import com.telvinix.message.PurchaseMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class AndroidPurchase {

	private static final String TAG = "TelvinixAndroidPurchase";

	protected static final int CANCEL_ERROR_CODE = -2;
	protected static final int DEFAULT_ERROR_CODE = -1;

	protected Activity sActivity;
	protected PostCallback sPostCallback = null;
	protected boolean sIsDebug;

	/**
	 * Item IDs for this provider. queryPurchaseInfo adds only IDs not already present, but init
	 * adds every ID it finds, repeats included.
	 */
	protected ArrayList<String> mSkuContainer = new ArrayList<String>();

	protected String mProviderName;

	private static native void nativeGoToShop();

	/**
	 * Looks in the map first, then in a string resource of the same name. An empty value counts as
	 * missing, and if both lookups miss it throws IllegalStateException instead of returning null.
	 * It needs sActivity, so it only works once init has run.
	 */
	protected String findParameter(Map<String, String> parameters, String name) {
		String value = parameters.get(name);
		if (value == null || value.length() == 0)
			value = Utils.getStringResource(sActivity, name);
		if (value == null || value.length() == 0)
			throw new IllegalStateException("Couldn't find proper purchase parameter. " + name);
		return value;
	}

	public void goToShop() {
		nativeGoToShop();
	}

	public abstract void consume(final String itemId);

	public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Being final, this always sets sActivity and sPostCallback and loads the item IDs before the
	 * subclass's init(Map) runs, so findParameter already works there.
	 */
	public final void init(GameActivity activity, Map<String, String> parameters) {
		sActivity = activity.getActivity();
		sPostCallback = activity.getCallback();

		Document doc = Utils.getAssetXmlFile("billing.xml", activity.getActivity().getApplicationContext());
		// A missing asset is only logged, and the subclass is still initialised, just without IDs
		// from the file.
		if (doc == null) {
			Log.e(TAG, "Can't load purchases from billing.xml, no details will be loaded");
		} else {
			try {
				// For a provider named "Store" this gives //billing/purchase/Store/@purchaseId.
				// Each match is an attribute node, so getNodeValue returns the ID itself.
				final String path = "//billing/purchase/" + mProviderName + "/@purchaseId";
				XPathFactory factory = XPathFactory.newInstance();
				XPath xpath = factory.newXPath();
				XPathExpression expr = xpath.compile(path);
				NodeList nodeList = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);
				for (int i = 0; i < nodeList.getLength(); ++i) {
					String purchaseId = nodeList.item(i).getNodeValue();
					mSkuContainer.add(purchaseId);
					Log.v(TAG, "Found SKU:" + purchaseId);
				}

			} catch (XPathExpressionException e) {
				// A provider name that makes the expression invalid leaves the list unchanged, and
				// init carries on.
				Log.e(TAG, "Can't extract purchases from billing.xml for provider: " + mProviderName);
				e.printStackTrace();
			}
		}
		init(parameters);
	}

	protected abstract void init(Map<String, String> parameters);

	public abstract boolean isPurchased(String itemId);

	protected void onAlreadyPurchased(String itemId) {
		PurchaseManager.onAlreadyPurchased(itemId);
	}

	public abstract void onCreate(Bundle savedInstanceState);

	protected void onCustomBillingResponse(Map<String, String> responseParameters) {
		PurchaseManager.onCustomBillingResponse(responseParameters);
	}

	public abstract void onDestroy();

	public void onEvent(String event, Map<String, String> parameters) {
	}

	protected void onFail(String itemId, int errorCode) {
		PurchaseManager.onFail(itemId, errorCode, null);
	}

	protected void onFail(String itemId, int errorCode, PurchaseMessage msg) {
		PurchaseManager.onFail(itemId, errorCode, msg);
	}

	public void onNewIntent(Intent intent) {
	}

	public abstract void onPause();

	public abstract void onRestart();

	public abstract void onResume();

	public abstract void onStart();

	public abstract void onStop();

	protected void onSuccessfull(String itemId) {
		PurchaseManager.onSuccessfull(itemId, null);
	}

	protected void onSuccessfull(String itemId, PurchaseMessage msg) {
		PurchaseManager.onSuccessfull(itemId, msg);
	}

	public abstract void purchaseCurrency(Map<String, String> parameters);

	/**
	 * The base version only records the ID, skipping one that is already listed. It requests
	 * nothing.
	 */
	public void queryPurchaseInfo(final String itemId) {
		if (!mSkuContainer.contains(itemId)) {
			mSkuContainer.add(itemId);
		}
	}

	public void refreshPurchasesInfo() {
	}

	protected boolean isOverrideNecessary() {
		return false;
	}

	/**
	 * If an override takes over, this instance is neither added to the manager nor given
	 * mProviderName. Otherwise it is added under providerName, unless isOverrideNecessary returns
	 * true, in which case it throws instead.
	 */
	protected void register(String providerName) {
		if (!registerOverrideImplementation(providerName)) {
			if (isOverrideNecessary()) {
				throw new IllegalStateException("Necessary billing override not found!");
			}
			PurchaseManager.addPurchaseInstance(providerName, this);
			mProviderName = providerName;
		}
	}

	protected boolean registerOverrideImplementation(String providerName) {
		// For subclass Foo in package p this is p.overrided.Foo, which needs a static no-argument
		// getInstance that returns an AndroidPurchase.
		String className = getClass().getPackage().getName() + ".overrided." + getClass().getSimpleName();
		try {
			Class clazz = Class.forName(className);

			Method method = clazz.getDeclaredMethod("getInstance");
			AndroidPurchase instance = (AndroidPurchase) method.invoke(null);

			// Walk up the hierarchy until a class declaring register(String) is found
			while (!clazz.equals(Object.class)) {
				try {
					// getDeclaredMethod sees only methods declared by that exact class, which is
					// why the loop walks up the hierarchy. The first register found is invoked on
					// the override instance.
					method = clazz.getDeclaredMethod("register", String.class);
					method.invoke(instance, providerName);
					return true;
				} catch (NoSuchMethodException e) {
				}
				clazz = clazz.getSuperclass();
			}
		} catch (Exception e) {
		}
		// Any failure is swallowed and reported as false, and the caller then registers this
		// instance itself. That covers a missing class or getInstance, a wrong type, or an
		// exception thrown inside the invoked register.
		return false;
	}

	protected void responseProductInfo(String itemId, Map<String, String> productInfo) {
		PurchaseManager.responseProductInfo(itemId, productInfo);
	}

	public void restore(Map<String, String> parameters) {
	}

	public void toggleDebugPurchase(boolean isDebug) {
		sIsDebug = isDebug;
	}

	public abstract void unlock(Map<String, String> parameters);

}
