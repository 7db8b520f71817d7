package com.telbevio.sdk;

/**
 * The flyer the server offers the player: a coupon to redeem (a reward for points when it is a
 * push reward), or, when notified, a reminder of a reward the player has, with its brand and
 * discount (in percent as discountType, or as an amount as discount, or an old and new price).
 */
public class FlyerData {
	/**
	 * A FlyerData made with new, as when the flyer could not be asked for, reads as neither
	 * available nor notified.
	 */
	private boolean available;
	private boolean notified;
	private boolean pushReward;
	private int id;
	private String title;
	private String description;
	private String imageUrl;
	private String reminderText;
	private Brand brand;
	/**
	 * The discount and price fields are boxed, so a value the server left out reads as null, not
	 * 0; rewardId and rewardPoints read 0 instead.
	 */
	private Double discount;
	private Integer discountType;
	private Double oldPrice;
	private Double newPrice;
	private String currency;
	private String buttonText;
	private int rewardId;
	private String linkUrl;
	private int rewardPoints;

	public boolean isAvailable() {
		return available;
	}

	public boolean isNotified() {
		return notified;
	}

	public boolean isPushReward() {
		return pushReward;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getReminderText() {
		return reminderText;
	}

	public Brand getBrand() {
		return brand;
	}

	public Double getDiscount() {
		return discount;
	}

	public Integer getDiscountType() {
		return discountType;
	}

	public Double getOldPrice() {
		return oldPrice;
	}

	public Double getNewPrice() {
		return newPrice;
	}

	public String getCurrency() {
		return currency;
	}

	public String getButtonText() {
		return buttonText;
	}

	public int getRewardId() {
		return rewardId;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public int getRewardPoints() {
		return rewardPoints;
	}

	/**
	 * The brand of a reminded reward, by name.
	 */
	public static class Brand {
		public String name;
	}
}
