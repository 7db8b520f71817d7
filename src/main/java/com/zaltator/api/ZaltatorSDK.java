/*
 * Static entry point that the host game calls from its activity lifecycle and its purchase code.
 * onCreate registers the activity and the listener with ZaltatorManager, handles any deep link and
 * clears the bar notification. onResume and onPause register and unregister the shared local
 * broadcast receiver and start and stop periodic syncing, so calls to them must come in pairs. The
 * start methods launch ZaltatorActivity with a URI taken from configuration under
 * RC_ZALTATOR_ACTIVITY. handleActivityResult turns the result back into a
 * ZaltatorListener.onZaltatorClosed call. grantResult and setDeveloperPayload answer pending async
 * callbacks by id, and the track methods pass events to ZaltatorDynamicLibraryManager.
 */
package com.zaltator.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.zaltator.Utils;
import com.zaltator.components.AttributionWorker;
import com.zaltator.components.DynamicBroadcastReceiver;
import com.zaltator.components.ZaltatorActivity;
import com.zaltator.managers.AsyncCallbacksHelper;
import com.zaltator.managers.ConfigurationManager;
import com.zaltator.managers.Logger;
import com.zaltator.managers.MixpanelManager;
import com.zaltator.managers.ZaltatorDynamicLibraryManager;
import com.zaltator.managers.ZaltatorManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ZaltatorSDK {
    /**
     * Deep links are handled only when the host is "invite" with a scheme starting with "tz", or
     * when the host ends with this suffix, as in "x.zaltator.com".
     */
    private static final String DEEP_LINK_HOST_SUFFIX = ".zaltator.com";
    private static final String DEEP_LINK_OPERATION_INVITE = "invite";
    private static final String DEEP_LINK_SCHEME_PREFIX = "tz";
    /**
     * handleActivityResult maps these codes to exit codes: 10 to UNAVAILABLE, 11 to
     * START_NATIVE_STORE, 12 to GO_TO_GAME_SHOP. Any other code, including RESULT_OK and
     * RESULT_CANCELED, maps to OK.
     */
    public static final int RESULT_CODE_GO_TO_GAME_SHOP = 12;
    public static final int RESULT_CODE_START_NATIVE_STORE = 11;
    public static final int RESULT_CODE_UNAVAILABLE = 10;
    public static final int SDK_VERSION_CODE = 2001;
    /**
     * onResume replaces this with a new receiver and onPause unregisters whatever is held here. A
     * second onResume without an onPause in between leaves the earlier receiver registered with no
     * reference left to it.
     */
    private static DynamicBroadcastReceiver sDynamicBroadcastReceiver;
    /**
     * Not final: setZaltatorRequestCode can replace it. Each start and handleActivityResult read
     * the current value, so it must be set before any Zaltator activity is started, or its results
     * go to the other branch.
     */
    private static int RC_ZALTATOR_ACTIVITY = 62491;

    /**
     * A reason of this kind goes into the "storeFailed" event sent by trackStorePurchaseFailure.
     */
    public enum StoreFailureReasons {
        USER_CANCELED(1),
        ERROR(2),
        SIGNATURE_VERIFICATION(3);
        
        private int value;

        private StoreFailureReasons(int value) {
            this.value = value;
        }
    }

    /**
     * The flag is stored under the same key that setDeveloperPayload uses for a string, so its
     * type depends on what the callback with this id expects.
     */
    public static void grantResult(String callbackId, boolean success) {
        Logger.v("ZaltatorSDK", "grantResult started. callbackId: " + callbackId);
        Bundle extras = new Bundle();
        extras.putBoolean("com.zaltator.extras.INTERNAL_PARAM1", success);
        AsyncCallbacksHelper.getInstance().incomingCall(ZaltatorManager.getInstance().getAppContext(), callbackId, extras);
    }

    /**
     * The host forwards every onActivityResult here. For Zaltator's request code, the listener is
     * looked up only when the posted task runs, not at call time. For any other request code, a
     * JSON event is built and tracked. For example, requestCode 5 and resultCode -1 with the extra
     * "k"="v" give {packageName, activityName, requestCode:5, resultCode:-1, k:"v"}.
     */
    public static boolean handleActivityResult(final Context context, int requestCode, final int resultCode, final Intent data) {
        try {
            if (requestCode == RC_ZALTATOR_ACTIVITY) {
                Logger.i("ZaltatorSDK", String.format("handleActivityResult started with ZALTATOR request code. resultCode: %d", new Object[]{Integer.valueOf(resultCode)}));
                // new Handler() binds to the calling thread's looper, so this must run on a thread
                // with a looper, normally the main thread. Posting delays the listener until after
                // the current callback returns.
                new Handler().post(new Runnable() {
                    public void run() {
                        ZaltatorListener listener = ZaltatorManager.getInstance().getListener();
                        if (listener != null) {
                            if (resultCode == ZaltatorSDK.RESULT_CODE_UNAVAILABLE) {
                                listener.onZaltatorClosed(context, ZaltatorListener.ZaltatorExitCodes.UNAVAILABLE, null);
                            } else if (resultCode == ZaltatorSDK.RESULT_CODE_START_NATIVE_STORE) {
                                // The SKU comes back in the result intent that ZaltatorActivity
                                // returned.
                                listener.onZaltatorClosed(context, ZaltatorListener.ZaltatorExitCodes.START_NATIVE_STORE, data.getStringExtra("com.zaltator.intent.EXTRAS.SKU"));
                            } else if (resultCode == ZaltatorSDK.RESULT_CODE_GO_TO_GAME_SHOP) {
                                listener.onZaltatorClosed(context, ZaltatorListener.ZaltatorExitCodes.GO_TO_GAME_SHOP, null);
                            } else {
                                listener.onZaltatorClosed(context, ZaltatorListener.ZaltatorExitCodes.OK, null);
                            }
                        }
                    }
                });
                // True means the result was for Zaltator; the host should treat it as consumed.
                return true;
            }
            Logger.v("ZaltatorSDK", "handleActivityResult started with non-ZALTATOR request code");
            try {
                JSONObject paramsObject = new JSONObject();
                paramsObject.put("packageName", context.getPackageName());
                paramsObject.put("activityName", context.getClass().getName());
                paramsObject.put("requestCode", requestCode);
                paramsObject.put("resultCode", resultCode);
                // A null extra is recorded as an empty string. An extra named like one of the four
                // fixed fields replaces that field, because put overwrites.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        if (value != null) {
                            paramsObject.put(key, value.toString());
                        } else {
                            paramsObject.put(key, "");
                        }
                    }
                }
                track(context, "handleActivityResult", paramsObject);
                // false lets the host handle its own result.
                return false;
            } catch (Exception ex) {
                Logger.e("ZaltatorSDK", "Could not create HANDLE_ACTIVITY_RESULT event parameters", ex);
                return false;
            }
        } catch (Exception ex2) {
            Logger.e("ZaltatorSDK", "exception while handling activity result", ex2, Integer.toString(requestCode));
            // A failure inside the Zaltator branch also returns true, so the host never handles
            // that result itself.
            return true;
        }
    }

    private static void handleDeepLinkIfNeeded(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            Logger.v("ZaltatorSDK", String.format("uri was found: %s", new Object[]{uri}));
            // getHost() is checked for null before it is dereferenced on the right of the ||, so
            // a URI with no host is logged as unhandled.
            if ((DEEP_LINK_OPERATION_INVITE.equals(uri.getHost()) && uri.getScheme().startsWith(DEEP_LINK_SCHEME_PREFIX)) || (uri.getHost() != null && uri.getHost().endsWith(DEEP_LINK_HOST_SUFFIX))) {
                AttributionWorker.startAttributionService(context, 1, uri.getLastPathSegment(), uri);
            } else {
                Logger.w("ZaltatorSDK", String.format("unhandled deep-link operation: %s", new Object[]{uri.getHost()}));
            }
        }
    }

    /**
     * The manager is told about the activity before the listener is set. The deep link is read
     * from the intent that launched the activity, and the bar notification is cleared each time
     * the activity is created.
     */
    public static void onCreate(Activity activity, ZaltatorListener listener) {
        Logger.i("ZaltatorSDK", "onCreate");
        ZaltatorManager.getInstance().onGameActivityCreate(activity);
        ZaltatorManager.getInstance().setListener(activity, listener);
        handleDeepLinkIfNeeded(activity, activity.getIntent());
        Utils.removeBarNotifications(activity);
    }

    public static void onDestroy(Context context) {
        Logger.i("ZaltatorSDK", "onDestroy started");
        // Sends any analytics still queued before the activity goes away.
        MixpanelManager.getInstance(context).flushAll();
    }

    /**
     * getIntent does not pick up new intents, so the host has to pass them here for deep links
     * that reach an activity that is already running.
     */
    public static void onNewIntent(Context context, Intent intent) {
        handleDeepLinkIfNeeded(context, intent);
    }

    public static void onPause(Context context) {
        Logger.i("ZaltatorSDK", "onPause");
        ZaltatorManager.getInstance().stopPeriodicSyncing();
        LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(sDynamicBroadcastReceiver);
    }

    /**
     * Exceptions are logged and not rethrown. If registration throws, periodic syncing is not
     * started for this resume.
     */
    public static void onResume(Context context) {
        try {
            Logger.i("ZaltatorSDK", "onResume");
            sDynamicBroadcastReceiver = new DynamicBroadcastReceiver();
            LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(sDynamicBroadcastReceiver, DynamicBroadcastReceiver.getIntentFilter());
            ZaltatorManager.getInstance().startPeriodicSyncing();
        } catch (Exception ex) {
            Logger.e("ZaltatorSDK", "exception in onResume", ex);
        }
    }

    public static void setDeveloperPayload(String callbackId, String developerPayload) {
        Logger.v("ZaltatorSDK", "setDeveloperPayload started. callbackId: " + callbackId);
        Bundle extras = new Bundle();
        extras.putString("com.zaltator.extras.INTERNAL_PARAM1", developerPayload);
        AsyncCallbacksHelper.getInstance().incomingCall(ZaltatorManager.getInstance().getAppContext(), callbackId, extras);
    }

    public static void setLogEnabled(boolean isEnabled) {
        Logger.setLogEnabled(isEnabled);
    }

    /**
     * The chosen code should not clash with any request code the host uses itself, because
     * handleActivityResult consumes every result with this code.
     */
    public static void setZaltatorRequestCode(int code) {
        RC_ZALTATOR_ACTIVITY = code;
    }

    /**
     * extras must hold an Intent under "com.zaltator.intent.EXTRAS.INTENT". It is started with the
     * Zaltator request code, so its result returns through handleActivityResult.
     */
    public static void showNotification(Activity activity, Bundle extras) {
        Logger.v("ZaltatorSDK", "showNotification started");
        activity.startActivityForResult((Intent) extras.get("com.zaltator.intent.EXTRAS.INTENT"), RC_ZALTATOR_ACTIVITY);
    }

    /**
     * The pause-menu flow opens the menu path with the store fallback flag set. If configuration
     * is missing, the listener gets START_NATIVE_STORE with the sku, so the host can open its own
     * store. The other flow opens the ask-to-buy path, and missing configuration gives
     * UNAVAILABLE, for which the default listener shows a dialog. In both flows the click event is
     * sent only after the activity has started.
     */
    public static void startPurchase(Activity activity, String sku, boolean isFromPauseMenu) {
        Logger.v("ZaltatorSDK", "startPurchase started");
        if (isFromPauseMenu) {
            try {
                Intent intent = new Intent(activity, ZaltatorActivity.class);
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(ConfigurationManager.getInstance().getConfig(activity).getString(ConfigurationManager.Keys.RELATIVE_PATH_MENU.toString())));
                intent.putExtra("com.zaltator.intent.EXTRAS.SKU", sku);
                intent.putExtra("com.zaltator.intent.EXTRAS.STORE_FALLBACK", true);
                activity.startActivityForResult(intent, RC_ZALTATOR_ACTIVITY);
                MixpanelManager.getInstance(activity).sendHostClickEvent(MixpanelManager.Button.Ask2BuyMenu);
                // Each return in this branch stops execution from falling through into the
                // ask-to-buy flow below.
                return;
            } catch (JSONException ex) {
                Logger.w("ZaltatorSDK", "missing configuration key - unable to start menu flow");
                ZaltatorManager.getInstance().getListener().onZaltatorClosed(activity, ZaltatorListener.ZaltatorExitCodes.START_NATIVE_STORE, sku);
                return;
            } catch (ConfigurationManager.ConfigNotFoundException ex2) {
                Logger.w("ZaltatorSDK", "missing configuration - unable to start menu flow");
                ZaltatorManager.getInstance().getListener().onZaltatorClosed(activity, ZaltatorListener.ZaltatorExitCodes.START_NATIVE_STORE, sku);
                return;
            }
        }
        try {
            Intent intent2 = new Intent(activity, ZaltatorActivity.class);
            intent2.setAction("android.intent.action.VIEW");
            intent2.setData(Uri.parse(ConfigurationManager.getInstance().getConfig(activity).getString(ConfigurationManager.Keys.RELATIVE_PATH_ASK_TO_BUY.toString())));
            intent2.putExtra("com.zaltator.intent.EXTRAS.SKU", sku);
            activity.startActivityForResult(intent2, RC_ZALTATOR_ACTIVITY);
            MixpanelManager.getInstance(activity).sendHostClickEvent(MixpanelManager.Button.Ask2Buy);
        } catch (JSONException ex3) {
            Logger.w("ZaltatorSDK", "missing configuration key - unable to start purchase flow");
            ZaltatorManager.getInstance().getListener().onZaltatorClosed(activity, ZaltatorListener.ZaltatorExitCodes.UNAVAILABLE, null);
        } catch (ConfigurationManager.ConfigNotFoundException ex4) {
            Logger.w("ZaltatorSDK", "missing configuration - unable to start purchase flow");
            ZaltatorManager.getInstance().getListener().onZaltatorClosed(activity, ZaltatorListener.ZaltatorExitCodes.UNAVAILABLE, null);
        }
    }

    /**
     * Same launch pattern as startPurchase, but with the center path and no SKU. Missing
     * configuration reports UNAVAILABLE.
     */
    public static void startZaltatorCenter(Activity activity) {
        Logger.v("ZaltatorSDK", "startZaltatorCenter started");
        try {
            Intent intent = new Intent(activity, ZaltatorActivity.class);
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(ConfigurationManager.getInstance().getConfig(activity).getString(ConfigurationManager.Keys.RELATIVE_PATH_CENTER.toString())));
            activity.startActivityForResult(intent, RC_ZALTATOR_ACTIVITY);
            MixpanelManager.getInstance(activity).sendHostClickEvent(MixpanelManager.Button.Center);
        } catch (JSONException ex) {
            Logger.w("ZaltatorSDK", "missing configuration key - unable to start Zaltator center");
            ZaltatorManager.getInstance().getListener().onZaltatorClosed(activity, ZaltatorListener.ZaltatorExitCodes.UNAVAILABLE, null);
        } catch (ConfigurationManager.ConfigNotFoundException ex2) {
            Logger.w("ZaltatorSDK", "missing configuration - unable to start Zaltator center");
            ZaltatorManager.getInstance().getListener().onZaltatorClosed(activity, ZaltatorListener.ZaltatorExitCodes.UNAVAILABLE, null);
        }
    }

    public static void track(Context context, String eventName) {
        track(context, eventName, null);
    }

    /**
     * context is not used here; only the event name and the parameters are passed on. paramsObject
     * may be null, as the one-argument overload passes.
     */
    public static void track(Context context, String eventName, JSONObject paramsObject) {
        ZaltatorDynamicLibraryManager.safeTrack(eventName, paramsObject);
    }

    /**
     * The store tracking methods swallow every exception, so purchase code that calls them is
     * never interrupted by tracking.
     */
    public static void trackStorePurchaseFailure(Context context) {
        try {
            track(context, "storeFailed", null);
        } catch (Exception e) {
        }
    }

    public static void trackStorePurchaseFailure(Context context, StoreFailureReasons reason) {
        try {
            JSONObject paramsObject = new JSONObject();
            // If put fails, the event is still sent, just without that field.
            try {
                paramsObject.put("reason", reason);
            } catch (JSONException e) {
            }
            track(context, "storeFailed", paramsObject);
        } catch (Exception e2) {
        }
    }

    /**
     * The sku goes into the event as given; a null sku removes the key rather than storing a
     * value.
     */
    public static void trackStorePurchaseStarted(Context context, String sku) {
        try {
            JSONObject paramsObject = new JSONObject();
            try {
                paramsObject.put("sku", sku);
            } catch (JSONException e) {
            }
            track(context, "storeStarted", paramsObject);
        } catch (Exception e2) {
        }
    }

    /**
     * Same shape as trackStorePurchaseStarted, but the event is "storeSuccess".
     */
    public static void trackStorePurchaseSuccess(Context context, String sku) {
        try {
            JSONObject paramsObject = new JSONObject();
            try {
                paramsObject.put("sku", sku);
            } catch (JSONException e) {
            }
            track(context, "storeSuccess", paramsObject);
        } catch (Exception e2) {
        }
    }
}
