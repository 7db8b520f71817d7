/*
 * Shows one coupon the player holds. On creation it posts a CouponRequest, for the intent's id and
 * the coupon view's image size, on the event bus with a cancelable loading dialog open. showCoupon
 * then binds the returned data and fills in either the promo link or the code and pin.
 */
package com.telbevio.sdk.activity;

import com.telbevio.sdk.CouponCallback;
import com.telbevio.sdk.CouponData;
import com.telbevio.sdk.CouponHost;
import com.telbevio.sdk.CouponRequest;
import com.telbevio.sdk.EventBus;
import com.telbevio.sdk.LoadingDialog;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.ui.CuponF;
import com.telbevio.sdk.ui.TopMenu;

/**
 * A reward the player holds: the coupon of the id in the extra "cupon_id", with its code and pin
 * or its promo link.
 */
public class SingleRewardActivity extends AbstractActivity implements CouponHost {
	private CuponF coupon;

	@Override
	protected final int getLayoutId() {
		return ResourceUtils.ResourceLookup.getLayout(this, "single_reward");
	}

	@Override
	protected final void initTopMenu() {
		super.initTopMenu();
		// Looked up here because loadData reads this view's image size, and AbstractActivity calls
		// initTopMenu before loadData.
		coupon = (CuponF) findViewById(ResourceUtils.ResourceLookup.getId(this, "singleRewardCoupon"));
		topMenu.setMenuType(TopMenu.LoginState.NON_LOGINED, TopMenu.MenuType.LOGINED);
	}

	@Override
	protected final void loadData() {
		// An intent without the extra asks for id -1.
		CouponRequest request = new CouponRequest(getIntent().getIntExtra("cupon_id", -1), coupon.getImageSize());
		LoadingDialog progressDialog = LoadingDialog.open(this);
		progressDialog.setCancelable(true);
		request.setCallback(new CouponCallback(this, progressDialog));
		EventBus.getInstance().post(request);
	}

	public final void showCoupon(CouponData data) {
		coupon.bindCoupon(data);
		if (data.isPromo()) {
			coupon.setPromoValues(this, data);
		} else {
			coupon.setCodeAndPinValues(this, data);
		}
	}
}
