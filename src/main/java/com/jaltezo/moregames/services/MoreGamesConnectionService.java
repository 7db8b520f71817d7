/*
 * Keeps a local database of games and news in step with a server by downloading both lists on a
 * repeating alarm. Starting the service registers a receiver and schedules an hourly broadcast.
 * Each broadcast calls checkContent, which runs a worker thread that posts request parameters
 * through Connector, parses the XML replies with SAX and replaces the stored rows. A failed run
 * either waits for connectivity through a second receiver or retries after a pause, and every run
 * ends by broadcasting fresh-content counts read from the database. The Connector and DBManager
 * singletons obtained in onCreate are shared by the worker thread and the receivers.
 */
package com.jaltezo.moregames.services;

import static com.jaltezo.moregames.utils.ConnectionSettings.*;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.jaltezo.core.exceptions.NoDatabase;
import com.jaltezo.core.exceptions.NoNetworkConnectionException;
import com.jaltezo.core.exceptions.ServerUnavailableException;
import com.jaltezo.core.utils.Uuid;
import com.jaltezo.moregames.activities.BaseActivity;
import com.jaltezo.moregames.db.DBManager;
import com.jaltezo.moregames.entities.GameInfo;
import com.jaltezo.moregames.entities.News;
import com.jaltezo.moregames.utils.ApplicationParams;
import com.jaltezo.moregames.utils.Connector;
import com.jaltezo.moregames.utils.parsers.GamesParser;
import com.jaltezo.moregames.utils.parsers.NewsParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MoreGamesConnectionService extends Service {
	
	
	private static final String TAG = "Welberex more games: ConnectionService";
	
	public static final String GAMES = "games";
	public static final String PARAMS = "params";
	
	/**
	 * Worker for the current download; checkContent replaces it once it has finished, since a
	 * Thread can be started only once.
	 */
	private ConnectionServerRunable mConnectionServerRunable;
	private Connector mConnector;
	private DBManager mDBManager;
	/**
	 * Receiver for the alarm broadcast; registered in startService and unregistered in onDestroy.
	 */
	private DownloadRepeater mRepeatDownload;
	private ConnectionListener mConnectionListener; // receiver for network connectivity changes
	/**
	 * Set in startService and reused in onDestroy to cancel the same alarm.
	 */
	private AlarmManager alarmManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only as a started service.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Received start id " + startId + ": " + intent);
        startService();
        // The alarm broadcast reaches only the receiver registered in startService, so the service
        // is asked to be recreated after being killed.
        return START_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate()...");
		// Singletons shared with the worker thread; obtained here so they exist before any
		// receiver fires.
		mConnector = Connector.getInstance(this);		
		mDBManager = DBManager.getInstance(this);
		// Created but not started, so the first checkContent sees isAlive false and starts a fresh
		// thread.
		mConnectionServerRunable = new ConnectionServerRunable();		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiverForConnection();		
		unRegisterReceiverForUpdates();
		Intent intent = new Intent(BROADCAST_REPEAT_DOWNLOAD);
		// Cancelling needs a PendingIntent that matches the scheduled one in action, request code
		// and flags, so it is rebuilt here exactly as in startService.
		alarmManager.cancel(PendingIntent.getBroadcast(this, BROADCATS_CODE, intent, PendingIntent.FLAG_IMMUTABLE));
		Log.i(TAG, "onDestroy()...");
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds the POST form for the news request; Connector.prepareParametrs drops any entry whose
	 * value is null instead of sending it.
	 */
	private Map<String, String> createNewsRequest(){
		Map <String,String> params=new HashMap<String, String>();
		params.put(LIMIT, "0");
		TelephonyManager manager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		params.put(COUNTRY, manager.getSimCountryIso());
		params.put(LOCALE,Locale.getDefault().getLanguage());
		params.put(PID, ApplicationParams.getPid());
		// The long id from Uuid is sent in its decimal string form.
		params.put(UUID, Long.toString(Uuid.getUuid(this)));
		return params;
	}
	
	
	private void startService(){
		registerReceiverForUpdates();
		Intent intent = new Intent(BROADCAST_REPEAT_DOWNLOAD);
		PendingIntent pintent = PendingIntent.getBroadcast(this, BROADCATS_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The alarm counts time since boot and wakes the device; the first broadcast comes
		// FIRST_RUN (1000 ms) from now, then one every INTERVAL_HOUR (3600000 ms, one hour).
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + FIRST_RUN, INTERVAL_HOUR, pintent);
	}
	
	/**
	 * Starts a download only when no worker is running, so alarm or connectivity triggers that
	 * overlap a download are dropped, not queued.
	 */
	public void checkContent() {
		if(!mConnectionServerRunable.isAlive()){
			mConnectionServerRunable = new ConnectionServerRunable();
			mConnectionServerRunable.start();
		}
	}
		
	/**
	 * Same form as the news request, without the limit and with the catalog from the property
	 * file.
	 */
	private HashMap<String, String> createGamesRequest(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put(PID, ApplicationParams.getPid());
		TelephonyManager manager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		params.put(COUNTRY, manager.getSimCountryIso());
		params.put(CATALOG, ApplicationParams.getCatalog());	
		params.put(LOCALE,Locale.getDefault().getLanguage());
		params.put(UUID, Long.toString(Uuid.getUuid(this)));		
		return params;
	}
	
	
	private void registerReceiverForConnection(){
		IntentFilter temp = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	    mConnectionListener = new ConnectionListener();
		this.registerReceiver(mConnectionListener, temp);
	}
	
	private void unregisterReceiverForConnection(){
		// Unregistering a receiver that is not registered throws IllegalArgumentException;
		// catching it lets this run both from the listener and from onDestroy.
		try {
		this.unregisterReceiver(mConnectionListener);
		} catch (IllegalArgumentException e) {
			Log.i(TAG, "Receiver not registered");
		}
	}
	
	private void registerReceiverForUpdates() {
		IntentFilter temp = new IntentFilter(BROADCAST_REPEAT_DOWNLOAD);
		mRepeatDownload = new DownloadRepeater();
		// Not exported, so broadcasts from other apps are not delivered to this receiver.
		this.registerReceiver(mRepeatDownload, temp, RECEIVER_NOT_EXPORTED);
	}
	
	private void unRegisterReceiverForUpdates() {
		this.unregisterReceiver(mRepeatDownload);
	}

	/**
	 * Parses the news XML on the calling thread and does not close the stream; parser and IO
	 * errors propagate, which in run leads to a retry.
	 */
	public List<News> getNews(InputStream content) throws NoNetworkConnectionException, ServerUnavailableException, ParserConfigurationException, SAXException, IOException{
		SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// keep external entities out of the server response
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			Log.w(TAG, "External entity features not supported", e);
		}
		NewsParser mNewsParser= new NewsParser();
		xr.setContentHandler(mNewsParser);
		xr.parse(new InputSource(content));
		List<News> newsContainer=mNewsParser.getNewsContainer();
		return newsContainer;
	}
	
	/**
	 * Same steps as getNews but with GamesParser; the list size is logged before returning.
	 */
	public ArrayList<GameInfo> getGames(InputStream content) throws NoNetworkConnectionException, ServerUnavailableException, ParserConfigurationException, SAXException, IOException{
		SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// keep external entities out of the server response
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			Log.w(TAG, "External entity features not supported", e);
		}
		GamesParser mGamesParser= new GamesParser();
		xr.setContentHandler(mGamesParser);
		xr.parse(new InputSource(content));
		ArrayList<GameInfo> gamesContainer = mGamesParser.getGamesContainer();
		
		Log.i(TAG, "Games list size:" + gamesContainer.size());
		return gamesContainer;
	}
	
	private void sendAmount(){	
		// The current time is the reference passed to both news queries.
		Calendar updatesDate=Calendar.getInstance();		
		Intent mIntent=new Intent();
			try {
				boolean news=mDBManager.checkForNewsUpdates(updatesDate.getTimeInMillis());
				int count=mDBManager.getFreshNewsCount(updatesDate.getTimeInMillis());
				mIntent.setAction(BROADCAST_SUBMIT_INFO);			
				mIntent.putExtra(EXTRAS_UPDATES, news);
				mIntent.putExtra(NEWS_UPDATES_COUNT, count);	
				// The games count is queried without a time argument.
				int count1 = mDBManager.getFreshGamesCount();
				mIntent.putExtra(GAMES_UPDATES_COUNT, count1);
					
			} catch (NoDatabase e) {
				e.printStackTrace();
				return;
			} finally {
			
				sendBroadcast(mIntent);
		}

	}
	
	/**
	 * Fires on each alarm broadcast and hands off to checkContent.
	 */
	private class DownloadRepeater extends BroadcastReceiver {		
		@Override
		public void onReceive(Context context, Intent intent) {
    		checkContent();				
		}				
	}	
	
	private class ConnectionListener extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity broadcasts can arrive while still offline; only a CONNECTED active
			// network ends offline mode, removes this listener and restarts the download.
			if (mConnector.checkNetworkStatus()) {
				BaseActivity.setOfflineMode(false);
				unregisterReceiverForConnection();
				checkContent();
			}
			
		}
		
	}
	
	/**
	 *Run created for downloading games and news content
	 */
	public class ConnectionServerRunable extends Thread {
		/**
		 * Retry counter for this thread instance; each new worker from checkContent starts again
		 * at zero.
		 */
		private int count=0;

		@Override
		public void run() {
			InputStream responseGames = null;
			InputStream newsResp = null;
			try {
				// Reloads the property file so the URLs and parameters below are available even if
				// nothing else has called init.
				ApplicationParams.init(MoreGamesConnectionService.this);
				final String gamesUrl = ApplicationParams.getGamesConnectionURL();
				responseGames = mConnector
						.getResourcesFromResponse(gamesUrl, createGamesRequest());
				// Games are fully parsed before the news request is sent, and the database is
				// touched only after both lists are parsed, so a failure while fetching or parsing
				// leaves stored content unchanged.
				final ArrayList<GameInfo> games = getGames(responseGames);
				final String newsUrl = ApplicationParams.getNewsConnectionURL();
				newsResp = mConnector.getResourcesFromResponse(
						newsUrl, createNewsRequest());
				final List<News> news = getNews(newsResp);
				// Each list replaces its stored rows wholesale: all old rows are removed before
				// the new ones are added.
				if (news != null) {
					mDBManager.removeAllNews();
					mDBManager.addNewsList(news);
				}
				if (games != null) {
					mDBManager.removeAllGames();
					mDBManager.addGamesList(games);
				}
			} catch (NoNetworkConnectionException e) {
				Log.e(TAG, "Problem with internet connection", e);
				// Waits for connectivity instead of retrying on a timer; ConnectionListener
				// restarts the download.
				registerReceiverForConnection();		
			} catch (ServerUnavailableException e) {
				Log.e(TAG, "Problem with connection to Server", e);
				tryLoadAgain();
			} catch (NoDatabase e) {
				Log.e(TAG, "No database", e);
				tryLoadAgain();
			} catch (Exception e) {
				Log.e(TAG, "Problem with downloading and filling content", e);
				tryLoadAgain();
			} finally {
				closeQuietly(newsResp);
				closeQuietly(responseGames);
				sendAmount();
			}
		}
		
		/**
		 * Close failures are only logged, so they cannot replace the outcome of the download.
		 */
		private void closeQuietly(InputStream stream) {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.w(TAG, "Could not close response", e);
				}
			}
		}
		
		/**
		 * Retries by calling run again on this thread after DEFAULT_TIME_TO_RECONNECT (3000 ms).
		 * count is compared before it is incremented: values 0 to 3 retry, so when the fourth
		 * retry fails the value 4 exceeds 3 and the counts are broadcast instead.
		 */
		private void tryLoadAgain() {
			if(count++>3){
				 sendAmount();
			}else{
				try {
					sleep(DEFAULT_TIME_TO_RECONNECT);
				} catch (Exception ec) {}
				run();
			}			
		}	
		
	}	
}
