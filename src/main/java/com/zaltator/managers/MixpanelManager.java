/*
 * Sends analytics events to two Mixpanel projects, a product one and a tech one, through one
 * process-wide instance. Construction reads both project tokens from ConfigurationManager.
 * initProjects then fetches the MixpanelAPI instances, registers shared super properties and
 * identifies both with the installation id, so every public send method can rely on both fields
 * being set. Each send method first checks its own boolean reporting switch in the configuration,
 * builds a JSONObject of properties and hands it to trackProduct or trackTech, which add
 * timestamps before calling track. Configuration and JSON errors are logged and swallowed, not
 * thrown to callers.
 */
package com.zaltator.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zaltator.entities.Id;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelManager {

    /**
     * Holds the application context rather than the context the first caller passed in.
     */
    private Context mAppContext;
    /**
     * Receives every event sent through trackTech; reassigned on each reloadConfigAndInit.
     */
    private MixpanelAPI mTechMixpanel;
    /**
     * Receives every event sent through trackProduct; reassigned on each reloadConfigAndInit.
     */
    private MixpanelAPI mProductMixpanel;
    private static MixpanelManager sInstance = null;

    private MixpanelManager(Context appContext) {
        mAppContext = appContext.getApplicationContext();

        // Runs before getInstance returns, so both MixpanelAPI fields are non-null by the time any
        // send method can be called.
        reloadConfigAndInit();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument. Synchronized so two threads cannot each build an instance.
     */
    public static synchronized MixpanelManager getInstance(Context appContext) {
        if (sInstance == null) {
            sInstance = new MixpanelManager(appContext);
        }
        return sInstance;
    }

    /**
     * Builds the super properties attached to every event of both projects. Fields are added in
     * order, and any exception stops the rest: if getPackageInfo fails, the object still holds
     * sdk_version_code and package_name but no version or install times.
     */
    private JSONObject getSuperProperties(Context appContext) {
        JSONObject props = new JSONObject();

        try {
            props.put("sdk_version_code", 2001);
            props.put("package_name", appContext.getPackageName());

            PackageInfo info = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
            props.put("app_version_name", info.versionName);
            props.put("app_version_code", info.versionCode);

            // Uses the default locale and time zone, unlike the English-locale formats in the
            // track methods; the install and update times come from PackageInfo as epoch
            // milliseconds.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            props.put("first_install_time", format.format(new Date(info.firstInstallTime)));
            props.put("last_update_time", format.format(new Date(info.lastUpdateTime)));

        } catch (Exception e) {
            // ignored
        }

        return props;
    }

    private void initProjects(String productToken, String techToken) {
        mProductMixpanel = MixpanelAPI.getInstance(mAppContext, productToken);
        mTechMixpanel = MixpanelAPI.getInstance(mAppContext, techToken);

        // The same object is registered with both projects, so product and tech events carry
        // identical app metadata.
        JSONObject superProps = getSuperProperties(mAppContext);
        mProductMixpanel.registerSuperProperties(superProps);
        mTechMixpanel.registerSuperProperties(superProps);

        // Both projects share one distinct id, so events from either project can be matched per
        // installation.
        String distinctId = Id.installationId(mAppContext);
        mProductMixpanel.identify(distinctId);
        mTechMixpanel.identify(distinctId);

        Logger.v("MixpanelManager", String.format("initialized with distinctId: %s", distinctId));
    }

    /**
     * Adds time and local_time to the caller's object itself, so a props object passed in is
     * changed after the call. A null props is replaced by an empty object, which sendModuleState
     * relies on.
     */
    private void trackProduct(String eventName, JSONObject props) {
        if (props == null) {
            props = new JSONObject();
        }

        try {
            // Event time in whole seconds; integer division truncates, so 1234567 ms becomes 1234.
            props.put("time", System.currentTimeMillis() / 1000);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            props.put("local_time", format.format(new Date()));

        } catch (JSONException e) {
            // ignored
        }

        mProductMixpanel.track(eventName, props);
    }

    /**
     * Works like trackProduct but for the tech project, and its clock string "now" keeps
     * milliseconds, e.g. 14:05:09.042, where the product project's local_time stops at seconds.
     */
    private void trackTech(String eventName, JSONObject props) {
        if (props == null) {
            props = new JSONObject();
        }

        try {
            props.put("time", System.currentTimeMillis() / 1000);
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
            props.put("now", format.format(new Date()));

        } catch (JSONException e) {
            // ignored
        }

        mTechMixpanel.track(eventName, props);
    }

    public void flushAll() {
        mProductMixpanel.flush();
        mTechMixpanel.flush();
    }

    /**
     * Both tokens are read before initProjects runs. If either key is missing, the catch replaces
     * both tokens, including one that was already read, so the two projects always switch
     * together.
     */
    public void reloadConfigAndInit() {
        String productToken;
        String techToken;

        try {
            Logger.v("MixpanelManager", "loading mixpanel projects from configuration");
            productToken = ConfigurationManager.getInstance().getConfig(mAppContext)
                    .getString(ConfigurationManager.Keys.MIXPANEL_TOKEN_PRODUCT.toString());
            techToken = ConfigurationManager.getInstance().getConfig(mAppContext)
                    .getString(ConfigurationManager.Keys.MIXPANEL_TOKEN_TECH.toString());

        } catch (JSONException | ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration keys. Initializing with default projects");
            productToken = "YOUR_MIXPANEL_PRODUCT_TOKEN";
            techToken = "YOUR_MIXPANEL_TECH_TOKEN";
        }

        // Super properties and identify are applied again on every reload, not only on first
        // construction.
        initProjects(productToken, techToken);
    }

    /*
     * Project: Product
     * Event: Tmzp_Attribution
     * Properties: offer_id, attribution_method, referrer
     */
    public void sendAttributionEvent(String offerId, AttributionMethod method, String referrer) {
        // A missing MIXPANEL_REPORT_ATTRIBUTION key makes getBoolean throw JSONException, so the
        // event is skipped and logged as a JSON error. method must be non-null, because its
        // toString is called without a check.
        try {
            if (!ConfigurationManager.getInstance().getConfig(mAppContext).
                    getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_ATTRIBUTION.toString())) {
                // Do not report whenever there is no configuration OR report is not allowed
                return;
            }

            JSONObject props = new JSONObject();
            props.put("offer_id", offerId);
            props.put("attribution_method", method.toString());
            props.put("referrer", referrer);

            // The distinct id is swapped to offerId only around this one track call and then
            // restored, so later product events are again tied to the installation id.
            String originalDistinctId = mProductMixpanel.getDistinctId();
            mProductMixpanel.identify(offerId); // changing distinctId to uniquely identify this event
            trackProduct("Tmzp_Attribution", props);
            mProductMixpanel.identify(originalDistinctId);

        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception");

        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendAttributionEvent");
        }
    }

    /*
     * Project: Tech
     * Event: DynamicReceiver_Action_Received
     * Properties: action
     */
    public void sendDynamicReceiverActionReceived(String action) {
        try {
            if (!ConfigurationManager.getInstance().getConfig(mAppContext).
                    getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_DYNAMIC_RECEIVER.toString())) {
                // Do not report whenever there is no configuration or report is not allowed
                return;
            }

            JSONObject props = new JSONObject();
            props.put("action", action);

            trackTech("DynamicReceiver_Action_Received", props);

        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception in sendDynamicReceiverActionReceived");

        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendDynamicReceiverActionReceived");
        }
    }

    /*
     * Project: Tech
     * Event: Error
     * Properties: subject, description, exception_message, stack_trace, extra
     */
    public void sendError(String subject, String description, Throwable throwable, String extra) {
        try {
            // Unlike the other send methods, errors are still reported when the configuration or
            // the key is missing; only an explicit false value stops them.
            if (!ConfigurationManager.getInstance().getConfig(mAppContext).
                    getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_ERRORS.toString())) {
                // Do not report when report is not allowed
                return;
            }
        } catch (JSONException | ConfigurationManager.ConfigNotFoundException e) {
            // continue regardless of whether the configuration exists or not
            Logger.v("MixpanelManager", "missing configuration. continue anyway with sendError");
        }

        try {
            JSONObject props = new JSONObject();
            props.put("subject", subject);
            props.put("description", description);

            // Throwable and extra are optional; when null, their properties are left out rather
            // than sent as null.
            if (throwable != null) {
                props.put("exception_message", throwable.getMessage());
                props.put("stack_trace", Log.getStackTraceString(throwable));
            }

            if (extra != null) {
                props.put("extra", extra);
            }

            trackTech("Error", props);

        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception in sendError");
        }
    }

    /*
     * Project: Product
     * Event: HostApp_Click_Button
     * Properties: button
     */
    public void sendHostClickEvent(Button button) {
        try {
            if (!ConfigurationManager.getInstance().getConfig(mAppContext).
                    getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_HOSTAPP_CLICK.toString())) {
                // Do not report whenever there is no configuration OR report is not allowed
                return;
            }

            JSONObject props = new JSONObject();
            props.put("button", button.toString());

            trackProduct("HostApp_Click_Button", props);

        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception");

        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendHostClickEvent");
        }
    }

    /*
     * Project: Tech
     * Event: <Module_Name>_<Module_State>
     * Properties: null
     */
    public void sendModuleState(ModuleName name, ModuleState state) {
        try {
            if (!ConfigurationManager.getInstance().getConfig(mAppContext).
                    getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_MODULE_STATE.toString())) {
                // Do not report whenever there is no configuration OR report is not allowed
                return;
            }

            // The event name joins the enum wire names; for example ConfigDownloader with Start
            // gives Config_Downloader_Start. Passing null props lets trackTech create the object.
            trackTech(String.format("%s_%s", name.toString(), state.toString()), null);

        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception in sendModuleState");

        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendModuleState");
        }
    }

    /*
     * Project: Product
     * Event: Tmzp_Push_Notification_Received
     * Properties: is_silent
     */
    public void sendPushNotificationReceivedEvent(boolean isSilent) {
        try {
            if (!ConfigurationManager.getInstance().getConfig(mAppContext).
                    getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_PUSH_RECEIVED.toString())) {
                // Do not report whenever there is no configuration OR report is not allowed
                return;
            }

            JSONObject props = new JSONObject();
            props.put("is_silent", isSilent);

            trackProduct("Tmzp_Push_Notification_Received", props);
            // Flushes the product project right after tracking instead of leaving the event queued
            // with the others.
            mProductMixpanel.flush();

        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception");

        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendPushNotificationReceivedEvent");
        }
    }

    /*
     * Project: Tech
     * Event: Screen_Shown
     * Properties: uri
     */
    public void sendScreenShown(String uri) {
        try {
            if (!ConfigurationManager.getInstance().getConfig(mAppContext).
                    getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_SCREEN_SHOWN.toString())) {
                // Do not report whenever there is no configuration or report is not allowed
                return;
            }

            JSONObject props = new JSONObject();
            props.put("uri", uri);

            trackTech("Screen_Shown", props);

        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception in sendScreenShown");

        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendScreenShown");
        }
    }

    /*
     * Project: Tech
     * Event: ZaltatorService_Action_Received
     * Properties: action
     */
    public void sendServiceActionReceived(String action) {
        try {
            if (!ConfigurationManager.getInstance().getConfig(mAppContext).
                    getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_ZALTATOR_SERVICE.toString())) {
                // Do not report whenever there is no configuration or report is not allowed
                return;
            }

            JSONObject props = new JSONObject();
            props.put("action", action);

            trackTech("ZaltatorService_Action_Received", props);

        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception in sendServiceActionReceived");

        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendServiceActionReceived");
        }
    }

    /**
     * toString returns the wire value sent as attribution_method, e.g. DeepLink sends deep_link,
     * so renaming a constant leaves reported data unchanged.
     */
    public enum AttributionMethod {
        Installation("installation"), DeepLink("deep_link");

        private final String name;

        AttributionMethod(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * toString returns the value sent in the button property, e.g. Ask2BuyMenu sends
     * ask_to_buy_menu.
     */
    public enum Button {
        Ask2Buy("ask_to_buy"), Ask2BuyMenu("ask_to_buy_menu"), Center("center");

        private final String name;

        Button(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Wire names form the prefix of the event names built by sendModuleState.
     */
    public enum ModuleName {
        ConfigDownloader("Config_Downloader"), PackageDownloader("Package_Downloader"), GcmRegistrar("Gcm_Registrar");

        private final String name;

        ModuleName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Wire names form the suffix of the event names built by sendModuleState, after an underscore.
     */
    public enum ModuleState {
        Start("Start"), Success("Success");

        private final String name;

        ModuleState(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
