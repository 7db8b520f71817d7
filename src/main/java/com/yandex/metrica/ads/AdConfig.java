package com.yandex.metrica.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.yandex.metrica.ads.utils.ScreenUtils;
import com.yandex.metrica.ads.utils.logger.AdLogger;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.List;

/**
 * Ad parameters container.
 */
public final class AdConfig implements Serializable {
    private static final long serialVersionUID = 1011982541460209608L;
    static final Integer MAX_PERCENT = 100;
    /**
     * Marked transient, so size is null after deserialization and fitsAdSize would then throw on
     * it.
     */
    private transient AdSize size;
    private String blockId;
    private int width;
    private int height;
    private AdType adType;
    private String title;
    private String subtitle;
    private List<String> showNotices;
    private List<Long> noticeDelays;
    private List<Integer> visibilityPercents;
    private String sessionData;
    private int refreshPeriod;
    private int reloadTimeout;
    /**
     * The default is 2. parseHeaders and reset both enforce this as the lower bound.
     */
    private int prefetchCount = 2;
    private boolean clickThrough;

    AdConfig() {
        // After reset the refresh period is 0, so a new config starts with 60 seconds here, while
        // a config cleared by reset alone has no auto-refresh.
        reset();
        setRefreshPeriod(60);
    }

    /**
     * @param context Context to use
     * @return Returns an integer in pixels
     */
    int getWidthPx(Context context) {
        return ScreenUtils.dpToPx(context, width);
    }

    /**
     * @param context     Context to use
     * @param orientation The orientation value to match. Can be {@link Configuration#ORIENTATION_PORTRAIT} or
     *                    {@link Configuration#ORIENTATION_LANDSCAPE}
     * @return Returns -1 if the ad fits both or neither of the screen and the swapped screen, 1 if it fits only
     * the screen and the orientation is portrait or fits only the swapped screen and the orientation is not
     * portrait, otherwise 0
     */
    int getOrientationMatch(Context context, int orientation) {
        int result = 0;

        boolean doesFitsScreen = fitsScreen(context);
        boolean doesFitsSwappedScreen = fitsScreenSwapped(context);
        // Fitting both ways or neither way means orientation does not matter, shown by -1. For
        // example, an ad fitting only 1080x1920 portrait bounds gives 1 for portrait and 0 for
        // landscape.
        if (doesFitsScreen == doesFitsSwappedScreen) {
            result = -1;
        } else if (doesFitsSwappedScreen) {
            if (Configuration.ORIENTATION_PORTRAIT != orientation) {
                result = 1;
            }
        } else {
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                result = 1;
            }
        }

