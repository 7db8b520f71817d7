/*
 * Adapter that shows one ImageView per URL, creating every view up front and returning the same
 * view for a position on each call. getView fills that view from ImageCache when the bitmap is
 * there. Otherwise it starts a background download whose result goes to the given CacheController,
 * and the view stays empty until a later getView finds the bitmap cached.
 */
package com.jaltezo.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	
	private List<String> mImageUrls;
	private List<ImageView> mImages = new ArrayList<ImageView>(); 
	private Activity mContext;
	private CacheController mCacheController;
	
	public ImageAdapter(List<String> imageUrls, Activity context, CacheController cacheController) {
		mImageUrls = imageUrls;
		mContext = context;
		mCacheController = cacheController;
		// One view is made per URL, so both lists share indexes; the URL list must keep its size
		// afterwards or getItem and getView lose their alignment.
		for(String curUrl : mImageUrls) {
			ImageView screen = new ImageView(mContext);
			mImages.add(screen);
		}
	}
	
	@Override
	public int getCount() {
		return mImageUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Views made here are never given an id, so this returns the default View.NO_ID for every
		// position.
		return mImages.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because each position already owns a fixed view.
		Bitmap bitmap = ImageCache.get(mImageUrls.get(position));
		View mView = null;
		if(bitmap == null) {
			// Not cached yet: start loading and show the empty view for now
			ImageCache.obtainBitmap(mImageUrls.get(position), mCacheController, mContext);
			mView = mImages.get(position);
		} else {
			ImageView screen = mImages.get(position);
			screen.setImageBitmap(bitmap);
			mView =  screen;
		}
		return mView;
	}
	
}
