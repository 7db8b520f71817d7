/*
 * Reports an offer attribution to the backend. startAttributionService packs the method, offer id
 * and referrer into a "send_attribution" intent for ZaltatorService, and the worker built from
 * that intent reads the same extras back in run(). Only when a method and a non-empty offer id are
 * both present does it send a PutOffersRequest through Communicator and log a MixpanelManager
 * event (for methods 0 and 1 only). A successful backend response then asks the same service to
 * run "sync_notifications".
 */
package com.zaltator.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zaltator.entities.Id;
import com.zaltator.managers.Communicator;
import com.zaltator.managers.Logger;
import com.zaltator.managers.MixpanelManager;
import com.zaltator.messages.GsonVolleyRequest;
import com.zaltator.messages.PutOffersRequest;
import com.zaltator.messages.ZaltatorApiResponse;

import java.io.UnsupportedEncodingException;

/**
 * Runs one attribution report: reads offer id, method and referrer from the intent that started
 * ZaltatorService, then sends a PutOffersRequest and a Mixpanel event.
 */
public class AttributionWorker extends ZaltatorServiceWorker {
	
	/**
	 * These keys are shared by the writer, startAttributionService, and the reader,
	 * parseIntentParams, so renaming one side silently breaks the other.
	 */
	private static final String EXTRA_KEY_ATTRIBUTION_METHOD = "attribution_method";
	private static final String EXTRA_KEY_OFFER_ID = "offer_id";
	private static final String EXTRA_KEY_REFERRER = "referrer";

	private Intent mIntentParam;
	/**
	 * Holds -1 when the extra is absent, which parseIntentParams treats as invalid input.
	 */
	private int mAttributionMethod;
	private String mReferrer;
	private String mOfferId;

	public AttributionWorker(Context context, Intent intent) {
		super(context);
		mIntentParam = intent;
	}

	/**
	 * Fills the three fields from the intent and returns true only when the method is not -1 and
	 * the offer id is non-empty; a null referrer is allowed. For example, method 1 with offer
	 * "abc" and no referrer returns true.
	 */
	private boolean parseIntentParams() {
		boolean retVal = false;
		mAttributionMethod = mIntentParam.getIntExtra(EXTRA_KEY_ATTRIBUTION_METHOD, -1);
        mReferrer = mIntentParam.getStringExtra(EXTRA_KEY_REFERRER); 	//may be null
        mOfferId = mIntentParam.getStringExtra(EXTRA_KEY_OFFER_ID);
        
        if (mAttributionMethod != -1) {
        	if (!TextUtils.isEmpty(mOfferId)) {
        		retVal = true;
        		Logger.i("AttributionWorker", String.format("Attribution info retrieved. referrer: %s. method: %d", mReferrer, mAttributionMethod));
        	} else {
        		Logger.e("AttributionWorker", String.format("missing offerId. referrer = %s", mReferrer));
        	}        	
        } else {
        	Logger.w("AttributionWorker", "invalid intent params received. missing attributionMethod");
        }

		return retVal;
	}

	/**
	 * Reads the fields set by parseIntentParams, so it must only run after that returned true. The
	 * request is asynchronous, and its outcome arrives through the two listeners below.
	 */
	private void sendPutOffersRequest() {
		PutOffersRequest req = new PutOffersRequest(mCtx, mOfferId);
		req.state = 2;
		req.offeree_id = Id.installationId(mCtx);
		req.attributionMethod = mAttributionMethod;
		req.referrer = mReferrer;
		Response.Listener<ZaltatorApiResponse> responseListener = new Response.Listener<ZaltatorApiResponse>() {
			@Override public void onResponse(ZaltatorApiResponse response) {
				// Syncing starts only after the backend accepted the attribution; the error path
				// never triggers it.
				startSyncingService(mCtx);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null) {
					String responseBody = null;
					try {
						// Decodes the error body with the charset named in the response headers.
						// If that charset is unsupported, the exception is swallowed and
						// responseBody is logged as null.
						responseBody = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
					} catch (UnsupportedEncodingException e) {}				
					Logger.e("AttributionWorker", String.format("PutOffersResponse error. statusCode: %d", error.networkResponse.statusCode), error.getCause(), responseBody);
				} else {
					Logger.e("AttributionWorker", "PutOffersResponse error. no network response", error.getCause());
				}
			}
		}; 
		GsonVolleyRequest request = 
				new GsonVolleyRequest<>(mCtx, req, PutOffersRequest.class, ZaltatorApiResponse.class, responseListener, errorListener);

		Logger.i("AttributionWorker", "sending PutOffersRequest");
		Communicator.getInstance(mCtx).sendRequestToBackend(request);
	}

	/**
	 * The referrer is stored as a String extra because parseIntentParams reads it back with
	 * getStringExtra.
	 */
	public static void startAttributionService(Context context, int attributionMethod, String offerId, Uri referrer) {
		Intent intent = new Intent(context, ZaltatorService.class);
		intent.setAction("send_attribution");
		intent.putExtra(EXTRA_KEY_ATTRIBUTION_METHOD, attributionMethod);
		intent.putExtra(EXTRA_KEY_OFFER_ID, offerId);
		intent.putExtra(EXTRA_KEY_REFERRER, referrer.toString());
		context.startService(intent);
		Logger.v("AttributionIntentService", "sending intent to start service");
	}

	@Override
	boolean isAbleToRun() {
		return true;
	}

	@Override
	public void run() {
		Logger.v("AttributionWorker", "started");
		if (!isAbleToRun()) {
			return;
		}
		if (parseIntentParams()) {
			sendPutOffersRequest();
			// Other method values still send the request but record no event.
			if (mAttributionMethod == 0) {
				MixpanelManager.getInstance(mCtx).sendAttributionEvent(mOfferId, MixpanelManager.AttributionMethod.Installation, mReferrer);
			} else if (mAttributionMethod == 1) {
				MixpanelManager.getInstance(mCtx).sendAttributionEvent(mOfferId, MixpanelManager.AttributionMethod.DeepLink, mReferrer);
			}
		}
	}

	private void startSyncingService(Context context) {
		Logger.v("AttributionWorker", "sending sync request to ZaltatorService");
		Intent intent = new Intent(context, ZaltatorService.class);
		intent.setAction("sync_notifications");
		context.startService(intent);
	}
}
