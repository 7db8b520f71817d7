/*
 * Coupon view that inflates the cupon_f layout and fills its content stub with either the full
 * coupon section or a custom image section. bindCoupon inflates the full section, then binds
 * images, discount, texts, points, validity and the promo code view; showCustomLayout inflates the
 * custom section instead. Later setters act on views these two methods looked up, so each must
 * come after the call that finds its view. A custom image load, on success or error, dismisses the
 * dialog held for it.
 */
package com.telbevio.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.telbevio.sdk.BannerSize;
import com.telbevio.sdk.CouponData;
import com.telbevio.sdk.CouponHost;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.StringUtils;
import com.telbevio.sdk.locale.InflaterFactory;

/**
 * Coupon layout wrapper around basic class with full info set.
 */
public class CuponF extends LinearLayout {
	private PendingImageView customImage;
	private TextView validText;
	private PromoCode promoCode;
	private LayoutInflater inflater;
	private CouponDialogHolder dialogHolder;
	private PromoCode.QrCodeClickListener qrCodeListener;

	public void setOnQrCodeClickListener (PromoCode.QrCodeClickListener listener) {
		// Read only inside bindCoupon, so it must be set before that call to reach the promo code
		// view.
		qrCodeListener = listener;
	}

	public CuponF (Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	public CuponF (Context context) {
		super(context);
		inflateLayout();
	}

	private void inflateLayout () {
		final Context context = getContext();
		inflater = InflaterFactory.createInflater(context);
		inflater.inflate(ResourceUtils.ResourceLookup.getIdentifier(context, "layout", "cupon_f"), this);
	}

	public final void bindCoupon (final CouponData couponData) {
		final Context context = getContext();

		//show full, no scrolling section
		ViewStub contentStub = (ViewStub) findViewById(ResourceUtils.ResourceLookup.getId(context, "cupon_content"));
		// Once a ViewStub inflates it is replaced in the hierarchy, so a second lookup returns
		// null and no section is inflated again; showCustomLayout uses the same stub, so whichever
		// runs first decides the section.
		if (contentStub != null) {
			contentStub.setLayoutResource(ResourceUtils.ResourceLookup.getLayout(context, "cupon_full_inc"));
			// ViewStub.setLayoutInflater exists from API level 16; below that the stub uses its
			// default inflater instead of the one from InflaterFactory.
			if (ResourceUtils.ResourceLookup.isSdkAtLeast(16)) {
				contentStub.setLayoutInflater(inflater);
			}
			contentStub.inflate();
		}

		//image
		ImageFlipper flipper = (ImageFlipper) findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponImage"));
		flipper.setImageUrls(couponData.getImageUrls());
		flipper.startFlipping();


		//discount
		OfferDiscount discount = (OfferDiscount) findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponDiscount"));
		discount.setOffer(couponData.getDiscountType(), couponData.getOldPrice(), couponData.getPrice(), couponData.getDiscountValue(), couponData.getCurrency());

		//title
		TextView title = (TextView) findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponTitle"));
		title.setText(couponData.getTitle());

		//information
		TextView information = (TextView) findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponInformation"));
		information.setText(couponData.getInformation());

		//points
		TextView points = (TextView) findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponPoints"));
		points.setText(String.valueOf(couponData.getPoints()));

		validText = (TextView) findViewById(ResourceUtils.ResourceLookup.getId(context, "cuponValid"));
		// validText is assigned only here, so setValid needs bindCoupon to have run first.
		setValid(couponData.getValidTime().toString());

		// promoCode is found here, and setCodeAndPinValues and setPromoValues use it, so both must
		// follow bindCoupon.
		promoCode = (PromoCode) findViewById(ResourceUtils.ResourceLookup.getId(context, "promo_code_stub"));
		promoCode.setOnQrCodeClickListener(qrCodeListener);
	}

	public void setCodeAndPinValues (final Context context, final CouponData data) {
		promoCode.setCodeAndPinValues(context, data);
	}

	public void setPromoValues (final Context context, final CouponData data) {
		promoCode.setPromoValues(context, data);
	}

	public final void showCustomLayout () {
		final Context context = getContext();

		ViewStub contentStub = (ViewStub) findViewById(ResourceUtils.ResourceLookup.getId(context, "cupon_content"));
		if (contentStub != null) {
			contentStub.setLayoutResource(ResourceUtils.ResourceLookup.getLayout(context, "cupon_custom_inc"));
			contentStub.inflate();
		}

		//image
		customImage = (PendingImageView) findViewById(ResourceUtils.ResourceLookup.getId(context, "customImage"));
	}

	public void setValid (String timeString) {
		validText.setText(timeString);
	}

	public void setCouponImageUrl (String string, CouponDialogHolder h) {
		// When StringUtils.isNotEmpty rejects the URL, the holder, listener and image are left
		// unchanged.
		if (StringUtils.isNotEmpty(string)) {
			dialogHolder = h;
			// The holder is stored before loading starts, so the callback can dismiss its dialog
			// whichever way the load ends.
			customImage.setImageLoadingListener(new ImageLoadCallback());
			customImage.setImgUrl(string);
		}
	}

	public final BannerSize getImageSize () {
		// Both sizes come from dimension resources, so the size follows the device configuration,
		// not the coupon data.
		int width = ResourceUtils.ResourceLookup.getDimension(getContext(), "cupon_img_width");
		int height = ResourceUtils.ResourceLookup.getDimension(getContext(), "cupon_img_height");

		return new BannerSize(width, height);
	}

	final class ImageLoadCallback implements Callback {
		private CuponF owner = CuponF.this;

		@Override
		public final void onSuccess () {
			owner.customImage.setVisibility(View.VISIBLE);
			notifyListener();
		}

		@Override
		public final void onError () {
			// On error the default image is shown instead, and the dialog is still dismissed.
			owner.customImage.showDefaultImage();
			notifyListener();
		}

		private void notifyListener () {
			//notify listener about load
			if (owner.dialogHolder != null) {
				owner.dialogHolder.dismissDialog();
			}
		}

	}

	public static class CouponDialogHolder {
		public final Dialog dialog;

		public CouponDialogHolder (final CouponHost host, final Dialog dialog) {
			this.dialog = dialog;
		}

		public void dismissDialog () {
			dialog.dismiss();
		}

	}

}
