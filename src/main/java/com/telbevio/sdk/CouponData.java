package com.telbevio.sdk;

/**
 * A coupon the player holds: its images and texts, its discount (in percent as discountType, or
 * as an amount as discountValue) or its old and new price, the points it cost, the date it is
 * valid until, and how it is used: a promo page (url) or a code with a pin and a QR image.
 */
public class CouponData {
	private String[] imageUrls;
	/**
	 * The discount and price fields are boxed, so a value the server left out reads as null, not
	 * 0.
	 */
	private Integer discountType;
	private Double discountValue;
	private Double price;
	private Double oldPrice;
	private String currency;
	private String title;
	private String information;
	/**
	 * Unlike the boxed fields above, points reads 0 when the server sends none.
	 */
	private int points;
	private SimpleDate validTime;
	private String urlText;
	private String url;
	private String qrImageUrl;
	private String code;
	private String pin;
	private boolean promo;

	public String[] getImageUrls() {
		return imageUrls;
	}

	public Integer getDiscountType() {
		return discountType;
	}

	public Double getDiscountValue() {
		return discountValue;
	}

	public Double getPrice() {
		return price;
	}

	public Double getOldPrice() {
		return oldPrice;
	}

	public String getCurrency() {
		return currency;
	}

	public String getTitle() {
		return title;
	}

	public String getInformation() {
		return information;
	}

	public int getPoints() {
		return points;
	}

	public SimpleDate getValidTime() {
		return validTime;
	}

	public String getUrlText() {
		return urlText;
	}

	public String getUrl() {
		return url;
	}

	public String getQrImageUrl() {
		return qrImageUrl;
	}

	public String getCode() {
		return code;
	}

	public String getPin() {
		return pin;
	}

	public boolean isPromo() {
		return promo;
	}
}
