/*
 * Lists news rows from the database in a grid and handles taps in one of two modes. On large
 * landscape screens, a tapped NEWS item is highlighted and its details fill a pane on the same
 * screen, while other types open their link. On other screens, a tap opens the link or
 * NewsDescriptionActivity. ImageCacheController supplies the images: its success runnable
 * refreshes either the grid or the detail icon, and its error runnable shows a dialog. The adapter
 * owns the cursor opened in onCreate until onDestroy closes it.
 */
package com.jaltezo.moregames.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltezo.core.share.Share;
import com.jaltezo.core.utils.ImageCache;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.db.DBManager;
import com.jaltezo.moregames.db.NewsCursorAdapter;
import com.jaltezo.moregames.entities.GameInfo;
import com.jaltezo.moregames.entities.News;
import com.jaltezo.moregames.utils.GamesListenerFactory;
import com.jaltezo.moregames.utils.ImageCacheController;
import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class NewsActivity extends BaseActivity {
	
	private static final String TAG = "Welberex more games: NewsActivity";
	private DBManager mDBManager;
	private GridView mGridView;
	private NewsCursorAdapter mNewsCursorAdapter;
	private Context mContext;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.i(TAG, "onCreate()...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        mContext = this;
        mDBManager = DBManager.getInstance(this);
        mGridView = (GridView) findViewById(R.id.gridview);
        TextView title = (TextView)findViewById(R.id.activity_title);
        title.setText(R.string.news);
        Calendar now = Calendar.getInstance();
        // News are queried relative to the current time in milliseconds.
        Cursor c = mDBManager.getNewsCursor(now.getTimeInMillis());
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // This controller uses the runnable with no URL, so a finished download only makes the
        // grid cells rebind.
        ImageCacheController cacheController = new ImageCacheController(this, new ImageAdapterRunnable(), new CacheErrorRunnable());    
        mNewsCursorAdapter = new NewsCursorAdapter(this, c, true, display.getOrientation(), cacheController);
        mGridView.setAdapter(mNewsCursorAdapter);
        // Split-pane mode needs both a screen size above 3 and landscape orientation. Any other
        // combination uses the full-screen handler further down.
        if (SCREENLAYOUT_SIZE > 3 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View target, int position, long id) {
    				// The highlight is cleared from every visible cell before the tapped one is
    				// marked, so only one cell stays highlighted.
    				for (int i = 0; i < parent.getChildCount(); i ++){
    					parent.getChildAt(i).setBackgroundResource(0);
    				}
    				target.setBackgroundResource(R.color.middle_grey);
    				try {
    					// The adapter's item id is used as the news row id. Any failure in the
    					// lookups or the view setup below lands in the catch and is only logged.
    					final News news = mDBManager.getNewsWithId(id);    					
    					GameInfo game = mDBManager.getGameByApkId(news.getGameApkId());
    					
    					// Each opened item is logged to Flurry with its title.
    					Map<String, String> FlurryMap = new HashMap<String, String>();
    			        FlurryMap.put("news", news.getTitle());
    			        FlurryAgent.logEvent("View full news", FlurryMap);
    					
    					// Only NEWS-type items fill the detail pane; any other type opens its link
    					// in an outside viewer.
    					if (news.getNewsType() == News.NewsType.NEWS){
    						ImageView iconView = (ImageView)findViewById(R.id.news_descr_icon);
    						TextView dateView = (TextView)findViewById(R.id.Date);
    						TextView titleView = (TextView)findViewById(R.id.news_descr_title);
    						WebView descView = (WebView)findViewById(R.id.news_dscr);
    						TextView getItBtn = (TextView)findViewById(R.id.get_it_btn);
    						TextView shareBtn = (TextView)findViewById(R.id.shareBtn);							
    						// The icon is cleared until this game's icon is set; without a
    						// matching game the get-it button loses its listener.
    						iconView.setImageDrawable(null);
    						if (game != null){
    							getItBtn.setOnClickListener(GamesListenerFactory.getMarketBtnClickListener(mContext, game));						
    							String iconUrl = game.getIconUrl();;
    							// A per-icon controller whose runnable puts this URL's bitmap on
    							// the detail icon once it has downloaded.
    							ImageCacheController cacheController = new ImageCacheController((BaseActivity)mContext,
									new ImageAdapterRunnable(iconUrl), new CacheErrorRunnable());
    							// A cached bitmap is shown at once. On a miss, the download starts
    							// and the runnable fills the icon later. A null or empty URL
    							// leaves the icon cleared.
    							if ((iconUrl != null)&&!iconUrl.equals("")){
    								Bitmap bitmap = ImageCache.get(iconUrl);
    								if (bitmap == null){				        			
    									ImageCache.obtainBitmap(iconUrl, cacheController, mContext);
    								} else {				        				
    									iconView.setImageBitmap(bitmap);
    								}
    							}
    						} else {
    							getItBtn.setOnClickListener(null);
    						}
							// The share work is posted to a Handler, so it runs after the click
							// returns. A null or empty short description falls back to the title.
							shareBtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new Handler().post(new Runnable() {										
										@Override
										public void run() {
											Map<String, String> FlurryMap = new HashMap<String, String>();
											FlurryMap.put("news", news.getTitle());
											FlurryAgent.logEvent("App share", FlurryMap);
											String shareText = news.getShortDescription();
											if (shareText == null || shareText.equals("")){											
												shareText = news.getTitle();
											}
											new Share(NewsActivity.this, shareText).share();
										}
									});
								}
							});
    						dateView.setText(news.getPublishDateInStyle());
    						titleView.setText(news.getTitle());
    						// A transparent background lets the pane show behind the text. The
    						// body is loaded as HTML with no base URL.
    						descView.setBackgroundColor(0);
    						descView.loadDataWithBaseURL(null, news.getFullDescription(), "text/html", "UTF-8", null);
    					} else {
    						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getLink()));
		    				startActivity(intent);
    					}	
    				} catch (Exception e){
    					Log.e(TAG,"Problem with NEWS tab",e);
    				}
    			}
    		});
    		//Lets select first NEWS item
    		if (!mNewsCursorAdapter.isEmpty()) {
    			int position = 0;
    			// Builds each position's view to read its tag and stops at the first NEWS tag. For
    			// example, tags LINK, LINK, NEWS stop at position 2. If nothing matches, position
    			// ends equal to getCount.
    			while(position < mNewsCursorAdapter.getCount()){			
    				if (mNewsCursorAdapter.getView(position, null, mGridView).getTag().equals(News.NewsType.NEWS)){
    					break;
    				}	
    				position = position + 1;
    			}
    			if (mNewsCursorAdapter.getCount() > position){
    				// performItemClick runs the listener above, so the first NEWS item appears
    				// highlighted and its details are shown.
    				mGridView.performItemClick(mNewsCursorAdapter.getView(position,
    					null, mGridView), position, mGridView.getItemIdAtPosition(position));
    			} else {
    				// With no NEWS item at all, the detail pane is hidden rather than left empty.
    				findViewById(R.id.news_desc_layout).setVisibility(View.INVISIBLE);
    			}    			
    		}     		
        } else {
        	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View target, int position, long id) {
    				try {
    					News news = mDBManager.getNewsWithId(id);
    					Map<String, String> FlurryMap = new HashMap<String, String>();
    			        FlurryMap.put("news", news.getTitle());
    			        FlurryAgent.logEvent("View full news", FlurryMap);
	    				Intent intent;
	    				// A non-empty link wins. Otherwise the whole News object travels as the
	    				// "news" extra, which NewsDescriptionActivity reads back by the same key.
	    				if ((news.getLink() != null)&&!(news.getLink().equalsIgnoreCase(""))){        						
	    					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getLink()));
	    				} else {
	    					intent = new Intent(NewsActivity.this, NewsDescriptionActivity.class);
	    				 	intent.putExtra("news", news);
	    				}
	    				startActivity(intent);	
    				} catch (Exception e){
    					Log.e(TAG,"Problem with main tab",e);
    				}
    			}
    		});
        }
        initBtns();
    }
    
    @Override
    protected void onResume() {        
        super.onResume();     
    }
    
    @Override
    protected void onStop() {
    	Log.i(TAG, "onStop()...");
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	Log.i(TAG, "onDestroy()...");
    	super.onDestroy();
    	// Closing the adapter's cursor here ends the query opened in onCreate.
    	mNewsCursorAdapter.getCursor().close();
    }    
    
    @Override
    protected View.OnClickListener getRetryBtnListener() {
    	// Logs a Flurry "Retry" event and supplies no listener.
    	FlurryAgent.logEvent("Retry");
  	    return null;
  	}
    
    /**
     * Success callback for ImageCacheController. Without a URL, it notifies the adapter so the
     * grid rebinds to newly cached images. With a URL, it sets that cached bitmap on the detail
     * icon.
     */
    private class ImageAdapterRunnable implements Runnable {
    	
    	String mIconUrl;
    	
    	public ImageAdapterRunnable(String iconUrl) {
    		mIconUrl = iconUrl;
    	}
    	
    	public ImageAdapterRunnable() {
    		mIconUrl = null;
    	}    	
		
		@Override
		public void run() {
			if (mIconUrl == null){
				mNewsCursorAdapter.notifyDataSetChanged();
			} else {
				ImageView iconView = (ImageView) findViewById(R.id.news_descr_icon);
				// The icon view exists only in the split-pane layout, so a null result is skipped.
				if (iconView != null){
					iconView.setImageBitmap(ImageCache.get(mIconUrl));
					iconView.invalidate();
				}	
			}	
		}
	}

	/**
	 * Error callback: shows dialog 2 unless the activity is already finishing.
	 */
	private class CacheErrorRunnable implements Runnable {
		@Override
		public void run() {
			if (!isFinishing()) {
				showDialog(2);
			}
		}
	}
}
