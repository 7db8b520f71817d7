/*
 * Builds a store link for rating the app and shows a rating prompt activity until the user either
 * declines or chooses to rate. init picks the link from the type attribute of its XML node.
 * rateMyApp hands the texts and link to RateMyAppActivity, and the activity reports button choices
 * back through the package-private callbacks, which forward them to FlurryAgentWrapper. A marker
 * file in the app's files directory records that the prompt is settled.
 */
package com.telvinix.ratemyapp;

import android.content.Intent;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.flurry.FlurryAgentWrapper;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Node;

public class RateMyApp extends TelvinixWrapper {

	private static final String	RATE_MA_APP_TSTORE	= "tstore";
	private static final String	RATE_MY_APP_NAVER	= "naver";
	private static final String	RATE_MY_APP_NOOK	= "nook";
	private static final String	RATE_MY_APP_KINDLE	= "kindle";
	private static final String	RATE_MY_APP_TYPE	= "type";
	private static final String	TSTORE_PRODUCT_ID	= "product_id";
	private static final String	NOOK_EAN			= "nook_ean";
	private boolean				mIsTstore;
	private String				mLink;

	public RateMyApp(GameActivity gameActivity, TelvinixTools telvinixTools) {
		super(gameActivity, telvinixTools);
	}

	@Override
	public void init(Node xmlNode) throws TelvinixException {
		String packageName = getContext().getPackageName();
		mLink = "market://details?id=" + packageName;

		Node type = xmlNode.getAttributes().getNamedItem(RATE_MY_APP_TYPE);
		if (type != null) {
			String typeValue = type.getNodeValue().toString();

			if (typeValue.equals(RATE_MY_APP_KINDLE)) {
				mLink = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
			}

			if (typeValue.equals(RATE_MY_APP_NOOK)) {
				mLink = "http://www.barnesandnoble.com/s/?store=allproducts&keyword="	+
						Utils.getStringResource(getContext(), NOOK_EAN);
			}

			if (typeValue.equals(RATE_MY_APP_NAVER)) {
				mLink = "appstore://store?version=7&action=view&&packageName=" + packageName;
			}

			if (typeValue.equals(RATE_MA_APP_TSTORE)) {
				// For this type mLink holds a product id rather than a URL, and mIsTstore tells
				// the activity to build a store-specific intent from it.
				mLink = Utils.getStringResource(getGameActivity().getActivity(), TSTORE_PRODUCT_ID);
				mIsTstore = true;
			}

		}
	}

	/**
	 * Test if game was already rated
	 * 
	 * @return true if user rated your game otherwise false
	 */
	public boolean isRated() {
		File rated = new File(getContext().getFilesDir(), ".rated");
		return rated.exists();
	}

	@Override
	public void load() throws TelvinixException {
	}

	void onNoThanks() {
		getTelvinixTools().getWrapperInstance(FlurryAgentWrapper.class).onNoThanks();
	}

	void onRateIt() {
		getTelvinixTools().getWrapperInstance(FlurryAgentWrapper.class).onRateIt();
	}

	void onRemindMeLater() {
		getTelvinixTools().getWrapperInstance(FlurryAgentWrapper.class).onRemindMeLater();
	}

	public void rateMyApp(final String header, final String text, final String cancelText,
							final String rateText, final String remindText) {
		// The static reference is set even when the app is already rated, so the activity always
		// calls back into the latest instance.
		RateMyAppActivity.setRateMyApp(this);
		if (!isRated()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(getContext(), RateMyAppActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("header", header);
					intent.putExtra("text", text);
					intent.putExtra("cancelText", cancelText);
					intent.putExtra("rateText", rateText);
					intent.putExtra("remindText", remindText);
					intent.putExtra("rateLink", mLink);
					// These extra keys must match the ones RateMyAppActivity reads.
					intent.putExtra("isTstore", mIsTstore);
					getGameActivity().getActivity().startActivity(intent);
				}
			});
		}
	}

	public void setRated() {
		if (!isRated()) {
			try {
				File rated = new File(getContext().getFilesDir(), ".rated");
				// A failed create is ignored, which leaves isRated false, so the prompt can appear
				// again.
				rated.createNewFile();
			} catch (IOException e) {
			}
		}
	}

}
