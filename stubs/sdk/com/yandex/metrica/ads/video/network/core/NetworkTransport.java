/*
 * Stand-in for the Yandex video ads SDK's NetworkTransport (com.yandex.metrica.ads.video.network.core):
 * the way a network client reaches the video ad server, of which no stand-in exists.
 */
package com.yandex.metrica.ads.video.network.core;

public final class NetworkTransport {
}
