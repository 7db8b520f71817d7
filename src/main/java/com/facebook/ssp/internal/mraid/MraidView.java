/*
 * WebView that hosts an MRAID ad creative and bridges native state to its JavaScript.
 * Native-to-page calls are built as JavaScript text that calls the protocol's bridge object, and
 * they run by loading javascript: URLs; fireEvent wraps event payloads as JSON. When the page has
 * loaded, onPageLoaded pushes supported features, screen size, placement type and viewability,
 * then the ready event. expand and close record or restore containers and keep an optional second
 * expanded view in step. Listener callbacks report expand, close, click and ready to the host.
 */
package com.facebook.ssp.internal.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.ssp.internal.Size;
import com.facebook.ssp.internal.dev.Debug;
import com.facebook.ssp.internal.dto.AdapterConfiguration;
import com.facebook.ssp.internal.mraid.commands.CustomCloseHandler;
import com.facebook.ssp.internal.mraid.commands.ExpandProperties;
import com.facebook.ssp.internal.mraid.commands.MraidEnvironment;
import com.facebook.ssp.internal.mraid.commands.MraidFeature;
import com.facebook.ssp.internal.server.AdPlacementType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MraidView extends WebView {

    private MraidListener listener = null;
    private RelativeLayout expandedContainer = null;
    private RelativeLayout defaultContainer = null;
    private MraidProtocol protocol;
    private MraidState state;
    private RelativeLayout placeholderContainer = null;
    private AdPlacementType adType;
    private AdapterConfiguration adapterConfiguration;
    /**
     * Second view that expand also moves to EXPANDED; close moves it back to DEFAULT along with
     * this one.
     */
    private MraidView expandedWebView = null;
    private ExpandProperties expandProperties;
    private boolean orientationAllowed;
    private int forcedOrientation;
    private int previousScreenOrientation;
    private CustomCloseHandler customCloseListener;
    /**
     * When false and a listener is set, onPageLoaded only calls listener.onReady and skips all
     * bridge setup.
     */
    private boolean listenerHandlesReady = true;
    /**
     * Pixel size last given to setSize; zero means unset, and outside the expanded state
     * onConfigurationChanged then leaves the layout as it is.
     */
    private int originalWidth;
    private int originalHeight;

    private FrameLayout rootFrame = null;

    /**
     * Defaults listenerHandlesReady to true, so the page gets the full bridge setup once loaded.
     */
    public MraidView(Context context, final AdPlacementType adType, final MraidListener listener, MraidProtocol protocol, AdapterConfiguration adapterConfiguration) {
        this(context, adType, listener, protocol, adapterConfiguration, true);
    }

    @SuppressWarnings({"ConstantConditions", "deprecation"})
    @TargetApi(17)
    public MraidView(Context context, final AdPlacementType adType, final MraidListener listener, MraidProtocol protocol, AdapterConfiguration adapterConfiguration, boolean listenerHandlesReady) {
        super(context);
        this.state = MraidState.LOADING;
        this.orientationAllowed = true;
        this.forcedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        this.previousScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        this.adType = adType;
        // A null configuration passes a null feature map to MraidEnvironment.init.
        MraidEnvironment.init(context, this.buildFeatureMap(adapterConfiguration));
        // Interstitials fill their parent from the top-left corner.
        if (this.adType == AdPlacementType.INTERSTITIAL) {
            this.setLayoutParams(new AbsoluteLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 0, 0));
        }
        this.listener = listener;
        this.protocol = protocol;
        this.listenerHandlesReady = listenerHandlesReady;
        this.adapterConfiguration = adapterConfiguration;
        this.setWebViewClient(new MraidWebViewClient(this, protocol, adapterConfiguration));
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setWebChromeClient(new WebChromeClient());
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version guard.
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(true);
        }
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        // The click handler uses the constructor's listener argument, not the field, so later
        // changes to the field do not reach it.
        this.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClicked();
                }
            }
        });
    }

    /**
     * Returns null instead of an empty map when there is no configuration; otherwise builds one
     * entry per feature from the configuration's allow flags.
     */
    private Map<MraidFeature, Boolean> buildFeatureMap(AdapterConfiguration adapterConfiguration) {
        HashMap<MraidFeature, Boolean> featureMap = null;
        if (adapterConfiguration != null) {
            featureMap = new HashMap<>();
            featureMap.put(MraidFeature.SMS, adapterConfiguration.isAllowSMS());
            featureMap.put(MraidFeature.TEL, adapterConfiguration.isAllowTel());
            featureMap.put(MraidFeature.CALENDAR, adapterConfiguration.isAllowCalendar());
            featureMap.put(MraidFeature.EXPAND, adapterConfiguration.isAllowExpand());
            featureMap.put(MraidFeature.RESIZE, adapterConfiguration.isAllowResize());
        }
        return featureMap;
    }

    private void fireEvent(String event, JSONObject args) {
        // Escape the JSON so it stays inside the single-quoted JavaScript string literal.
        String json = args.toString().replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would itself be doubled and the quote would end the string. For
        // example, a payload of {"a":"it's"} becomes {"a":"it\'s"} inside the literal. The event
        // name is inserted as is, so it must not contain a single quote.
        this.evaluateJs(this.protocol.bridgeName + ".callFromNative('" + this.protocol.bridgeId + "', '" + event + "', '" + json + "')");
    }

    /**
     * Null input is ignored; otherwise the script runs by loading it as a javascript: URL.
     */
    private void evaluateJs(String js) {
        if (js != null) {
            this.loadUrl("javascript:" + js);
        }
    }

    /**
     * The context is cast to Activity, so this view must be created with one. It moves the view
     * from the expanded layout back into the placeholder, removes the expanded container from the
     * content root, resets the state, restores the orientation and notifies the listener.
     */
    public void close() {
        Activity activity = (Activity) this.getContext();
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Without both containers only the log entry is written, but the state, orientation and
        // listener steps below still run.
        if ((this.expandedContainer != null) && (this.defaultContainer != null)) {
            this.defaultContainer.removeView(this);
            if (this.placeholderContainer != null) {
                Size adSize = this.adapterConfiguration.getAdSize();
                DisplayMetrics dMetrics = this.getContext().getResources().getDisplayMetrics();
                // Ad sizes are in dp and are scaled by density; for example, a width of 320 at
                // density 2.0 gives 640 px, while a zero or negative size becomes MATCH_PARENT.
                this.setSize(adSize.getWidth() > 0 ? (int) (adSize.getWidth() * dMetrics.density) : FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeight() > 0 ? (int) (adSize.getHeight() * dMetrics.density) : FrameLayout.LayoutParams.MATCH_PARENT);
                this.placeholderContainer.addView(this);
            }
            // The expanded container is detached from the root before clearExpandedContainers
            // empties it and drops the container fields.
            rootView.removeView(this.expandedContainer);
            this.clearExpandedContainers();
        } else {
            Debug.e("state set to expanded but no expanded view set.");
        }

        this.setState(MraidState.DEFAULT);
        if (this.expandedWebView != null) {
            this.expandedWebView.setState(MraidState.DEFAULT);
        }
        activity.setRequestedOrientation(this.getPreviousScreenOrientation());
        if (this.listener != null) {
            this.listener.onClose();
        }
        // Clears the custom close handler so later setExpandProperties calls no longer reach it.
        this.setMRAIDCustomCloseListener(null);
    }

    /**
     * Stores the size so that onConfigurationChanged can restore it outside the expanded state.
     */
    public void setSize(int width, int height) {
        this.originalWidth = width;
        this.originalHeight = height;
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        this.setLayoutParams(params);
    }

    /**
     * Only records the containers and the second view for close to use later; it adds or moves no
     * views itself.
     */
    public void expand(RelativeLayout expandedView, RelativeLayout defaultView, RelativeLayout placeholderView, MraidView webview) {
        // While loading, the state changes without sending setState to the page; onPageLoaded
        // later passes EXPANDED to initialize instead.
        if (this.state == MraidState.LOADING) {
            this.state = MraidState.EXPANDED;
        } else {
            this.setState(MraidState.EXPANDED);
        }
        this.expandedContainer = expandedView;
        this.defaultContainer = defaultView;
        this.placeholderContainer = placeholderView;
        this.expandedWebView = webview;
        if (webview != null) {
            this.expandedWebView.setState(MraidState.EXPANDED);
        }
        if (this.listener != null) {
            this.listener.onExpand();
        }
    }


    /**
     * Sends the debug level and version 2.0, then the ready event, which carries a state only when
     * an override is given.
     */
    public void initialize(final MraidState defaultStateOverride) {
        this.evaluateJs(this.protocol.bridgeName + ".setDebugLevel(3)");

        JSONObject args = new JSONObject();
        try {
            args.put("version", "2.0");
        } catch (JSONException e) {
            Debug.e(e.toString());
        }
        this.fireEvent("setVersion", args);
        args = new JSONObject();

        if (defaultStateOverride != null) {
            try {
                args.put("state", defaultStateOverride);
            } catch (JSONException e) {
                Debug.e(e.toString());
            }
        }
        this.fireEvent("dispatchReadyEvent", args);
    }

    public void dispatchPlacementType(AdPlacementType adType) {
        String type = "inline";
        // Every type other than INTERSTITIAL is reported to the page as inline.
        if (adType == AdPlacementType.INTERSTITIAL) {
            type = "interstitial";
        }
        JSONObject args = new JSONObject();
        try {
            args.put("type", type);
        } catch (JSONException e) {
            Debug.e(e.toString());
        }
        this.fireEvent("setPlacementType", args);
    }

    public void loadHtml(String data) {
        this.loadHtmlWithBaseUrl(data, null);
    }

    /**
     * A null base URL is passed through when called from loadHtml.
     */
    public void loadHtmlWithBaseUrl(String data, String baseUrl) {
        this.loadDataWithBaseURL(baseUrl, data, "text/html", "UTF-8", null);
    }

    public void dispatchViewableChange(boolean viewable) {
        JSONObject args = new JSONObject();
        try {
            args.put("isViewable", viewable);
        } catch (JSONException e) {
            Debug.e(e.toString());
        }
        this.fireEvent("dispatchViewableChangeEvent", args);
    }

    /**
     * forcedOrientation changes only when rotation is disallowed; otherwise the earlier forced
     * value is kept.
     */
    public void setOrientationProperties(boolean allowOrientationChange, int forceOrientation) {
        this.orientationAllowed = allowOrientationChange;
        if (!allowOrientationChange) {
            this.forcedOrientation = forceOrientation;
        }
    }

    /**
     * Only the expanded container is emptied; the placeholder container and the second expanded
     * view are left as they are.
     */
    public void clearExpandedContainers() {
        if (this.expandedContainer != null) {
            this.expandedContainer.removeAllViews();
        }
        this.expandedContainer = null;
        this.defaultContainer = null;
    }

    public void dispatchStateChange(String state) {
        JSONObject args = new JSONObject();
        try {
            args.put("state", state);
        } catch (JSONException e) {
            Debug.e(e.toString());
        }
        this.fireEvent("setState", args);
    }

    public void dispatchError(String message, String action) {
        JSONObject args = new JSONObject();
        try {
            args.put("message", message);
            args.put("action", action);
        } catch (JSONException e) {
            Debug.e(e.toString());
        }
        this.fireEvent("dispatchErrorEvent", args);
    }

    public boolean isOrientationAllowed() {
        return this.orientationAllowed;
    }

    public void initializeDefault() {
        this.initialize(null);
    }

    /**
     * Listener and container fields are cleared and JavaScript is disabled before the blank page
     * loads and the WebView is destroyed; the custom close handler is cleared last.
     */
    @SuppressWarnings("deprecation")
    public void destroy() {
        this.expandedContainer = null;
        this.rootFrame = null;
        this.listener = null;
        this.getSettings().setJavaScriptEnabled(false);
        this.setWebViewClient(null);
        this.loadUrl("about:blank");
        super.destroy();
        this.setMRAIDCustomCloseListener(null);
    }

    public void onNativeCallComplete() {
        this.evaluateJs(this.protocol.bridgeName + ".nativeCallComplete()");
    }

    /**
     * The same width and height are sent as both the screen size and the maximum size.
     */
    public void dispatchScreenSize() {
        JSONObject args = new JSONObject();
        try {
            args.put("width", MraidEnvironment.screenWidth);
            args.put("height", MraidEnvironment.screenHeight);
        } catch (JSONException e) {
            Debug.e(e.toString());
        }
        this.fireEvent("setScreenSize", args);
        this.fireEvent("setMaxSize", args);
    }

    /**
     * Sends one setSupports event per feature entry, and nothing when the feature map is null.
     */
    public void dispatchSupportedFeatures() {
        if (MraidEnvironment.supportedFeatures != null) {
            Iterator<?> it = MraidEnvironment.supportedFeatures.entrySet().iterator();
            while (it.hasNext()) {
                @SuppressWarnings("rawtypes")
                Map.Entry pairs = (Map.Entry) it.next();
                JSONObject supportsArg = new JSONObject();
                try {
                    supportsArg.put("feature", pairs.getKey());
                    supportsArg.put("isSupported", pairs.getValue());
                } catch (JSONException e) {
                    Debug.e(e.toString());
                }
                this.fireEvent("setSupports", supportsArg);
            }
        }
    }

    public AdPlacementType getAdType() {
        return this.adType;
    }

    public ExpandProperties getExpandProperties() {
        return this.expandProperties;
    }

    public int getForcedOrientation() {
        return this.forcedOrientation;
    }

    public MraidListener getListener() {
        return this.listener;
    }

    public int getPreviousScreenOrientation() {
        return this.previousScreenOrientation;
    }

    public MraidProtocol getProtocol() {
        return this.protocol;
    }

    public MraidState getState() {
        return this.state;
    }

    public void notifyListenerReady() {
        if (this.listener != null) {
            this.listener.onReady();
        }
    }

    /**
     * Runs once the page has loaded. Unless the listener takes over the ready step, it sends the
     * environment events first and initialize last, so the page has them before its ready event.
     */
    public void onPageLoaded() {
        if (!this.listenerHandlesReady && (this.listener != null)) {
            this.listener.onReady();
        } else {
            this.dispatchSupportedFeatures();
            this.dispatchScreenSize();
            this.dispatchPlacementType(this.getAdType());
            this.dispatchViewableChange(true);
            // A state set before loading finished, such as EXPANDED from expand, is sent with the
            // ready event.
            if (this.state != MraidState.LOADING) {
                this.initialize(this.state);
            } else {
                // The state moves to DEFAULT here without a setState event; the ready event
                // carries no state in this case.
                this.state = MraidState.DEFAULT;
                this.initializeDefault();
            }
        }
    }

    // screen size listener (on configuration change)
    protected void onConfigurationChanged(Configuration newConfig) {
        // The screen size is refreshed before it is sent, so the page gets the new dimensions.
        MraidEnvironment.updateScreenSize(this.getContext());
        this.dispatchScreenSize();
        if (this.state == MraidState.EXPANDED) {
            // A non-positive screen dimension becomes -1, the value of MATCH_PARENT.
            int curExpandWidth = MraidEnvironment.screenWidth > 0 ? MraidEnvironment.screenWidth : -1;
            int curExpandHeight = MraidEnvironment.screenHeight > 0 ? MraidEnvironment.screenHeight : -1;
            // Width and height are swapped when the stored size does not match the new
            // orientation; for example, a stored 1080x1920 with a landscape configuration gives
            // layout params of 1920x1080.
            if ((curExpandWidth < curExpandHeight) && (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
                this.setLayoutParams(new RelativeLayout.LayoutParams(curExpandHeight, curExpandWidth));
            } else if ((curExpandWidth > curExpandHeight) && (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                this.setLayoutParams(new RelativeLayout.LayoutParams(curExpandHeight, curExpandWidth));
            } else {
                this.setLayoutParams(new RelativeLayout.LayoutParams(curExpandWidth, curExpandHeight));
            }
        } else if (this.originalWidth != 0 && this.originalHeight != 0) {
            this.setLayoutParams(new RelativeLayout.LayoutParams(this.originalWidth, this.originalHeight));
        }
        super.onConfigurationChanged(newConfig);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = false;
        // Key code 4 is Android's back key; in the expanded state it closes the ad and consumes
        // the event instead of passing it to the WebView.
        if ((keyCode == 4) && (this.state == MraidState.EXPANDED)) {
            this.close();
            retval = true;
        } else {
            retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }

    public void setAdType(AdPlacementType adType) {
        this.adType = adType;
    }

    /**
     * Starts the activity for the intent before telling the listener about the click.
     */
    public void setClicked(Intent intent) {
        this.getContext().startActivity(intent);
        if (this.listener != null) {
            this.listener.onClicked();
        }
    }

    /**
     * When a custom close handler is set, properties must not be null, because their
     * useCustomClose flag is read at once.
     */
    public void setExpandProperties(ExpandProperties properties) {
        this.expandProperties = properties;
        if (this.customCloseListener != null) {
            this.customCloseListener.onUseCustomClose(this.expandProperties.useCustomClose);
        }
    }

    public void setMRAIDCustomCloseListener(CustomCloseHandler listener) {
        this.customCloseListener = listener;
    }

    public void setPreviousScreenOrientation(int orientation) {
        this.previousScreenOrientation = orientation;
    }

    /**
     * Every call also sends the state's string form to the page through a setState event.
     */
    public void setState(MraidState state) {
        this.state = state;
        this.dispatchStateChange(state.toString());
    }

}
