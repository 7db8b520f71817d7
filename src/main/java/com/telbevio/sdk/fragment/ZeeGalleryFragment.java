/*
 * Shows a banner gallery whose height is 40% of the screen's shorter side. On view creation it
 * builds a ZeeGallery with a GalleryAdapter and decodes a default banner drawable off the main
 * thread. On start it posts a BannerRequest to the EventBus with a GalleryLoadListener for this
 * fragment. setItems fills the adapter and starts an AutoScroller that moves the selection every
 * five seconds on the fragment's handler, and onStop cancels it.
 */
package com.telbevio.sdk.fragment;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.GalleryAdapter;
import com.telbevio.sdk.GalleryItemClickListener;
import com.telbevio.sdk.GalleryLoadListener;
import com.telbevio.sdk.BannerBitmapListener;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.BannerSize;
import com.telbevio.sdk.BannerRequest;
import com.telbevio.sdk.ImageDecoder;
import com.telbevio.sdk.ui.ZeeGallery;

import java.lang.ref.WeakReference;
import java.util.List;

public class ZeeGalleryFragment extends Fragment {
	private ZeeGallery gallery;
	private GalleryAdapter adapter;
	private AutoScroller autoScroller;
	private int screenMinSize;
	private int bannerHeight;
	/**
	 * Bound to the looper of the thread that creates the fragment; the AutoScroller is posted to
	 * and removed from this one handler.
	 */
	private Handler handler=new Handler();

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View root =       getView().getRootView();
		// Decodes the default banner again after a configuration change, passing the root view's
		// current height as the target width and bannerHeight as the target height.
		new BannerLoader(getResources(),gallery).execute(getDefaultBannerId(),root.getHeight(),bannerHeight);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FragmentActivity context = getActivity();
		DisplayMetrics metrics=getResources().getDisplayMetrics();
		// For example, a 720x1280 screen gives screenMinSize 720 and bannerHeight (int)(720*0.4f)
		// = 288.
		screenMinSize = Math.min(metrics.widthPixels, metrics.heightPixels);
		bannerHeight=(int)(screenMinSize*0.4f);
		gallery = new ZeeGallery(context);
		BannerLoader bannerLoader= new BannerLoader(getResources(),gallery);
		// The arguments are drawable id, target width and target height, in the order
		// doInBackground reads them as params[0], params[1] and params[2].
		bannerLoader.execute(getDefaultBannerId(),metrics.widthPixels,bannerHeight);
		adapter = new GalleryAdapter(context);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new GalleryItemClickListener(this, context));
		return gallery;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        gallery.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight));		

	}

	@Override
	public void onStart() {
		super.onStart();
		// Posted on every start, so returning to the foreground requests banners again.
		BannerRequest bannerRequest = new BannerRequest(10, new BannerSize(screenMinSize,bannerHeight));
		bannerRequest.setListener(new GalleryLoadListener(this));
		EventBus.getInstance().post(bannerRequest);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Also drops the delayed repost that the scroller scheduled for itself, which ends the
		// scroll chain.
		handler.removeCallbacks(autoScroller);
	}

	private int getDefaultBannerId(){
		return ResourceUtils.Lookup.getDrawableId(getActivity(), "default_banner");
	}
	
	public static final class BannerLoader extends AsyncTask<Integer, Void, Bitmap> {
		/**
		 * Held weakly so a decode still running does not keep the gallery reachable; the result is
		 * dropped if the gallery has been collected.
		 */
		private final WeakReference<ZeeGallery> galleryRef;
		private Resources resources;
		private BitmapFactory.Options options = new BitmapFactory.Options();
		
 		public BannerLoader(Resources resources, ZeeGallery gallery) {
			super();
			this.resources = resources;
			galleryRef = new WeakReference<ZeeGallery>(gallery);
		}


	@Override
		protected final Bitmap doInBackground(Integer... params) {
			Thread.currentThread().setName("BitmapWorkerTask");
			// Decodes the drawable to fit params[1] by params[2] with FIT_CENTER scaling; each
			// loader has its own options object.
			return ImageDecoder.Bitmaps.decodeResource(resources, params[1], params[2], params[0], options, ImageView.ScaleType.FIT_CENTER);
		}

		@Override
		protected final void onPostExecute(Bitmap bitmap) {
			if (galleryRef != null && bitmap != null) {
				final ZeeGallery zeeGallery = galleryRef.get();
				if (zeeGallery != null) {
					 // The bitmap is applied by a BannerBitmapListener posted to the main looper,
					 // so it runs in a later main-thread message; nothing is posted for a null
					 // bitmap or a collected gallery.
					 new Handler( Looper.getMainLooper() ).post(new BannerBitmapListener(this, zeeGallery, bitmap));
				}
			}
		}

		public static Resources getResources(BannerLoader bannerLoader) {
			return bannerLoader.resources;
		}
	}
	
	public static void setItems(ZeeGalleryFragment galleryFragment,List list, int actionBarHeight, int screenMinSize) {
		if (list == null) {
			return;
		}
		// The old scroller is removed before the items change so only the new one keeps running;
		// an empty list leaves scrolling stopped.
		galleryFragment.handler.removeCallbacks(galleryFragment.autoScroller);
		GalleryAdapter adapter = galleryFragment.adapter;
		galleryFragment.getActivity();
		adapter.setItems(list, actionBarHeight,screenMinSize);
		if (list.size() > 0 ) {
			galleryFragment.autoScroller = new AutoScroller(galleryFragment.gallery, galleryFragment.handler);
			galleryFragment.handler.post(galleryFragment.autoScroller);
		}
	}
	
	static final class AutoScroller implements Runnable {
		private Handler handler;
		private ZeeGallery gallery;

		private AutoScroller(ZeeGallery gallery, Handler handler) {
			this.gallery = gallery;
			this.handler = handler;
		}

		@Override
		public final void run() {
			// Advances one position and wraps: with 3 items and position 2 selected, 3 is not
			// below the count, so the selection returns to 0.
			int selectedItemPosition =gallery.getSelectedItemPosition()+1;
			if(selectedItemPosition<gallery.getAdapter().getCount()){
				gallery.setSelection(selectedItemPosition, true);
			}else{
				gallery.setSelection(0, true);
			}
			// Reschedules itself every 5000 ms until its callbacks are removed from the handler.
			handler.postDelayed(this, 5000L);
		}
	}

	public static GalleryAdapter getAdapter(ZeeGalleryFragment zeeGalleryFragment) {
		return zeeGalleryFragment.adapter;
	}


	public static int getScreenMinSize(ZeeGalleryFragment zeeGalleryFragment) {
		return zeeGalleryFragment.screenMinSize;
	}


	public static int getBannerHeight(ZeeGalleryFragment zeeGalleryFragment) {
		return zeeGalleryFragment.bannerHeight;
	}
	
	
}
