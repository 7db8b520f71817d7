/*
 * Shows one news item passed in the "news" intent extra: its date, title and HTML body, plus a
 * game icon and, for non-NEWS types, a banner. The matching game is found by APK id, which wires
 * the get-it button and the icon. Images come from ImageCache when cached; otherwise they are
 * fetched through ImageCacheController, whose NewsDescriptionRunnable fills the banner or icon
 * afterwards. Any exception during setup is logged, and an alert offers to close the activity.
 * Sharing sends the short description, or the title when it is empty.
 */
package com.jaltezo.moregames.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltezo.core.share.Share;
import com.jaltezo.core.utils.ImageCache;
import com.jaltezo.moregames.R;
import com.jaltezo.moregames.db.DBManager;
import com.jaltezo.moregames.entities.GameInfo;
import com.jaltezo.moregames.entities.News;
import com.jaltezo.moregames.utils.GamesListenerFactory;
import com.jaltezo.moregames.utils.ImageCacheController;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class NewsDescriptionActivity extends BaseActivity {

    private ImageView mIconView;
    private ImageView mBanner;
    private TextView mTitle;
    private TextView mDate;
    private WebView mWebView;
    private View mGetItBtn;
    private View mShareBtn;
    private News mNews;
    private GameInfo mGame;
    
    private static final String TAG = "News Description Runnable";
    public static final String MIME_TYPE = "text/html";
    public static final String ENCODING = "UTF-8";
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Uses the same large-landscape condition under which NewsActivity shows details in its
    	// own pane.
    	if (SCREENLAYOUT_SIZE > 3 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		    finish();
        }
    	
        setContentView(R.layout.activity_news_description);
        initBtns();
        
        
     // Initialize 
        
        mIconView = (ImageView) findViewById(R.id.news_descr_icon);
        mDate = (TextView) findViewById(R.id.Date);
        mTitle = (TextView) findViewById(R.id.news_descr_title);
        mBanner = (ImageView) findViewById(R.id.news_banner);
        mWebView = (WebView) findViewById(R.id.news_dscr);
        // A transparent background lets the layout show behind the HTML.
        mWebView.setBackgroundColor(0);
        mShareBtn = findViewById(R.id.shareBtn);
        mGetItBtn = findViewById(R.id.get_it_btn);
        try {
        	
        	// A missing extra leaves mNews null, so the next line throws into the catch, which
        	// shows the error alert.
        	mNews = (News)getIntent().getSerializableExtra("news");
        	mDate.setText(mNews.getPublishDateInStyle());
        	mTitle.setText(mNews.getTitle());
        	String html = mNews.getFullDescription();
        	mWebView.loadDataWithBaseURL(null, html, MIME_TYPE, ENCODING, null);
        	// One controller serves both the icon and the banner downloads;
        	// NewsDescriptionRunnable picks which one to refresh from the news type.
        	ImageCacheController cacheController = new ImageCacheController(this, 
        				new NewsDescriptionRunnable(), new CacheErrorRunnable());
        	if(mIconView != null)
        	{
        	
        	DBManager db = DBManager.getInstance(this);
        	mGame = db.getGameByApkId(mNews.getGameApkId());
        	
        	// Without a matching game, the get-it button gets no listener and the icon keeps its
        	// layout default.
        	if (mGame != null){
    			mGetItBtn.setOnClickListener(GamesListenerFactory.getMarketBtnClickListener(this, mGame));
    			
    			
    			Bitmap icon = ImageCache.get(mGame.getIconUrl());
    			
    			if (icon != null)
    			{
    				mIconView.setImageBitmap(icon);
    			}
    			else
    			{
    				ImageCache.obtainBitmap(mGame.getIconUrl(), cacheController, this);
    			}
    		}
        	}
        	
        	// NEWS items hide the banner. Other types show it from the cache or start its
        	// download.
        	if (mNews.getNewsType() == News.NewsType.NEWS)
        	{
        		mBanner.setVisibility(View.GONE);
        	}
        	else
        	{
        		Bitmap bitmap = ImageCache.get(mNews.getBannerUrl());
        		
        		
        		if (bitmap != null)
        		{
        			mBanner.setImageBitmap(bitmap);
        		}
        		else
        		{
        			
        			ImageCache.obtainBitmap(mNews.getBannerUrl(), cacheController, this);
        		}
        	}
		} catch (Exception e) {
			Log.e(TAG,"We have big problems",e);
			// The dialog cannot be cancelled, so its Close button, which finishes the activity, is
			// the only way out.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Error. No items found. Return later.")
			       .setCancelable(false)
			       .setPositiveButton("Close", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   NewsDescriptionActivity.this.finish();
			           }
			       });
			AlertDialog alert = builder.create();
			alert.show();
		}     
        //Setting title
		TextView title = (TextView)findViewById(R.id.activity_title);
		// The header title is cleared because the news title is shown in the body instead.
		title.setText("");
		initSharing();
    }

	private void initSharing() {
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share runs after the click returns. Its text falls back from the short
				// description to the title when it is null or empty.
				new Handler().post(new Runnable() {										
					@Override
					public void run() {
						Map<String, String> FlurryMap = new HashMap<String, String>();
						FlurryMap.put("news", mNews.getTitle());
						FlurryAgent.logEvent("App share", FlurryMap);
						String shareText = mNews.getShortDescription();
						if (shareText == null || shareText.equals("")){											
							shareText = mNews.getTitle();
						}
						new Share(NewsDescriptionActivity.this, shareText).share();
					}
				});
			}
		});
	}
	
    protected View.OnClickListener getRetryBtnListener() {
    	FlurryAgent.logEvent("Retry");
  	    return null;
  	}

    /**
     * Success callback run once a requested image is cached; it mirrors the type split used in
     * onCreate.
     */
    private class NewsDescriptionRunnable implements Runnable {

  	      @Override
  	      public void run() {
  	    	// Non-NEWS items refresh the banner; NEWS items refresh the icon from the game's icon
  	    	// URL.
  	    	if (mNews.getNewsType() != News.NewsType.NEWS)
  	    	  	{
  	    	  		mBanner.setImageBitmap(ImageCache.get(mNews.getBannerUrl()));
  	    	  		
  	    	  	}
  	    	  	else
  	    	  	{
  	    	  		if (mIconView != null) mIconView.setImageBitmap(ImageCache.get(mGame.getIconUrl()));
  	    	  	}	
  	      }	
    }
    
    /**
     * Error callback: shows dialog 2 only while the activity is not finishing.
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
