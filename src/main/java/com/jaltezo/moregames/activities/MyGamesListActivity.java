/*
 * Shows the games list narrowed to games that are installed or have an update waiting. onCreate
 * sets the layout and title, then calls the inherited prepareContent. Each onResume first
 * refreshes statuses in the inherited mGames with InstalledGameSaver.checkIfInstalled. It then
 * stores the matching games under the "installed" tag in mTaggedGamesMap and inflates that tag.
 */
package com.jaltezo.moregames.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.core.utils.InstalledGameSaver;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.entities.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class MyGamesListActivity extends BaseGamesList {
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
		setContentView(R.layout.my_games_list);
		TextView title = (TextView)findViewById(R.id.activity_title);
		title.setText(R.string.my_games);
		prepareContent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so games installed or removed while away show up on
		// return.
		List<GameInfo> installedGames = new ArrayList<GameInfo>();		
		InstalledGameSaver.checkIfInstalled(this, mGames);
		for(GameInfo gameInfo : mGames){			
			if ((gameInfo.getStatus() == BaseGameInfo.GameStatus.INSTALLED)||(gameInfo.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE)){ 
				installedGames.add(gameInfo);
			}
		}
		mTaggedGamesMap.put("installed", installedGames);
		// Screen size values above 3 use the grid view; smaller sizes use the list view.
		if (SCREENLAYOUT_SIZE > 3){
			inflateGamesList("installed", (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.id.games_grid);
		} else {
			inflateGamesList("installed", (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.id.games_list);
		}			
	}
}
