/*
 * Base for the app's activities: it opens and closes a Flurry analytics session with the activity,
 * turns image loading back on at resume and builds the server-error and no-internet dialogs.
 * Static fields shared by all subclasses hold the offline-mode flag, the closing flag and one
 * GameObservable; notifyObservers uses it to tell registered observers that game data changed.
 * Subclasses must supply the retry action and may replace the exit, offline-mode and settings
 * listeners. While offline mode is on, onCreateDialog builds neither error dialog.
 */
package com.jaltezo.moregames.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.core.utils.ImageCache;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.utils.ApplicationParams;
import com.jaltezo.moregames.utils.GamesListenerFactory;
import com.flurry.android.FlurryAgent;

import java.io.Serializable;
import java.util.Observable;

public abstract class BaseActivity extends Activity {

	protected AlertDialog mDialog;
	private ImageButton mImageButton;
	private static final String TAG = "BASE_ACTIVITY";
	/**
	 * Screen-size class, one of the Configuration.SCREENLAYOUT_SIZE_* values, set in onCreate.
	 */
	protected int SCREENLAYOUT_SIZE;
	public static final String ERROR = "error";

	/**
	 * Static, so observers registered from one activity stay attached across every activity in the
	 * process.
	 */
	protected static GameObservable mObservable = new GameObservable();

	protected static boolean mOfflineMode;
	protected static boolean isClosing;

	public static final int SERVER_CONNECTION_ERROR_DIALOG_ID = 1;
	public static final int INTERNET_ERROR_DIALOG_ID = 2;
	protected static final String PROCESSED_GAMES = "processed_games";

	/**
	 * Observable notifies only after setChanged, which is protected, so this subclass exposes it
	 * for the static notifyObservers.
	 */
	public static class GameObservable extends Observable implements Serializable {

		private static final long serialVersionUID = -3873506249406417904L;

		public void setGameObservableChanged() {

			this.setChanged();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ON_CREATE");
		// The mask keeps only the size bits of screenLayout.
		SCREENLAYOUT_SIZE = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		FlurryAgent.onStartSession(this, ApplicationParams.getFlurryKey());
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		prepareBackBtn();
		// Resuming turns image downloads back on after an earlier ImageCache failure switched them
		// off.
		ImageCache.setCacheEnabled(true);
	}

