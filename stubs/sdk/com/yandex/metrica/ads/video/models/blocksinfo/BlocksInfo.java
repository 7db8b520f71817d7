/*
 * Stand-in for the Yandex video ads SDK's BlocksInfo (com.yandex.metrica.ads.video.models.blocksinfo):
 * a partner's ad blocks; the fragment only names the type.
 */
package com.yandex.metrica.ads.video.models.blocksinfo;

public final class BlocksInfo {
}
