/*
 * Full-screen screenshot browser, opened from a detail screen with the game and a starting index.
 * It builds a gallery over the game's screenshots with one indicator dot each and selects the
 * requested index. It refreshes the gallery as images arrive from the cache. Pausing finishes it,
 * so leaving returns to the detail screen instead of keeping the viewer on the back stack.
 */
package com.jaltezo.moregames.activities.information;

import android.os.Bundle;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltezo.core.utils.ImageAdapter;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.activities.BaseActivity;
import com.jaltezo.moregames.entities.GameInfo;
import com.jaltezo.moregames.utils.GamesListenerFactory;
import com.jaltezo.moregames.utils.ImageCacheController;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class ScreenViewerActivity extends BaseActivity {

	/**
	 * Must match the key BaseGameInfoActivity uses when it starts this screen.
	 */
	private static final String SCREEN_TAG = "screen";
	private GameInfo mGame;
	private ImageAdapter mAdapter;
	private LinearLayout mCheckBollsLayout;
	private ArrayList<ImageView> mCheckBallsList;
	private Gallery mGallery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_viewer);
		// Falls back to the first screenshot when no index was passed.
		Integer position = getIntent().getIntExtra(SCREEN_TAG, 0);
		mGame = (GameInfo) getIntent().getSerializableExtra(BaseGameInfoActivity.CURRENT_GAME);
		
		mCheckBollsLayout = (LinearLayout) findViewById(R.id.checkBolls);
		mGallery = (Gallery) findViewById(R.id.screens);
		
		ImageCacheController cacheController = new ImageCacheController(this, new ImageAdapterRunnable(), new CacheErrorRunnable());
		mAdapter = new ImageAdapter(mGame.getScreenshots(), this, cacheController);
		mGallery.setAdapter(mAdapter);
		// The dots are built before the selection listener gets mCheckBallsList, and setSelection
		// comes last, after the listener is attached.
		initCheckBolls(mGame.getScreenshots());
		mGallery.setOnItemSelectedListener(GamesListenerFactory.getImageSelectListener(mCheckBallsList));
		mGallery.setSelection(position);
		
		TextView activityTitle = (TextView) findViewById(R.id.activity_title);
		activityTitle.setText(mGame.getName());
		// The title text is set but hidden; INVISIBLE keeps its space in the layout.
		activityTitle.setVisibility(View.INVISIBLE);
	}
	
	private class ImageAdapterRunnable implements Runnable {
		@Override
		public void run() {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private class CacheErrorRunnable implements Runnable {
		@Override
		public void run() {
			if (!isFinishing()) {
				showDialog(2);
			}
		}
	}

	private void initCheckBolls(List<String> imgs){
		mCheckBallsList = new ArrayList<ImageView>();
		for(int i = 0; i < imgs.size(); i++){
			ImageView imgView = new ImageView(this);
			imgView.setImageDrawable(getResources().getDrawable(R.drawable.round_unchecked));
			mCheckBollsLayout.addView(imgView);
			mCheckBallsList.add(imgView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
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

	
	
	@Override
	public void onPause() {
		super.onPause();
		// Finishing on every pause stops the viewer from staying on the back stack.
		finish();
	}
	
}
