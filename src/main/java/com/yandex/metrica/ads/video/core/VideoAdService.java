/*
 * Single entry point that builds one network client and one request dispatcher, then forwards
 * every block-info, video-ad and error-tracking call to that dispatcher. The instance is created
 * on the first getInstance call, when the holder class is initialized, so the construction work
 * runs at most once per class loader.
 */
package com.yandex.metrica.ads.video.core;

import com.yandex.metrica.ads.video.BlocksInfoRequest;
import com.yandex.metrica.ads.video.VideoAdRequest;
import com.yandex.metrica.ads.video.network.core.ClientConfig;
import com.yandex.metrica.ads.video.network.core.NetworkClient;
import com.yandex.metrica.ads.video.network.core.NetworkTransport;
import com.yandex.metrica.ads.video.network.RequestDispatcher;
import com.yandex.metrica.ads.video.tracking.Tracker;
import com.yandex.metrica.MetricaHelper;

/**
 * Base service class for video ads sdk
 * singleton with lazy initialization
 * through {@link #getInstance()}
 */
public class VideoAdService {

    private RequestDispatcher dispatcher;

    /**
     * use {@link #getInstance()}
     */
    private VideoAdService() {
        // The SDK key read here is used only to build the client config.
        final String sdkKey = MetricaHelper.getSdkValue("com.yandex.mobile.metrica.ads.sdk");

        final NetworkTransport networkTransport = new NetworkTransport();
        final ClientConfig clientConfig = new ClientConfig(networkTransport, sdkKey);
        final NetworkClient client = new NetworkClient(clientConfig, 1);
        // The client is connected before it is handed to the dispatcher, so calls made through any
        // public method reach a client that has already been started.
        client.connect();

        dispatcher = new RequestDispatcher();
        dispatcher.setClient(client);
    }

    public static VideoAdService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void loadBlocksInfo(BlocksInfoRequest request) {
        dispatcher.sendBlocksInfo(request);
    }

    public void loadVideoAd(VideoAdRequest adRequest) {
        dispatcher.sendVideoAd(adRequest);
    }


    public void trackError(final String url, final Tracker.ErrorListener listener) {
        dispatcher.sendError(url, listener);
    }

    /**
     * lazy initialization
     */
    private static class InstanceHolder {
        /**
         * singleton instance
         */
        private static VideoAdService INSTANCE = new VideoAdService();
    }
}
