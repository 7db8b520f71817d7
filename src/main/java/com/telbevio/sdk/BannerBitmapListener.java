/*
 * Sets the decoded default banner as the gallery's background when run.
 */
package com.telbevio.sdk;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.telbevio.sdk.fragment.ZeeGalleryFragment;
import com.telbevio.sdk.ui.ZeeGallery;

/**
 * Shows the decoded default banner behind the gallery until banners cover it.
 */
public class BannerBitmapListener implements Runnable {
	private final ZeeGalleryFragment.BannerLoader loader;
	private final ZeeGallery gallery;
	private final Bitmap bitmap;

	public BannerBitmapListener(ZeeGalleryFragment.BannerLoader loader, ZeeGallery gallery, Bitmap bitmap) {
		this.loader = loader;
		this.gallery = gallery;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// Wrapping the bitmap with the loader's Resources lets the drawable scale for the screen's
		// density.
		gallery.setBackground(new BitmapDrawable(ZeeGalleryFragment.BannerLoader.getResources(loader), bitmap));
	}
}
