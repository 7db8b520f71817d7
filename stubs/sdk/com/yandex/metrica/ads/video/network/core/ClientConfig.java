/*
 * Stand-in for the Yandex video ads SDK's ClientConfig (com.yandex.metrica.ads.video.network.core):
 * a network client's transport and SDK key.
 */
package com.yandex.metrica.ads.video.network.core;

public final class ClientConfig {
    final NetworkTransport transport;
    final String sdkKey;

    public ClientConfig(NetworkTransport transport, String sdkKey) {
        this.transport = transport;
        this.sdkKey = sdkKey;
    }
}
