/*
 * Detail screen for free games. It inflates the free layout, lets the base class fill it, and
 * turns the download button into an install button wired to the market click listener.
 */
package com.jaltezo.moregames.activities.information;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.utils.GamesListenerFactory;

public class FreeGameInfoActivity extends BaseGameInfoActivity {

	TextView text;
	
	private static final String TAG = "FREE_GAME_INFO_ACTIVITY";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ON CREATE");
		setContentView(R.layout.game_info_free);
		initInfoActivity();
		
		text = (TextView) findViewById(R.id.downloadBtn);
		
		TextView activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		// The button is set before the status check, since text was looked up in onCreate.
		setCustomButton();
		// If the game is installed when the screen resumes, it hands the game to the installed
		// screen and closes itself.
		if(mGame.getStatus() == BaseGameInfo.GameStatus.INSTALLED) {
			Intent intent = new Intent(this, InstalledGameInfoActivity.class);
			intent.putExtra(BaseGameInfoActivity.CURRENT_GAME, mGame);
			startActivity(intent);
			finish();
		}
	}

	private void setCustomButton() {
		text.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_btn));
		text.setText(R.string.install);
		text.setOnClickListener(GamesListenerFactory.getMarketBtnClickListener(this, mGame));
	}

}
