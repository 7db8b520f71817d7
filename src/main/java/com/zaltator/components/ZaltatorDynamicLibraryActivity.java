package com.zaltator.components;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zaltator.entities.ZaltatorEvent;
import com.zaltator.managers.Logger;
import com.zaltator.managers.ZaltatorEventManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the dynamic library, a script page of the downloaded package (the intent's data), out of
 * sight in a web view. The library collects the events the game tracks through the
 * "ZaltatorEvents" script object: nextEvent() waits for the next one and gives it as
 * {"name": ..., "parameters": {...}}. Without the library file it finishes at once.
 */
public class ZaltatorDynamicLibraryActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri library = getIntent().getData();
		// Only an existing regular file is loaded; otherwise the activity finishes at once.
		if (library == null || library.getPath() == null || !new File(library.getPath()).isFile()) {
			Logger.w("ZaltatorDynamicLibraryActivity", "no dynamic library at " + library);
			finish();
			return;
		}
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new EventSource(), "ZaltatorEvents");
		setContentView(mWebView);
		mWebView.loadUrl(library.toString());
		// Sends the task behind the others so the library runs out of sight; true lets it move
		// even when this activity is not the task's root.
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// Null when onCreate finished early without a library.
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/** Called by the library's scripts, on the web view's bridge thread, where waiting is allowed. */
	private static class EventSource {
		@JavascriptInterface
		public String nextEvent() throws JSONException {
			// handle() waits until an event arrives, which is why this runs on the bridge thread
			// and never on the UI thread.
			ZaltatorEvent event = ZaltatorEventManager.getInstance().handle();
			JSONObject json = new JSONObject();
			json.put("name", event.getName());
			// Missing parameters go out as {}, so the script always finds an object there.
			json.put("parameters", event.getParameters() == null ? new JSONObject() : event.getParameters());
			return json.toString();
		}
	}
}
