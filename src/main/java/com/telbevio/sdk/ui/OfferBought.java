/*
 * Panel shown after an offer is bought. It inflates its layout through a localized inflater, hooks
 * the exit button to OfferExitListener and finds the PromoCode view that displays the code. show()
 * makes it visible and plays the platform's slide-in-from-bottom animation, while the static
 * hide() sets GONE at once without animation.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telbevio.sdk.CouponData;
import com.telbevio.sdk.OfferExitListener;
import com.telbevio.sdk.ResourceUtils.ResourceLookup;
import com.telbevio.sdk.locale.InflaterFactory;

public class OfferBought extends LinearLayout {

	private PromoCode codeView;

	public OfferBought(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = InflaterFactory.createInflater(context);
		inflater.inflate(ResourceLookup.getIdentifier(context, "layout", "offer_bought"), this);

		Button button = (Button) findViewById(ResourceLookup.getViewId(context, "cuponExitButton"));
		button.setOnClickListener(new OfferExitListener(this));

		codeView = (PromoCode) findViewById(ResourceLookup.getViewId(context, "offerBoughtCodeLayout"));
	}

	public void setCode(CouponData data) {
		// Promo coupons fill the promo fields; every other coupon shows a code and pin. data must
		// not be null.
		if (data.isPromo()) {
			codeView.setPromoValues(getContext(), data);
		} else {
			codeView.setCodeAndPinValues(getContext(), data);
		}
	}

	public final void show() {
		setVisibility(VISIBLE);

		Animation animation = AnimationUtils.makeInChildBottomAnimation(getContext());

		startAnimation(animation);
	}

	public static void hide(OfferBought offerBought) {
		offerBought.setVisibility(GONE);
	}
}
