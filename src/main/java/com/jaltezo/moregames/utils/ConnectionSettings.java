/*
 * Shared constants for the download service: broadcast actions, intent extra keys, request
 * parameter names and timing values in milliseconds.
 */
package com.jaltezo.moregames.utils;

public abstract class ConnectionSettings {
	
	public static final String ServiceName="com.welberex.moregames.services.MoreGamesConnectionService";
	
	public static final String BROADCAST_LOAD_GAMES="com.elinext.android.welberex.LOAD_GAMES";
	public static final String BROADCAST_CHECK_SERVER_STATUS="com.elinext.android.welberex.PING_SERVICE";
	/**
	 * Action of the broadcast that carries the fresh news and games counts.
	 */
	public static final String BROADCAST_SUBMIT_INFO="com.elinext.android.welberex.SUBMIT_STATUS";
	public static final String BROADCAST_RECIEVE_GAMES="com.elinext.android.welberex.RECIEVE_GAMES";
	/**
	 * Action of the alarm broadcast that the service both schedules and listens for.
	 */
	public static final String BROADCAST_REPEAT_DOWNLOAD= "com.elinext.android.welberex.REPEAT_DOWNLOAD";
	public static final String EXTRAS_UPDATES="updates";
	public static final String EXTRAS_NEWS="news";
	
	public final static String ExceptionConnectionLost="Connection lost";  
	public final static String ExceptionNoNetwork="No networks";  
	public final static String ExceptionServerUnavailable="Server unavailable";
	
	/**
	 * This key and those below name the POST form fields built by the service.
	 */
	public final static String UUID="uuid";
	
	public static final String PID = "pid";
	public static final String COUNTRY = "country";
	public static final String CATALOG = "catalog";
	public static final String LOCALE = "locale";
	public static final String LIMIT = "limit";
	public static final String NEWS_UPDATES_COUNT = "news_updates_count";
	public static final String GAMES_UPDATES_COUNT = "games_updates_count";

	 /**
	  * Connection and socket timeouts for the HTTP client, in milliseconds.
	  */
	 public static final int TIMEOUT_CONNECTION=5000;
	 public static final int TIMEOUT_SOCKET=5000;
	 
	 /**
	  * Pause in milliseconds before each retry of a failed download.
	  */
	 public static final long DEFAULT_TIME_TO_RECONNECT=3000;
	 
	 /**
	  * Request code of the alarm PendingIntent; scheduling and cancelling must use the same value.
	  */
	 public static final int BROADCATS_CODE = 135357;
	 
	 /**
	  * 3600000 ms is one hour between alarms; FIRST_RUN delays the first one by 1000 ms.
	  */
	 public static final int INTERVAL_HOUR = 3600000;
	 public static final int FIRST_RUN = 1000;	 

}
