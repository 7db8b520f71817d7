/*
 * Binds news cursor rows to the shared news_container layout, which holds both a text news block
 * and a banner; bindView shows one and hides the other according to the user_type column. News
 * rows get a title, short description and the icon of the game found by apkId through DBManager,
 * while promo rows show only the banner image. Images are read from ImageCache, and on a miss the
 * URL and the CacheController given to the constructor are handed to ImageCache.obtainBitmap. Each
 * image view is cleared before binding so a recycled row never shows the previous row's picture.
 */
package com.jaltezo.moregames.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltezo.core.utils.CacheController;
import com.jaltezo.core.utils.ImageCache;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.entities.GameInfo;
import com.jaltezo.moregames.entities.News;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewsCursorAdapter extends CursorAdapter  {

	protected Context mContext;
	private CacheController mCacheController;

	private int orientation;
	private int valuePixels;
	private final float valueDips = 160;

	public NewsCursorAdapter(Context context, Cursor cur, boolean autor, int orient, CacheController mCacheController) {
		super(context, cur, autor);
		mContext = context;
		this.mCacheController = mCacheController;
		this.orientation = orient;
		

		Resources r = context.getResources();
		// Converts 160 dp to pixels for the current screen density; at a density of 2.0 this gives
		// 320 pixels.
		valuePixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueDips, r.getDisplayMetrics());
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		TextView mDate = (TextView) view.findViewById(R.id.date);
		// publish_date holds a millisecond count as text; getFormatTime turns it into MM.dd.yy or
		// returns it unchanged.
		mDate.setText(getFormatTime(cursor.getString(cursor.getColumnIndex("publish_date"))));
		ImageView banner = (ImageView) view.findViewById(R.id.banner_news);
		ViewGroup textNewsLayout = (ViewGroup) view.findViewById(R.id.newsLayout);
		// Only a user_type equal to the NEWS code, 2, takes the text branch; any other value,
		// including 1 and 0, is shown as a promo banner.
		if(cursor.getInt(cursor.getColumnIndex("user_type")) == News.NewsType.NEWS.getCode()) {
			// The row is tagged with its type so code holding the view can tell news rows from
			// promo rows.
			view.setTag(News.NewsType.NEWS);
			
			    textNewsLayout.setVisibility(View.VISIBLE);
			    banner.setVisibility(View.GONE);
			    
				ImageView newsIcon = (ImageView) view.findViewById(R.id.news_icon);
				// Cleared first because the view may be recycled and still hold another row's
				// icon.
				newsIcon.setImageDrawable(null);

				DBManager manager = DBManager.getInstance(context);
				GameInfo newsGame = manager.getGameByApkId(cursor.getString(cursor.getColumnIndex("apkId")));
				// If the game is not in the database, or its icon URL is null or empty, the icon
				// view is left empty.
				if (newsGame != null) {
					String iconUrl = newsGame.getIconUrl();
					if (iconUrl != null && !iconUrl.equals("")) {
						Bitmap bitmap = ImageCache.get(iconUrl);
						if (bitmap == null) {
							ImageCache.obtainBitmap(iconUrl, mCacheController, mContext);
						} else {
							newsIcon.setImageBitmap(bitmap);
						}
					}
				}

				TextView title = (TextView) view.findViewById(R.id.news_item_title);
				title.setText(cursor.getString(cursor.getColumnIndex("title")));

				TextView textView = (TextView) view.findViewById(R.id.Text);

				// The short description comes from the shdc column and goes into the view with id
				// Text.
				TextView shortDescr = (TextView) view.findViewById(R.id.Text);
				shortDescr.setText(cursor.getString(cursor.getColumnIndex("shdc")));
		} else {
			view.setTag(News.NewsType.PROMO);
			
			textNewsLayout.setVisibility(View.GONE);
			banner.setVisibility(View.VISIBLE);
			
			// Cleared for the same reason as the news icon, since a recycled view may still show
			// an earlier banner.
			banner.setImageDrawable(null);
			Bitmap bitmap = ImageCache.get(cursor.getString(cursor.getColumnIndex("banner")));
			if (bitmap == null) {
				ImageCache.obtainBitmap(cursor.getString(cursor.getColumnIndex("banner")), mCacheController, mContext);
			} else {			
				 banner.setImageBitmap(bitmap);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		// Both kinds of row use this one layout; bindView only switches which part is visible.
		View view = mInflater.inflate(R.layout.news_container, null);

		return view;

	}

	/**
	 * Parses the string as milliseconds since the epoch and formats it with News.mSimpleDateFormat
	 * in the device's default time zone. Any failure, such as a null or non-numeric input, returns
	 * the input unchanged, so "abc" comes back as "abc".
	 */
	public String getFormatTime(String dateInMills) {
		
		String dateString;
		DateFormat f;
		try {
			 f = new SimpleDateFormat(News.mSimpleDateFormat);
			Calendar mCalendar = Calendar.getInstance(); 
			mCalendar.setTimeInMillis(Long.parseLong(dateInMills));
			dateString = f.format(mCalendar.getTime());		
		} catch (Exception e) {
			dateString = dateInMills;
		}
		
		return dateString;
	}
}
