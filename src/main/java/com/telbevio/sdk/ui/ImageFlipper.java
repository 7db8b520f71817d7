/*
 * Shows a list of remote images one after another, loading them strictly in sequence through
 * messages to its own Handler. startFlipping puts up a loading view and posts the URLs. Each
 * IMAGE_LOADED message advances currentIndex and triggers NEXT_IMAGE, which loads the next URL
 * with Picasso or, past the end, starts real flipping when more than one child exists. A default
 * image styled from XML attributes stands in when nothing loaded, and a delayed message inserts it
 * if the view is still empty after one second.
 */
package com.telbevio.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.squareup.picasso.Picasso;
import com.telbevio.sdk.ImageLoadCallback;
import com.telbevio.sdk.ResourceUtils.ResourceLookup;

public class ImageFlipper extends ViewFlipper implements Handler.Callback {

	private static final String[] attributeNames = {"defaultImg", "radius"};

	// Codes of the messages handled by this view
	private static final int SET_IMAGE_URLS = 0;
	private static final int NEXT_IMAGE = 1;
	private static final int IMAGE_LOADED = 2;
	private static final int INSERT_DEFVIEW = 3;

	private Activity activity;

	private Handler handler;

	/**
	 * Gives outside code the handler that accepts IMAGE_LOADED messages.
	 */
	public static Handler getMessageHandler(ImageFlipper view) {
		return view.handler;
	}

	private RoundImageView defaultView;

	private View loadingView;

	/**
	 * Index of the URL being loaded: -1 before a run, and equal to imageUrls.length once every URL
	 * has been tried.
	 */
	private int currentIndex;

	private String[] imageUrls;

	private int radius;

	public ImageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		readAttributes(context, attrs);
	}

	public ImageFlipper(Context context) {
		super(context);
		init(context);
	}

	public void setImageUrls(String[] urls) {
		imageUrls = urls;
	}

	@Override
	public void startFlipping() {
		// Each call restarts from scratch: the index goes back to -1 and earlier images are
		// removed before the loading view is added.
		currentIndex = -1;

		removeAllViews();

		addView(loadingView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Message msg = handler.obtainMessage(SET_IMAGE_URLS, imageUrls);

		handler.sendMessage(msg);
	}

	@Override
	public void stopFlipping() {
		super.stopFlipping();
	}

	private void init(Context context) {
		activity = ResourceLookup.getActivity(context);

		handler = new Handler(this);

		loadingView = LayoutInflater.from(getContext()).inflate(
				ResourceLookup.getIdentifier(getContext(), "layout", "pending_image_progress"), this, false);

		defaultView = new RoundImageView(getContext());

		defaultView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);

		int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
		defaultView.setLayoutParams(new ViewGroup.LayoutParams(matchParent, matchParent));

		handler.sendEmptyMessageDelayed(INSERT_DEFVIEW, 1000L);

		currentIndex = -1;

		setInAnimation(AnimationUtils.loadAnimation(getContext(),
				ResourceLookup.getResourceId(getContext(), "anim", "fade_in")));

		setOutAnimation(AnimationUtils.loadAnimation(getContext(),
				ResourceLookup.getResourceId(getContext(), "anim", "fade_out")));
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		int[] indexes = ResourceLookup.getStyleableIds(context, attributeNames);

		TypedArray array = context.obtainStyledAttributes(attrs, indexes);

		for (int i = 0, count = array.getIndexCount(); i < count; i++) {
			int index = array.getIndex(i);

			// Indexes follow the order of attributeNames: 0 is defaultImg and 1 is radius.
			switch (index) {
				case 0:
					Drawable img = array.getDrawable(index);
					defaultView.setImageDrawable(img);
					break;

				case 1:
					// The default radius is 5 dp; densityDpi / 160 gives the scale, so at 480 dpi
					// it is 15 px.
					float step = context.getResources().getDisplayMetrics().densityDpi / 160f;
					radius = array.getDimensionPixelSize(index, Math.round(5f * step));

					defaultView.setRadius(radius);
					break;
			}
		}

		array.recycle();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case SET_IMAGE_URLS: {
				imageUrls = (String[]) msg.obj;

				// With no URLs, the loading view stays in place and nothing is loaded.
				if (imageUrls == null || imageUrls.length == 0) {
					break;
				}

				// No image yet: only advances to the first index
				Message mesg = handler.obtainMessage(IMAGE_LOADED);

				handler.sendMessage(mesg);

				break;
			}
			case NEXT_IMAGE: {
				// Every URL has been tried. With two images loaded, index 2 reaches length 2 and
				// flipping starts among the children; if none loaded, the default image replaces
				// the loading view; a single image simply stays.
				if (imageUrls.length <= currentIndex) {
					if (getChildCount() > 1) {
						super.startFlipping();
					} else if (getCurrentView() == loadingView) {
						removeView(loadingView);
						addView(defaultView);
					}

				} else {
					String url = imageUrls[currentIndex];

					RoundImageView imageView = new RoundImageView(activity);
					imageView.setRadius(radius);

					imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);

					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT);

					imageView.setLayoutParams(params);

					// ImageLoadCallback receives both this flipper and the new view, which is
					// added only when an IMAGE_LOADED message carries it.
					Picasso.with(getContext()).load(url).into(imageView, new ImageLoadCallback(this, imageView));
				}

				break;
			}
			case IMAGE_LOADED: {
				android.widget.ImageView imageView = (android.widget.ImageView) msg.obj;
				// A null view only advances the index, which is how SET_IMAGE_URLS moves the run
				// from -1 to 0.
				if (imageView != null) {
					removeView(loadingView);

					addView(imageView);
					setDisplayedChild(getChildCount() - 1);
				}
				currentIndex++;

				Message mesg = handler.obtainMessage(NEXT_IMAGE);
				handler.sendMessage(mesg);
				break;
			}
			case INSERT_DEFVIEW: {

				// Added only if nothing else was, since startFlipping adds the loading view first.
				if (getChildCount() == 0) {
					addView(defaultView);
				}
			}
		}
		return true;
	}

}