	private void prepareBackBtn() {
		if (mImageButton == null) {
			mImageButton = null;
			if (mImageButton != null) {
				mImageButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("Back", true);
						finish();
					}
				});
			}
		}

	}

	/**
	 * True only when the game has at least one screenshot and every screenshot URL is in
	 * ImageCache; an empty list gives false.
	 */
	protected boolean hasAllScreensInCache(BaseGameInfo game) {
		if (!game.getScreenshots().isEmpty()) {
			for (String curUrl : game.getScreenshots()) {
				if (ImageCache.get(curUrl) == null) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (!isOfflineMode()) {
			if (id == SERVER_CONNECTION_ERROR_DIALOG_ID) {
				return getServerErrorDlg();
			} else if (id == INTERNET_ERROR_DIALOG_ID) {
				return getInternetErrorDlg();
			}
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Builds the layout shared by both error dialogs; the title and the positive button are left
	 * for the caller to fill.
	 */
	private View initDlg() {
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View layout = factory.inflate(R.layout.err_dialog,
				(ViewGroup) findViewById(R.id.err_layout));
		final TextView titleView = (TextView) layout.findViewById(R.id.err_title);
		final TextView exit = (TextView) layout.findViewById(R.id.err_neg);
		final TextView positive = (TextView) layout.findViewById(R.id.err_pos);
		final TextView offline = (TextView) layout.findViewById(R.id.err_offline);
		exit.setText(getResources().getString(R.string.back));
		exit.setOnClickListener(getExitBtnListener());
		// The offline-mode button is shown in both error dialogs.
		offline.setVisibility(View.VISIBLE);
		offline.setText(getResources().getString(R.string.offline_mode));
		offline.setOnClickListener(getOfflineModeListener());
		return layout;
	}

	protected abstract View.OnClickListener getRetryBtnListener();

	/**
	 * Sets the static isClosing before finishing, so other activities can see that the user chose
	 * to exit.
	 */
	protected View.OnClickListener getExitBtnListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Exit Event", true);
				isClosing = true;
				BaseActivity.this.finish();
			}
		};
	}

	private AlertDialog getServerErrorDlg() {
		final View layout = initDlg();
		final TextView title = (TextView) layout.findViewById(R.id.err_title);
		final TextView retry = (TextView) layout.findViewById(R.id.err_pos);
		title.setText(getResources().getString(R.string.serv_not_responding));
		retry.setText(getResources().getString(R.string.retry));
		retry.setOnClickListener(getRetryBtnListener());
		return getDialog(layout);
	}

	/**
	 * Stores the dialog in mDialog so that the offline-mode listener can cancel it; a later call
	 * replaces the stored one.
	 */
	private AlertDialog getDialog(final View dialogLayout) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

		mBuilder.setView(dialogLayout);
		// The dialog cannot be dismissed with the back key, so the user must pick one of its
		// buttons.
		mBuilder.setCancelable(false);
		mBuilder.setInverseBackgroundForced(true);
		mDialog = mBuilder.create();

		mDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		return mDialog;
	}

	/**
	 * Cancels whichever dialog getDialog built most recently.
	 */
	protected View.OnClickListener getOfflineModeListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Enable offline mode");
				setOfflineMode(true);
				mDialog.cancel();
			}
		};
	}

	private AlertDialog getInternetErrorDlg() {
		final View layout = initDlg();
		final TextView title = (TextView) layout.findViewById(R.id.err_title);
		final TextView checkSettings = (TextView) layout.findViewById(R.id.err_pos);
		title.setText(getResources().getString(R.string.no_internet_title));
		checkSettings.setText(getResources().getString(R.string.no_internet_settings));
		checkSettings.setOnClickListener(getCheckSettingsBtnListener());
		return getDialog(layout);
	}

	/**
	 * Opens the wireless settings and finishes this activity, so the user comes back to whatever
	 * lies beneath it.
	 */
	protected View.OnClickListener getCheckSettingsBtnListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent wifiSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(wifiSettings);
				BaseActivity.this.finish();
			}
		};
	}

	/**
	 * setChanged must come first, or notifyObservers sends nothing; observers run on the calling
	 * thread.
	 */
	public static void notifyObservers() {
		mObservable.setGameObservableChanged();
		mObservable.notifyObservers();
	}

	public static boolean isOfflineMode() {
		return mOfflineMode;
	}

	/**
	 * Turning offline mode off also re-enables image downloads; turning it on leaves the cache
	 * flag unchanged.
	 */
	public static void setOfflineMode(boolean offlineMode) {
		if (!offlineMode) {
			ImageCache.setCacheEnabled(true);
		}
		mOfflineMode = offlineMode;
		Log.i(TAG, "Offline mode: " + offlineMode);
	}

	/**
	 * Its public void (View) signature fits an XML onClick attribute.
	 */
	public void titleBarBackClicked(View view) {
		FlurryAgent.logEvent("Back", true);
		finish();
	}

	@Override
	public void onBackPressed() {
		FlurryAgent.logEvent("Back", true);
		super.onBackPressed();
	}

	/**
	 * Needs the facebook_top and twitter_top views in the current content view, so call it after
	 * setContentView or findViewById returns null.
	 */
	public void initBtns() {
		Button facebookBtn = (Button)findViewById(R.id.facebook_top);
		Button twitterBtn = (Button)findViewById(R.id.twitter_top);

		facebookBtn.setOnClickListener(GamesListenerFactory.getSocialNetworkGroupBtnClickListener(this, ApplicationParams.getFacebookGroup()));
		twitterBtn.setOnClickListener(GamesListenerFactory.getSocialNetworkGroupBtnClickListener(this, ApplicationParams.getTwitterGroup()));
	}

}
