package com.telbevio.sdk;

/**
 * A language the SDK's screens can be shown in: its locale id, name and language tag.
 */
public class Language {
	/**
	 * Passed to LocaleSettings as the locale id, with tag as its language.
	 */
	public int id;
	public String name;
	public String tag;
}
