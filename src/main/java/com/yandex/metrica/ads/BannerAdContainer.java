/*
 * Banner container that shows HTML ad web views inside an InternalAdView. When showing is allowed,
 * onAdDisplayed makes the host visible, and showWebView adds the new web view centred, on the
 * handler thread, with a pre-draw listener. Each pre-draw reports a layout change, flags the
 * newest child as pending, and half a second later removes and destroys every child but the last,
 * so the previous banner stays until the new one draws. destroy clears all children and drops the
 * host.
 */
package com.yandex.metrica.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import com.yandex.metrica.ads.utils.DensityUtils;
import com.yandex.metrica.ads.utils.logger.AdLogger;

class BannerAdContainer extends BaseAdContainer {

    private InternalAdView adView;
    private final Rect bounds = new Rect();
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

	@Override
	public boolean onPreDraw() {
	    AdLogger.logDebug();
	    notifyLayoutChanged();

	    InternalAdView adView = BannerAdContainer.this.getAdView();
	    if (adView != null) {
		// The newest child is the last one added, and only it is flagged.
		View view = adView.getChildAt(adView.getChildCount() - 1);
		if (view instanceof HtmlAdWebView) {
		    ((HtmlAdWebView) view).setPreDrawPending(true);
		}
	    }

	    handler.postDelayed(new Runnable() {

		@Override
		public void run() {
		    clearAdViews(false);
		}
	    }, 500);

	    return true;
	}
    };

    public BannerAdContainer(Context context, InternalAdView adView) {
	super(context);
	this.adView = adView;
	setupView();
    }

    @Override
    AdLoadResult createLoader(String htmlData) {
	return new WebAdLoader(htmlData, this);
    }

    void showWebView(final View child) {
	// Children that aren't HtmlAdWebView are ignored; pending flags on the current web views are
	// cleared before the new one is queued.
	if (!(child instanceof HtmlAdWebView))
	    return;

	InternalAdView adView = getAdView();
	if (adView != null) {
	    for (int index = 0; index < adView.getChildCount(); ++index) {
		View view = adView.getChildAt(index);
		if (view instanceof HtmlAdWebView) {
		    ((HtmlAdWebView) view).setPreDrawPending(false);
		}
	    }
	}
	((HtmlAdWebView) child).setPreDrawPending(false);
	// The posted task reads getAdView again, so if destroy runs first, adView is null and nothing
	// is added.
	handler.post(new Runnable() {

	    @Override
	    public void run() {
		InternalAdView adView = getAdView();
		if (adView != null) {
		    final RelativeLayout.LayoutParams lp = AdResources.AdLayoutParams.create(context, config);
		    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		    adView.addView(child, lp);
		    DensityUtils.addPreDrawListener(child, preDrawListener);
		}
	    }
	});
    }

    @Override
    public void destroy() {
	super.destroy();
	if (adView != null) {
	    clearAdViews(true);
	    adView.setVisibility(View.GONE);
	    DensityUtils.releaseView(adView);
	    adView = null;
	}
    }

    private void clearAdViews(boolean all) {
	InternalAdView adView = getAdView();
	if (adView != null && adView.getChildCount() > 0) {
	    // With 3 children and all false, viewCount is 2 and indices 0 and 1 go; with one child and
	    // all false, nothing is removed.
	    int viewCount = adView.getChildCount() - (all ? 0 : 1);
	    /**
	     * The last view is kept unless all views are cleared
	     */
	    if (viewCount > 0) {
		List<BaseWebView> destroyList = new ArrayList<BaseWebView>(viewCount);
		for (int index = 0; index < viewCount; index++) {
		    View view = adView.getChildAt(index);
		    if (view instanceof BaseWebView) {
			destroyList.add((BaseWebView) view);
		    }
		}
		// Views are detached from the host before destroy is called on them.
		adView.removeViews(0, viewCount);
		for (int index = 0; index < viewCount; index++) {
		    destroyList.get(index).destroy();
		}
		destroyList.clear();
	    }
	}
    }

    void setupView() {
	adView.setHorizontalScrollBarEnabled(false);
	adView.setVerticalScrollBarEnabled(false);
	adView.setVisibility(View.GONE);
	adView.setBackgroundColor(Color.TRANSPARENT);
    }

    InternalAdView getAdView() {
	return adView;
    }

    @Override
    boolean isViewShown() {
	// False once destroy has nulled adView; otherwise the visibility of the child with id 2
	// decides.
	if (adView != null) {
	    // 2 is the id given to the banner web view
	    View adWebView = adView.findViewById(2);
	    return DensityUtils.isViewVisible(context, adWebView);
	}
	return false;
    }

    @Override
    boolean canShow() {
	// Unlike isAdVisible, this also refuses while paused.
	return super.canShow() && config.isDisplayable(context) && !paused;
    }

    @Override
    protected int getBannerHeight() {
	return DensityUtils.getVisibleHeight(adView, bounds);
    }

    boolean isAdVisible() {
	return super.canShow() && config.isDisplayable(context);
    }

    @Override
    AdType getAdType() {
	return AdType.BANNER;
    }

    @Override
    protected boolean canShowBanner() {
	return super.canShowBanner() && config.hasSize();
    }

    @Override
    HtmlAdWebView createWebView() {
	return new HtmlAdWebView(context);

    }

    @Override
    public void onAdDisplayed(final View webView) {
	if (canShow()) {
	    // The host is made visible before the child is queued for adding.
	    adView.setVisibility(View.VISIBLE);
	    showWebView(webView);
	    super.onAdDisplayed(webView);
	}
    }
}
