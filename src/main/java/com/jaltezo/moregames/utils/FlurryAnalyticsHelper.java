/*
 * String constants naming analytics events and their labels.
 */
package com.jaltezo.moregames.utils;

/**
 * Abstract class that consist event IDs for analysing events
 */
public abstract class FlurryAnalyticsHelper {
	public final static String App="App";
	public final static String News="news";	
	public final static String ExitEvent="Exit Event";
	public final static String SettingsEvent="Check Settings Event";
	public final static String AppMarketEvent="Go to Android Market";
	public final static String AppViewEvent="App info";
	public final static String AppShareEvent="App share";
	public final static String OfflineEvent="Enable offline mode";
	public final static String RetryEvent="Retry";
	public final static String CategoryEvent="Category";
	public final static String BackEvent="Back";
	public final static String StartedFromEvent="Started From Application";
	public final static String TwitterGroupEvent="Go to Welberex Group in twitter";
	public final static String AppPlayEvent="Start app";
	public final static String AppViewScreenshots="App view screenshots";
	public final static String FacebookViewEvent="Go to Welberex Group in facebook";	
	public final static String NewsViewEvent="View full news";
	public final static String SocialNetworkGroupEvent="Open Group in social Network";
	public final static String TabEvent="More Games view tabs";
	public final static String TabEvent_TAB="Tab";
	/**
	 * The open and close labels extend the Category text of CategoryEvent.
	 */
	public final static String CategoryEvent_OPEN="Category Opened";
	public final static String CategoryEvent_CLOSED="Category Closed";
	
	/**
	 * Tab labels indexed by position, 0 Hot through 3 My Games as the trailing comments note;
	 * reordering the array changes which label each index yields.
	 */
	public static final String[] TabEvent_TABMas={
		"Hot", // 	0
		"All Games", //	1
		"News", //		2
		"My Games", //	3
	};
	
}
