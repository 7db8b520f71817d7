/*
 * Forwards purchase, login, cloud save and ad calls by reflection to a counterpart class in the
 * ".overrided" subpackage with the same simple name, and does nothing when that class is absent.
 * The constructor collects the counterpart's methods into the static sMethodsMap and gets its
 * singleton through its static getInstance. callOverrideMethod then invokes a named method on that
 * singleton. The static state is first set when the class initializes through instance, and every
 * later construction rebuilds it. The activity lifecycle overrides here are empty.
 */
package com.telvinix.purchase.wizq;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvinix.purchase.manager.AndroidPurchase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WizQPurchase extends AndroidPurchase {

	private static Map<String, Method>	sMethodsMap					= null;
	private static AndroidPurchase		sOverridedInstance			= null;
	/**
	 * Creating this field runs the constructor, so the reflective lookup happens when the class is
	 * initialized.
	 */
	public static final WizQPurchase	instance					= new WizQPurchase();

	public WizQPurchase() {
		// Only declared methods whose names appear in this list are kept in the map.
		List<String> methodsName = new ArrayList<String>();
		methodsName.add("getInstance");
		methodsName.add("onStop");
		methodsName.add("onRestart");
		methodsName.add("setView");
		methodsName.add("showAd");
		methodsName.add("hideAd");
		methodsName.add("login");
		methodsName.add("loginCallback");
		methodsName.add("logout");
		methodsName.add("cloudSave");
		methodsName.add("cloudLoad");
		methodsName.add("openInformation");
		methodsName.add("openEnquiry");
		methodsName.add("unlock");
		methodsName.add("purchaseCurrency");
		methodsName.add("isPurchased");
		methodsName.add("consume");
		methodsName.add("resume");
		methodsName.add("pause");
		methodsName.add("dispose");
		methodsName.add("handleActivityResult");
		sMethodsMap = getOverrideMethodsMap(methodsName);

		try {
			// getInstance is invoked with a null receiver, so it must be static. If the
			// counterpart class is missing, the map has no entry, the resulting exception is
			// caught and sOverridedInstance stays null.
			sOverridedInstance = (AndroidPurchase) sMethodsMap.get("getInstance").invoke(null);
		} catch (Exception e) {
			sOverridedInstance = null;
		}
	}

	// Collects the methods declared by the ".overrided" counterpart class;
	// only called from the constructor
	private Map<String, Method> getOverrideMethodsMap(List<String> methodsName) {
		HashMap<String, Method> methodsMap = new HashMap<String, Method>(methodsName.size());
		StringBuilder builder = new StringBuilder(100);
		// For this class the name resolves to com.telvinix.purchase.wizq.overrided.WizQPurchase; a
		// subclass would use its own package and simple name.
		builder.append(getClass().getPackage().getName());
		builder.append(".overrided.");
		builder.append(getClass().getSimpleName());
		String className = builder.toString();

		try {
			Class<?> overridedClass = Class.forName(className);
			Method[] methods = overridedClass.getDeclaredMethods();
			for (Method method : methods) {
				// Overloads share one key, so only one method per name survives: whichever
				// getDeclaredMethods lists last.
				if (methodsName.contains(method.getName()))
					methodsMap.put(method.getName(), method);
			}
		} catch (Exception e) {
		}

		return methodsMap;
	}

	/**
	 * Returns null when no counterpart instance exists, or when the lookup or the invocation
	 * throws, since every exception is swallowed.
	 */
	private static Object callOverrideMethod(String methodName, Object[] params) {
		Object result = null;
		if (sOverridedInstance == null)
			return result;

		try {
			result = sMethodsMap.get(methodName).invoke(sOverridedInstance, params);
		} catch (Exception e) {
		}

		return result;
	}

	public static void login() {
		callOverrideMethod("login", new Object[] {});
	}

	public static void loginCallback(WizQCallback loginCallback) {
		callOverrideMethod("loginCallback", new Object[] { loginCallback });
	}

	public static void logout() {
		callOverrideMethod("logout", new Object[] {});
	}

	public static void cloudSave() {
		callOverrideMethod("cloudSave", new Object[] {});
	}

	public static void cloudLoad() {
		callOverrideMethod("cloudLoad", new Object[] {});
	}

	public static void openInformation() {
		callOverrideMethod("openInformation", new Object[] {});
	}

	public static void openEnquiry() {
		callOverrideMethod("openEnquiry", new Object[] {});
	}

	public static void showAd() {
		callOverrideMethod("showAd", new Object[] {});
	}

	public static void hideAd() {
		callOverrideMethod("hideAd", new Object[] {});
	}

	@Override
	protected void init(Map<String, String> data) {
		return;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void unlock(Map<String, String> data) {
		callOverrideMethod("unlock", new Object[] { data });
	}

	@Override
	public boolean isPurchased(String id) {
		return ((Boolean) callOverrideMethod("isPurchased", new Object[] { id })).booleanValue();
	}

	@Override
	public void purchaseCurrency(Map<String, String> data) {
		callOverrideMethod("purchaseCurrency", new Object[] { data });
	}

	@Override
	public void consume(String id) {
		callOverrideMethod("consume", new Object[] { id });
	}

	@Override
	public void onResume() {
		return;
	}

	@Override
	public void onPause() {
		return;
	}

	@Override
	public void onDestroy() {
		return;
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
		return;
	}

	public void setView(final View view, int index, boolean add) {
		// index and add are boxed here, and reflection unboxes them for a target method that takes
		// int and boolean.
		callOverrideMethod("setView", new Object[] { view, index, add });
	}

	public static interface WizQCallback {

		public void onComplete();

		public void onFail();
	}

	@Override
	protected boolean isOverrideNecessary() {
		return false;
	}
}
