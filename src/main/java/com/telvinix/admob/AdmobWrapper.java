/*
 * Shows AdMob banners and interstitials for the game, configured from an XML node whose debug,
 * show_toasts and banner_gravity attributes init reads. Ads are kept per ad unit id in two maps;
 * cacheBanner and cacheInterstitial create and load them on the UI thread, and the show methods
 * later look them up by the same id. showBanner places one cached banner inside a shared
 * RelativeLayout added to the game's view, and mBannerShown blocks a second banner until
 * hideBanners runs. showInterstitial shows a loaded ad, drops it, and starts loading a fresh one
 * for the same id.
 */
package com.telvinix.admob;

import android.content.Context;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.MASTAdView.Utils;
import com.google.ads.mediation.flurry.FlurryAdapterExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AdmobWrapper extends TelvinixWrapper
{

	private static final String TAG = "TelvinixAdmobWrapper";
	private static final String ADMOB_DEBUG_MODE = "debug";
	private static final String ADMOB_SHOW_TOASTS = "show_toasts";
	private static final String ADMOB_BANNER_GRAVITY = "banner_gravity";

	private boolean mShowToasts = false;
	private boolean mDebug = false;
	private String mBannerGravity = "bottom-center";

	/**
	 * Atomic because showBanner reads it on the calling thread while the UI-thread runnables write
	 * it.
	 */
	private AtomicBoolean mBannerShown = new AtomicBoolean(false);
	/**
	 * Single container for whichever banner is shown; init sets its gravity, and it is added to or
	 * removed from the game's view as a whole.
	 */
	private RelativeLayout mBannerLayout = null;
	private AdmobInterstitialHashMap mInterstitialMap = new AdmobInterstitialHashMap();
	private AdmobBannerHashMap mBannerMap = new AdmobBannerHashMap();

	public AdmobWrapper(GameActivity gameActivity, TelvinixTools telvinixTools)
	{
		super(gameActivity, telvinixTools);
		mBannerLayout = new RelativeLayout(getContext());
	}

	private class AdmobInterstitialHashMap extends HashMap<String, InterstitialAd>
	{

		private static final long serialVersionUID = 1L;

		public AdmobInterstitialHashMap()
		{
			super();
		}

		/**
		 * Reuses the ad already stored for this id or creates and stores one, so each id maps to
		 * at most one InterstitialAd; a load starts only when the ad is neither loading nor
		 * already loaded, which makes repeated caching calls harmless.
		 */
		public void loadAd(String id)
		{
			InterstitialAd ad = get(id);
			if (ad == null)
			{
				ad = new InterstitialAd(getGameActivity().getActivity());
				ad.setAdUnitId(id);
				put(id, ad);
			}
			if (!ad.isLoading() && !ad.isLoaded())
			{
				ad.loadAd(createRequest());
			}
			// The listener is replaced on every call, so only the newest AdmobAdListener receives
			// this ad's events.
			ad.setAdListener(new AdmobAdListener(ad));
		}
	}

	private class AdmobBannerHashMap extends HashMap<String, AdView>
	{

		private static final long serialVersionUID = 1L;

		public AdmobBannerHashMap()
		{
			super();
		}

		public void loadAd(String id)
		{
			AdView ad = get(id);
			if (ad == null)
			{
				ad = new AdView(getGameActivity().getActivity());
				ad.setAdSize(AdSize.SMART_BANNER);
				ad.setAdUnitId(id);
				put(id, ad);
			}
			// Unlike interstitials, a banner that has already loaded is requested again; only a
			// load still in progress is skipped.
			if (!ad.isLoading())
			{
				ad.loadAd(createRequest());
			}
			ad.setAdListener(new AdmobAdListener(ad));
		}
	}

	/**
	 * Exactly one of the two ad fields is set, chosen by the constructor used, and that decides
	 * whether events are logged as banner or interstitial status.
	 */
	private class AdmobAdListener extends AdListener
	{

		private AdView mAdview;
		private InterstitialAd mInterstitailAd = null;

		public AdmobAdListener(AdView adview)
		{
			this.mAdview = adview;
		}

		public AdmobAdListener(InterstitialAd intersitailAd)
		{
			this.mInterstitailAd = intersitailAd;
		}

		/**
		 * Each event caption is shown as a toast on the UI thread when show_toasts is on, and is
		 * always written to the debug log together with the mediating network.
		 */
		private void Log(final String caption)
		{
			if (mShowToasts)
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						Context context = getContext();
						CharSequence text = caption;
						int duration = Toast.LENGTH_SHORT;
						Toast toast = Toast.makeText(context, text, duration);
						toast.show();
					}
				});
			}
			String network = "Uninitialized";
			if (mAdview != null)
				network = mAdview.getMediationAdapterClassName();
			if (mInterstitailAd != null)
				network = mInterstitailAd.getMediationAdapterClassName();
			// A null adapter class name is reported as Admob; known prefixes shorten to a network
			// name, e.g. "com.mopub..." becomes Mopub, and any other class name is logged in full.
			if (network == null)
				network = "Admob";
			else if (network.startsWith("com.mopub"))
				network = "Mopub";
			else if (network.startsWith("com.google.ads.mediation.flurry"))
				network = "Flurry";
			else if (network.startsWith("com.jirbo.adcolony"))
				network = "AdColony";
			else if (network.startsWith("com.inmobi"))
				network = "InMobi";
			if (mAdview != null)
				Log.d(TAG, "Banner status: " + caption + ". Network: " + network);
			if (mInterstitailAd != null)
				Log.d(TAG, "Intersitial status: " + caption + ". Network: " + network);
		}

		@Override
		public void onAdClosed()
		{
			Log("CLOSED");
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			// Codes other than 0 to 3 leave the text empty, so the log reads "FAILED ()".
			String error = "";
			switch (errorCode)
			{
			case 0:
				error = "Internal error";
				break;
			case 1:
				error = "Invalid request";
				break;
			case 2:
				error = "Network Error";
				break;
			case 3:
				error = "No fill";
				break;
			}

			Log(String.format("FAILED (%s)", error));
		}

		@Override
		public void onAdLeftApplication()
		{
			Log("LEFT APPLICATION");
		}

		@Override
		public void onAdLoaded()
		{
			Log("LOADED");
		}

		@Override
		public void onAdOpened()
		{
			Log("OPENED");
		}

	};

	@Override
	public void load() throws TelvinixException
	{
	}

	@Override
	public void init(Node node) throws TelvinixException
	{
		// Each attribute is optional; a missing one keeps the field default, and
		// Boolean.parseBoolean turns any value other than a case-insensitive "true" into false.
		NamedNodeMap nm = node.getAttributes();
		Node n = nm.getNamedItem(ADMOB_DEBUG_MODE);
		if (n != null)
			mDebug = Boolean.parseBoolean(n.getNodeValue());
		n = nm.getNamedItem(ADMOB_SHOW_TOASTS);
		if (n != null)
			mShowToasts = Boolean.parseBoolean(n.getNodeValue());
		n = nm.getNamedItem(ADMOB_BANNER_GRAVITY);
		if (n != null)
			mBannerGravity = n.getNodeValue();
		// A gravity string outside these nine cases leaves the layout's gravity untouched;
		// "top-right", for example, pins the banner to the top right corner.
		switch (mBannerGravity)
		{
		case "top-left":
			mBannerLayout.setGravity(Gravity.TOP | Gravity.LEFT);
			break;
		case "top-center":
			mBannerLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			break;
		case "top-right":
			mBannerLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
			break;
		case "center-left":
			mBannerLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			break;
		case "center-center":
			mBannerLayout.setGravity(Gravity.CENTER);
			break;
		case "center-right":
			mBannerLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			break;
		case "bottom-left":
			mBannerLayout.setGravity(Gravity.BOTTOM | Gravity.LEFT);
			break;
		case "bottom-center":
			mBannerLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			break;
		case "bottom-right":
			mBannerLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
			break;
		}
	}

	private AdRequest createRequest()
	{
		// Flurry extras are attached to every request, but Flurry logging is enabled only in debug
		// mode.
		AdRequest.Builder builder = new AdRequest.Builder();
		FlurryAdapterExtras flurryAdapterExtras = new FlurryAdapterExtras();
		if (mDebug)
		{
			// In debug mode the emulator and this device, identified by the upper-case MD5 of its
			// ANDROID_ID, are registered as test devices.
			final String android_id = android.provider.Settings.Secure.getString(getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			String deviceId = Utils.md5(android_id).toUpperCase(Locale.US);
			builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
			builder.addTestDevice(deviceId);
			flurryAdapterExtras.setLogEnabled(true);
		}
		return builder.addNetworkExtras(flurryAdapterExtras).build();
	}

	public void cacheBanner(String id)
	{
		Log.v(TAG, "Caching banner " + id);
		// The id passed in goes through getStringResource, and the result is the map key, so show
		// calls must pass the same id used for caching.
		final String verifiedId = getStringResource(id);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mBannerMap.loadAd(verifiedId);
			}
		});
	}

	public void cacheInterstitial(String id)
	{
		Log.v(TAG, "Caching interstitial " + id);
		final String verifiedId = getStringResource(id);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mInterstitialMap.loadAd(verifiedId);
			}
		});
	}

	public void hideBanners()
	{
		Log.v(TAG, "Hide banners");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Every cached banner is detached from the layout before the layout leaves the
				// game's view, so the next showBanner can add any of them again.
				for (AdView b : mBannerMap.values())
				{
					mBannerLayout.removeView(b);
				}
				((ViewGroup) getGameActivity().getView()).removeView(mBannerLayout);
				mBannerShown.set(false);
			}
		});
	}

	public void showBanner(String id)
	{
		// A first check skips the UI-thread post entirely while a banner is up.
		if (mBannerShown.get())
		{
			Log.v(TAG, "Another banner is shown. Use hideBanners method before showBanner");
		}
		else
		{
			final String verifiedId = getStringResource(id);
			Log.v(TAG, "Show banner " + id);
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					AdView banner = mBannerMap.get(verifiedId);
					// Checked again on the UI thread because two showBanner calls can both pass
					// the first check before either runnable runs; without it the shared layout
					// would be added to the view a second time, which Android rejects for a view
					// that already has a parent.
					if (mBannerShown.get())
					{
						Log.v(TAG, "Another banner is shown. Use hideBanners method before showBanner");
					}
					else if (banner != null)
					{
						mBannerLayout.addView(banner);
						((ViewGroup) getGameActivity().getView()).addView(mBannerLayout);
						mBannerShown.set(true);
					}
					else
					{
						Log.e(TAG, "Use cacheBanner method before showBanner");
					}
				}
			});
		}
	}

	public void showInterstitial(String id)
	{
		final String verifiedId = getStringResource(id);
		Log.v(TAG, "Show interstitial " + id);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				InterstitialAd ad = mInterstitialMap.get(verifiedId);
				// Showing requires an ad that finished loading; an id never cached, or one still
				// loading, only logs an error.
				if ((ad != null) && (ad.isLoaded()))
				{
					ad.show();
					// The shown ad is dropped so that the loadAd below creates a new
					// InterstitialAd for this id rather than reusing the shown one.
					mInterstitialMap.remove(verifiedId);
				}
				else
				{
					Log.e(TAG, "Use cacheInterstitial method before showInterstitial");
				}
				// Runs on both paths, so every showInterstitial call leaves an ad for this id
				// loading or loaded for the next call.
				mInterstitialMap.loadAd(verifiedId);
			}
		});
	}

}
