package com.zaltator.components;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zaltator.api.ZaltatorListener;
import com.zaltator.api.ZaltatorSDK;
import com.zaltator.entities.Id;
import com.zaltator.managers.AsyncCallbacksHelper;
import com.zaltator.managers.Logger;
import com.zaltator.managers.MixpanelManager;
import com.zaltator.managers.ZaltatorManager;
import com.zaltator.managers.ZaltatorPackageManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Shows one page of the Zaltator web app (the intent's data: a path inside the downloaded
 * package) and closes with the result the page asks for. When the package or the page is not
 * there it closes at once as unavailable, or, for a purchase with the store fallback, hands the
 * sku back to the game's own store. The page reaches the game through the "ZaltatorBridge"
 * script object: closing, and the grants and payload requests that the game's listener answers
 * through ZaltatorSDK, each answer passed to the page's named callback.
 */
public class ZaltatorActivity extends Activity {

	public static final String EXTRAS_KEY_SKU = "com.zaltator.intent.EXTRAS.SKU";
	public static final String EXTRAS_KEY_STORE_FALLBACK = "com.zaltator.intent.EXTRAS.STORE_FALLBACK";
	public static final String EXTRAS_KEY_ADD_PARAMS = "com.zaltator.intent.EXTRAS.ADD_PARAMS";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Handed over before any page check, so the extras are seen even when the page turns
			// out missing.
			DynamicBroadcastReceiver.setIsShowNotificationTriggered(this, extras);
		}
		Uri page = findPage();
		if (page == null) {
			Logger.w("ZaltatorActivity", "page is not available: " + getIntent().getData());
			// The store fallback needs both the flag and a sku; otherwise the caller gets
			// RESULT_CODE_UNAVAILABLE.
			if (getIntent().getBooleanExtra(EXTRAS_KEY_STORE_FALLBACK, false) && getIntent().getStringExtra(EXTRAS_KEY_SKU) != null) {
				close(ZaltatorSDK.RESULT_CODE_START_NATIVE_STORE, getIntent().getStringExtra(EXTRAS_KEY_SKU));
			} else {
				close(ZaltatorSDK.RESULT_CODE_UNAVAILABLE, null);
			}
			// Without this return the finishing activity would still build a web view.
			return;
		}
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The page's scripts reach the activity only through Bridge's annotated methods.
		mWebView.addJavascriptInterface(new Bridge(), "ZaltatorBridge");
		setContentView(mWebView);
		mWebView.loadUrl(page.toString());
		// Reports the relative path the intent named, not the absolute page with its parameters.
		MixpanelManager.getInstance(this).sendScreenShown(getIntent().getData().toString());
	}

	/**
	 * The page inside the package, with the user's, the app's and the sku's parameters when asked
	 * to add them; null when the package or the page file is missing.
	 */
	private Uri findPage() {
		Uri relative = getIntent().getData();
		if (relative == null) {
			return null;
		}
		Uri page;
		try {
			// An IOException while resolving counts as a missing page.
			page = ZaltatorPackageManager.getInstance(this).getZaltatorAbsoluteUri(relative);
		} catch (IOException e) {
			return null;
		}
		// Only an existing regular file is shown; a directory or a missing file closes the
		// activity as unavailable.
		if (page == null || page.getPath() == null || !new File(page.getPath()).isFile()) {
			return null;
		}
		if (getIntent().getBooleanExtra(EXTRAS_KEY_ADD_PARAMS, false)) {
			// appendQueryParameter encodes each value and adds it after any query the resolved
			// page already has.
			Uri.Builder builder = page.buildUpon();
			builder.appendQueryParameter("unique_user_id", Id.installationId(this));
			builder.appendQueryParameter("app_id", ZaltatorManager.getInstance().getZaltatorAppId(this));
			if (getIntent().getStringExtra(EXTRAS_KEY_SKU) != null) {
				builder.appendQueryParameter("sku", getIntent().getStringExtra(EXTRAS_KEY_SKU));
			}
			page = builder.build();
		}
		return page;
	}

	private void close(int resultCode, String sku) {
		Intent data = new Intent();
		// Only the native-store results carry a sku; the other closes return an empty intent.
		if (sku != null) {
			data.putExtra(EXTRAS_KEY_SKU, sku);
		}
		setResult(resultCode, data);
		finish();
	}

	private void answerPage(final String callback, final Object value) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// mWebView is null when onCreate closed early; a null callback means the page
				// wants no answer.
				if (mWebView != null && callback != null) {
					// A null value is wrapped as JSONObject.NULL, so the page gets null, e.g.
					// cb(null).
					mWebView.evaluateJavascript(callback + "(" + JSONObject.wrap(value) + ")", null);
				}
			}
		});
	}

	/**
	 * Hands a request to the game's listener on the main thread under a new callback id, and the
	 * game's answer (or null after the time-out) to the page's callback.
	 */
	private void askGame(final String callback, final GameRequest request) {
		// The callback id is registered before the game is asked, so even an answer that comes at
		// once has somewhere to go.
		final String callbackId = AsyncCallbacksHelper.getInstance().waitForCall(this, new AsyncCallbacksHelper.ICallbackListener() {
			@Override
			public void onSuccess(Bundle params) {
				// The game's answer is the bundle's first parameter; a missing bundle answers
				// null.
				answerPage(callback, params == null ? null : params.get(AsyncCallbacksHelper.CallbackBroadcastReceiver.EXTRAS_KEY_PARAM1));
			}

			@Override
			public void onTimeout() {
				answerPage(callback, null);
			}
		});
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ZaltatorListener listener = ZaltatorManager.getInstance().getListener();
				// With no listener set the game is never asked, and the page hears back only
				// through onTimeout.
				if (listener != null) {
					request.ask(listener, callbackId);
				}
			}
		});
	}

	/**
	 * Wraps one listener call, so that askGame can register the callback id before the game is
	 * asked.
	 */
	private interface GameRequest {
		void ask(ZaltatorListener listener, String callbackId);
	}

	/** Called by the page's scripts, on the web view's bridge thread. */
	private class Bridge {
		@JavascriptInterface
		public void close() {
			ZaltatorActivity.this.close(RESULT_OK, null);
		}

		@JavascriptInterface
		public void startNativeStore(String sku) {
			ZaltatorActivity.this.close(ZaltatorSDK.RESULT_CODE_START_NATIVE_STORE, sku);
		}

		@JavascriptInterface
		public void goToGameShop() {
			ZaltatorActivity.this.close(ZaltatorSDK.RESULT_CODE_GO_TO_GAME_SHOP, null);
		}

		@JavascriptInterface
		public void grantSku(final String signedData, final String signature, String callback) {
			askGame(callback, new GameRequest() {
				@Override
				public void ask(ZaltatorListener listener, String callbackId) {
					listener.grantSku(callbackId, signedData, signature);
				}
			});
		}

		@JavascriptInterface
		public void grantCredits(final String signedData, final String signature, String callback) {
			askGame(callback, new GameRequest() {
				@Override
				public void ask(ZaltatorListener listener, String callbackId) {
					listener.grantCredits(callbackId, signedData, signature);
				}
			});
		}

		@JavascriptInterface
		public void generateDeveloperPayload(String callback) {
			askGame(callback, new GameRequest() {
				@Override
				public void ask(ZaltatorListener listener, String callbackId) {
					listener.generateDeveloperPayload(callbackId);
				}
			});
		}
	}
}
