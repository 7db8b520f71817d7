/*
 * Runs one activity in one of three modes, taken from the "window_type" intent extra: a
 * full-screen interstitial that shows HTML in an animated container with a close cross; an in-app
 * browser with a title panel, a progress bar and buttons to open the page outside or close; and a
 * "whiteness" mode, the fallback when the extra is empty, which hands a reviewer URL to an outside
 * app and finishes when the user returns. onCreate fixes the mode before any other method reads
 * it, and builds only that mode's views, so the other modes' fields stay null and each method
 * checks the mode first. Lifecycle and ad callbacks are turned into integer status codes sent
 * through an optional ResultReceiver taken from the intent. Whiteness mode keeps a flag in shared
 * preferences to tell its first resume from the user's return.
 */
package com.yandex.metrica.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.yandex.metrica.ads.utils.DensityUtils;
import com.yandex.metrica.ads.utils.IntentUtils;
import com.yandex.metrica.ads.utils.logger.AdLogger;

public final class AdActivity extends Activity implements AdEventListener, AdWebView.PageListener,
    ActionDialog.ActionListener, AdStateListener {
    /**
     * Mode values compared with the "window_type" extra; onCreate replaces an empty or missing
     * extra with the whiteness value.
     */
    private static final String WINDOW_TYPE_INTERSTITIAL = "window_type_interstitial";

    private static final String WINDOW_TYPE_BROWSER = "window_type_browser";

    private static final String WINDOW_TYPE_WHITENESS = "window_type_whiteness";

    /**
     * Key of the flag in "YadPreferenceFile" that records whether a whiteness activity has already
     * been resumed once.
     */
    private static final String EXTRA_PREFERENCE_WHITENESS_RESUMED = "extra_preference_whiteness_resumed";

    private static final String WINDOW_TYPE_EXTRA_NAME = "window_type";

    /**
     * Ids let RelativeLayout rules point at these views: the progress bar and browser view sit
     * BELOW the control panel, and the close cross aligns to the interstitial web view.
     */
    private static final int CONTROL_PANEL_ID = 1;

    private static final int WEB_VIEW_ID = 2;

    /**
     * Maximum of the progress bar; web progress runs 0 to 100 and is multiplied by 100, so a fully
     * loaded page reaches exactly this value.
     */
    private static final int PROGRESS_VALUE_MAX = 10000;

    private String windowType;

    private String rawInterstitial;

    private ResultReceiver resultReceiver;

    private HtmlAdWebView webView;

    /**
     * Created only in browser mode; the back, pause, resume and destroy handlers use it only after
     * checking isBrowser().
     */
    AdWebView browserView;

    private RelativeLayout backgroundLayout;

    private RelativeLayout webContainer;

    private View closeButtonView;

    private String browserUrl;

    private String reviewerUrl;

    private RelativeLayout rootLayout;

    private LinearLayout controlPanel;

    private TextView titleView;

    private ImageView openInBrowserButton;

    private ImageView closeBrowserButton;

    private ProgressBar progressBar;

    /**
     * Read only in interstitial mode and null if the extra is missing or cannot be cast, which
     * updateOrientation checks for.
     */
    private AdConfig interstitialConfig;

    /**
     * Holds the ad container and its background view; onAdDisplayed sets its geometry and starts
     * it.
     */
    private AdResources.AdAnimator adAnimator;

    /**
     * Brings the bar to the front only when it turns visible from another state, because the
     * browser view is added to the same spot after the bar and would otherwise be drawn over it;
     * layout and redraw are requested so the new order shows at once.
     */
    private void setProgressVisibility(final int visibility) {
        if (View.VISIBLE == visibility && this.progressBar.getVisibility() != View.VISIBLE) {
            this.progressBar.bringToFront();
            this.rootLayout.requestLayout();
            this.rootLayout.invalidate();
        }
        this.progressBar.setVisibility(visibility);
    }

    /**
     * Status codes sent: interstitial 0 displayed, 1 redirect followed, 2 resumed, 3 paused, 4
     * closed, 5 opened, 9 shown, 10 dismissed, 11 action followed, 12 action clicked; whiteness 6
     * opened, 7 left application, 8 closed. With no receiver in the intent nothing is sent.
     */
    private void sendResult(final int status, final Bundle resultData) {
        if (null != this.resultReceiver) {
            this.resultReceiver.send(status, resultData);
        }
    }

    // Stores the new flag and returns the previously stored one.
    private boolean markWhitenessResumed(final boolean value) {
        final SharedPreferences preferences = getSharedPreferences(
            "YadPreferenceFile", Context.MODE_PRIVATE
        );

        final boolean resumed = preferences.getBoolean(EXTRA_PREFERENCE_WHITENESS_RESUMED, false);
        // commit() writes synchronously, so the new flag is stored before the next onResume reads
        // it.
        preferences.edit().putBoolean(EXTRA_PREFERENCE_WHITENESS_RESUMED, value).commit();
        return resumed;
    }

    /**
     * Any exception while reading or casting the extra is logged and yields null instead of
     * crashing onCreate.
     */
    private AdConfig getInterstitialConfig() {
        AdConfig interstitialConfig = null;
        try {
            interstitialConfig = (AdConfig) getIntent().getSerializableExtra("extra_interstitial_cfg");
        } catch (final Exception exception) {
            AdLogger.error();
        }
        return interstitialConfig;
    }

    /**
     * A null result makes sendResult a no-op, so the activity still works without a listener.
     */
    private ResultReceiver getResultReceiver() {
        ResultReceiver receiver = null;
        try {
            receiver = getIntent().getParcelableExtra("extra_receiver");
        } catch (final Exception exception) {
            AdLogger.error();
        }
        return receiver;
    }

    private boolean isInterstitial() {
        return WINDOW_TYPE_INTERSTITIAL.equals(this.windowType);
    }

    private boolean isBrowser() {
        return WINDOW_TYPE_BROWSER.equals(this.windowType);
    }

    private boolean isWhiteness() {
        return WINDOW_TYPE_WHITENESS.equals(this.windowType);
    }

    @Override
    public void onAdFailedToLoad(final AdRequestError error) {
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdActionClicked() {
        if (isInterstitial()) {
            sendResult(12, null);
        }
    }

    /**
     * Relies on progressBar and titleView, which only the browser branch of onCreate creates.
     * Example: newProgress 40 gives 4000, below 10000, so the bar shows; 100 gives 10000, so the
     * page title is copied into the panel and the bar hides.
     */
    @Override
    public void onProgressChanged(final WebView webView, final int newProgress) {
        this.progressBar.setProgress(newProgress * 100);
        if (PROGRESS_VALUE_MAX > (newProgress * 100)) {
            setProgressVisibility(View.VISIBLE);
        } else {
            this.titleView.setText(webView.getTitle());
            setProgressVisibility(View.GONE);
        }
    }

    @Override
    public void onRedirectionFollowed(final String url, final Context context) {
        if (isInterstitial()) {
            final Bundle resultData = new Bundle();
            resultData.putString("followed_redirection_url", url);
            sendResult(1, resultData);
        }
    }

    @Override
    public void onDismissed() {
        if (isInterstitial()) {
            sendResult(10, null);
        }
    }

    @Override
    public void onShown() {
        if (isInterstitial()) {
            sendResult(9, null);
        }
    }

    @Override
    public void onActionClicked(final String action, final Context context) {
        if (isInterstitial()) {
            final Bundle resultData = new Bundle();
            resultData.putString("followed_action", action);
            sendResult(11, resultData);
        }
    }

    /**
     * Maps the config's match result: -1 leaves the orientation as it is, 1 requests portrait, and
     * any other value requests landscape, so a match of 0 locks the screen to landscape.
     */
    void updateOrientation() {
        if (isInterstitial() && null != this.interstitialConfig) {
            final Configuration configuration = getResources().getConfiguration();
            final int match = this.interstitialConfig.getOrientationMatch(this, configuration.orientation);
            final int requestedOrientation = (-1 == match) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : (1 == match) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED != requestedOrientation) {
                setRequestedOrientation(requestedOrientation);
            }
        }
    }

    @Override
    public void onPageStarted() {
        setProgressVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished() {
        setProgressVisibility(View.GONE);
    }

    /**
     * Called from onDestroy, so each destroyed interstitial or whiteness activity reports its
     * close exactly once there.
     */
    @Override
    public void onAdClosed() {
        if (isInterstitial()) {
            sendResult(4, null);
        } else if (isWhiteness()) {
            sendResult(8, null);
        }
    }

    @Override
    public void onAdLeftApplication() {
        if (isWhiteness()) {
            sendResult(7, null);
        }
    }

    @Override
    public void onAdOpened() {
        if (isInterstitial()) {
            sendResult(5, null);
        } else if (isWhiteness()) {
            sendResult(6, null);
        }
    }

    /**
     * Centers the animation on the container: for a 600 x 400 px container the pivot is (300, 200)
     * and the radius 300, run over 400 ms with a linear main and an accelerating secondary
     * interpolator.
     */
    @Override
    public void onAdDisplayed(final View advertisingControl) {
        if (isInterstitial()) {
            sendResult(0, null);

            final AdResources.AdAnimator animator = this.adAnimator;
            final Rect bounds = DensityUtils.getViewBounds(this.webContainer);
            animator.setPivot(bounds.width() / (float) 2, bounds.height() / (float) 2);
            animator.setRadius(bounds.width() / (float) 2);
            animator.setDuration(400L);
            animator.setInterpolator(AdAnimations.Interpolators.linearInterpolator);
            animator.setSecondaryInterpolator(AdAnimations.Interpolators.accelerateInterpolator);
            animator.start();
        }
    }

    /**
     * In browser mode Back first walks the page history and leaves the activity only when there is
     * nothing to go back to.
     */
    @Override
    public void onBackPressed() {
        if (isBrowser() && this.browserView.canGoBack()) {
            this.browserView.goBackIfPossible();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings({ "deprecation", "unqualified-field-access" })
    @SuppressLint({ "NewApi", "RtlHardcoded" })
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String windowType = getIntent().getStringExtra(WINDOW_TYPE_EXTRA_NAME);
        this.windowType = (TextUtils.isEmpty(windowType)) ? WINDOW_TYPE_WHITENESS : windowType;

        // Window features have to be requested before setContentView, which is why this comes
        // before any layout is built.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (isInterstitial()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (isWhiteness() || isBrowser()) {
            // SYSTEM_UI_FLAG_LAYOUT_STABLE exists only from API 16, hence the version check.
            if (AdHelpers.isApiLevelAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }

        this.rootLayout = new RelativeLayout(this);
        if (isInterstitial()) {
            this.rootLayout.setBackgroundDrawable(AdResources.AdDrawables.interstitialBackground);
        } else {
            this.rootLayout.setBackgroundDrawable(AdResources.AdDrawables.defaultBackground);
        }
        // Read for every mode, because both interstitial and whiteness callbacks report through
        // it.
        this.resultReceiver = getResultReceiver();

        if (isInterstitial()) {
            this.interstitialConfig = getInterstitialConfig();

            updateOrientation();

            this.rawInterstitial = getIntent().getStringExtra("extra_raw_interstitial");

            this.webView = WebViewLoader.createWebView(this, null, this, this);
            WebViewLoader.loadHtml(this.webView, this.rawInterstitial);

            // The cross only finishes the activity; the close status is then reported by onDestroy
            // through onAdClosed.
            final AdResources.CrossView crossView = new AdResources.CrossView(this);
            crossView.setThickness(1.0f);

            this.closeButtonView = crossView;
            this.closeButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finish();
                }
            });
        } else if (isBrowser()) {
            this.browserUrl = getIntent().getStringExtra("extra_browser_url");

            this.browserView = new AdWebView(this);
        } else if (isWhiteness()) {
            this.reviewerUrl = getIntent().getStringExtra("extra_reviewer_url");

            // Clears any flag left by an earlier run, so the first onResume after this reads false
            // and does not finish the activity. A recreated activity keeps the stored flag.
            if (null == savedInstanceState) {
                // Building is split in two stages: the branches above read the intent and create
                // the mode's objects, this stage lays them out and shows them.
                markWhitenessResumed(false);
            }
        } else {
            finish();
        }

        if (isInterstitial()) {
            this.webView.setId(WEB_VIEW_ID);

            this.adAnimator = new AdResources.AdAnimator(this);
            final RelativeLayout webContainer = new RelativeLayout(this);
            webContainer.setBackgroundColor(Color.TRANSPARENT);
            this.webContainer = webContainer;

            final RelativeLayout backgroundLayout = new RelativeLayout(this);
            backgroundLayout.setBackgroundDrawable(AdResources.AdDrawables.contentBackground);
            this.backgroundLayout = backgroundLayout;

            // The same content parameters size the web view inside the container and the
            // background view behind it.
            final RelativeLayout.LayoutParams webContainerLayoutParams = AdResources.AdLayoutParams.createContentParams(this,
                this.interstitialConfig);
            this.webContainer.addView(this.webView, webContainerLayoutParams);

            final RelativeLayout.LayoutParams rootLayoutParams = AdResources.AdLayoutParams.createContainerParams(this,
                this.interstitialConfig);
            rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Enlarges the container by the close button size so the protruding cross stays
            // inside, capped at the screen. Example: a 300 x 250 px container with a 50 px button
            // becomes 350 x 300 px, unless the screen is smaller.
            final int closeSize = DensityUtils.dpToPx(this, 25.0f);
            rootLayoutParams.width = Math.min(rootLayoutParams.width + closeSize,
                DensityUtils.getScreenWidth(this));
            rootLayoutParams.height = Math.min(rootLayoutParams.height + closeSize,
                DensityUtils.getScreenHeight(this));
            this.adAnimator.setContentView(this.webContainer, rootLayoutParams);

            this.adAnimator.setBackgroundView(this.backgroundLayout, webContainerLayoutParams);

            final RelativeLayout container = this.webContainer;
            final View view = this.webView;
            final int size = DensityUtils.dpToPx(this, 25.0f);
            // Half the button size, the amount the cross is shifted past the ad's corner; a 50 px
            // button gives 25 px.
            final int center = size >> 1;
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
            // Anchors the cross to the web view's top-right corner through the id set above.
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, view.getId());
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, view.getId());
            final android.view.ViewGroup.LayoutParams webViewLayoutParams = view.getLayoutParams();
            // The close button sticks out of the ad unless the ad already fills the screen.
            layoutParams.setMargins(0,
                ((webViewLayoutParams.height + center) >= DensityUtils.getScreenHeight(this)) ? center : -center,
                ((webViewLayoutParams.width + center) < DensityUtils.getScreenWidth(this)) ? -center : center,
                    0);
            container.addView(this.closeButtonView, layoutParams);

            // The animator view, holding container and background, becomes the only child of the
            // root.
            this.rootLayout.addView(this.adAnimator, AdResources.AdLayoutParams.createContentParams(this, null));
            setContentView(this.rootLayout);

            // Reports "opened" (5) once the interstitial content is set.
            onAdOpened();

            AdLogger.info();
        } else if (isBrowser()) {
            final LinearLayout controlPanel = new LinearLayout(this);
            controlPanel.setId(CONTROL_PANEL_ID);
            controlPanel.setOrientation(LinearLayout.HORIZONTAL);
            controlPanel.setBackgroundColor(AdResources.AdColors.controlPanelBackground);
            this.controlPanel = controlPanel;

            // Shows the page title on one line, cut with an ellipsis; onProgressChanged fills it
            // when loading completes.
            final TextView titleView = new TextView(this, null, android.R.style.Widget_TextView);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                AdResources.AdDimensions.BROWSER_CONTROL_PANEL_TITLE_TEXT_SIZE.getPx(this));
            titleView.setGravity(Gravity.CENTER);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTypeface(Typeface.SANS_SERIF);
            titleView.setMaxLines(1);
            titleView.setSingleLine(true);
            titleView.setHorizontallyScrolling(false);
            titleView.setHorizontalFadingEdgeEnabled(false);
            titleView.setVerticalScrollBarEnabled(false);
            titleView.setVerticalFadingEdgeEnabled(false);
            titleView.setTextColor(getResources().getColor(android.R.color.primary_text_light));
            final int padding = DensityUtils.dpToPx(this, 8.0f);
            titleView.setPadding(padding, 0, padding, 0);
            this.titleView = titleView;

            // Both buttons get their images from data URIs; this one gets 2 dp less than the
            // standard button padding.
            this.openInBrowserButton = AdResources.DataUriImages.createImageView(this,
                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAATUlEQVR42u3PQQkAAAgEsMtpYmNdBN/CYAWWzP4mICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgICAgIHApT/8hD32MTOQAAAAASUVORK5CYII=",
                DensityUtils.dpToPx(this,
                    AdResources.AdDimensions.BROWSER_CONTROL_PANEL_BUTTON_PADDING.getDp(this) - 2));
            this.closeBrowserButton = AdResources.DataUriImages.createImageView(this,
                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAIAAAAlC+aJAAAAT0lEQVR42u3PQQkAAAgEsItz/VMYywi+hcEKLNO+FgEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQGBywLvDoEAVSaz4wAAAABJRU5ErkJggg==",
                DensityUtils.dpToPx(this, AdResources.AdDimensions.BROWSER_CONTROL_PANEL_BUTTON_PADDING.getDp(this)));
            this.openInBrowserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Hands the URL currently loaded in the in-app view to an outside app.
                    IntentUtils.openUrl(AdActivity.this, AdActivity.this.browserView.getUrl(), false);
                }
            });
            this.closeBrowserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    finish();
                }
            });

            // Zero width with weight 1 lets the title take all the width the two buttons leave.
            this.controlPanel.addView(this.titleView,
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            this.controlPanel.addView(this.openInBrowserButton, AdResources.AdLayoutParams.createButtonParams());
            this.controlPanel.addView(this.closeBrowserButton, AdResources.AdLayoutParams.createButtonParams());

            final RelativeLayout rootLayout = this.rootLayout;
            final LinearLayout panel = this.controlPanel;
            // The panel spans the full width at a fixed height along the top.
            final int controlPanelHeight = AdResources.AdDimensions.BROWSER_CONTROL_PANEL_HEIGHT.getPx(this);
            final RelativeLayout.LayoutParams controlPanelLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, controlPanelHeight);
            controlPanelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rootLayout.addView(panel, controlPanelLayoutParams);

            final ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
            progressBar.setProgressDrawable(AdResources.AdDrawables.progressDrawable);
            progressBar.setProgress(0);
            progressBar.setMax(PROGRESS_VALUE_MAX);
            this.progressBar = progressBar;
            final RelativeLayout containerProgressBar = this.rootLayout;
            final ProgressBar progressBarForAdding = this.progressBar;
            final View controlPanelRef = this.controlPanel;
            final int progressBarHeight = DensityUtils.dpToPx(this, 2.0f);
            final RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, progressBarHeight);
            // A 2 dp bar directly under the panel; the browser view added later covers the same
            // spot, which setProgressVisibility handles.
            progressBarLayoutParams.addRule(RelativeLayout.BELOW, controlPanelRef.getId());
            containerProgressBar.addView(progressBarForAdding, progressBarLayoutParams);

            // Hidden until a page starts loading.
            setProgressVisibility(View.GONE);

            final RelativeLayout containerForAdding = this.rootLayout;
            final AdWebView adViewForAdding = this.browserView;
            final View controlPanelRefForAdding = this.controlPanel;
            final RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adViewLayoutParams.addRule(RelativeLayout.BELOW, controlPanelRefForAdding.getId());
            containerForAdding.addView(adViewForAdding, adViewLayoutParams);
            setContentView(this.rootLayout);

            // Loading starts only after the view is attached and the content set.
            this.browserView.loadUrl(this.browserUrl);

            AdLogger.info();
        } else if (isWhiteness() && !TextUtils.isEmpty(this.reviewerUrl) && null == savedInstanceState) {
            onAdOpened();

            onAdLeftApplication();
            if (!IntentUtils.openUrl(this, this.reviewerUrl, true)) {
                ExternalLinkOpener.open(this, this.reviewerUrl, this.resultReceiver);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the mode's web content before removing views from the root, then reports the
        // close.
        if (isBrowser()) {
            this.browserView.destroyBrowser();
        } else if (isInterstitial()) {
            this.webView.releaseAd();
        }
        this.rootLayout.removeAllViews();

        onAdClosed();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pause and resume give interstitial codes 3 and 2; the browser pauses and resumes its web
        // view instead.
        if (isInterstitial()) {
            sendResult(3, null);
        } else if (isBrowser()) {
            this.browserView.pauseBrowser();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (isInterstitial()) {
            sendResult(2, null);
        } else if (isWhiteness()) {
            // A second resume means the user came back from the opened page.
            if (markWhitenessResumed(true)) {
                finish();
            }
        } else if (isBrowser()) {
            this.browserView.resumeBrowser();
        }
        super.onResume();
    }

}
