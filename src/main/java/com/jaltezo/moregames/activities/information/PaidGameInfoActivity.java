/*
 * Detail screen for paid games, with a buy button wired to the market click listener. If the game
 * is installed when the screen resumes, it opens the installed screen and finishes.
 */
package com.jaltezo.moregames.activities.information;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.utils.GamesListenerFactory;

public class PaidGameInfoActivity extends BaseGameInfoActivity {

	private static final String TAG = "PAID_GAME_INFO_ACTIVITY";
	private TextView customBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ON CREATE");
		setContentView(R.layout.game_info_paid);
		initInfoActivity();
		customBtn = (TextView) findViewById(R.id.buyBtn);
		customBtn.setOnClickListener(GamesListenerFactory.getMarketBtnClickListener(this, mGame));
		
		TextView activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mGame.getStatus() == BaseGameInfo.GameStatus.INSTALLED) {
			Intent intent = new Intent(this, InstalledGameInfoActivity.class);
			intent.putExtra(BaseGameInfoActivity.CURRENT_GAME, mGame);
			// The recommended list is copied from this screen's own intent, so the installed
			// screen does not rescan the database.
			intent.putExtra("recommended_games", getIntent().getSerializableExtra("recommended_games"));
			startActivity(intent);
			finish();
		}
	}
	
}
