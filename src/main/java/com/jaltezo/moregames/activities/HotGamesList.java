/*
 * Shows the "Hot" tab: recommended games, new releases and hits. On screens larger than the large
 * size class, recommended and new releases become grids, and every hit is placed in a scroll row
 * through an adapter. On smaller screens, only the first hit and the first new release are shown
 * as featured entries, and recommended becomes a list. Both featured icons share one cache
 * controller, whose success runnable redraws whichever of hitsGame and newGame are set.
 */
package com.jaltezo.moregames.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltezo.core.utils.ImageCache;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.db.GamesAdapter;
import com.jaltezo.moregames.entities.GameInfo;
import com.jaltezo.moregames.utils.ImageCacheController;

import java.util.List;

public class HotGamesList extends BaseGamesList {

	private GameInfo hitsGame;

	private GameInfo newGame;

	/**
	 * One runnable serves both featured images, so each finished load redraws both from the cache.
	 */
	private Runnable cacheSucsses = new Runnable() {

		@Override
		public void run() {
			ImageView hitsImage = (ImageView) findViewById(R.id.hits_game_image);
			ImageView newImage = (ImageView) findViewById(R.id.new_game_image);
			if (hitsGame != null) {
				hitsImage.setImageBitmap(ImageCache.get(hitsGame.getIconUrl()));
			}
			if (newGame != null) {
				newImage.setImageBitmap(ImageCache.get(newGame.getIconUrl()));
			}
		}
	};

	/**
	 * Built during construction with the activity as context, before onCreate.
	 */
	private ImageCacheController cacheController = new ImageCacheController(this, cacheSucsses,
			new CacheErrorRunnable());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_games_list);

		prepareContent();

		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(R.string.hot);

	}

	@Override
	protected void initLists() {
		super.initLists();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Hits use a dedicated item layout, so they are built here rather than through
		// inflateGamesList.
		if (SCREENLAYOUT_SIZE > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			inflateGamesList(RECOMMENDED_FOR_YOU, inflater, R.id.recommended_grid);
			inflateGamesList(NEW_RELEASES, inflater, R.id.new_releases_grid);
			List<GameInfo> hitGames = mTaggedGamesMap.get(HITS);
			if (hitGames != null) {
				GamesAdapter hitGamesAdapter = new GamesAdapter(hitGames, this,
						R.layout.hits_item);
				ViewGroup hitLayout = (ViewGroup) findViewById(R.id.hits_scroll);
				// Cleared first because initLists runs on every resume.
				hitLayout.removeAllViews();

				for (int i = 0; i < hitGames.size(); i++) {
					View hitViewItem = hitGamesAdapter.getView(i, null, null);
					hitLayout.addView(hitViewItem);
					// Each row gets its own observer so that a data change on the adapter
					// refreshes that row's icon.
					hitGamesAdapter.registerDataSetObserver(new GamesDataSetObserver(hitViewItem));
				}
			}
		} else {
			assembleHits();

			assembleNew();

			inflateGamesList(RECOMMENDED_FOR_YOU, inflater, R.id.recommended_list);

		}
	}

	private void assembleNew() {
		ViewGroup newLayout = (ViewGroup) findViewById(R.id.new_layout);
		// The section is hidden when there are no new releases. Otherwise only the first one is
		// featured, and its icon is requested through the shared controller.
		if (mTaggedGamesMap.get(NEW_RELEASES) != null
				&& mTaggedGamesMap.get(NEW_RELEASES).size() > 0) {
			newLayout.setVisibility(View.VISIBLE);
			newGame = mTaggedGamesMap.get(NEW_RELEASES).get(0);
			TextView title = (TextView) findViewById(R.id.new_games_title);
			title.setText(newGame.getName());
			TextView description = (TextView) findViewById(R.id.new_games_shdsc);
			description.setText(newGame.getShortDesciption());
			ImageCache.obtainBitmap(newGame.getIconUrl(), cacheController, this);
		} else {
			newLayout.setVisibility(View.GONE);
		}
	}

	private void assembleHits() {
		ViewGroup hitLayout = (ViewGroup) findViewById(R.id.hits_layout);
		// Same as assembleNew, but for the first hit game.
		if (mTaggedGamesMap.get(HITS) != null && mTaggedGamesMap.get(HITS).size() > 0) {
			hitLayout.setVisibility(View.VISIBLE);
			hitsGame = mTaggedGamesMap.get(HITS).get(0);
			TextView title = (TextView) findViewById(R.id.hits_games_title);
			title.setText(hitsGame.getName());
			TextView description = (TextView) findViewById(R.id.hits_games_shdsc);
			description.setText(hitsGame.getShortDesciption());
			ImageCache.obtainBitmap(hitsGame.getIconUrl(), cacheController, this);
		} else {
			hitLayout.setVisibility(View.GONE);
		}
	}

	private class GamesDataSetObserver extends DataSetObserver {

		private final View mView;

		public GamesDataSetObserver(View v) {
			mView = v;
		}

		@Override
		public void onChanged() {
			ImageView iconView = (ImageView) mView.findViewById(R.id.item_icon);
			// Expects the item view's tag to hold a GameInfo.
			GameInfo game = (GameInfo) mView.getTag();
			iconView.setImageBitmap(ImageCache.get(game.getIconUrl()));
		}
	}

	/**
	 * hitsGame is only set by assembleHits, so it stays null until that has run.
	 */
	public void onHitGameClicked(View target) {
		startInfoActivity(hitsGame);
	}

	/**
	 * Opens SimpleGameList with the tag and a localized title as extras.
	 */
	public void onMoreHitsClicked(View target) {
		Intent intent = new Intent(this, SimpleGameList.class);
		intent.putExtra("tag", HITS);
		intent.putExtra("title", getString(R.string.hits));
		startActivity(intent);
	}

	public void onMoreReleasesClicked(View target) {
		Intent intent = new Intent(this, SimpleGameList.class);
		intent.putExtra("tag", NEW_RELEASES);
		intent.putExtra("title", getString(R.string.new_releases));
		startActivity(intent);
	}

	public void onNewGameClicked(View target) {
		startInfoActivity(newGame);
	}

}
