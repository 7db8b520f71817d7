/*
 * Stores news and game entries in a local SQLite database and serves them back with read and new
 * flags. A single shared instance opens the database in its constructor and keeps the handle in a
 * static field that every method uses. News rows are matched by title plus publish date and game
 * rows by apkId. A match is updated in place; otherwise a row is inserted, with news unread or the
 * game flagged new. Count and check queries build on those flags, and news queries first delete
 * rows whose expiry is before the given time. List fields are packed as semicolon-terminated
 * strings.
 */
package com.jaltezo.moregames.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaltezo.core.entity.BaseGameInfo;
import com.jaltezo.core.entity.Price;
import com.jaltezo.core.exceptions.NoDatabase;
import com.jaltezo.moregames.entities.GameInfo;
import com.jaltezo.moregames.entities.News;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class DBManager extends SQLiteOpenHelper {
    private static final String TAG = "Welberex more games: DatabaseMng";
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static DBManager instance;

    private static final String DATABASE_NAME = "more_games.db";

    public static final String TABLE_NEWS = "news";
    public static final String NEWS_ID = "_id";
    public static final String NEWS_TITLE = "title";
    public static final String NEWS_GAMEAPKID = "apkId";
    public static final String NEWS_FLDC = "fldc";
    public static final String NEWS_SHDC = "shdc";
    public static final String NEWS_PUBLISH_DATE = "publish_date";
    public static final String NEWS_EXPIRES_DATE = "expires_date";
    public static final String NEWS_BANNER = "banner";
    public static final String NEWS_TYPE = "user_type";
    public static final String NEWS_READ = "read";
    public static final String NEWS_LINK = "link";
    
    //Games
    private static final String TABLE_GAMES = "games";
    private static final String GAMES_APK_ID_COLUMN = "apkId";
    private static final String GAMES_VERSION_COLUMN = "version";
    private static final String GAMES_NAME_COLUMN = "name";
    private static final String GAMES_URL_COLUMN = "url";
    private static final String GAMES_SHDSC_COLUMN = "shdsc";
    private static final String GAMES_DSC_COLUMN = "dsc";
    private static final String GAMES_LICENSE_COLUMN = "license";
    private static final String GAMES_STATUS_COLUMN = "status";
    private static final String GAMES_ICON_URL_COLUMN = "icon_url";
    private static final String GAMES_DATE_COLUMN = "date";
    private static final String GAMES_SCREENSHOTS_COLUMN = "screenshots";
    private static final String GAMES_TAGS_COLUMN = "tags";
    private static final String GAMES_NEW_FLAG_COLUMN = "new";
    private static final String GAMES_SHARETEXT_COLUMN = "sharetext";
    private static final String GAMES_COST_COLUMN = "cost";
    
    private static final String GAMES_ID = "id";
    /**
     * Opened once in the constructor; every query and write goes through it, and close() closes
     * it.
     */
    private static SQLiteDatabase mDataBase;

    /**
     * Singletone instance getter
     */
    public static synchronized DBManager getInstance(Context context) {
        // The method is synchronized on the class, so two first calls cannot build two helpers.
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    private DBManager(Context context) {
        // Schema version 1 with no cursor factory; a new file gets its tables from onCreate.
        super(context, DATABASE_NAME, null, 1);
        // Opening here runs onCreate on a new file. getReadableDatabase normally hands back a
        // writable handle, which the inserts, updates and deletes below rely on.
        mDataBase = this.getReadableDatabase();
    }

    /** Methods for news */
    public long removeAllNews() {
        // A null where clause deletes every row, and the return value is the number of rows
        // deleted.
        return mDataBase.delete(TABLE_NEWS, null, null);    
    }
    
    public void addNewsList(List<News> newsContainer) throws NoDatabase {

    	// A null list does nothing. Each entry is upserted, and the read flag is set to 0 only on
    	// insert, so an update keeps the item's read state.
    	if(newsContainer != null) {
	    	for (News news : newsContainer) {
                ContentValues cv = new ContentValues();
                
                cv.put(NEWS_TITLE, news.getTitle());
                cv.put(NEWS_GAMEAPKID, news.getGameApkId());
                cv.put(NEWS_SHDC, news.getShortDescription());
                cv.put(NEWS_FLDC, news.getFullDescription());
                cv.put(NEWS_BANNER, news.getBannerUrl());
                cv.put(NEWS_PUBLISH_DATE, news.getPublishDate());
                cv.put(NEWS_EXPIRES_DATE, news.getExpiresDate());
                // The numeric type code is stored, and getNewsWithId maps it back to PROMO or
                // NEWS.
                cv.put(NEWS_TYPE, news.getNewsType().getCode());
                cv.put(NEWS_LINK, news.getLink());
                
                if(!checkNews(news)) {
                	cv.put(NEWS_READ, 0);
                	mDataBase.insert(TABLE_NEWS, null, cv);
                }
                else {
                	// Matches on the same title and publish-date pair as checkNews, so every row
                	// sharing that pair is overwritten.
                	mDataBase.update(TABLE_NEWS, cv, NEWS_TITLE + "=? AND " + NEWS_PUBLISH_DATE + "=?",
                			new String[] { String.valueOf(news.getTitle()), String.valueOf(news.getPublishDate()) });
                }  
            }
        }
    }
    
    /**
     * True when at least one row has this title and publish date; the cursor is closed on both
     * paths.
     */
    public Boolean checkNews(News news) {
        Cursor c = mDataBase.query(TABLE_NEWS, null, NEWS_TITLE + "=? AND " + NEWS_PUBLISH_DATE + "=?",
                new String[] { String.valueOf(news.getTitle()), String.valueOf(news.getPublishDate()) }, null, null, null);
        if (c.moveToFirst()) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    /**
     * Returns null when no row has the id. Reading has a side effect: the row is marked read (1),
     * which drops it from the fresh news counts.
     */
    public News getNewsWithId(long newsId) throws NoDatabase {
        News mNews = null;
        Cursor c = mDataBase.query(TABLE_NEWS, null, NEWS_ID + "=" + newsId, null, null, null, null);
        if (c.moveToFirst()) {
            mNews = new News();
            mNews.setTitle(c.getString(c.getColumnIndexOrThrow(NEWS_TITLE)));
            mNews.setGameApkId(c.getString(c.getColumnIndexOrThrow(NEWS_GAMEAPKID)));
            // Stored numbers are divided by 1000 and turned into strings, so 5000 becomes "5";
            // integer division drops the remainder, so 5999 also gives "5".
            mNews.setPublishDate(String.valueOf(c.getLong(c.getColumnIndexOrThrow(NEWS_PUBLISH_DATE)) / 1000));
            mNews.setExpiresDate(String.valueOf(c.getLong(c.getColumnIndexOrThrow(NEWS_EXPIRES_DATE)) / 1000));
            int type = c.getInt(c.getColumnIndexOrThrow(NEWS_TYPE));

            // Only the PROMO code gets banner and link. Every other code, unknown ones included,
            // is read as NEWS with its descriptions.
            if(type == News.NewsType.PROMO.getCode()) {
                mNews.setNewsType(News.NewsType.PROMO);
                mNews.setBannerUrl(c.getString(c.getColumnIndexOrThrow(NEWS_BANNER)));
                mNews.setLink(c.getString(c.getColumnIndexOrThrow(NEWS_LINK)));
            }
            else {
                mNews.setNewsType(News.NewsType.NEWS);
                mNews.setShortDescription(c.getString(c.getColumnIndexOrThrow(NEWS_SHDC)));
                mNews.setFullDescription(c.getString(c.getColumnIndexOrThrow(NEWS_FLDC)));
            }
            
            ContentValues cv = new ContentValues();
            cv.put(NEWS_READ, 1);
            mDataBase.update(TABLE_NEWS, cv, NEWS_ID + "=" + newsId, null);
        }
        c.close();
        return mNews;
    }

    public void updateGameFlagStatus(String apkid) {
        ContentValues cv = new ContentValues();
        // The new flag is kept as the text "false" or "true", not an integer, and the fresh-game
        // queries compare it with 'true'.
        cv.put(GAMES_NEW_FLAG_COLUMN, "false");
        mDataBase.update(TABLE_GAMES, cv, GAMES_APK_ID_COLUMN + "=?", new String[] { String.valueOf(apkid) });
    }

    public Cursor getNewsCursor(long date) {
        // Rows past expiry are deleted first. The returned cursor is open, and the caller must
        // close it.
        cleanNews(date);
        return mDataBase.query(TABLE_NEWS, null, NEWS_EXPIRES_DATE + ">" + date, null, null, null, null);
    }

    public boolean checkForNewsUpdates(long date) throws NoDatabase {
        cleanNews(date);
        // True if any unread row expires after date, after the same expiry cleanup.
        Cursor c = mDataBase.query(TABLE_NEWS, null, NEWS_EXPIRES_DATE + ">" + date + " AND " + NEWS_READ + "=0", null, null, null, null);
        if (c.moveToFirst()) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }
    
    private void cleanNews(long date) {
    	// Strict comparison: a row expiring exactly at date is neither deleted here nor matched by
    	// the ">" queries.
    	String whereClause = NEWS_EXPIRES_DATE + "<" + date;
        mDataBase.delete(TABLE_NEWS, whereClause, null);          
    }

    /**
     * Counts unread rows expiring after date, once expired rows are gone; 0 when none match.
     * NewContnentHelper passes the current time in milliseconds.
     */
    public int getFreshNewsCount(long date) {
        int count = 0;
        cleanNews(date);
        Cursor c = mDataBase.query(TABLE_NEWS, null, NEWS_EXPIRES_DATE + ">" + date + " AND " + NEWS_READ + "=0", null, null, null, null);
        count = c.getCount();
        
        if (count != 0) {
            c.close();
        } else {
            c.close();
            count = 0;
        }
        return count;
    }
    /**
     * END OF NEWS METHODS
     */ 
    /** Methods for games */
    public long removeAllGames() {
        return mDataBase.delete(TABLE_GAMES, null, null);    
    }
    
    public void addGamesList(List<GameInfo> gamesContainer) throws NoDatabase {
    	// Upserts by apkId. The "true" new flag, and for non-FREE licenses the status, are written
    	// only on insert, so an update keeps both; a null price leaves the stored cost untouched.
    	if(gamesContainer != null) {
	    	for (GameInfo mGame : gamesContainer) {
                ContentValues cv = new ContentValues();
                
                cv.put(GAMES_APK_ID_COLUMN, mGame.getApkId());
                cv.put(GAMES_SHDSC_COLUMN, mGame.getShortDesciption());
                cv.put(GAMES_DSC_COLUMN, mGame.getDesciption());
                cv.put(GAMES_NAME_COLUMN, mGame.getName());
                cv.put(GAMES_VERSION_COLUMN, mGame.getVersion());
                cv.put(GAMES_URL_COLUMN, mGame.getUrl());
                cv.put(GAMES_LICENSE_COLUMN, mGame.getLicense().toString());
                cv.put(GAMES_ICON_URL_COLUMN, mGame.getIconUrl());
                cv.put(GAMES_SHARETEXT_COLUMN, mGame.getShareText());
                if(mGame.getPrice() != null) {
                	cv.put(GAMES_COST_COLUMN, mGame.getPrice().toString());
                }
                // Both lists are packed as semicolon-terminated strings, so [a, b] becomes "a;b;".
                cv.put(GAMES_SCREENSHOTS_COLUMN, converScreenshootsUrlsToString(mGame.getScreenshots()));
                cv.put(GAMES_TAGS_COLUMN, convertTagsToString(mGame.getTags()));
                
                if(!checkGame(mGame)) {
                	if(mGame.getLicense() != BaseGameInfo.GameLicense.FREE) {
                		cv.put(GAMES_STATUS_COLUMN, mGame.getStatus().toString());
                	}
                	cv.put(GAMES_NEW_FLAG_COLUMN, "true");
                	mDataBase.insert(TABLE_GAMES, null, cv);
                }
                else {
                	mDataBase.update(TABLE_GAMES, cv, GAMES_APK_ID_COLUMN + "=?", new String[] { String.valueOf(mGame.getApkId()) });
                }  
            }
        }
    }
    
    /**
     * A null list gives null, stored as NULL, and an empty list gives an empty string. An item
     * containing ';' is split into pieces when read back.
     */
    private String convertTagsToString(List<String> tags) {
    	String tagsString = null;
    	if(tags != null) {
    		tagsString = "";

    		for(String tag : tags) {
    			tagsString += tag + ";";
    		}
    	}
    	return tagsString;
    }
    
    /**
     * Empty tokens are skipped, so "a;;b;" gives [a, b]; a null string gives an empty list.
     */
    private List<String> convertStringToTagsContainer(String tagsString) {
    	List<String> tagsContainer = null;
    	StringTokenizer st = new StringTokenizer(tagsString == null ? "" : tagsString,";");
    	tagsContainer = new ArrayList<String>();
    	
    	while (st.hasMoreTokens()) {
            tagsContainer.add(st.nextToken());
        }
    	
    	return tagsContainer;
    }
    
    /**
     * Same packing as the tags: [x, y] gives "x;y;", and null stays null.
     */
    private String converScreenshootsUrlsToString(List<String> screenshotsUrlsContainer) {
    	String screensUrlsString = null;
    	if(screenshotsUrlsContainer != null) {
    		screensUrlsString = "";

    		for(String screenshotUrl : screenshotsUrlsContainer) {
    			screensUrlsString += screenshotUrl + ";";
    		}
    	}
    	return screensUrlsString;
    }
    
    /**
     * Matches by apkId only; true when any row has it.
     */
    public Boolean checkGame(GameInfo game) throws NoDatabase {
        Cursor c = mDataBase.query(TABLE_GAMES, null, GAMES_APK_ID_COLUMN + "=?", new String[] { String.valueOf(game.getApkId()) }, null, null, null);
        if (c.moveToFirst()) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    /**
     * A do-while that advances first and stops once the cursor is on the last row. On an empty
     * table the first getString after moveToNext throws CursorIndexOutOfBoundsException, which is
     * caught below, so the result is an empty list.
     */
    public List<GameInfo> getGames() {
        List<GameInfo> gameInfoList = new ArrayList<GameInfo>();
        Cursor c; 

        c = mDataBase.query(TABLE_GAMES, null, null, null, null, null, null);
        try {
            do {
                c.moveToNext(); 
                GameInfo gameInfo = new GameInfo();
                gameInfo.setApkId(c.getString(c.getColumnIndex(GAMES_APK_ID_COLUMN)));
                gameInfo.setDesciption(c.getString(c.getColumnIndex(GAMES_DSC_COLUMN)));
                gameInfo.setShortDesciption(c.getString(c.getColumnIndex(GAMES_SHDSC_COLUMN)));
                gameInfo.setIconUrl(c.getString(c.getColumnIndex(GAMES_ICON_URL_COLUMN)));
                gameInfo.setLicense(BaseGameInfo.GameLicense.fromString(c.getString(c.getColumnIndex(GAMES_LICENSE_COLUMN))));
                gameInfo.setName(c.getString(c.getColumnIndex(GAMES_NAME_COLUMN)));
                gameInfo.setScreenshots(convertStringToScreensContainer(c.getString(c.getColumnIndex(GAMES_SCREENSHOTS_COLUMN))));
                gameInfo.setShareText(c.getString(c.getColumnIndex(GAMES_SHARETEXT_COLUMN)));
                
                // Status and price are read only for non-FREE licenses, the same rule addGamesList
                // uses when inserting the status.
                if(gameInfo.getLicense() != BaseGameInfo.GameLicense.FREE) {
                	gameInfo.setStatus(BaseGameInfo.GameStatus.fromString(c.getString(c.getColumnIndex(GAMES_STATUS_COLUMN))));
                	String priceString = c.getString(c.getColumnIndex(GAMES_COST_COLUMN));
                	// A NULL cost leaves the price unset rather than being parsed.
                	if(priceString != null) {
                 	 	gameInfo.setPrice(convertStringToPricePrice(c.getString(c.getColumnIndex(GAMES_COST_COLUMN))));
    				}
    				
                }
                
                gameInfo.setTags(convertStringToTagsContainer(c.getString(c.getColumnIndex(GAMES_TAGS_COLUMN))));
                gameInfo.setUrl(c.getString(c.getColumnIndex(GAMES_URL_COLUMN)));
                gameInfo.setVersion(c.getString(c.getColumnIndex(GAMES_VERSION_COLUMN)));

                gameInfoList.add(gameInfo);
            } while (!c.isLast());
        }
        catch(CursorIndexOutOfBoundsException e) {
            Log.i(TAG, "Cursor is empty");
        }
        c.close();
        return gameInfoList;
    }

    /**
     * Same field mapping as getGames, for a single apkId; null when no row matches.
     */
    public GameInfo getGameByApkId(String apkId) {
        GameInfo gameInfo = null;
        Cursor c; 
        c = mDataBase.query(TABLE_GAMES, null, GAMES_APK_ID_COLUMN + "=?", new String[] { String.valueOf(apkId) }, null, null, null);
        
        if (c.moveToFirst()) {            
            gameInfo = new GameInfo();
            gameInfo.setApkId(c.getString(c.getColumnIndex(GAMES_APK_ID_COLUMN)));
            gameInfo.setDesciption(c.getString(c.getColumnIndex(GAMES_DSC_COLUMN)));
            gameInfo.setShortDesciption(c.getString(c.getColumnIndex(GAMES_SHDSC_COLUMN)));
            gameInfo.setIconUrl(c.getString(c.getColumnIndex(GAMES_ICON_URL_COLUMN)));
            gameInfo.setLicense(BaseGameInfo.GameLicense.fromString(c.getString(c.getColumnIndex(GAMES_LICENSE_COLUMN))));
            gameInfo.setName(c.getString(c.getColumnIndex(GAMES_NAME_COLUMN)));
            gameInfo.setScreenshots(convertStringToScreensContainer(c.getString(c.getColumnIndex(GAMES_SCREENSHOTS_COLUMN))));
            gameInfo.setShareText(c.getString(c.getColumnIndex(GAMES_SHARETEXT_COLUMN)));
            if(gameInfo.getLicense() != BaseGameInfo.GameLicense.FREE) {
            	gameInfo.setStatus(BaseGameInfo.GameStatus.fromString(c.getString(c.getColumnIndex(GAMES_STATUS_COLUMN))));
            	String priceString = c.getString(c.getColumnIndex(GAMES_COST_COLUMN));
            	if(priceString != null) {
            		gameInfo.setPrice(convertStringToPricePrice(c.getString(c.getColumnIndex(GAMES_COST_COLUMN))));
            	}
            }           
            gameInfo.setTags(convertStringToTagsContainer(c.getString(c.getColumnIndex(GAMES_TAGS_COLUMN))));
            gameInfo.setUrl(c.getString(c.getColumnIndex(GAMES_URL_COLUMN)));
            gameInfo.setVersion(c.getString(c.getColumnIndex(GAMES_VERSION_COLUMN)));
        }
        
        c.close();
        return gameInfo;
    }

    /**
     * Like the tag reader: null or empty input gives an empty list, and empty segments are
     * skipped.
     */
    private List<String> convertStringToScreensContainer(String screensString) {
        StringTokenizer st = new StringTokenizer(screensString == null ? "" : screensString,";");
        List<String> screensContainer = new ArrayList<String>();
        
        while (st.hasMoreTokens()) {
            screensContainer.add(st.nextToken());
        }
        
        return screensContainer;
    }

    public Price convertStringToPricePrice(String priceString) {
    	// Expects two space-separated tokens, amount then currency: "4 EUR" gives a Price built
    	// from "4" with currency "EUR". With fewer tokens nextToken throws NoSuchElementException,
    	// and extra tokens are ignored.
    	StringTokenizer st = new StringTokenizer(priceString, " ");
    	Price mPrice = new Price(st.nextToken());
    	mPrice.setCurrency(st.nextToken());
		return mPrice;
	}
    
    public boolean checkForGamesUpdates() throws NoDatabase {
        // True when any game still carries the text flag 'true'.
        Cursor c = mDataBase.query(TABLE_GAMES, null, GAMES_NEW_FLAG_COLUMN + "='true'", null, null, null, null);
        if (c.moveToFirst()) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }
    }

    public boolean checkGameFresh(String apkid) {
        // True only when this apkId exists and is still flagged new.
        Cursor c = mDataBase.query(TABLE_GAMES, null, GAMES_APK_ID_COLUMN + "=? AND " + GAMES_NEW_FLAG_COLUMN + "='true'", new String[] { String.valueOf(apkid) }, null, null, null);
        if (c.moveToFirst()) {
            c.close();
            return true;
        } else {
            c.close();
            return false;
        }    
    }

    public int getFreshGamesCount() {
        int count = 0;
        // Counts rows flagged 'true'; updateGameFlagStatus lowers this count by clearing one
        // game's flag.
        Cursor c = mDataBase.query(TABLE_GAMES, null, GAMES_NEW_FLAG_COLUMN + "='true'", null, null, null, null);
        count = c.getCount();
        
        if (count != 0) {
            c.close();
        } else {
            c.close();
            count = 0;
        }
        
        return count;
    }
    /**
     * END OF GAMES METHODS
     */ 

    @Override
    public synchronized void close() {
        // The shared static handle is closed before SQLiteOpenHelper closes its own.
        if (mDataBase != null) {
            mDataBase.close();
        }
        super.close();
    }

    
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG,"On Create");

        //Create news table
        String newsTableCreate = "create table if not exists " 
             + TABLE_NEWS
             + "("            
             + NEWS_ID + " integer primary key autoincrement, "
             + NEWS_TITLE + " text not null, "
             + NEWS_SHDC + " text default null, "
             + NEWS_GAMEAPKID + " text default null,"
             + NEWS_FLDC + " text default null, "
             + NEWS_PUBLISH_DATE + " integer not null, "
             + NEWS_EXPIRES_DATE + " integer not null, "
             + NEWS_BANNER + " text default null, "
             + NEWS_TYPE + " integer default 0, "
             + NEWS_READ + " integer default 0, "
             + NEWS_LINK + " text default null"
             + ")";
        // "if not exists" makes a repeat run leave an existing table alone. The dates are integer
        // columns, so the expiry filters compare them numerically.
        db.execSQL(newsTableCreate);

        //Create games table
        String gamesTableCreate = "create table if not exists " + TABLE_GAMES 
             + " (" 
             + GAMES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
             + GAMES_APK_ID_COLUMN + " TEXT,"
             + GAMES_VERSION_COLUMN + " TEXT,"
             + GAMES_NAME_COLUMN + " TEXT,"
             + GAMES_SHDSC_COLUMN + " TEXT,"
             + GAMES_DSC_COLUMN + " TEXT,"
             + GAMES_NEW_FLAG_COLUMN + " TEXT,"
             + GAMES_URL_COLUMN + " TEXT,"
             + GAMES_LICENSE_COLUMN + " TEXT,"
             + GAMES_ICON_URL_COLUMN + " TEXT,"
             + GAMES_DATE_COLUMN + " TEXT,"
             + GAMES_SCREENSHOTS_COLUMN + " TEXT,"
             + GAMES_SHARETEXT_COLUMN + " TEXT,"
             + GAMES_COST_COLUMN + " TEXT,"
             + GAMES_STATUS_COLUMN + " TEXT,"
             + GAMES_TAGS_COLUMN + " TEXT"
             +");";
        // Every game column is TEXT, the new flag included, which is why the queries compare it
        // with the string 'true'.
        db.execSQL(gamesTableCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