        return result;
    }

    /**
     * @param refreshPeriod Period in seconds to automatic reload ad
     * @return this instance
     */
    AdConfig setRefreshPeriod(int refreshPeriod) {
        this.refreshPeriod = refreshPeriod;
        return this;
    }

    /**
     * Sets an ad size
     *
     * @param size Any size from {@link AdSize}
     * @return This instance
     */
    AdConfig setAdSize(AdSize size) {
        // Size and block ID are write-once. A second call throws instead of overwriting the value;
        // reset is the only way to clear them.
        if (size == null) {
            throw new IllegalArgumentException("Ad size can't be null or empty.");
        } else if (this.size != null) {
            throw new IllegalArgumentException("Ad size can't be set twice.");
        } else {
            this.size = size;
            return this;
        }
    }

    /**
     * Sets a Block ID for this ad configuration
     *
     * @param blockId Block ID
     * @return This instance
     */
    AdConfig setBlockId(String blockId) {
        if (TextUtils.isEmpty(blockId)) {
            throw new IllegalArgumentException("Block ID can't be null or empty.");
        } else if (!TextUtils.isEmpty(this.blockId)) {
            throw new IllegalArgumentException("Block ID can't be set twice.");
        } else {
            this.blockId = blockId;
            return this;
        }
    }

    /**
     * @return Block ID for this ad configuration
     */
    String getBlockId() {
        return blockId;
    }

    /**
     * Parses headers from response and use them to tune object
     *
     * @param context     Context to use
     * @param connection  {@link HttpURLConnection} object with ready response
     */
    void parseHeaders(Context context, HttpURLConnection connection) {
        // Every field below is replaced from the response, so values set earlier (refresh period
        // included) are overwritten by whatever the header parsing gives.
        width = ResponseHeaders.getInt(connection, ResponseHeaders.YMAD_HEADER_WIDTH);
        height = ResponseHeaders.getInt(connection, ResponseHeaders.YMAD_HEADER_HEIGHT);
        refreshPeriod = ResponseHeaders.getInt(connection, ResponseHeaders.YMAD_REFRESH_PERIOD);
        reloadTimeout = ResponseHeaders.getInt(connection, ResponseHeaders.YMAD_RELOAD_TIMEOUT);
        showNotices = ResponseHeaders.getList(connection, ResponseHeaders.YMAD_SHOW_NOTICE);
        noticeDelays = ResponseHeaders.getList(connection, ResponseHeaders.YMAD_NOTICE_DELAY, new NoticeDelayParser());
        visibilityPercents = ResponseHeaders.getList(connection, ResponseHeaders.YMAD_VISIBILITY_PERCENT, new VisibilityPercentParser());
        ResponseHeaders.getList(connection, ResponseHeaders.YMAD_CLICK_THROUGH);

        // The type comes from the ad-type header. Its mapping to AdType, including unknown values,
        // is decided by AdType.fromString.
        adType = AdType.fromString(ResponseHeaders.getString(connection, ResponseHeaders.YMAD_TYPE));

        // Prefetch count is at least 2
        final int prefetchCount = ResponseHeaders.getInt(connection, ResponseHeaders.YMAD_PREFETCH_COUNT);
        // Any value of 2 or less, including a missing header read as 0, becomes 2.
        this.prefetchCount = prefetchCount <= 2 ? 2 : prefetchCount;

        String sessionData = ResponseHeaders.getString(connection, ResponseHeaders.YMAD_SESSION_DATA);
        Object[] logArgs = {ResponseHeaders.YMAD_SESSION_DATA.getKey(), sessionData};
        AdLogger.logHeaders();

        SharedPreferences sharedPreferences = context.getSharedPreferences("YadPreferenceFile", Context.MODE_PRIVATE);
        // commit() writes synchronously on the calling thread. Only the preferences entry is
        // updated; the sessionData field is left unchanged.
        sharedPreferences.edit().putString("SessionData", sessionData).commit();
    }

    public void setClickThrough(boolean clickThrough) {
        this.clickThrough = clickThrough;
    }

    /**
     * @param context Context to use
     * @return Returns an integer in pixels
     */
    int getHeightPx(Context context) {
        return ScreenUtils.dpToPx(context, height);
    }

    /**
     * Sets a title of ad
     *
     * @param title Title
     * @return This instance
     */
    AdConfig setTitle(String title) {
        // Null or empty values are ignored and keep the previous title instead of clearing it.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        return this;
    }

    /**
     * @return Title of ad
     */
    String getTitle() {
        return title;
    }

    /**
     * @return sessionData to ad request
     */
    String getSessionData() {
        return sessionData;
    }

    /**
     * Sessiondata returned from server
     */
    void setSessionData(String sessionData) {
        // Null or empty input keeps the old value; only reset clears it.
        if (!TextUtils.isEmpty(sessionData)) {
            this.sessionData = sessionData;
        }
    }

    /**
     * @param context Context to use
     * @return Returns true if the ad has a size and its width and height do not exceed the width and height of
     * screen otherwise false
     */
    boolean fitsScreen(Context context) {
        // Width and height are in dp, and they are compared directly with ScreenUtils screen
        // dimensions.
        return hasSize()
                && width <= ScreenUtils.getScreenWidth(context)
                && height <= ScreenUtils.getScreenHeight(context);
    }

    /**
     * Sets a subtitle of ad
     *
     * @param subtitle Subtitle to set
     * @return This instance
     */
    AdConfig setSubtitle(String subtitle) {
        if (!TextUtils.isEmpty(subtitle)) {
            this.subtitle = subtitle;
        }
        return this;
    }

    /**
     * @param context Context to use
     * @return Returns true if the ad has a size and its width and height do not exceed the height and width of
     * screen otherwise false
     */
    boolean fitsScreenSwapped(Context context) {
        return hasSize()
                && width <= ScreenUtils.getScreenHeight(context)
                && height <= ScreenUtils.getScreenWidth(context);
    }

    /**
     * @return Subtitle of ad
     */
    String getSubtitle() {
        return subtitle;
    }

    /**
     * @return Ad size instance {@link AdSize} if set otherwise null
     */
    AdSize getSize() {
        return size;
    }

    /**
     * @param context Context to use
     * @return Returns true if the ad has a size and its width and height do not exceed the width and height of
     * container otherwise false
     */
    boolean fitsAdSize(Context context) {
        // Throws NullPointerException when a size exists but no AdSize was set, because hasSize
        // checks only width and height.
        return hasSize()
                && width <= size.getWidthInPixels(context)
                && height <= size.getHeightInPixels(context);
    }

    /**
     * @return Boolean true if block ID is not null or empty
     */
    boolean hasBlockId() {
        return !TextUtils.isEmpty(blockId);
    }

    /**
     * @param context Context to use
     * @return Returns true if method {@link #fitsAdSize(android.content.Context)} and {@link #fitsScreen(android.content.Context)}
     * returns true otherwise false
     */
    boolean isDisplayable(Context context) {
        return fitsAdSize(context) && fitsScreen(context);
    }

    /**
     * @return Boolean true if title is not null or empty
     */
    boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    /**
     * @return Boolean true if subtitle is not null or empty
     */
    boolean hasSubtitle() {
        return !TextUtils.isEmpty(subtitle);
    }

    /**
     * @return Width of ad set in dp
     */
    int getWidth() {
        return width;
    }

    /**
     * @return Height of ad set in dp
     */
    int getHeight() {
        return height;
    }

    /**
     * @return Current value of visibility percents
     */
    public List<Integer> getVisibilityPercents() {
        return visibilityPercents;
    }

    /**
     * @return Period in seconds
     */
    int getRefreshPeriod() {
        return refreshPeriod;
    }

    /**
     * @return Period of automatic reload ad in seconds converted to milliseconds
     */
    int getRefreshMillis() {
        // Seconds to ms. For example, 60 becomes 60000. The int product overflows above about
        // 2147483 seconds.
        return refreshPeriod * 1000;
    }

    /**
     * @return Timeout in milliseconds ad must be automatically reloaded
     */
    int getReloadTimeoutMillis() {
        return reloadTimeout * 1000;
    }

    /**
     * @return Boolean true if automatic reload period set
     */
    boolean hasRefreshPeriod() {
        return refreshPeriod > 0;
    }

    /**
     * @return Boolean true if width and height set
     */
    boolean hasSize() {
        return width > 0 && height > 0;
    }

    /**
     * Returns list of url to inform server that ad was shown
     *
     * @return List of url or null if there are no info about show notice urls
     */
    List<String> getShowNotices() {
        return showNotices;
    }

    /**
     * @return Value of prefetch count, default is 2
     */
    int getPrefetchCount() {
        return prefetchCount;
    }

    /**
     * @return Ad type.
     */
    AdType getType() {
        return adType;
    }

    /**
     * Clears ad properties
     *
     * @return This instance
     */
    AdConfig reset() {
        // Leaves noticeDelays and visibilityPercents unchanged, so they keep values from the last
        // parsed response.
        blockId = null;
        title = null;
        size = null;
        width = 0;
        height = 0;
        adType = null;
        subtitle = null;
        showNotices = null;
        sessionData = null;
        refreshPeriod = 0;
        reloadTimeout = 0;
        prefetchCount = 2;
        clickThrough = false;
        return this;
    }

    public List<Long> getNoticeDelays() {
        return noticeDelays;
    }

    public boolean isClickThrough() {
        return clickThrough;
    }
}
