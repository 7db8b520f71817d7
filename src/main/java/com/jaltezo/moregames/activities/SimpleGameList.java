/*
 * Shows a single tagged games list chosen by the launching intent. TITLE_GAME_LIST supplies the
 * header text, and TAG_TO_SHOW names which tagged list to inflate into the list view.
 */
package com.jaltezo.moregames.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.jaltezo.moregames.R;

public class SimpleGameList extends BaseGamesList {
	
	public static final String TITLE_GAME_LIST = "title";
	public static final String TAG_TO_SHOW = "tag";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_games_list);
		String title = getIntent().getStringExtra(TITLE_GAME_LIST);
		TextView titleView = (TextView) findViewById(R.id.activity_title);
		titleView.setText(title);
		prepareContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The tag is reread and the list re-inflated on every resume, not just on creation.
		String tag = getIntent().getStringExtra(TAG_TO_SHOW);
		inflateGamesList(tag, (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE),
				R.id.games_list);
	}

}
