/*
 * Shows the "Games" tab: the four merged categories plus the full list, each as a collapsible
 * drawer with a game count. onCreate loads the games and wires the category buttons. The base
 * onResume then calls initLists, which fills the drawers from the tag map. A category button
 * toggles its drawer, taken from mLists, and logs the open or close to Flurry.
 */
package com.jaltezo.moregames.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltezo.moregames.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class GamesListActivity extends BaseGamesList {

	private final class OnCategoryBtnClickListener implements View.OnClickListener {

		/**
		 * One of the merged-category keys, such as ARCADE_ACTION.
		 */
		private String mTag;

		public OnCategoryBtnClickListener(String tag) {
			mTag = tag;
		}

		@Override
		public void onClick(View v) {
			Map<String, String> FlurryMap = new HashMap<String, String>();
			// mLists is filled in initLists during onResume, so the drawer exists by the time a
			// button can be clicked.
			ViewGroup drawer = mLists.get(mTag);
			if (drawer.getVisibility() == View.VISIBLE) {
				drawer.setVisibility(View.GONE);
				// The expander is enabled while the drawer is closed and disabled while it is
				// open, which mirrors the drawer's state.
				v.findViewById(R.id.expander).setEnabled(true);
				FlurryMap.put("Category Closed", mTag);
			} else {
				drawer.setVisibility(View.VISIBLE);
				v.findViewById(R.id.expander).setEnabled(false);
				FlurryMap.put("Category Opened", mTag);
			}
			// Logged as a timed event.
			FlurryAgent.logEvent("Category", FlurryMap, true);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.games_list);
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(R.string.games);

		// Only loads data and wires buttons here; the lists themselves are built in onResume.
		prepareContent();
	}

	private void initCategoryBtns() {
		View arcadeAndActionCategoryBtn = findViewById(R.id.arcade_and_action_category);
		arcadeAndActionCategoryBtn.setOnClickListener(new OnCategoryBtnClickListener(ARCADE_ACTION));

		View brainAndPuzzleCategoryBtn = findViewById(R.id.brain_and_puzzle_category);
		brainAndPuzzleCategoryBtn.setOnClickListener(new OnCategoryBtnClickListener(BRAIN_PUZZLE));

		View simAndStrategyCategoryBtn = findViewById(R.id.sim_and_strategy_category);
		simAndStrategyCategoryBtn.setOnClickListener(new OnCategoryBtnClickListener(SIM_STRATEGY));

		View questAndAdventuresCategoryBtn = findViewById(R.id.quest_and_adventures_category);
		questAndAdventuresCategoryBtn.setOnClickListener(new OnCategoryBtnClickListener(QUEST_ADVENTURES));
		
	}
	
	
	protected void initLists() {
		super.initLists();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// Grid container ids are used on screens larger than the large size class and list ids
		// otherwise, matching the check in inflateGamesList.
		if (SCREENLAYOUT_SIZE > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			inflateGamesList(ARCADE_ACTION, inflater, R.id.arcade_and_action_grid);			
			inflateGamesList(BRAIN_PUZZLE, inflater, R.id.brain_and_puzzle_grid);
			inflateGamesList(SIM_STRATEGY, inflater, R.id.sim_and_strategy_grid);
			inflateGamesList(QUEST_ADVENTURES, inflater, R.id.quest_and_adventures_grid);
			inflateGamesList(ALL, inflater, R.id.all_games_grid);

		} else {			
			inflateGamesList(ARCADE_ACTION, inflater, R.id.arcade_and_action_list);
			inflateGamesList(BRAIN_PUZZLE, inflater, R.id.brain_and_puzzle_list);
			inflateGamesList(SIM_STRATEGY, inflater, R.id.sim_and_strategy_list);
			inflateGamesList(QUEST_ADVENTURES, inflater, R.id.quest_and_adventures_list);
			inflateGamesList(ALL, inflater, R.id.all_games_list);

		}
		// The ALL list is shown but gets no counter.
		setCounter(ARCADE_ACTION, R.id.count_arcade_action);
		setCounter(BRAIN_PUZZLE, R.id.count_brain_puzzle);
		setCounter(SIM_STRATEGY, R.id.count_sim_strategy);
		setCounter(QUEST_ADVENTURES, R.id.count_quest_adventures);
	}

	private void setCounter(String tag, int resid) {
		TextView counter = (TextView) findViewById(resid);
		int val = 0;
		// When the tag has no games, the counter keeps whatever text the layout gives it.
		if (mTaggedGamesMap.get(tag) != null) {
			val = mTaggedGamesMap.get(tag).size();
			counter.setText(Integer.toString(val));
		}
	}

	protected void prepareContent() {
		super.prepareContent();
		initCategoryBtns();
	}

	public static final String TAG = "GamesListActivity";
}
