/*
 * Fills itself with coupon content on demand: either a clickable URL line, or a QR image together
 * with a code and an optional PIN. Each setter inflates a layout into this view and then wires the
 * views it finds by resource name to values from CouponData. A click on the QR image reaches the
 * registered QrCodeClickListener only after the image has loaded.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevio.sdk.CouponData;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.locale.InflaterFactory;

public class PromoCode extends LinearLayout {

    public PromoCode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromoCode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PromoCode(Context context) {
        super(context);
    }

    /**
     * Opens the stored URL through ResourceLookup.openUrl, using the clicked view's context.
     */
    static final class UrlClickListener implements OnClickListener {

        private String url;

        public UrlClickListener(String url) {
            this.url = url;
        }

        @Override
        public final void onClick(View v) {
            ResourceUtils.ResourceLookup.openUrl(v.getContext(), url);
        }
    }

    static final class QrImageClickListener implements OnClickListener {

        private PendingImageView imageView;
        private QrCodeClickListener listener;

        public QrImageClickListener(PendingImageView imageView, QrCodeClickListener listener) {
            this.imageView = imageView;
            this.listener = listener;
        }

        @Override
        public final void onClick(View v) {
            // Clicks are ignored while the image is still loading or when no listener was set.
            if (imageView.isImageLoaded() && listener != null) {
                listener.onQrCodeClick(imageView.getImgUrl());
            }
        }
    }

    public interface QrCodeClickListener {
        void onQrCodeClick(String imgUrl);
    }

    /**
     * This is read once, when setCodeAndPinValues builds the QR click handler, so it must be set
     * before that call to have any effect.
     */
    private QrCodeClickListener qrClickListener;

    public void setOnQrCodeClickListener(QrCodeClickListener listener) {
        qrClickListener = listener;
    }

    public void setPromoValues(Context context, CouponData value) {
        LayoutInflater inflater = InflaterFactory.createInflater(context);

        // Passing this as the root attaches the inflated views to this layout, so every call adds
        // another copy.
        inflater.inflate(ResourceUtils.ResourceLookup.getLayoutId(context, "cupon_full_url_inc"), this);

        TextView cuponUrl = (TextView) findViewById(ResourceUtils.ResourceLookup.getId(context, "cupon_url"));
        cuponUrl.setText(value.getUrlText());
        cuponUrl.setOnClickListener(new UrlClickListener(value.getUrl()));
    }

    public void setCodeAndPinValues(Context context, CouponData value) {
        LayoutInflater inflater = InflaterFactory.createInflater(context);

        inflater.inflate(ResourceUtils.ResourceLookup.getLayoutId(context, "cupon_full_promo_pin_inc"), this);

        PendingImageView cuponQRImage = (PendingImageView) findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponQRImage"));
        // The click handler is attached before loading starts, so an early click is simply ignored
        // until isImageLoaded turns true.
        cuponQRImage.setOnClickListener(new QrImageClickListener(cuponQRImage, qrClickListener));
        cuponQRImage.setImgUrl(value.getQrImageUrl());

        String code = value.getCode();
        String pin = value.getPin();

        Context ctx = getContext();

        ViewStub stub = (ViewStub) findViewById(ResourceUtils.ResourceLookup.getId(ctx, "cupon_code_stub"));

        // A null or empty PIN selects the no-PIN code layout; any other PIN selects the layout for
        // a code and a PIN.
        if (pin == null || pin.length() == 0) {
            stub.setLayoutResource(ResourceUtils.ResourceLookup.getLayoutId(ctx, "cupon_code_nopin_inc"));
        } else {
            stub.setLayoutResource(ResourceUtils.ResourceLookup.getLayoutId(ctx, "cupon_code_inc"));
        }

        // ViewStub.setLayoutInflater is only available from API 16
        if (ResourceUtils.ResourceLookup.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            stub.setLayoutInflater(inflater);
        }

        View codeView = stub.inflate();
        TextView cuponCode = (TextView) codeView.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "cuponCode"));

        TextView cuponPin = (TextView) codeView.findViewById(ResourceUtils.ResourceLookup.getId(ctx, "cuponPin"));

        // A view that is not present in the inflated layout is skipped rather than failing.
        if (cuponCode != null) {
            cuponCode.setText(code);
        }

        if (cuponPin != null) {
            cuponPin.setText(pin);
        }
    }

}
