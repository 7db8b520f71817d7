package com.facebook.ssp.internal.util;

import com.facebook.ssp.internal.dto.AdRequest2;
import com.facebook.ssp.internal.server.AdPlacementType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility class for retaining static, global state about when ads were last fired, and
 * for preventing clients from firing requests before their timeouts have expired
 */
public class AdThrottle {

  private static Map<String, Long> timeouts = new ConcurrentHashMap<String, Long>();
  private static Map<String, Long> lastFired = new ConcurrentHashMap<String, Long>();
  private static Map<String, String> values = new ConcurrentHashMap<String, String>();

  /**
   * A stored timeout wins over the placement default.
   */
  private static long getTimeout(String key, AdPlacementType type) {
    long timeout = 0;
    if (timeouts.containsKey(key)) {
      timeout = timeouts.get(key);
    } else {
      switch(type) {
      case BANNER:
      case INSTREAM:
      case INTERSTITIAL:
        // Default timeout of 15 seconds for these placement types
        timeout = 15 * 1000;
        break;
      default:
        // Negative, so any elapsed time is at least the timeout and other placement types are
        // never throttled by default.
        timeout = -1000;
      break;
      }
    }
    return timeout;
  }

  /**
   * Note that the timeout window will restart from the time {@link AdThrottle#markFired(AdRequest2)}
   *   is called, not from the time setTimeout() is called.
   */
  public static void setTimeout(long timeout, AdRequest2 request) {
    timeouts.put(buildKey(request), timeout);
  }

  public static void putValue(String value, AdRequest2 request) {
    if (value != null) {
      values.put(buildKey(request), value);
    }
  }

  /**
   * A key never marked fired is not throttled, whatever its timeout.
   */
  public static boolean isThrottled(AdRequest2 request) {
    String key = buildKey(request);
    if (!lastFired.containsKey(key)) {
      return false;
    } else {
      long lastFireTime = lastFired.get(key);
      long timeout = getTimeout(key, request.getPlacementType());
      // Example: fired at 10000 ms, now 20000 ms, timeout 15000: 10000 < 15000, so throttled.
      return (System.currentTimeMillis() - lastFireTime) < timeout;
    }
  }

  public static void markFired(AdRequest2 request) {
    lastFired.put(buildKey(request), System.currentTimeMillis());
  }

  public static String getValue(AdRequest2 request) {
    return values.get(buildKey(request));
  }

  /**
   * Requests that match in id, type, count, size and request type share throttle state; a missing
   * size counts as 0x0.
   */
  private static String buildKey(AdRequest2 request) {
    return String.format(
      "%s:%s:%d:%d:%d:%d",
      request.getPlacementId(),
      request.getPlacementType(),
      request.adCount,
      request.getAdSize() == null ? 0 : request.getAdSize().getHeight(),
      request.getAdSize() == null ? 0 : request.getAdSize().getWidth(),
      request.getRequestType()
    );
  }
}
