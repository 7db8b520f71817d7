/*
 * A tap on a gallery position looks the banner up in the fragment's adapter and opens its link
 * with the activity. Banners with a null link do nothing.
 */
package com.telbevio.sdk;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.telbevio.sdk.fragment.ZeeGalleryFragment;

/**
 * Opens the page a banner links to.
 */
public class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	private final ZeeGalleryFragment fragment;
	private final FragmentActivity activity;

	public GalleryItemClickListener(ZeeGalleryFragment fragment, FragmentActivity activity) {
		this.fragment = fragment;
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click's position indexes the same adapter that made the gallery's views.
		String link = ZeeGalleryFragment.getAdapter(fragment).getItem(position).getLink();
		if (link != null) {
			ResourceUtils.ResourceLookup.openUrl(activity, link);
		}
	}
}
