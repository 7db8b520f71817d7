/*
 * Stand-in for the Yandex video ads SDK's RequestListener (com.yandex.metrica.ads.video): told of
 * a request's answer; the fragment only names the type.
 */
package com.yandex.metrica.ads.video;

public interface RequestListener<T> {
}
