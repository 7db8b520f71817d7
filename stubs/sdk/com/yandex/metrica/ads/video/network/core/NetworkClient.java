/*
 * Stand-in for the Yandex video ads SDK's NetworkClient (com.yandex.metrica.ads.video.network.core):
 * connect is kept in standin.SdkRecord with the client's SDK key and thread count.
 */
package com.yandex.metrica.ads.video.network.core;

import standin.SdkRecord;

public final class NetworkClient {
    private final ClientConfig config;
    private final int threads;

    public NetworkClient(ClientConfig config, int threads) {
        this.config = config;
        this.threads = threads;
    }

    public void connect() {
        SdkRecord.add("VideoAdService.connect", config.sdkKey, threads);
    }
}
