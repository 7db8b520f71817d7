/*
 * Holds application settings loaded from a raw properties resource and exposes them through static
 * getters. init must run before any getter, because every getter reads the shared Properties
 * field; each getter returns null when its key is absent from the file.
 */
package com.jaltezo.moregames.utils;

import android.content.Context;

import com.jaltezo.moregames.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 *Abstract class is used for reading application property from string resources
 */
public abstract class ApplicationParams {
	
	/**
	 * Null until init runs; each init call replaces it with a freshly loaded set.
	 */
	private static Properties appProperties;	
	
	public static void init(Context context){
		appProperties = new Properties();
		// An IOException while loading is rethrown as an unchecked RuntimeException, so callers
		// need no checked handling.
		InputStream rawResource = context.getResources().openRawResource(R.raw.system_strings);
        try {
            appProperties.load(rawResource);
        } catch (IOException e) {
            throw new RuntimeException("Property file was not found", e);
        }
	}
	
	public static String getNewsConnectionURL() {
		return appProperties.getProperty("newsConnectionURL");
	}
	
	public static String getGamesConnectionURL() {
		return appProperties.getProperty("gamesConnectionURL");
	}
	
	public static String getCatalog(){
		return appProperties.getProperty("marketCatalog");
	}	
	
	public static String getTwitterGroup(){
		return appProperties.getProperty("welberexTwitterAccount");
	}
	
	public static String getFacebookGroup(){
		return appProperties.getProperty("welberexFacebookGroup");
	}
	
	public static String getFacebookApp(){
		return appProperties.getProperty("welberexFacebookApp");
	}	

	public static String getPid(){
		return appProperties.getProperty("pid");
	}

	public static String getFlurryKey() {
		return appProperties.getProperty("flurryKey");
	}

	public static String getMoreGamesURL() {
		return appProperties.getProperty("moreGamesURL");
	}

}
