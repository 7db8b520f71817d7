/*
 * Displays a remote image in a RoundImageView, with a preloader view shown while Picasso fetches
 * the URL. The XML constructor reads the scale type and custom attributes first, because
 * inflateViews uses them to pick the preloader layout, scale type and corner radius. Inflation
 * also creates the LoadCallback that canLoadImage requires. setImgUrl clears the image and, for a
 * non-empty URL, shows the preloader and starts loading. LoadCallback hides the preloader once
 * loading ends, falls back to the default image on error, and forwards the outcome to an optional
 * listener.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.locale.InflaterFactory;

public class PendingImageView extends LinearLayout {

    private RoundImageView imageView = null;
    private View preloader = null;
    private String imgUrl = null;
    private Callback imageLoadingListener;
    private boolean showPreloader = false;
    private int preloaderLayoutId = 0;
    /**
     * The order matches the cases in readAttributes: 0 default image, 1 showPreloader, 2 preloader
     * layout, 3 radius.
     */
    private static final String[] attrNames = {"defaultImg", "showPreloader", "preloaderLayout", "radius"};
    /**
     * Ordered like the enum values of android:scaleType (0 matrix through 7 centerInside), so an
     * attribute value indexes this array directly; for example, 6 gives CENTER_CROP.
     */
    private static final ImageView.ScaleType[] scaleTypes = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
    private float radius;
    private Callback loadCallback;
    private Drawable defaultImage;

    public PendingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readScaleType(context, attrs);
        readAttributes(context, attrs);
        inflateViews(context);
        // showPreloader only sets the initial visibility; setImgUrl shows the preloader anyway
        // whenever a load starts.
        preloader.setVisibility(showPreloader ? VISIBLE : INVISIBLE);
    }

    public PendingImageView(Context context) {
        this(context, (String) null);
    }

    /**
     * No attributes are read on this path, so the view uses FIT_XY, radius 0, no default image and
     * the stub's own preloader layout.
     */
    public PendingImageView(Context context, String imgUrl) {
        super(context);
        inflateViews(context);
        setImgUrl(imgUrl);
    }

    public void setImageLoadingListener(Callback listener) {
        imageLoadingListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public final String getImgUrl() {
        return imgUrl;
    }

    /**
     * setImageDrawable(null) hides the preloader first, and it is shown again only when a load
     * actually starts. A null or empty URL therefore leaves an empty image with no preloader.
     */
    public void setImgUrl(String url) {
        imgUrl = url;
        setImageDrawable(null);
        if (canLoadImage()) {
            preloader.setVisibility(VISIBLE);
            Picasso.with(getContext()).load(imgUrl).into(imageView, loadCallback);
        }
    }

    public final void showDefaultImage() {
        if (defaultImage != null) {
            imageView.setImageDrawable(defaultImage);
            this.invalidate();
        }
    }

    /**
     * Setting an image directly also hides the preloader, which makes isImageLoaded report true
     * for a non-empty URL.
     */
    public void setImageDrawable(Drawable d) {
        preloader.setVisibility(INVISIBLE);
        imageView.setImageDrawable(d);
    }

    public void setImageBitmap(Bitmap bitmap) {
        preloader.setVisibility(INVISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    public final View getPreloader() {
        return preloader;
    }

    /**
     * True for a non-empty URL once the preloader is no longer visible, whether loading succeeded,
     * failed, or an image was set directly.
     */
    public final boolean isImageLoaded() {
        return canLoadImage() && preloader.getVisibility() != VISIBLE;
    }

    private class LoadCallback implements Callback {

        /**
         * Alias for the enclosing view, used to reach its private fields.
         */
        private PendingImageView view = PendingImageView.this;

        @Override
        public final void onError() {
            // On a failed load the default image is shown if one was configured, and then the
            // outer listener is told.
            view.preloader.setVisibility(INVISIBLE);
            view.showDefaultImage();
            if (view.imageLoadingListener != null) {
                view.imageLoadingListener.onError();
            }
        }

        @Override
        public final void onSuccess() {
            view.preloader.setVisibility(INVISIBLE);
            view.invalidate();
            if (view.imageLoadingListener != null) {
                view.imageLoadingListener.onSuccess();
            }
        }
    }

    private boolean canLoadImage() {
        return loadCallback != null && imgUrl != null && imgUrl.length() != 0;
    }

    private void inflateViews(Context context) {
        LayoutInflater inflater = InflaterFactory.createInflater(context);
        inflater.inflate(ResourceUtils.ResourceLookup.getLayoutId(context, "pending_image_view"), this, true);

        ViewStub stub = (ViewStub)findViewById(ResourceUtils.ResourceLookup.getId(context, "zeeImagePreloader"));
        // With no preloaderLayout attribute, the stub keeps the layout it declares itself.
        if (preloaderLayoutId == 0) {
            preloaderLayoutId = stub.getLayoutResource();
        }
        stub.setLayoutResource(preloaderLayoutId);
        // inflate replaces the stub, so from here on preloader is non-null; the constructors and
        // setters rely on that.
        preloader = stub.inflate();
        imageView = (RoundImageView)findViewById(ResourceUtils.ResourceLookup.getId(context, "zeeImage"));
        imageView.setScaleType(scaleType);
        // A non-null callback is one of canLoadImage's conditions, so no load can start before
        // inflation has finished.
        loadCallback = new LoadCallback();
        // The radius is already in pixels and is truncated to an int here, so 8.6 becomes 8.
        imageView.setRadius((int)radius);
    }

    private void readScaleType(Context context, AttributeSet attrs) {
        // Reads from this view's AttributeSet, falling back to the theme.
        TypedArray scaleTypeArr = context.obtainStyledAttributes(attrs, new int[] {
                android.R.attr.layout_width,
                android.R.attr.layout_height,
                android.R.attr.scaleType
        });

        // The requested attributes are sorted by id, so index 2 is android:scaleType.
        int count = scaleTypeArr.getIndexCount();
        for (int x = 0; x < count; x++) {
            int index = scaleTypeArr.getIndex(x);
            switch (index) {
                case 2:
                    int scaleTypeIndex = scaleTypeArr.getInt(index, -1);
                    // A value of -1 falls back to FIT_XY; any value 0 to 7 picks the matching
                    // entry.
                    scaleType = (scaleTypeIndex >= 0) ? scaleTypes[scaleTypeIndex] : ImageView.ScaleType.FIT_XY;
                    break;
            }
        }
        scaleTypeArr.recycle();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceUtils.ResourceLookup.getStyleableIds(context, attrNames));
        int count = array.getIndexCount();
        for (int x = 0; x < count; x++) {
            int index = array.getIndex(x);
            switch (index) {
                case 0:
                    defaultImage = array.getDrawable(index);
                    break;
                case 1:
                    showPreloader = array.getBoolean(index, false);
                    break;
                case 2:
                    preloaderLayoutId = array.getResourceId(index, 0);
                    break;
                case 3:
                    // getDimension returns pixels, with the dimension unit already applied.
                    radius = array.getDimension(index, 0);
                    break;
            }
        }
        array.recycle();
    }

}
