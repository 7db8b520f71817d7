/*
 * Shows an untitled dialog that starts as a centered indeterminate spinner and, once setAnchor
 * receives an anchor, swaps in a banner view built by ViewFactory with a close image pinned to the
 * top-right corner. Touching the banner asks the shared WelberexFramework to complete that
 * anchor's offer and records the anchor id in pending. The observer, registered only between
 * onStart and onStop, acts only on a completion whose id matches pending: it opens the banner URL
 * or the offer's application, then cancels. cancel() tells the framework to remove the banner
 * before closing.
 */
package com.welberex.offerlib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welberex.offerlib.images.Base64Images;
import com.welberex.offerlib.model.WelberexAnchor;
import com.welberex.offerlib.model.WelberexBanner;
import com.welberex.offerlib.model.WelberexOffer;
import com.welberex.offerlib.utils.WelberexLog;
import com.welberex.offerlib.utils.ApplicationUtils;

final class BannerDialog extends Dialog implements MediaPlayer.OnErrorListener {

    /**
     * Close-image padding in density-independent pixels; createCrossView scales it by screen
     * density.
     */
    protected static final int CROSS_PADDING_DPI = 4;
    /**
     * Fixed ids let setMainView, setCrossView and setAnchor find views again with findViewById, so
     * all four values must stay distinct.
     */
    protected static final int MAIN_VIEW_ID = 32167;
    protected static final int CROSS_VIEW_ID = 32168;
    protected static final int PROGRESS_VIEW_ID = 32169;
    protected static final int CONTENT_VIEW_ID = 32170;

    /**
     * A banner on the completed anchor takes precedence over its offer; if the anchor has neither,
     * the dialog still cancels.
     */
    private final WelberexObserver observer = new WelberexObserver.SimpleWelberexObserver() {
        public void onAnchorCompleted(String anchorId, WelberexAnchor anchor) {
            WelberexLog.i("Completed anchor " + anchorId);
            // TextUtils.equals is null-safe, so completions that arrive before any touch (pending
            // still null) are ignored.
            if (anchor != null && TextUtils.equals(pending, anchorId)) {
                final WelberexBanner banner = anchor.getBanner();
                final WelberexOffer offer = anchor.getOffer();
                if (banner != null) {
                    fireBanner(banner);
                } else if (offer != null) {
                    fireOffer(offer);
                }
                cancel();
            }
        }

        // Any framework error closes the dialog, whichever anchor caused it.
        public void onError(WelberexException e) {
            WelberexLog.e("Error while completing the anchor");
            cancel();
        }
    };
    /**
     * Id of the anchor most recently touched; null until the first touch, and each touch
     * overwrites it.
     */
    private String pending;

