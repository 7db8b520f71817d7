/*
 * Hosts the app's four tabs, Hot, Games, News and My games, each backed by its own activity.
 * onCreate starts a Flurry session and logs the calling package. It then adds the tabs in a fixed
 * order and selects the one named by the TARGET_TAB extra. Each tab switch ends the previous timed
 * Flurry event and starts a new one, and onStop ends the session.
 */
package com.jaltezo.moregames.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaltezo.moregames.R;
import com.jaltezo.moregames.utils.ApplicationParams;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class MoreGamesTabActivity extends TabActivity {

	private TabHost mTabHost;
	
	/**
	 * Tab ids, also passed to Flurry as the tab name on each switch.
	 */
	public static final String HOT_TAB_TAG = "Hot";
	public static final String GAMES_TAB_TAG = "All games";
	public static final String NEWS_TAB_TAG = "News";
	public static final String MY_TAB_TAG = "My games";

	private LayoutInflater mLayoutInflater;

	private Resources mRes;
	
	public static final String TARGET_TAB = "target_tab";
	/**
	 * Indices follow the order of the placeTab calls in onCreate; changing that order shifts which
	 * tab each index selects.
	 */
	public static final int HOT_TAB_INDEX = 0;
	public static final int GAMES_TAB_INDEX = 1;
	public static final int NEWS_TAB_INDEX = 2;
	public static final int MY_TAB_INDEX = 3;
	
    
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);  
		FlurryAgent.onStartSession(this, ApplicationParams.getFlurryKey());
		
		Map<String, String> FlurryMap = new HashMap<String, String>();
		FlurryMap.put("Started From Application", getPackageName());
		FlurryAgent.logEvent("Started From Application", FlurryMap);
		
		setContentView(R.layout.tab_host_layout);
		
		mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mTabHost = getTabHost();
		mRes = getResources();
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// The previous timed event is ended before the new one starts, so only one tab
				// view is timed at once.
				FlurryAgent.endTimedEvent("More Games view tabs");
				Map<String, String> FlurryMap = new HashMap<String, String>();
				FlurryMap.put("Tab", tabId);
				FlurryAgent.logEvent("More Games view tabs", FlurryMap, true);

			}
		});  
		
		placeTab(HOT_TAB_TAG, HotGamesList.class, R.layout.tab_indicator_layout);
		placeTab(GAMES_TAB_TAG, GamesListActivity.class, R.layout.tab_indicator_layout);
		placeTab(NEWS_TAB_TAG, NewsActivity.class, R.layout.tab_indicator_layout);
		placeTab(MY_TAB_TAG, MyGamesListActivity.class, R.layout.tab_indicator_layout);
		
		// Without the extra, the Hot tab opens.
		int currentTab = getIntent().getIntExtra(TARGET_TAB, HOT_TAB_INDEX);
		
		mTabHost.setCurrentTab(currentTab);
	}


	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}




	/**
	 * Inflates the indicator, sets its localized label and attaches an intent for the tab's
	 * activity. An unrecognized tab id gets an empty label.
	 */
	private void placeTab(String tab, Class<?> cls, int layoutId) {
		Intent intent = new Intent().setClass(this, cls);
		View indicator = mLayoutInflater.inflate(layoutId, null);
		TextView text = (TextView) indicator.findViewById(R.id.text);
		
		String tabName = "";
		if (tab.equals(HOT_TAB_TAG)) {
			tabName = mRes.getString(R.string.hot);
		} else if (tab.equals(GAMES_TAB_TAG)) {
			tabName = mRes.getString(R.string.games);
		} else if (tab.equals(NEWS_TAB_TAG)) {
			tabName = mRes.getString(R.string.news);
		} else if (tab.equals(MY_TAB_TAG)) {
			tabName = mRes.getString(R.string.my_games);
		}

		text.setText(tabName);

		TabHost.TabSpec spec = mTabHost.newTabSpec(tab).setIndicator(indicator).setContent(intent);
		mTabHost.addTab(spec);
	}

}
