/*
 * Stand-in for the Yandex video ads SDK's RequestDispatcher (com.yandex.metrica.ads.video.network):
 * no video ad server stands in, so a blocks-info or video ad request is kept in standin.SdkRecord;
 * an error report is the HTTP GET of its URL.
 */
package com.yandex.metrica.ads.video.network;

import com.yandex.metrica.ads.ReportSender;
import com.yandex.metrica.ads.video.BlocksInfoRequest;
import com.yandex.metrica.ads.video.VideoAdRequest;
import com.yandex.metrica.ads.video.network.core.NetworkClient;
import com.yandex.metrica.ads.video.tracking.Tracker;

import standin.SdkRecord;

public final class RequestDispatcher {
    private NetworkClient client;

    public void setClient(NetworkClient client) {
        this.client = client;
    }

    public void sendBlocksInfo(BlocksInfoRequest request) {
        SdkRecord.add("VideoAdService.loadBlocksInfo", request.getPartnerId(), request.getCategoryId());
    }

    public void sendVideoAd(VideoAdRequest request) {
        SdkRecord.add("VideoAdService.loadVideoAd");
    }

    public void sendError(String url, Tracker.ErrorListener listener) {
        ReportSender.send(url);
    }
}
