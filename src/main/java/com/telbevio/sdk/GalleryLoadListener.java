/*
 * On a successful banner request, gives the fragment's gallery the banners, sized by the banner
 * height and the screen's shorter side.
 */
package com.telbevio.sdk;

import com.telbevio.sdk.fragment.ZeeGalleryFragment;

/**
 * Puts the banners the server gave into the gallery.
 */
public class GalleryLoadListener implements EventListener {
	private final ZeeGalleryFragment fragment;

	public GalleryLoadListener(ZeeGalleryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSuccess(Event event) {
		// Answers that arrive after the fragment has lost its activity are dropped.
		if (fragment.getActivity() != null) {
			ZeeGalleryFragment.setItems(fragment, ((BannerRequest) event).getBanners(),
					ZeeGalleryFragment.getBannerHeight(fragment), ZeeGalleryFragment.getScreenMinSize(fragment));
		}
	}
}
