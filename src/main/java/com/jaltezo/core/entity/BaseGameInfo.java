/*
 * Serializable data holder for a game entry, implementing ApplicationInfo with plain getters and
 * setters for text, date, list, price, license and status fields. Identity rests on apkId alone:
 * two entries are equal when their apkIds match, whatever else differs, and the hash follows the
 * same id. Two nested enums turn status and license strings into constants, falling back to UNDEF
 * with a logged warning.
 */
package com.jaltezo.core.entity;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseGameInfo implements ApplicationInfo {

    /**
     * Also used as the log tag by both nested enums' fromString warnings.
     */
    protected static final String TAG = "Class Game";
    private static final long serialVersionUID = 4095978703256418041L;
    private String apkId;

    private String url;
    private String name;
    private String version;
    private String iconUrl;
    private List<String> tags;
    private Date created;
    /**
     * Starts as an empty list, so getScreenshots returns a usable list before any setter call;
     * setScreenshots replaces it by reference.
     */
    private List<String> screenshots = new ArrayList<String>();
    private String shareText;
    private String shortDesciption;
    private String desciption;
    /**
     * Read and written through getPrice and setPrice.
     */
    private Price cost;
    private GameLicense license;
    /**
     * Every new entry has status UNDEF until setStatus is called.
     */
    private GameStatus status = GameStatus.UNDEF;

    @Override
    public String getApkId() {
        return apkId;
    }

    public void setApkId(String apkId) {
        this.apkId = apkId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public GameLicense getLicense() {
        return license;
    }

    public void setLicense(GameLicense license) {
        this.license = license;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShortDesciption() {
        return shortDesciption;
    }

    public void setShortDesciption(String shortDesciption) {
        this.shortDesciption = shortDesciption;
    }

    public String getDesciption() {
        return desciption;
    }

    public void setDesciption(String desciption) {
        this.desciption = desciption;
    }

    public Price getPrice() {
        return cost;
    }

    public void setPrice(Price cost) {
        this.cost = cost;
    }

    public GameStatus getStatus() {
        return status;
    }

    public void setStatus(GameStatus status) {
        this.status = status;
    }

    /**
     * Compares apkId only, so any two BaseGameInfo objects, even of different subclasses, are
     * equal when their ids match. The argument's apkId must be non-null, or the call throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o != null) {
            if(o instanceof BaseGameInfo) {
                result = ((BaseGameInfo) o).apkId.equals(apkId);
            }
        }
        return result;
    }

    /**
     * Hashes the same field equals compares, so apkId must be set before an entry is put in a
     * hash-based set or map.
     */
    @Override
    public int hashCode() {
        return apkId.hashCode();
    }

    public static enum GameStatus {

        NOT_SENT, NEW, BILLED, FAILED, PENDING, INSTALLED, UNDEF, LOADING, NEW_UPDATE;

        /**
         * Matching ignores case, so "Pending" and "PENDING" both give PENDING. Any other text,
         * including "undef", logs a warning and gives UNDEF. str must be non-null.
         */
        public static GameStatus fromString(String str) {
            GameStatus result;
            if(str.equalsIgnoreCase("not_sent")) {
                result = NOT_SENT;
            } else if(str.equalsIgnoreCase("new")) {
                result = NEW;
            } else if(str.equalsIgnoreCase("billed")) {
                result = BILLED;
            } else if(str.equalsIgnoreCase("failed")) {
                result = FAILED;
            } else if(str.equalsIgnoreCase("pending")) {
                result = PENDING;
            } else if(str.equalsIgnoreCase("installed")) {
                result = INSTALLED;
            } else if(str.equalsIgnoreCase("loading")) {
                result = LOADING;
            } else if(str.equalsIgnoreCase("new_update")) {
                result = NEW_UPDATE;
            } else {
                Log.w(TAG, "game status is undefined");
                result = UNDEF;
            }
            return result;
        }
    }

    public static enum GameLicense {

        PAID, FREE, UNDEF;

        /**
         * Same scheme as GameStatus.fromString: "Free" gives FREE, and anything other than paid or
         * free logs a warning and gives UNDEF.
         */
        public static GameLicense fromString(String str) {
            GameLicense result;
            if(str.equalsIgnoreCase("paid")) {
                result = PAID;
            } else if(str.equalsIgnoreCase("free")) {
                result = FREE;
            } else {
                Log.w(TAG, "Game license is undefined");
                result = UNDEF;
            }
            return result;
        }
    }
}
