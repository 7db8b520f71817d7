/*
 * Shows a MASTAdView banner inside a LinearLayout that is attached to and detached from the game
 * activity's root view. load parses the site and zone numbers from string resources, and
 * onGameStarted builds and configures the view on the UI thread using them. setVisible then
 * attaches the layout with a slide-in animation or detaches it. load must run first, and the
 * runnable posted by onGameStarted must run before setVisible, show or update, because
 * mAdServerView and mLinearLayout stay null until then.
 */
package com.telvinix.mocean;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.MASTAdView.MASTAdView;
import com.MASTAdView.MASTAdViewCore;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

public class MoceanWrapper extends TelvinixWrapper {
	private final static String TAG = "TelvinixMoceanWrapper";
	private final static String SITE = "mocean_site";
	private final static String ZONE = "mocean_zone";
	
	private MASTAdView mAdServerView = null;
	/**
	 * Zero until onGameStarted stores the display width, which then caps the ad width.
	 */
	private int mWidth = 0;
	/**
	 * Banner height in pixels, used both for the layout params and as the slide-in start offset.
	 */
	private int mHeight = 100;
	private int mSite;
	private int mZone;
	
	/**
	 * Holds the requested state, updated on the calling thread, so repeated calls with the same
	 * value are ignored.
	 */
	private boolean mVisible = false;
	private LinearLayout mLinearLayout = null;

	public MoceanWrapper(GameActivity activity, TelvinixTools wrappers) {
		super(activity, wrappers);
	}

	/**
	 * Nothing is read from the configuration node; site and zone come from resources in load.
	 */
	@Override
	public void init(Node node) throws TelvinixException {
	}

	/**
	 * Both resources must parse as integers, or loading fails with TelvinixException and the parse
	 * error is dropped.
	 */
	@Override
	public void load() throws TelvinixException {
		try {
			mSite = Integer.parseInt(Utils.getStringResource(getContext(), SITE));
			mZone = Integer.parseInt(Utils.getStringResource(getContext(), ZONE));
		} catch (NumberFormatException exception) {
			throw new TelvinixException();
		}
	}
	
	@Override
	public void onGameStarted() {
		// Read before posting; the UI runnable reaches it through the field.
		mWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mAdServerView = new MASTAdView(getContext(), mSite, mZone);
				mAdServerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, mHeight));
				mLinearLayout = new LinearLayout(getContext());
		        mLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		        mAdServerView.setMaxSizeX(mWidth);
		        mAdServerView.setAd_Call_Timeout(100);
		        mAdServerView.setTest(false);
		        mAdServerView.setPremium(1);
		        // Alpha 0 keeps the banner transparent until begin switches it to opaque black.
		        mAdServerView.setBackgroundColor(Color.argb(0, 255, 255, 255));
		        mAdServerView.setTextColor(Color.WHITE);
		        mAdServerView.setInternalBrowser(false);
		        mAdServerView.setUpdateTime(60);
		        mAdServerView.setLogLevel(3);
		        mAdServerView.update();
		        mAdServerView.requestLayout();
		        mAdServerView.setOnAdDownload(new MASTAdViewCore.MASTOnAdDownload() {
					
					@Override
					public void begin(final MASTAdView adView) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mAdServerView.setBackgroundColor(Color.argb(255, 0, 0, 0));
								mAdServerView.requestLayout();
							}
						});
						Log.i(TAG, "Start loading ad");
					}
					
					@Override
					public void end(MASTAdView adView) {
						Log.i(TAG, "Ad has been load successfully");
					}
					
					@Override
					public void error(MASTAdView adView, String error) {
						Log.w(TAG, "Ad hasn't been load successfully");
					}
				});
		        mAdServerView.setFocusable(false);
		        // The ad view sits inside this layout; setVisible attaches the layout, not the
		        // view itself.
		        mLinearLayout.addView(mAdServerView);
			}
		});
	}

	public void setVisible(final boolean value) {
		if (value) {
			if (mVisible) {
				return;
			}
			mVisible = true;
		} else {
			if (!mVisible) {
				return;
			}
			mVisible = false;
		}
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (value) {
					// Starts mHeight pixels above its place, at -100, and slides down to 0 over
					// 2000 ms; fill-after keeps the final position.
					final TranslateAnimation animation = new TranslateAnimation(0, 0, -mHeight, 0);
					animation.setDuration(2000);
					animation.setFillAfter(true);
					((ViewGroup) getGameActivity().getView()).addView(mLinearLayout);
					mAdServerView.startAnimation(animation);
				} else {
					// Cancels an unfinished slide-in before the layout is removed.
					Animation animation = mAdServerView.getAnimation();
					if (animation != null) {
						animation.cancel();
					}
					((ViewGroup) getGameActivity().getView()).removeView(mLinearLayout);
				}
			}
		});
	}
	
	public void show() {
		mAdServerView.show();
	}
	
	public void update() {
		mAdServerView.update();
	}

}
