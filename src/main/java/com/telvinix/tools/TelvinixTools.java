/*
 * Keeps one registry of tool wrappers per id for a GameActivity, in a static map filled by the
 * constructor. init walks the child elements of a config node, creates the wrapper whose constant
 * matches each element name, calls load and then init on it, and stores it by its class. After
 * that, the lifecycle, activity-result, intent, back-press and purchase calls each fan out to
 * every stored wrapper, so those calls do nothing before init has run. A full-screen wait overlay
 * is shown and hidden through UI-thread posts that share one lazily built layout and a shown flag.
 * It also opens URLs and store pages.
 */
package com.telvinix.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.admob.AdmobWrapper;
import com.telvinix.alawarservices.WelberexFrameworkWrapper;
import com.telvinix.applovin.AppLovinWrapper;
import com.telvinix.appodeal.AppodealWrapper;
import com.telvinix.appsflyer.AppsFlyerWrapper;
import com.telvinix.chartboost.ChartboostWrapper;
import com.telvinix.dfpadmob.DfpAdmobWrapper;
import com.telvinix.diag.Log;
import com.telvinix.facebook.FacebookWrapper;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.message.PurchaseMessage;
import com.telvinix.mocean.MoceanWrapper;
import com.telvinix.mopub.MopubWrapper;
import com.telvinix.newsletter.NewsletterWrapper;
import com.telvinix.ogury.OguryWrapper;
import com.telvinix.playservices.PlayServicesWrapper;
import com.telvinix.promo.CrossPromoWrapper;
import com.telvinix.pushwoosh.PushWooshWrapper;
import com.telvinix.ratemyapp.RateMyApp;
import com.telvinix.tellafriend.TellAFriendWrapper;
import com.telvinix.twitter.TwitterWrapper;
import com.telvinix.telbevio.TelbeVioWrapper;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TelvinixTools 
{
	public enum CloudOperations
	{
		Save,
		Load
	};
	
	private static final String TAG = "TelvinixMarketingTools";
	/**
	 * Maps an id to its instance. The constructor writes to it and finalize removes only its own
	 * entry.
	 */
	private static Map<String, TelvinixTools> mTelvinixToolsMap = new HashMap<String, TelvinixTools>();
	
	static public TelvinixTools getTelvinixToolsInstance()
	{
		// Returns the instance registered by the single-argument constructor, which delegates with
		// this same id.
		return mTelvinixToolsMap.get("");
	}
	
	static public TelvinixTools getTelvinixToolsInstance(String id)
	{
		// Gives null when no instance was registered under the id.
		return mTelvinixToolsMap.get(id);
	}

	private GameActivity mGameActivity;
	private String mId;
	
	private TelvinixTools()
	{
	}
	
	public TelvinixTools(GameActivity gameActivity)
	{
		this(gameActivity, "");
	}
	
	public TelvinixTools(GameActivity gameActivity, String id)
	{
		mGameActivity = gameActivity;
		mWrappersMap = new HashMap<Class <? extends TelvinixWrapper>, TelvinixWrapper>();
		mId = id;
		
		// A duplicate id only logs a warning. The put below replaces the mapping, so later lookups
		// return the newest instance.
		if (mTelvinixToolsMap.get(id) != null)
		{
			Log.w(TAG, "Instance with the same id already exists.");
		}
		
		mTelvinixToolsMap.put(id, this);
	}

	public void OnNewIntent(Intent intent)
	{
		// The wrappers sit in a HashMap, so every fan-out here and below reaches them in no fixed
		// order.
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
		{
			wrapper.getValue().onNewIntent(intent);
		}
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		// Removes its own entry only; a newer instance that holds the id stays.
		if (mTelvinixToolsMap.get(mId) == this)
			mTelvinixToolsMap.remove(mId);
	}
	
	public String getId()
	{
		return mId;
	}

	@SuppressWarnings("unchecked")
	public <T extends TelvinixWrapper> T getWrapperInstance(Class<T> clazz)
	{
		// The lookup is by exact class, so asking with a superclass of a registered wrapper gives
		// null, and casting null gives null.
		return clazz.cast(mWrappersMap.get(clazz));
	}

	public Map<Class <? extends TelvinixWrapper>, TelvinixWrapper> getWrappersMap()
	{
		// Returns the live map itself. Changes to it alter which wrappers later calls reach.
		return mWrappersMap;
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
		{
			wrapper.getValue().handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void hideWaitActivity()
	{
		// Runs on the UI thread because it removes a view. The shown flag is read and written only
		// inside these UI posts, so a show and a hide are applied one after another.
		mGameActivity.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if (mWaitLayoutShown)
				{
					((ViewGroup)mGameActivity.getView()).removeView(mWaitLayout);
					mWaitLayoutShown = false;
				}
			}
		});
	}
	
	public void init(Node node)
	{
		// A null node leaves the map empty, so every forwarding call becomes a no-op.
		if (node == null)
			return;
		
		// Child nodes include text and whitespace nodes. Their names match no constant, so wrapper
		// stays null and they are skipped.
		NodeList cs = node.getChildNodes();
		for (int i = 0; i < cs.getLength(); ++i)
		{
			Node n = cs.item(i);
			String nodeName = n.getNodeName();
			TelvinixWrapper wrapper = null;
			
			// Every constant tested in this chain has a different value, so at most one branch
			// matches a name. A new tool needs another block here.
			if (nodeName.equals(TelvinixToolsConst.CHARTBOOST)) {
				wrapper = new ChartboostWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.CROSS_PROMO)) {
				wrapper = new CrossPromoWrapper(mGameActivity, this);
			} 
			
			if (nodeName.equals(TelvinixToolsConst.APPS_FLYER)) {
				wrapper = new AppsFlyerWrapper(mGameActivity, this);
			} 
			
			if (nodeName.equals(TelvinixToolsConst.MOCEAN)) {
				wrapper = new MoceanWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.PUSH_WOOSH)) {
				wrapper = new PushWooshWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.RATE_MY_APP)) {
				wrapper = new RateMyApp(mGameActivity, this);
			}

			if (nodeName.equals(TelvinixToolsConst.WELBEREX_FRAMEWORK)) {
				wrapper = new WelberexFrameworkWrapper(mGameActivity, this);
			}

			if (nodeName.equals(TelvinixToolsConst.FLURRY)) {
				wrapper = new FlurryAgentWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.NEWSLETTER)) {
				wrapper = new NewsletterWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.TELLAFRIEND)) {
				wrapper = new TellAFriendWrapper(mGameActivity, this);
			}

			if (nodeName.equals(TelvinixToolsConst.FACEBOOK)) {
				wrapper = new FacebookWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.TWITTER)) {
				wrapper = new TwitterWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.ADMOB)) {
				wrapper = new AdmobWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.DFPADMOB)) {
				wrapper = new DfpAdmobWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.APPLOVIN)) {
				wrapper = new AppLovinWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.TELBEVIO)) {
				wrapper = new TelbeVioWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.MOPUB)) {
				wrapper = new MopubWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.PLAYSERVICES)) {
				wrapper = new PlayServicesWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.APPODEAL)) {
				wrapper = new AppodealWrapper(mGameActivity, this);
			}
			
			if (nodeName.equals(TelvinixToolsConst.OGURY)) {
				wrapper = new OguryWrapper(mGameActivity, this);
			}
			
			if (wrapper != null)
			{
				// load always runs before init. If either throws, the whole method aborts with an
				// IllegalStateException: wrappers stored earlier stay registered, this one is not
				// stored, and later children are never read.
				try {
					wrapper.load();
					wrapper.init(n);
				} catch (TelvinixException e) {
					throw new IllegalStateException("There is an error with marketig tools. " + wrapper.getClass().toString()); 
				}
				// Keyed by class, so a second element of the same tool replaces the first wrapper.
				mWrappersMap.put(wrapper.getClass(), wrapper);
				Log.v(TAG,"Marketing tool " + wrapper.getClass().toString() + " has been loaded.");
			}
		}
	}
	
	public boolean onBackPressed()
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
		{
			
			// The first wrapper that returns true consumes the press, and the rest are not asked.
			if (wrapper.getValue().onBackPressed())
				return true;
		}
		// While the wait overlay is shown, back presses are consumed so the user cannot leave.
		if (mWaitLayoutShown)
			return true;
		return false;
	}
	
	public boolean onCreate(Bundle savedInstanceState)
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
			wrapper.getValue().onCreate(savedInstanceState);
		// Returns true no matter what the wrappers do.
		return true;
	}

	public void onDestroy()
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
			wrapper.getValue().onDestroy();
	}

	public void onGameStarted()
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
			wrapper.getValue().onGameStarted();
	}
	
	public void onPause()
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
			wrapper.getValue().onPause();
		
	}
	
	public void onRestart()
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
			wrapper.getValue().onRestart();
	}
	
	public void onResume() 
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
			wrapper.getValue().onResume();
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
			wrapper.getValue().onSaveInstanceState(outState);
	}
	
	public void onStart()
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
			wrapper.getValue().onStart();
	}
	
	public void onStop()
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
			wrapper.getValue().onStop();
	}
	
	public void openMarketPage(String appUrl)
	{
		String pageToOpen;//want to always open product pages on Google Play
		if (appUrl != null && appUrl.length() != 0)
		{
			pageToOpen = appUrl;
		}
		else
		{
			pageToOpen = mGameActivity.getActivity().getPackageName();
		}
		pageToOpen = "https://play.google.com/store/apps/details?id=" + pageToOpen;
		openURL(pageToOpen);
	}
	
	public void openURL(String url)
	{
		// Starts the activity on the caller's thread. Android throws ActivityNotFoundException if
		// no app can view the URI.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		mGameActivity.getActivity().startActivity(intent);
	}
	
	public void processPurchaseMessage(PurchaseMessage message) 
	{
		for (Map.Entry<Class<? extends TelvinixWrapper>, TelvinixWrapper> wrapper : mWrappersMap.entrySet())
		{
			// Every wrapper receives every purchase message, and the base class ignores it.
			wrapper.getValue().processMessage(message);
		}
	}
	
	private Map<Class <? extends TelvinixWrapper>, TelvinixWrapper> mWrappersMap;
	
	/**
	 * Built once on first show and reused for later shows and hides.
	 */
	private LinearLayout mWaitLayout = null;
	private boolean mWaitLayoutShown = false;
	
	public void showWaitActivity()
	{
		mGameActivity.getActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if (!mWaitLayoutShown)
				{
					if (mWaitLayout == null)
					{
						Context context = mGameActivity.getActivity().getApplicationContext();
						
						mWaitLayout = new LinearLayout(context);
						mWaitLayout.performClick();
						// Giving the layout a click listener makes it clickable, so touches on the
						// overlay are consumed instead of reaching the views beneath it.
						mWaitLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) 
							{
								//Stub.
							}
						});
						
						mWaitLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
						mWaitLayout.setGravity(Gravity.CENTER);
						// An alpha of 200 out of 255 is about 78% opaque black.
						mWaitLayout.setBackgroundColor(Color.argb(200, 0, 0, 0));

						int iconId = Utils.getDrawable(context, "wait_layout");
						// A zero id means no icon was found, so a large spinner is shown instead.
						if (iconId != 0)
						{
							Bitmap icon = BitmapFactory.decodeResource(context.getResources(), iconId);
							ImageView imageView = new ImageView(context);
							imageView.setImageBitmap(icon);
							
							//Size of image should be 150dp.
							float density = context.getResources().getDisplayMetrics().density;
							// For example, density 2.0 gives 300 px and density 1.5 gives 225 px.
							// The cast truncates any fraction.
							int sizeInPixels = (int)(density * 150);
							
							mWaitLayout.addView(imageView, new LinearLayout.LayoutParams(sizeInPixels, sizeInPixels));
						}
						else
						{
							ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
							mWaitLayout.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
					}
				
					// The flag guards against adding the same layout twice, since addView throws
					// for a view that already has a parent. hideWaitActivity removes the layout
					// only while the flag is set.
					mWaitLayoutShown = true;
					
					((ViewGroup)mGameActivity.getView()).addView(mWaitLayout);
				}
			}
		});
	}
}
