/*
 * Stand-in for the Yandex ads SDK's ExternalLinkOpener (com.yandex.metrica.ads): a link that no
 * other app takes opens in the SDK's own browser screen (AdActivity), which gets the result
 * receiver too.
 */
package com.yandex.metrica.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

final class ExternalLinkOpener {
    private ExternalLinkOpener() {
    }

    static void open(Context context, String url, ResultReceiver receiver) {
        Intent intent = new Intent(context, AdActivity.class)
                .putExtra("window_type", "window_type_browser")
                .putExtra("extra_browser_url", url)
                .putExtra("extra_receiver", receiver);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
