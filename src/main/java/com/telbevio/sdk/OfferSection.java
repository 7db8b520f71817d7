package com.telbevio.sdk;

/**
 * A field the offers are sorted by, ascending or descending; its title is the string resource
 * named by titleKey.
 */
public class OfferSection {
	/**
	 * The id that FilterState's sort and descending lists hold.
	 */
	public int id;
	public String titleKey;
	public String title;
	public boolean descending;
}
