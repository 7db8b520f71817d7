/*
 * Stand-in for the Yandex ads SDK's AdRequestListener (com.yandex.metrica.ads): what an ad
 * request asks of its owner (the address, the parser of the answer, the load task) and tells it.
 */
package com.yandex.metrica.ads;

import java.io.IOException;
import java.io.InputStream;

interface AdRequestListener {
    Parser getParserFactory();

    String getUrl();

    void onAdFailedToLoad(AdRequestError error);

    void onRawAdLoaded(String response);

    void onRawAdFailedToLoad(AdRequestError error);

    AdLoadTask createTask(AdRequestTracker tracker);

    AdLoadTask createTask(AdRequestTracker tracker, int flags);

    /** Turns the body of a successful answer into the load result. */
    interface Parser {
        LoadTask parse(InputStream body) throws IOException;
    }
}
