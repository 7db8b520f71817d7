/*
 * Serializable value object for a news or promo item, with plain accessors, a NewsType enum
 * mapping text and integer codes, and formatted forms of the publish and expiry dates. The date
 * setters append three zeros, so the stored values are millisecond strings, which the InStyle
 * getters parse and format as MM.dd.yy. When parsing fails they return the raw stored string
 * instead.
 */
package com.jaltezo.moregames.entities;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class News implements Serializable {

	private static final long serialVersionUID = 7941442512768153270L;

	private String mTitle;
	private String mGameApkId;
	/**
	 * Description and banner URL start as empty strings, while title, apk id, type, dates and link
	 * start as null.
	 */
	private String mShortDescription = "";
	private String mFullDescription = "";
	private String mBannerUrl = "";
	/*
	 * 1 - promo
     * 2 - news
	 */
	private NewsType mNewsType;
	private String mPublishDate;
	private String mExpiresDate;
	private String mLink;
	
	/**
	 * Month.day.two-digit-year pattern, shared with NewsCursorAdapter.getFormatTime.
	 */
	public static final String  mSimpleDateFormat = "MM.dd.yy";

	public enum NewsType {
		/**
		 * These codes are the values NewsCursorAdapter compares with the user_type column.
		 */
		PROMO(1), NEWS(2), UNDEFINED(0);

		private int code;

		private NewsType(int c) {
			code = c;
		}

		public int getCode() {
			return code;
		}

		public static NewsType fromString(String status) {

			// Matching ignores case, any other text gives UNDEFINED, and a null status throws
			// NullPointerException.
			return status.equalsIgnoreCase("promo") ? PROMO
					: (status.equalsIgnoreCase("news") ? NEWS : UNDEFINED);
		}

		public static NewsType fromInt(int status) {

			// For example, 3 or -1 maps to UNDEFINED.
			return status == 1 ? PROMO : (status == 2 ? NEWS : UNDEFINED);
		}
	}

	public String getTitle() {
		return mTitle;
	}

	public String getGameApkId() {
		return mGameApkId;
	}
	
	public String getShortDescription() {
		return mShortDescription;
	}

	public String getFullDescription() {
		return mFullDescription;
	}

	public String getBannerUrl() {
		return mBannerUrl;
	}

	public NewsType getNewsType() {
		return mNewsType;
	}

	public String getPublishDate() {
		return mPublishDate;
	}
	public String getPublishDateInStyle() {
		
		String dateString;
		DateFormat f;
		try {
			 f = new SimpleDateFormat(News.mSimpleDateFormat);
			Calendar mCalendar = Calendar.getInstance(); 
			// If no publish date was set, parseLong(null) throws, and the catch returns null.
			mCalendar.setTimeInMillis(Long.parseLong(mPublishDate));
			dateString = f.format(mCalendar.getTime());		
		} catch (Exception e) {
			dateString = mPublishDate;
		}
		
		return dateString;
	}

	public String getExpiresDate() {
		return mExpiresDate;
	}
	public String getExpiresDateInStyle() {
		
		String dateString;
		DateFormat f;
		try {
			 f = new SimpleDateFormat(News.mSimpleDateFormat);
			Calendar mCalendar = Calendar.getInstance(); 
			mCalendar.setTimeInMillis(Long.parseLong(mExpiresDate));
			dateString = f.format(mCalendar.getTime());		
		} catch (Exception e) {
			dateString = mExpiresDate;
		}
		
		return dateString;
	}

	public void setTitle(String Title) {
		this.mTitle = Title;
	}

	public void setGameApkId(String gameApkId) {
		this.mGameApkId = gameApkId;
	}
	
	public void setShortDescription(String ShortDescription) {
		this.mShortDescription = ShortDescription;
	}

	public void setFullDescription(String FullDescription) {
		this.mFullDescription = FullDescription;
	}

	public void setBannerUrl(String BannerUrl) {
		this.mBannerUrl = BannerUrl;
	}

	public void setNewsType(NewsType mNewsType) {
		this.mNewsType = mNewsType;
	}

	public void setPublishDate(String PublishDate) {
		// For example, "12" is stored as "12000". A null argument is stored as "null000", which
		// fails parsing, so getPublishDateInStyle returns it as is.
		this.mPublishDate = PublishDate + "000"; // - эти нули т.к. приходят все даты в секундах, а нам нужны в милисекундах(((
	}

	public void setExpiresDate(String ExpiresDate) {
		// Same seconds-to-milliseconds padding as setPublishDate, read back by
		// getExpiresDateInStyle.
		this.mExpiresDate = ExpiresDate + "000";
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String mLink) {
		this.mLink = mLink;
	}
}
