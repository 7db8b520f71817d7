/*
 * Shared base for the game detail screens. Each subclass sets its layout and calls
 * initInfoActivity, which fills in the icon, title, description and a screenshot gallery with one
 * indicator dot per screenshot from the GameInfo that onCreate read from the intent, then builds a
 * strip of recommended games. Tapping a recommended game goes through startInfoActivity, which
 * picks the paid, installed or free screen and forwards the same recommended list. Images load
 * asynchronously and report back through runnables that refresh the adapters. Rating lookups run
 * on a worker thread and post their result to the UI thread.
 */
package com.jaltezo.moregames.activities.information;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.core.share.Share;
import com.jaltezo.core.utils.CacheController;
import com.jaltezo.core.utils.ImageAdapter;
import com.jaltezo.core.utils.ImageCache;
import com.jaltezo.core.utils.InstalledGameSaver;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.activities.BaseActivity;
import com.jaltezo.moregames.db.DBManager;
import com.jaltezo.moregames.db.GamesAdapter;
import com.jaltezo.moregames.entities.GameInfo;
import com.jaltezo.moregames.utils.GamesListenerFactory;
import com.jaltezo.moregames.utils.ImageCacheController;
import com.jaltezo.moregames.utils.MarketRate;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses must call setContentView before initInfoActivity, because initInfoActivity looks up
 * all of its views by id in the current layout.
 */
public abstract class BaseGameInfoActivity extends BaseActivity {

	
	private static final String TAG = "BASE_GAME_INFO_ACTIVITY";
	/**
	 * Intent extra key for the selected GameInfo; the detail screens and ScreenViewerActivity read
	 * the game under this name.
	 */
	public static final String CURRENT_GAME = "application";
	
	protected GameInfo mGame;
	protected Typeface mTitle;
	protected Typeface mText;
	
	private LinearLayout mInfoLayout;
	private ImageView mInfoExpander;
	
	private ImageView imageIcon;
	private Gallery mGallery;
	private TextView mInfoView;
	private TextView mGameTitle;
	private TextView mShare;
	
	private LinearLayout mCheckBollsLayout;
	private ArrayList<ImageView> mCheckBallsList;

	protected ArrayList<GameInfo> mRecommendedGames;
	private ImageAdapter mRecommendedAdapter;
	private LinearLayout mRecommendedView;
	
	private ImageAdapter mAdapter;
	
	private static final String SCREEN_TAG = "screen";
	
	/**
	 * Ratings keyed by APK id, held in a static map so they outlive a single activity instance;
	 * initAppRating checks it before starting a network lookup.
	 */
	private static HashMap<String, Float> cachedRating = new HashMap<String, Float>();
	
	/**
	 * Set by getRating on the worker thread, then read by the runnable that showRating posts to
	 * the UI thread.
	 */
	protected float rate;
	
