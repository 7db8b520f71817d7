/*
 * Holds a copy of the banner items with one size shared by all of them. Each row is a
 * PendingImageView of that size loading the banner's image URL. setItems replaces both the list
 * and the size, then redraws.
 */
package com.telbevio.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.telbevio.sdk.ui.PendingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The gallery's banners, each an image of the screen's shorter side by the banner height.
 */
public class GalleryAdapter extends BaseAdapter {
	private final Context context;
	private final List<BannerItem> items = new ArrayList<BannerItem>();
	private int height;
	private int width;

	public GalleryAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<BannerItem> list, int height, int width) {
		items.clear();
		items.addAll(list);
		this.height = height;
		this.width = width;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BannerItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when setItems reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Reuses the recycled view when it is already a PendingImageView, else creates one.
		PendingImageView image = view instanceof PendingImageView ? (PendingImageView) view : new PendingImageView(context);
		// Layout params are set on every call because a reused view may carry the size from before
		// the last setItems.
		image.setLayoutParams(new Gallery.LayoutParams(width, height));
		image.setImgUrl(getItem(position).getImageUrl());
		return image;
	}
}
