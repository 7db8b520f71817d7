/*
 * Stand-in for the Yandex video ads SDK's Tracker (com.yandex.metrica.ads.video.tracking): the
 * fragment only names its ErrorListener.
 */
package com.yandex.metrica.ads.video.tracking;

public final class Tracker {
    private Tracker() {
    }

    public interface ErrorListener {
    }
}
