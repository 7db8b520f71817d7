/*
 * Shows a newsletter form inside a given container and posts the entered name and e-mail, with the
 * game's name, to a service address looked up by resource name. showView builds the form and wires
 * its buttons. The subscribe button checks the address, sends it on a new thread, then switches to
 * the thanks section or an error dialog on the UI thread. mView is set only by showView, so every
 * other method needs it to have run first. The optional listener hears when the form is shown and
 * when it is removed.
 */
package com.jaltezo.WelberexSubscriber;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The newsletter form: the player's name and e-mail are sent, with the game's name, to the
 * newsletter service (its address is the string resource welberex_subscriber_url). A valid
 * address and an answer of 200 show the thanks; anything else an error dialog. Back, or the
 * button under the thanks, hides the form.
 */
public class Subscriber {

	/**
	 * Both calls come after the container has already changed, so a listener sees the form present
	 * on show and gone on hide.
	 */
	public interface SubscriberListener {
		void OnSubscriberHide();

		void OnSubscriberShow();
	}

	private static final String SERVICE_URL = "welberex_subscriber_url";
	/**
	 * Applied separately as the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int TIMEOUT = 15000;

	private final String mGameName;
	private final Activity mActivity;
	private final LinearLayout mContainer;
	private SubscriberListener mListener;
	private View mView;

	public Subscriber(String gameName, Activity activity, LinearLayout container) {
		mGameName = gameName;
		mActivity = activity;
		mContainer = container;
	}

	public void setSubscriberListener(SubscriberListener listener) {
		mListener = listener;
	}

	public void showView() {
		mContainer.removeAllViews();
		// With attachToRoot true, inflate returns the container itself, so mView is the container
		// and findViewById searches the form inside it; clearing it first keeps a second call from
		// stacking two forms.
		mView = LayoutInflater.from(mActivity).inflate(R.layout.welberex_subscriber_layout, mContainer, true);
		info(mActivity.getString(R.string.welberex_subscriber_info, mGameName));

		View.OnClickListener hide = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideView();
			}
		};
		mView.findViewById(R.id.welberex_subscriber_BackButton).setOnClickListener(hide);
		mView.findViewById(R.id.welberex_subscriber_ThankButton).setOnClickListener(hide);
		mView.findViewById(R.id.welberex_subscriber_SubscribeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subscribe();
			}
		});
		// Start on the entry section with the thanks hidden.
		showLayout(false);

		if (mListener != null) {
			mListener.OnSubscriberShow();
		}
	}

	private void hideView() {
		mContainer.removeAllViews();
		if (mListener != null) {
			mListener.OnSubscriberHide();
		}
	}

	private void subscribe() {
		// Both fields are trimmed, so an address typed with surrounding spaces still passes the
		// pattern check.
		final String name = text(R.id.welberex_subscriber_NameEditText);
		final String email = text(R.id.welberex_subscriber_EmailEditText);
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			error(R.string.welberex_subscriber_invalid_email_text);
			return;
		}
		// Shown only once the address has passed; it is indeterminate and not cancelable, so it
		// stays until the result dismisses it.
		final ProgressDialog wait = ProgressDialog.show(mActivity, null,
				mActivity.getString(R.string.welberex_subscriber_wait), true, false);
		// The address is found by name in the activity's package at run time rather than through a
		// compiled R field.
		final String serviceUrl = mActivity.getString(mActivity.getResources()
				.getIdentifier(SERVICE_URL, "string", mActivity.getPackageName()));
		// The request runs off the UI thread, and the outcome comes back through runOnUiThread
		// because dialogs and views may only be touched there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean sent = send(serviceUrl, name, email);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						wait.dismiss();
						if (sent) {
							info(mActivity.getString(R.string.welberex_subscriber_thank_you1) + "\n"
									+ mActivity.getString(R.string.welberex_subscriber_thank_you2));
							showLayout(true);
						} else {
							error(R.string.welberex_subscriber_request_failed);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * POSTs the form as application/x-www-form-urlencoded; true when the service answers 200.
	 */
	private boolean send(String serviceUrl, String name, String email) {
		HttpURLConnection connection = null;
		try {
			// Each value is URL-encoded, so a name such as "big fan" goes out as name=big+fan, and
			// an & inside a value cannot start a new field.
			byte[] body = ("name=" + URLEncoder.encode(name, "UTF-8")
					+ "&email=" + URLEncoder.encode(email, "UTF-8")
					+ "&game=" + URLEncoder.encode(mGameName, "UTF-8")).getBytes("UTF-8");
			connection = (HttpURLConnection) new URL(serviceUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// Only 200 counts as success; any other code, including other 2xx codes, and any
			// IOException make the form show the failure dialog.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			return false;
		} finally {
			// Runs on both success and failure, after the response code has been read.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * true shows the thanks section and hides the entry section, and false does the reverse, so
	 * exactly one of the two is visible.
	 */
	private void showLayout(boolean thanks) {
		mView.findViewById(R.id.welberex_subscriber_SubscribeLayout).setVisibility(thanks ? View.GONE : View.VISIBLE);
		mView.findViewById(R.id.welberex_subscriber_ThankLayout).setVisibility(thanks ? View.VISIBLE : View.GONE);
	}

	private void info(String text) {
		((TextView) mView.findViewById(R.id.welberex_subscriber_InfoTextView)).setText(text);
	}

	private String text(int editTextId) {
		return ((EditText) mView.findViewById(editTextId)).getText().toString().trim();
	}

	private void error(int messageId) {
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.welberex_subscriber_error_title)
				.setMessage(messageId)
				.setPositiveButton(R.string.welberex_subscriber_ok, null)
				.show();
	}
}
