/*
 * Stand-in for the Yandex video ads SDK's VideoAdRequest (com.yandex.metrica.ads.video): a
 * request for a video ad; the fragment only names the type.
 */
package com.yandex.metrica.ads.video;

public final class VideoAdRequest {
}
