/*
 * Supplies a list view with one row per GameInfo, showing its title, short description, an action
 * button and an icon. getView inflates a new row from the given layout on each call without using
 * convertView, and treats each child view as optional, skipping any the layout lacks. Icons are
 * read from ImageCache; on a miss a fetch is started whose success callback calls
 * notifyDataSetChanged, so every row is rebuilt and picks up the cached bitmap, and whose failure
 * shows dialog 2. Click handlers for the row, icon and button all come from GamesListenerFactory.
 */
package com.jaltezo.moregames.db;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.core.entity.Price;
import com.jaltezo.core.utils.ImageCache;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.activities.BaseActivity;
import com.jaltezo.moregames.entities.GameInfo;
import com.jaltezo.moregames.utils.GamesListenerFactory;
import com.jaltezo.moregames.utils.ImageCacheController;

import java.util.List;

public class GamesAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private List<GameInfo> mGames;
	private int mItemLayoutId;
	/**
	 * Reference to this adapter, used by ImageAdapterRunnable to refresh the list after an icon
	 * arrives.
	 */
	private GamesAdapter mGamesAdapter;
	private static final String TAG = "GAMES_ADAPTER";
	
	public GamesAdapter(List<GameInfo> games, BaseActivity context, int itemLayoutId) {
		mGames = games;
		mContext = context;
		mItemLayoutId = itemLayoutId;
		mGamesAdapter = this;
	}
	
	@Override
	public int getCount() {
		return mGames.size();
	}

	@Override
	public Object getItem(int position) {
		return mGames.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the list is reordered
		// or shortened.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GameInfo game = mGames.get(position);

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View item = inflater.inflate(mItemLayoutId, null);

		ImageView iconView = (ImageView) item.findViewById(R.id.item_icon);
		ImageView iconHitLabel = (ImageView) item.findViewById(R.id.item_icon_hit_label);
		TextView titleView = (TextView) item.findViewById(R.id.item_title);
		TextView buttonView = (TextView) item.findViewById(R.id.item_button);
		TextView descriptView = (TextView) item.findViewById(R.id.item_shdsc);

		if(titleView != null) {
			titleView.setText(game.getName());
			DBManager db = DBManager.getInstance(mContext);
			// Adds the newest drawable to the right of the title when DBManager reports the game
			// as fresh, and otherwise removes any compound drawables.
			if (db.checkGameFresh(game.getApkId()))
				titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.newest, 0);
			else
				titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		if(descriptView != null) {
			descriptView.setText(game.getShortDesciption());
		}
		
		if(buttonView != null) {
			Resources mRes = mContext.getResources();
			String text;
			int drawableId;
			View.OnClickListener buttonClickListener;
			
			// Button choice: an installed game or one with a pending update shows Play and
			// launches it; otherwise a free game shows Free on a green background and a paid one
			// shows its price, or the paid label when no price is set, and both open the market.
			if (game.getStatus() == BaseGameInfo.GameStatus.INSTALLED
					|| game.getStatus() == BaseGameInfo.GameStatus.NEW_UPDATE) {
				text = mRes.getString(R.string.play);
				drawableId = R.drawable.arrow_btn;
				buttonClickListener = GamesListenerFactory.getPlayBtnClickListener(mContext, game);
			} else {
				if (game.getLicense() == BaseGameInfo.GameLicense.FREE) {
					text = mRes.getString(R.string.free);
					drawableId = R.drawable.green_but;
					buttonClickListener = GamesListenerFactory.getMarketBtnClickListener(mContext, game);
				} else {
					Price price = game.getPrice();
					if (price != null) {
						// For example, a set Price shows whatever its toString returns, with no
						// local formatting.
						text = price.toString();
					} else {
						text = mRes.getString(R.string.paid);
					}
					drawableId = R.drawable.arrow_btn;
					buttonClickListener = GamesListenerFactory.getMarketBtnClickListener(mContext, game);
				}
			}
			buttonView.setText(text);
			buttonView.setBackgroundResource(drawableId);
			buttonView.setOnClickListener(buttonClickListener);
			
			
		}

		if (iconView != null) {
			// The game is stored as the icon's tag so the view can be mapped back to its item.
			iconView.setTag(game);
			iconView.setOnClickListener(GamesListenerFactory.getStartGameInfoClickListener(mContext, game));
			Bitmap bitmap = ImageCache.get(game.getIconUrl());
			// On a cache miss the icon keeps the layout's default image until the download
			// finishes and the refresh rebuilds this row.
			if (bitmap == null) {
				ImageCacheController mCacheController = new ImageCacheController(
						mContext,
						new ImageAdapterRunnable(position, game.getIconUrl()),
						new CacheErrorRunnable());
				ImageCache.obtainBitmap(game.getIconUrl(), mCacheController, mContext);
			} else {
				iconView.setImageBitmap(bitmap);
				iconView.invalidate();
			}
			if(iconHitLabel != null) {
				// Keeps the hit label drawn above the icon when the two overlap.
				iconHitLabel.bringToFront();
			}
		}

		// The whole row opens the same game info screen as the icon, so a tap anywhere on the row
		// works.
		item.setOnClickListener(GamesListenerFactory.getStartGameInfoClickListener(mContext, game));
		item.setTag(game);
		item.invalidate();
		
		return item;
	}

	/**
	 * Runs once an icon is cached and rebuilds all visible rows, since the row that asked for the
	 * icon may already have been replaced.
	 */
	private class ImageAdapterRunnable implements Runnable {

		public ImageAdapterRunnable(int position, String iconUrl) {
		}

		public void run() {
			mGamesAdapter.notifyDataSetChanged();
		}
	}

	protected class CacheErrorRunnable implements Runnable {

		public void run() {
			// Skipped while the activity is finishing so no dialog is shown on a screen being
			// closed.
			if (!mContext.isFinishing()) {
				// dialog id 2: image cache error
				mContext.showDialog(2);
			}
		}
	}
}
