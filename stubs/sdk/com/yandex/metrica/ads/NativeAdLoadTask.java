/*
 * Stand-in for the Yandex ads SDK's NativeAdLoadTask (com.yandex.metrica.ads): the request for
 * native ads, sent to the owner's address and parsed by the owner's parser. The ad sets and the
 * callback carry nothing that this build reads.
 */
package com.yandex.metrica.ads;

import com.yandex.metrica.ads.nativeads.NativeAdCallback;
import com.yandex.metrica.ads.nativeads.NativeAdSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

final class NativeAdLoadTask extends BaseAdTask {
    NativeAdLoadTask(Set<NativeAdSet> adSets, AdRequestListener listener, NativeAdCallback callback) {
        super(listener);
    }

    @Override
    LoadTask parseResponse(AdRequestListener listener, InputStream inputStream) throws IOException {
        return listener.getParserFactory().parse(inputStream);
    }

    @Override
    protected String getUrl() {
        AdRequestListener listener = listenerRef.get();
        return listener != null ? listener.getUrl() : null;
    }
}
