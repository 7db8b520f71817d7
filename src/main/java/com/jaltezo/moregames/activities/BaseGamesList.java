/*
 * Builds the shared game-list screens: prepareContent loads every game from the database, and each
 * onResume regroups them by lowercased tag and rebuilds the on-screen lists. fillTaggedMap fills
 * mTaggedGamesMap and then merges four tag pairs into combined categories. inflateGamesList turns
 * one tag's games into rows, or into a grid on screens larger than the large size class.
 * prepareListItem fills each row, loads its icon from the image cache and wires the price and row
 * clicks, which lead to startInfoActivity. mLists keeps each tag's container so late icon loads
 * can find their row by position.
 */
package com.jaltezo.moregames.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.core.entity.Price;
import com.jaltezo.core.utils.ImageCache;
import com.jaltezo.core.utils.InstalledGameSaver;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.activities.information.FreeGameInfoActivity;
import com.jaltezo.moregames.activities.information.InstalledGameInfoActivity;
import com.jaltezo.moregames.activities.information.PaidGameInfoActivity;
import com.jaltezo.moregames.db.DBManager;
import com.jaltezo.moregames.db.GamesAdapter;
import com.jaltezo.moregames.entities.GameInfo;
import com.jaltezo.moregames.utils.GamesListenerFactory;
import com.jaltezo.moregames.utils.ImageCacheController;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseGamesList extends BaseActivity {

	/**
	 * Keys into mTaggedGamesMap: most are compared with lowercased game tags, ALL holds the whole
	 * list, and the four "&" keys are the merged categories made by combineAndTags.
	 */
	public static final String HITS = "hottest";

	public static final String RECOMMENDED_FOR_YOU = "recommendedforyou";

	protected static final String ALL = "all";

	protected static final String NEW_RELEASES = "new";

	protected static final String INSTALLED = "installed";

	protected static final String ARCADE_ACTION = "arcade&action";

	protected static final String BRAIN_PUZZLE = "brain&puzzle";
	
	protected static final String SIM_STRATEGY = "sim&strategy";

	protected static final String QUEST_ADVENTURES = "quest&adventures";

	protected static final String HOG = "hog";

	/**
	 * Intent extra key that carries the RECOMMENDED_FOR_YOU list to the info screens.
	 */
	public static final String RECOMMENDED_GAMES = "recommended_games";

	private static final String TAG = "BaseGamesList";

	/**
	 * Tag pairs merged by combineAndTags; the key of each merge is the two tags joined by "&",
	 * which matches the ARCADE_ACTION-style constants.
	 */
	private List<String[]> combinedTags = new ArrayList<String[]>();

	/**
	 * Container view per tag, filled lazily by inflateGamesList and read back by
	 * ImageAdapterRunnable and subclasses.
	 */
	protected HashMap<String, ViewGroup> mLists;

	/**
	 * Replaced with a new map on every fillTaggedMap call, so it only holds data once onResume has
	 * run.
	 */
	public Map<String, List<GameInfo>> mTaggedGamesMap;

	private Resources mRes;

	protected List<GameInfo> mGames = new ArrayList<GameInfo>();

	private DBManager dbManager;

	public BaseGamesList() {
		combinedTags.add(new String[] { "arcade", "action" });
		combinedTags.add(new String[] { "brain", "puzzle" });
		combinedTags.add(new String[] { "sim", "strategy" });
		combinedTags.add(new String[] { "quest", "adventures" });
	}

	@Override
	protected View.OnClickListener getRetryBtnListener() {
		FlurryAgent.logEvent("Retry");
		return null;
	}

	// Merges the games of each tag pair into a combined "first&second" category
	private void combineAndTags() {
		for (String[] andingTags : combinedTags) {
			List<GameInfo> ainfo;
			if (mTaggedGamesMap.containsKey(andingTags[0])) {
				ainfo = mTaggedGamesMap.get(andingTags[0]);
			} else {
				ainfo = new ArrayList<GameInfo>();
			}

			List<GameInfo> binfo;
			if (mTaggedGamesMap.containsKey(andingTags[1])) {
				binfo = mTaggedGamesMap.get(andingTags[1]);
			} else {
				binfo = new ArrayList<GameInfo>();
			}
			// Both lists are the ones stored in the map, so they change in place. For example,
			// arcade=[A,B] and action=[B,C] leave action as [C] and arcade as [A,B,C], and that
			// same list becomes "arcade&action".
			binfo.removeAll(ainfo);
			ainfo.addAll(binfo);
			if (ainfo.size() > 0) {
				String newTag = andingTags[0] + "&" + andingTags[1];

				// The key is normally absent because the map is fresh, unless a game carries the
				// combined tag itself; in that case the merged games are appended to it.
				if (mTaggedGamesMap.get(newTag) == null) {
					mTaggedGamesMap.put(newTag, ainfo);
				} else {
					mTaggedGamesMap.get(newTag).addAll(ainfo);
				}
			}
		}
	}

	/**
	 * ALL is mapped to the caller's list itself, not a copy.
	 */
	protected void fillTaggedMap(List<GameInfo> games) {
		mTaggedGamesMap = new HashMap<String, List<GameInfo>>();
		mTaggedGamesMap.put(ALL, games);
		for (GameInfo game : games) {
			for (String curTag : game.getTags()) {
				// Tags are lowercased, so "Arcade" and "arcade" land in one list. A game with the
				// same tag twice is added twice.
				curTag = curTag.toLowerCase();
				if (mTaggedGamesMap.get(curTag) == null) {
					mTaggedGamesMap.put(curTag, new ArrayList<GameInfo>());
				}
				mTaggedGamesMap.get(curTag).add(game);
			}
		}
		combineAndTags();
	}

	/**
	 * Chooses the info screen by license and status. Paid and not yet billed goes to the paid
	 * screen; otherwise installed or update-pending goes to the installed screen, and everything
	 * else goes to the free screen.
	 */
	protected void startInfoActivity(GameInfo currentGame) {
		dbManager = DBManager.getInstance(this);
		Intent intent;
		Map<String, String> FlurryMap = new HashMap<String, String>();
		FlurryMap.put("App", currentGame.getApkId());
		FlurryAgent.logEvent("App info", FlurryMap);
		if (currentGame.getLicense() == BaseGameInfo.GameLicense.PAID
				&& currentGame.getStatus() != BaseGameInfo.GameStatus.BILLED) {
			intent = new Intent(this, PaidGameInfoActivity.class);
		} else {
			if (currentGame.getStatus() == BaseGameInfo.GameStatus.INSTALLED
					|| currentGame.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE)
				intent = new Intent(this, InstalledGameInfoActivity.class);
			else
				intent = new Intent(this, FreeGameInfoActivity.class);
		}
		// The game's flag is updated in the database before the screen opens.
		dbManager.updateGameFlagStatus(currentGame.getApkId());
		// The extra is null when no game carries the recommended tag.
		intent.putExtra(RECOMMENDED_GAMES,
				(ArrayList<GameInfo>) mTaggedGamesMap.get(RECOMMENDED_FOR_YOU));
		intent.putExtra("application", currentGame);
		startActivity(intent);
	}

	/**
	 * Needs mRes, which prepareContent sets. The position must equal the row's child index in its
	 * container so that a late icon load reaches the right row.
	 */
	public void prepareListItem(GameInfo game, View listItem, String tag, int position) {
		TextView tv = (TextView) listItem.findViewById(R.id.games_title);
		tv.setText(game.getName());

		TextView priceBtn = (TextView) listItem.findViewById(R.id.games_price);

		int priceBtnBackId;
		View.OnClickListener priceBtnClickListener;
		String priceStr = null;
		// Installed or update-pending games get a play button. Free games show the free label, and
		// paid games show their price or a generic paid label.
		if (game.getStatus() != BaseGameInfo.GameStatus.INSTALLED && game.getStatus() != BaseGameInfo.GameStatus.NEW_UPDATE) {
			if (game.getLicense() == BaseGameInfo.GameLicense.FREE) {
				priceStr = mRes.getString(R.string.free);
				priceBtnBackId = R.drawable.green_but;
				priceBtnClickListener = GamesListenerFactory.getMarketBtnClickListener(this, game);
			} else {
				Price price = game.getPrice();
				if (price != null) {
					priceStr = price.toString();
				} else {
					priceStr = mRes.getString(R.string.paid);
				}
				priceBtnBackId = R.drawable.arrow_btn;
				priceBtnClickListener = GamesListenerFactory.getMarketBtnClickListener(this, game);
			}
		} else {
			priceStr = mRes.getString(R.string.play);
			priceBtnBackId = R.drawable.arrow_btn;
			priceBtnClickListener = GamesListenerFactory.getPlayBtnClickListener(this, game);
		}
		priceBtn.setText(priceStr);
		priceBtn.setBackgroundResource(priceBtnBackId);
		priceBtn.setOnClickListener(priceBtnClickListener);

		TextView shDsc = (TextView) listItem.findViewById(R.id.games_shdsc);
		shDsc.setText(game.getShortDesciption());

		ImageView iv = (ImageView) listItem.findViewById(R.id.games_image);
		// If the icon is not cached yet, ImageAdapterRunnable is handed to the cache controller to
		// fill in this row later, and CacheErrorRunnable is handed over for failures.
		Bitmap result = ImageCache.get(game.getIconUrl());
		// Load bitmap
		if (result == null) {
			ImageCacheController controller = new ImageCacheController(this,
					new ImageAdapterRunnable(tag, position, game.getIconUrl()),
					new CacheErrorRunnable());
			ImageCache.obtainBitmap(game.getIconUrl(), controller, this);
		} else {
			iv.setImageBitmap(result);
			iv.invalidate();
		}
		DBManager db = DBManager.getInstance(this);
		// Games the database reports as fresh get a marker drawable to the right of the title; the
		// marker is cleared otherwise because rows can be refilled.
		if (db.checkGameFresh(game.getApkId())) {
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.newest, 0);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// The GameInfo stored as the tag is what GamesListItemClickListener reads back.
		listItem.setTag(game);
		listItem.setOnClickListener(new GamesListItemClickListener());
		listItem.invalidate();
	}

	private class ImageAdapterRunnable implements Runnable {

		private String mTag;

		private int mPostition;

		private String mUrl;

		public ImageAdapterRunnable(String tag, int position, String iconUrl) {
			mTag = tag;
			mPostition = position;
			mUrl = iconUrl;
		}

		@Override
		public void run() {
			// Looks up the row by tag and position in mLists, so it depends on rows having been
			// added in order into an empty container.
			View gameItem = mLists.get(mTag).getChildAt(mPostition);
			ImageView iv;
			if ((iv = (ImageView) gameItem.findViewById(R.id.games_image)) != null) {
				iv.setImageBitmap(ImageCache.get(mUrl));
				iv.invalidate();
			}
		}
	}

	protected class CacheErrorRunnable implements Runnable {

		@Override
		public void run() {
			// The dialog is not shown when the activity is already finishing.
			if (!isFinishing()) {
				showDialog(2);
			}
		}
	}

	/**
	 * Loads the games once at creation; later refreshes regroup this same list in onResume.
	 */
	protected void prepareContent() {
		mRes = getResources();
		DBManager manager = DBManager.getInstance(this);
		mGames = manager.getGames();
	}

	protected void inflateGamesList(final String tag, LayoutInflater inflater, int viewGroupId) {
		ViewGroup layout = mLists.get(tag);
		// The container is looked up once per tag and then reused from mLists.
		if (layout == null) {
			layout = (ViewGroup) findViewById(viewGroupId);
			mLists.put(tag, layout);
		}
		List<GameInfo> games = mTaggedGamesMap.get(tag);
		if (games != null) {
			// Larger screens bind the games to a GridView through an adapter; other sizes inflate
			// one row per game, numbered from 0 for prepareListItem.
			if (SCREENLAYOUT_SIZE > Configuration.SCREENLAYOUT_SIZE_LARGE) {
				GridView gridLayout = (GridView) layout;
				GamesAdapter mGamesAdapter = new GamesAdapter(games, this, R.layout.games_list_item);
				gridLayout.setAdapter(mGamesAdapter);
				gridLayout.setOnItemClickListener(GamesListenerFactory.getStartGameInfoItemClickListener(this, games));
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

				}
			} else {

				int i = 0;
				for (GameInfo game : games) {
					View listItem = inflater.inflate(R.layout.games_list_item, null);
					prepareListItem(game, listItem, tag, i++);
					layout.addView(listItem);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		InstalledGameSaver.checkIfInstalled(this, mGames);
		// The tag map is rebuilt on every resume, and the old rows are cleared before initLists
		// adds them again, so rows are not duplicated.
		fillTaggedMap(mGames);
		if (mLists != null)
			for (Map.Entry<String, ViewGroup> layoutEntry : mLists.entrySet()) {
				if (SCREENLAYOUT_SIZE != Configuration.SCREENLAYOUT_SIZE_XLARGE)
					layoutEntry.getValue().removeAllViews();
			}
		initBtns();
		initLists();
	}

	private final class GamesListItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			GameInfo currentGame = (GameInfo) v.getTag();
			Log.i(TAG, currentGame + " was selected");
			startInfoActivity(currentGame);
		}
	}

	/**
	 * Creates the container map only once; subclasses call this first and then fill their lists.
	 */
	protected void initLists() {
		if (mLists == null)
			mLists = new HashMap<String, ViewGroup>();
	}
}
