/*
 * Immutable record of an app: its identifier, title, and Google and Apple package names.
 */
package com.welberex.offerlib.model;

public class WelberexApp {
	
	private final String id;
	private final String title;
	private final String googlePackage;
	private final String applePackage;
	
	/**
	 * Arguments are stored as given, with no null checks; google and apple fill the two package
	 * fields.
	 */
	public WelberexApp(String id, String title, String google, String apple) {
		this.id = id;
		this.title = title;
		this.googlePackage = google;
		this.applePackage = apple;
	}
	
	public String getApplePackage() {
		return applePackage;
	}

	public String getGooglePackage() {
		return googlePackage;
	}
	
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
