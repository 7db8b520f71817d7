package com.telbevio.sdk;

import java.io.Serializable;
import java.util.List;

/**
 * An offer the player may buy with points: its texts and images, its price (old and new, the
 * discount in percent and the savings), the points it costs, how often it was bought and how many
 * are left (a negative count: in stock), its links and the date it is valid until.
 */
public class Offer implements Serializable {
	private String title;
	private String description;
	/**
	 * Null when the answer has no images.
	 */
	private String[] imageUrls;
	private List<String> conditions;
	private List<String> features;
	/**
	 * Boxed, so null means the server gave no price; the same holds for the new price, discount
	 * and savings.
	 */
	private Double price;
	private Double newPrice;
	private Integer discountPercent;
	private Double savings;
	/**
	 * Primitive, so a missing value reads as 0, as do the two counts.
	 */
	private int points;
	private int boughtCount;
	/**
	 * Negative means in stock rather than a count; 0 means none left, 3 means three left.
	 */
	private int stockCount;
	private String url;
	private String urlText;
	private String alternativeUrl;
	private String alternativeUrlText;
	private SimpleDate validUntil;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The offer's own array is returned, so changing it changes the offer.
	 */
	public String[] getImageUrls() {
		return imageUrls;
	}

	public List<String> getConditions() {
		return conditions;
	}

	public List<String> getFeatures() {
		return features;
	}

	public Double getPrice() {
		return price;
	}

	public Double getNewPrice() {
		return newPrice;
	}

	public Integer getDiscountPercent() {
		return discountPercent;
	}

	public Double getSavings() {
		return savings;
	}

	public int getPoints() {
		return points;
	}

	public int getBoughtCount() {
		return boughtCount;
	}

	public int getStockCount() {
		return stockCount;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlText() {
		return urlText;
	}

	public String getAlternativeUrl() {
		return alternativeUrl;
	}

	public String getAlternativeUrlText() {
		return alternativeUrlText;
	}

	public SimpleDate getValidUntil() {
		return validUntil;
	}
}
