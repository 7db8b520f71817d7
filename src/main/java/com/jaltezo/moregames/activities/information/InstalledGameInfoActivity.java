/*
 * Detail screen for installed games. It shows a play button for games that are installed or have a
 * new update. It also observes mObservable from BaseActivity and reapplies the button on every
 * notification, so the button follows status changes while the screen is open.
 */
package com.jaltezo.moregames.activities.information;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.utils.GamesListenerFactory;

import java.util.Observable;
import java.util.Observer;

public class InstalledGameInfoActivity extends BaseGameInfoActivity implements Observer {

	TextView customBtn;
	
	private static final String TAG = "INSTALLED_GAME_INFO_ACTIVITY";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "ON CREATE");
		setContentView(R.layout.game_info_installed);
		initInfoActivity();
		customBtn = (TextView) findViewById(R.id.playBtn);
		mObservable.addObserver(this);
		setCustomBtn();
		
		TextView activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText("");
	}

	private void setCustomBtn() {
		// For any other status the button keeps its layout text and has no listener.
		if(mGame.getStatus() == BaseGameInfo.GameStatus.INSTALLED || mGame.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE) {
			customBtn.setText(R.string.play);
			customBtn.setOnClickListener(GamesListenerFactory.getPlayBtnClickListener(this, mGame));
		}
	}

	@Override
	public void update(Observable arg0, Object arg1) {
		setCustomBtn();
	}

}
