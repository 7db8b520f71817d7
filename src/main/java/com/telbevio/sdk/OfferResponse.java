package com.telbevio.sdk;

import java.util.List;

/**
 * The offer filter as the server gives it: the categories, locations, brands and types to choose
 * from, the fields to sort by in the order they apply, and the player's selection.
 */
public class OfferResponse {
	public List<CategoryItem> categories;
	public List<LocationItem> locations;
	public List<BrandItem> brands;
	public List<TypeItem> types;
	public List<OfferSection> sections;
	/**
	 * OfferFilter replaces a missing selection with an empty one, so it is not null there.
	 */
	public OfferFilter.FilterState selected;
}