    /**
     * Constructs the dialog.
     *
     * @param context Application context.
     */
    public BannerDialog(final Context context) {
        super(context);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final FrameLayout content = new FrameLayout(context);
        final ProgressBar bar = new ProgressBar(context);
        content.setId(CONTENT_VIEW_ID);
        bar.setId(PROGRESS_VIEW_ID);
        bar.setIndeterminate(true);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        content.addView(bar, params);

        // Content starts at the full display size in pixels, for example 1080 by 1920 on such a
        // screen.
        final ViewGroup.LayoutParams cparams = new ViewGroup.LayoutParams(getContext().getResources().
                getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().
                heightPixels);
        this.setContentView(content, cparams);

        // The window wraps its content until setAnchor widens it to fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private ImageView createCrossView() {
        // The Base64 string is decoded by Base64Images.getBitmap into the bitmap shown in the
        // close view.
        final String closeBtn = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAJBElEQVR4Xu1aa2xU1xGeszhAshQcbNZO/7AGO0oUqiKlSloJRw6J4kdVxVL4EaU/iggR/IqclhTWa6hbvwMpVvrHlRJEpETKDyM5ieJdR31YgEQSQeqkj6D4wSIo2MZIJlrzCtnbmdFoj+45uxevfBccdWc9e8+9e+71+b6ZM+cxF/5PpSAFKUhBClKQghSkIArukJz6OvFjPDSi1qCGRdMNcHTVhOgw6sCjD4a/+F4SIKDX4qFJgIeVIsCaczpPnJngcrhiHTiaBXDwI3+zAHAYtRfJOLv4CdDAW1G3CmiYmZ6Gk5+dgP/8659wFkHTeSYpDYWYjIc3/Ah+8vjPoHRNiL3DQXaEiFY/iVB5AP87Ai/A4ejf/wrxDwcQ9BmTd5t+xyrA2ooKqP9FI1Rvfoo8hIkQEn6/qAgQqw8ogI1KMXA48t672tKgsuIGTx6ctGdsef6XUP0kEkEfB0bIwxYaI5SPAW4YcRdfnr4EfX86CF+hq0tHXxDTmgwucdfY+fIrUEJdw3EoPtQshATlA/hfUd8kq3/+2SfQ98ZBuDo3x5Dlz5t55UbrzIOI+4JBJuHRx34KKTwXT3j7jhMglh8JiMv/GcGL1TMCVyoX3tnN7avaG4gE6hJMwqUL57bU1VQfgRwlsMA+P6w8wWvgitGzzts2SpFmsJg8i7ztGBJPBigp++F7YpD8EyAyQH0e3T4beCpr4Pqarcq85k2E0l9MwilsQxHKtzdvxA8dOrQ+vwTIUEfRngNeNvCMxAZuo8/MjE2ENwkzl6Zh6bJl5eGHNvTlkQA9yVFKYbSXgGeDN6zuBqu8PlLROHiRQG1gEqhNq0pDT/cPfLAjfx7A4IH6vQx1WcELBgv4fCKzm4jbkqC4Lcf+xvEAVpc90Ipdocx3AsT6WxEETXKsgK6sb83AiuAPYN36Spe7K0M1Y0B18Z4VBFeue5Ag3/3YJrpeXLKmPLiqeGc+PKBJrE8zPMv1s4RsBrL/YC/0vfkW1NbVaZxSMmxOdbju/t5eCAoJABYJpttwm46iF4BiL9hOXuA3AY0Imef2htgW0eAZSFVVFbvnbyPNCLDBpEBE0W9YJ0p1+Z4DJglaMnpB7MP3uVxcEirHwxbfCJAxNkws88LGapIywEPa8lWVVRygAgHSAOxpboa6hnqX22OZr0WiUamnmIRKTYI9uzRpUUArTR4RlixZUoTdwC8CxPoKaEmr8dqWcDWtrLwcAWjwfORyAJqjLVBf3wAiVOZrXEdUiVYigWUPlIOa51z25Kcn6D6KBWGaF/hFQA1C4PV8NlEGMRPjY/B6TxcTJMBcAKN790JDw89JuRxQARM8lw/gMybGxgDF8gK7pNILseDK4mI8bPKLgDAAu1hW9xdxBa2Ph+Kwv7sbiwYJAnbvvn2kXGYNuMG/1tVFz/BaSlvdIIFdlEi/Z+my5QCw0UcCONLmvJoaisegp7tTPAEEqKjuFgZ4gJ6uDrrXBOnNALdxCg9EwFIioNwvAhBADqiNGcFQLAbdHR0ELgsRAl7G+C6sG8d7lIHQ7gberPhJAG9gerPv3ZRYbBA629vTQHU8CLiI6exop7oLWbxjrPqS6y+7977lvhCgAHgo8n93gVD7/EyjrTQhWjABDuqaUCjTD3bZrqKHupYW2sqSnV7gzYxUyqFr6YpRGiIbGjyef3tZW7GO69+4dvU6eEgR5CDYRo1IzY80Jd+19fWwJxoFwcmAU/I7i5Ah5ECkmYmC2GAsE6U58bFt27YpP2JAQnZnAXI0Sm0dgo8weAHoiOW1Cng86vLuSJTvBbojB88rDZXxxW9v3tTW94MAyeAYDfLe1n6mtg5e3RNJgyLVoFPQ1vYHUjxPafBacV0QwWfUe3uacRKuqGCycYeICJj0i4BhhEAZGy+X1F+ypP3N7oiAMS2cgo62Nhj86CPW9vY2JsVhdXvCrt17+FmQkXrHKOk2zn0zO+snAQOIgdJVJu1Zd2+nJidhbGzUBo9qDnWxwUG8hiQY9fDIz5i6OOnyLF0GQ7iNTNTszPQMAIz4QoAkHxKYq6N0ldjC2wvm5pLwalMTAXCBwkkOBzeupwMrXaPf3OBHR2HXK030LEHu5f4c/TlOfXfru1tz31yhm477QYD2AgDO1ZniZPBMR0jYhSQgEHbtnk6a3g6mCWTVuOg3rNNJ3UGDTya5th1jLPfHtj3LJ1cuT5PrJ3EEGPeTgF60DCUqmWVwPLyAxU3CjpdeRIBxFxRDuTQ0FKO6fI8GbzqAY1qfo/8Tm59m75k6d/Y8AMR9zQtIWvow4uZEpe0FZlfQJCSRBFzSaiCiLi/QPFBdvMcGr41v0Y5teoHBz16+NCkToP687Aojw5SSomgrXuBNghTkY4gAti87GrUJ3nR9hyM/Wv8p/u1iYjxB1qcJkO8EiBe0IhTKzVGi0puEzESIgqH6o9FZ4E2m0snSlAOUI0yI9Q/nLTkqCZJ/KKU2Umrsj13teonqkSCxzpT3rMbxTJZqon8daeFM8bWrc8nTpz45SeDR+m/nOzfYSPl5/MfEPjfEdlWxWKawZ56YMcFAmgV8Ok1+C+Xc6FenAWBMg88jAdIValISDwwS7MYaRNj4TXEEuNG9DPDV0u8n/j0yguM+DX3dd+UFCUpJneIXJMx8oS12z8jhJQnjBQkCf35i9PTMhXMEfjuN+3f8FZn48LHnKD9fhIJZWiZB8obytzBx9Ff6FRmckbLbi+WTZHkEP3TXXpIa/vTzR5YHg3+hFLUCxS8u9MtLUhmTnLm9KEWTHBrnaajjaH8dAx71eXH7Jm35u0KA3nrC/Pw7lKIOyB4f5uooXcUZGzvB521y2dnh6a3M8Eh5qPvvxGiCAp5YfnxRvShJ+XlKUVOWVmIBpasoY0Ndg/fteevaFrI0r+flRUmZckN6hoeTHB7nzaFuERGgvYFS1JSlXVlcUkp79Eop82Up9gyxtDHec4lXdbSwobm9AI8LeGZwsRJg7shuWVF8f92q1aUbKF1FGRsiBOy3pXkbi3ZyaDOD1vMS4JICvN8AvpgJsEUSlZskXVXOmlkmRUdQj3Mf91sKUpCCFKQgBSnI/wDRKD0JyeZqIQAAAABJRU5ErkJggg==";
        final ImageView view = new ImageView(getContext());
        // Converts dp to pixels: at density 2.0 the padding is round(8.0) = 8 px, and at 1.5 it is
        // 6 px.
        final int padding = Math.round(CROSS_PADDING_DPI * getContext().getResources().
                getDisplayMetrics().density);

        final Bitmap bitmap = Base64Images.getBitmap(closeBtn);
        view.setImageBitmap(bitmap);
        view.setPadding(padding, padding, padding, padding);
        // Closing through this image goes through cancel(), so the framework also removes the
        // banner.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                cancel();
            }
        });
        return view;
    }

    /**
     * A null anchor is ignored; otherwise each call sends completeOffer again for the same id.
     */
    private void fireAnchor(final WelberexAnchor anchor) {
        if (anchor != null) {
            final WelberexFramework framework = WelberexFramework.sharedFramework();
            // pending is set before completeOffer so that even a completion reported during that
            // call matches in the observer.
            pending = anchor.getId();
            framework.completeOffer(pending);
        }
    }

    private void fireBanner(final WelberexBanner banner) {
        // A null or empty URL opens nothing, though the observer still cancels the dialog.
        if (!TextUtils.isEmpty(banner.getUrl())) {
            ApplicationUtils.openBrowser(getContext(), banner.getUrl());
        }
    }

    private void fireOffer(final WelberexOffer offer) {
        ApplicationUtils.openOrInstallApplication(getContext(), offer);
    }

    /**
     * Any earlier close view with the same id is removed first so repeated setAnchor calls do not
     * stack copies; it is added after the main view, so the FrameLayout draws it on top.
     */
    private void setCrossView(final View view, final ViewGroup parent) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        view.setId(CROSS_VIEW_ID);
        if (findViewById(CROSS_VIEW_ID) != null) {
            parent.removeView(findViewById(CROSS_VIEW_ID));
        }
        parent.addView(view, params);
    }

    /**
     * Replaces any earlier banner view with this id, filling the content frame.
     */
    private void setMainView(final View view, final ViewGroup parent) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        params.gravity = Gravity.CENTER;
        view.setId(MAIN_VIEW_ID);
        if (findViewById(MAIN_VIEW_ID) != null) {
            parent.removeView(findViewById(MAIN_VIEW_ID));
        }
        parent.addView(view, params);
    }

    /**
     * Removes the banner from the framework before the normal dialog cancellation.
     */
    @Override
    public void cancel() {
        final WelberexFramework framework = WelberexFramework.sharedFramework();
        framework.removeBanner();
        super.cancel();
    }

    /**
     * Playback errors from the banner video close the dialog; returning true marks the error as
     * handled by this listener.
     */
    public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
        cancel();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        final WelberexFramework framework = WelberexFramework.sharedFramework();
        // Pairs with unregisterObserver in onStop, so completions are delivered only while the
        // dialog is started.
        framework.registerObserver(observer);
    }

    @Override
    protected void onStop() {
        final WelberexFramework framework = WelberexFramework.sharedFramework();
        framework.unregisterObserver(observer);
        super.onStop();
    }

    /**
     * A null anchor leaves the spinner showing; the content frame from the constructor must
     * already exist for the cast and lookups to work.
     */
    public void setAnchor(final WelberexAnchor anchor) {
        if (anchor != null) {
            final FrameLayout parent = (FrameLayout) findViewById(CONTENT_VIEW_ID);
            View view = ViewFactory.createBannerView(getContext(), anchor, this);
            final View cross = createCrossView();

            // Runs for every touch event of a gesture (down, move, up), so completeOffer can fire
            // several times; returning false lets the view still handle the touch itself.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    fireAnchor(anchor);
                    return false;
                }
            });

            setMainView(view, parent);
            setCrossView(cross, parent);
            // The spinner stays in the frame but is hidden once the banner is in place.
            findViewById(PROGRESS_VIEW_ID).setVisibility(View.GONE);

            // The content frame's existing layout params are switched to fill the parent, matching
            // the window change below.
            final ViewGroup.LayoutParams params = parent.getLayoutParams();
            params.width = FrameLayout.LayoutParams.FILL_PARENT;
            params.height = FrameLayout.LayoutParams.FILL_PARENT;

            getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        }
    }

}
