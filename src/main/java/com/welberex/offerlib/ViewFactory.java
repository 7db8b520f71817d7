/*
 * Builds the main view for a banner dialog from an anchor's media: a playing VideoView if the
 * media has video, else an ImageView filled from the framework's disk cache if it has images, else
 * a blank View. Video takes precedence over images, and a null anchor yields the blank View.
 */
package com.welberex.offerlib;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.welberex.offerlib.cache.SimpleDiskCache;
import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexMedia;
import com.welberex.offerlib.utils.WelberexLog;
import com.welberex.offerlib.utils.DeviceUtils;

import java.io.IOException;

/**
 * Defines a factory class that creates the necessary views for the popup.
 */
final class ViewFactory {

    /**
     * Private so the class, which only offers a static method, cannot be instantiated.
     */
    private ViewFactory() { // A helper class
        super();
    }

    /**
     * Creates a view for the specified anchor.
     *
     * @param context     Application context.
     * @param anchor      Current anchor.
     * @param playerError Dialog notified of video playback errors.
     * @return The view.
     */
    public static View createBannerView(final Context context, final WelberexAnchor anchor,
            final BannerDialog playerError) {
        // media is null whenever anchor is null, and the branches below test anchor first.
        final WelberexMedia media = anchor != null ? anchor.getMedia() : null;
        final View view;

        if (anchor != null && media.hasVideo()) {
            final VideoView player = new VideoView(context);
            view = player;
            player.setClickable(true);
            player.setEnabled(true);
            player.setZOrderOnTop(true);
            player.setVideoURI(Uri.parse(media.getVideoUrl()));
            // Playback errors go to the dialog's onError, which cancels it.
            player.setOnErrorListener(playerError);
            player.start();
        } else if (anchor != null && media.hasImages()) {
            final ImageView image = new ImageView(context);
            view = image;

            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // With no cache, or no cached entry, the ImageView is returned without a bitmap.
            final SimpleDiskCache cache = WelberexFramework.sharedFramework().getCache();
            try {
                if (cache != null) {
                    // The hash is picked from the orientation at creation time; rotating later
                    // does not reload the other image.
                    final SimpleDiskCache.BitmapEntry bitmap = cache.getBitmap(DeviceUtils.isLandscape(context)
                            ? media.getLandscapeImageHash() : media.getPortraitImageHash());
                    if (bitmap != null) {
                        image.setImageBitmap(bitmap.getBitmap());
                    }
                }
            } catch (IOException e) {
                // A cache read failure is only logged, leaving the image empty rather than failing
                // view creation.
                WelberexLog.e("Error retrieving image from cache");
            }
        } else {
            // The blank View still gets the dialog's touch listener, so touching it still
            // completes the anchor.
            view = new View(context);
        }

        return view;
    }

}