	/**
	 * Created with the activity, so it is bound to the UI thread; share and screenshot-viewer
	 * launches are posted through it.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = Typeface.SANS_SERIF;
		mText = Typeface.SANS_SERIF;
		mGame = (GameInfo) getIntent().getSerializableExtra(CURRENT_GAME);
		// This extra may be absent; the field then stays null, and initInfoActivity builds the
		// list from the database instead.
		mRecommendedGames = (ArrayList<GameInfo>) getIntent().getSerializableExtra("recommended_games");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs before the subclass onResume bodies, which read mGame's status after this call.
		InstalledGameSaver.checkCurrentgame(getApplicationContext(), mGame);
		initBtns();
	}
	
	protected void initInfoActivity() {
		imageIcon = (ImageView) findViewById(R.id.games_image);
		// A cached icon is shown at once; otherwise it is fetched asynchronously and set in the
		// callback, and dialog id 2 is shown if the fetch fails.
		Bitmap bitmap = ImageCache.get(mGame.getIconUrl());
		if(bitmap == null){
			ImageCache.obtainBitmap(mGame.getIconUrl(), new CacheController() {
				@Override
				public void processNewImage(Bitmap bm) {
					imageIcon.setImageBitmap(bm);
				}
				
				@Override
				public void processError(Throwable e) {
					showDialog(2);
				}
			}, this);
		}
		else{
			imageIcon.setImageBitmap(bitmap);
		} 

		ImageView hitLabel = (ImageView) findViewById(R.id.hits_label);
		// Only some layouts contain the hit label, hence the null check; it is shown only for
		// games tagged hottest.
		if (hitLabel != null) {
			if (mGame.getTags().contains("hottest")) {
				hitLabel.bringToFront();
				hitLabel.setVisibility(View.VISIBLE);
			}
		}

		mGameTitle = (TextView) findViewById(R.id.games_title);
		mGameTitle.setText(mGame.getName());
		mShare = (TextView) findViewById(R.id.shareBtn);
		mGallery = (Gallery) findViewById(R.id.screens_gallery);
		mInfoView = (TextView) findViewById(R.id.description);
		mInfoView.setTypeface(mText);
		mInfoExpander = (ImageView) findViewById(R.id.expander);

		DBManager dbManager = DBManager.getInstance(this);
		// startInfoActivity makes the same flag update for a game before it opens that game's
		// screen.
		dbManager.updateGameFlagStatus(mGame.getApkId());
		
		mCheckBollsLayout = (LinearLayout) findViewById(R.id.checkBolls);

		// initSharing and setContent use mShare, mInfoView, mInfoExpander, mGallery and
		// mCheckBollsLayout, so they must run after the lookups above.
		initSharing();
		
		setContent();

		// With no list from the intent, the recommended games are the stored games tagged
		// recommendedforyou, and the installed check is rerun on the growing list after each
		// match.
		if(mRecommendedGames == null) {
			mRecommendedGames = new ArrayList<GameInfo>();
			List<GameInfo> games = dbManager.getGames();
			List<String> temp;
			for (GameInfo g : games) {
				temp = g.getTags();
				if (temp.indexOf("recommendedforyou") != -1) {
					mRecommendedGames.add(g);
					InstalledGameSaver.checkIfInstalled(this, mRecommendedGames);
				}
			}
		}
		initRecommendedGallery();
	}

	/**
	 * The strip depends on screen size. Larger screens get full GamesAdapter item views, in a grid
	 * when landscape and in a row otherwise. Smaller screens get icon-only views that open the
	 * tapped game's detail screen.
	 */
	private void initRecommendedGallery() {
		List<String> recommended_urls = new ArrayList<String>();
		
		for (GameInfo game : mRecommendedGames) {
			recommended_urls.add(game.getIconUrl());
		}
		
		Configuration conf = getResources().getConfiguration();
		// Screens larger than "large" show full recommended items, smaller ones only icons
		if(SCREENLAYOUT_SIZE > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			GamesAdapter mRecommendedGamesAdapter = new GamesAdapter(mRecommendedGames, this, R.layout.recommended_item);
			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				GridView mRecommendedGridView = (GridView) findViewById(R.id.recommended_grid);
				mRecommendedGridView.setAdapter(mRecommendedGamesAdapter);
			}
			else {
				mRecommendedView = (LinearLayout) findViewById(R.id.recommended_gallery);
				
				View view;
				for (int i = 0; i < mRecommendedGames.size(); i++) {
					// Each item view is created without a parent and added by hand; its own
					// observer redraws its icon when the adapter reports a change.
					view = mRecommendedGamesAdapter.getView(i, null, null);
					mRecommendedGamesAdapter.registerDataSetObserver(new GamesDataSetObserver(view));
					mRecommendedView.addView(view);
				}
			}
		}
		else {
			mRecommendedAdapter = new ImageAdapter(recommended_urls, this, new ImageCacheController(this, new RecommendedIconsRunnable(), new CacheErrorRunnable()));
			mRecommendedView = (LinearLayout) findViewById(R.id.recommended_gallery);
			
			ImageView iView;
			for (int i = 0; i < recommended_urls.size(); i++) {
				iView = (ImageView) mRecommendedAdapter.getView(i, null, null);
				// Index i of recommended_urls matches index i of mRecommendedGames, so the tag
				// gives the shared click handler the right game.
				iView.setTag(mRecommendedGames.get(i));
				iView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						GameInfo currentGame = (GameInfo) view.getTag();
						startInfoActivity(currentGame);
					}
				});
				mRecommendedView.addView(iView);
			}
		}
	}
	
	public void startInfoActivity(GameInfo currentGame) {
		Intent intent;
		DBManager dbManager = DBManager.getInstance(BaseGameInfoActivity.this);
		Map<String, String> FlurryMap = new HashMap<String, String>();
		FlurryMap.put("App", currentGame.getApkId());
		FlurryAgent.logEvent("App info", FlurryMap);

		// A paid game that is not BILLED opens the paid screen even when its status is INSTALLED;
		// PaidGameInfoActivity then redirects to the installed screen on resume.
		if (currentGame.getLicense() == BaseGameInfo.GameLicense.PAID && currentGame.getStatus() != BaseGameInfo.GameStatus.BILLED) {
			intent = new Intent(BaseGameInfoActivity.this, PaidGameInfoActivity.class);
		} else if (currentGame.getStatus() == BaseGameInfo.GameStatus.INSTALLED || currentGame.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE) {
			intent = new Intent(BaseGameInfoActivity.this, InstalledGameInfoActivity.class);
		} else {
			intent = new Intent(BaseGameInfoActivity.this, FreeGameInfoActivity.class);
		}
	
		dbManager.updateGameFlagStatus(currentGame.getApkId());
		// Passing the list on lets the next screen skip the database scan in initInfoActivity.
		intent.putExtra("recommended_games", mRecommendedGames);
		intent.putExtra(CURRENT_GAME, currentGame);
		startActivity(intent);
	}

	private class RecommendedIconsRunnable implements Runnable {
		@Override
		public void run() {
			mRecommendedAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Failure callback shared by the image loads; it skips the dialog once the activity is
	 * finishing, so no dialog opens on a closing screen.
	 */
	private class CacheErrorRunnable implements Runnable {
		@Override
		public void run() {
			if (!isFinishing()) {
				showDialog(2);
			}
		}
	}

	/**
	 * Redraws one recommended item's icon from the image cache on every adapter change; it expects
	 * the view to carry its GameInfo as tag and to contain item_icon.
	 */
	private class GamesDataSetObserver extends DataSetObserver {
		private final View mView;

		public GamesDataSetObserver(View v) {
			this.mView = v;
			Log.i(TAG, "VIEW OBSERVED" + mView.toString());
		}

		@Override
		public void onChanged() {
			Bitmap bm;
			
			try {
				ImageView icon = (ImageView) mView.findViewById(R.id.item_icon);
				GameInfo app = (GameInfo) mView.getTag();
				
				bm = ImageCache.get(app.getIconUrl());
				icon.setImageBitmap(bm);
				
			} catch (Exception e) {
				// Any failure is only printed, and the item keeps whatever icon it had.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A cached rating is shown at once. Otherwise a new thread fetches it, stores it by APK id and
	 * passes the bar to showRating, which moves to the UI thread. A failed fetch only logs a
	 * warning and leaves the bar as it was.
	 */
	private void initAppRating() {
		final RatingBar ratingBar = (RatingBar) findViewById(R.id.rating);
		if (cachedRating.containsKey(mGame.getApkId())) {
			ratingBar.setRating(cachedRating.get(mGame.getApkId()));
			ratingBar.setVisibility(View.VISIBLE);
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						getRating();
						cachedRating.put(mGame.getApkId(), rate);
						showRating(ratingBar);
					} catch (Exception e) {
						Log.w(TAG, "Could not recive rating. ", e);
					}
				}
			}).start();
		}
	}

	private void initSharing() {
		mShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, String> FlurryMap = new HashMap<String, String>();
				FlurryMap.put("App", mGame.getApkId());
				FlurryAgent.logEvent("App share", FlurryMap);
				// Posting the share defers it until after the click callback has returned.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						new Share(BaseGameInfoActivity.this, mGame.getShareText()).share();
					}
				});
			}
		});

	}

	private void setContent() {
		mInfoView.setText(mGame.getDesciption());
		mInfoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The expander's enabled flag records the state: enabled means collapsed. A tap
				// then expands the text to its full line count, and the next tap returns it to
				// three lines.
				if (mInfoExpander.isEnabled()) {
					mInfoView.setMaxLines(mInfoView.getLineCount());
					mInfoExpander.setEnabled(false);
				} else {
					mInfoView.setMaxLines(3);
					mInfoExpander.setEnabled(true);
				}
			}
		});
		// The dots must exist before the selection listener is created, because the listener is
		// given mCheckBallsList.
		initCheckBolls(mGame.getScreenshots());
		ImageCacheController cacheController = new ImageCacheController(this, new ImageAdapterRunnable(), new CacheErrorRunnable());
		mAdapter = new ImageAdapter(mGame.getScreenshots(), this, cacheController);
		mGallery.setAdapter(mAdapter);
		mGallery.setOnItemSelectedListener(GamesListenerFactory.getImageSelectListener(mCheckBallsList));
		mGallery.setOnItemClickListener(imageClicker());
	}
	
	@Override
	protected View.OnClickListener getRetryBtnListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Retry");
			}
		};
	}

	private class ImageAdapterRunnable implements Runnable {
		@Override
		public void run() {
			mAdapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener imageClicker() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> FlurryMap = new HashMap<String, String>();
				FlurryMap.put("App", mGame.getApkId());
				FlurryAgent.logEvent("App view screenshots", FlurryMap);
				showScreens(position, mGame);
			}
		};
	}

	/**
	 * Adds one unchecked dot per screenshot, so 4 screenshots give 4 dots; an empty list adds
	 * none.
	 */
	private void initCheckBolls(List<String> imgs) {
		mCheckBallsList = new ArrayList<ImageView>();
		for (int i = 0; i < imgs.size(); i++) {
			ImageView imgView = new ImageView(this);
			imgView.setImageDrawable(getResources().getDrawable(R.drawable.round_unchecked));
			mCheckBollsLayout.addView(imgView);
			mCheckBallsList.add(imgView);
		}
	}

	public LinearLayout getCheckBollsLayout() {
		return mCheckBollsLayout;
	}

	/**
	 * Opens the full-screen viewer at the tapped index, posted so that it runs after the click
	 * callback.
	 */
	protected void showScreens(final Integer position, final GameInfo game) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(getApplicationContext(), ScreenViewerActivity.class);
				intent.putExtra(SCREEN_TAG, position);
				intent.putExtra(CURRENT_GAME, game);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "CONFIG CHANGED");
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.i(TAG, "ORINTATION: PORT");
		}
		else {
			Log.i(TAG, "ORINTATION: LAND");
		}
	}
	
	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Blocking lookup, called from the worker thread in initAppRating; that thread catches the
	 * declared exceptions.
	 */
	protected final void getRating() throws IllegalStateException, IOException {
		float res = MarketRate.getRate(mGame.getApkId());
		if(res == 0) {
			rate = res;
		}
		else {
			rate = res;
		}
		
	}

	/**
	 * Views may only be changed on the UI thread, and the caller is the worker thread, hence
	 * runOnUiThread.
	 */
	private void showRating(final RatingBar ratingBar) {
		BaseGameInfoActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setRating(rate);
			}
		});
		
	}

}
