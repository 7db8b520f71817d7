package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telbevio.sdk.AdCard;
import com.telbevio.sdk.CardChromeClient;
import com.telbevio.sdk.CardData;
import com.telbevio.sdk.CardInfo;
import com.telbevio.sdk.CardTouchListener;
import com.telbevio.sdk.ResourceUtils;
import com.telbevio.sdk.UrlOpenThread;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Control that serves as Banner Ad container. Suits also for other advertising
 * purposes. Single Banner object displays ad, loaded from server by
 * {@link Banner.AdLoader}.
 * <p/>
 * Banner is loaded via
 * {@link Banner#load(String, com.telbevio.sdk.ui.IPublicCard.OnCardLoadListener)}.
 */
public class Banner extends Card implements AdCard {
	private AdLoader loader;
	private WebView webView;
	private ProgressBar progressBar;

	private CardInfo cardInfo;

	private Banner (final Context context, final ViewGroup parentView) {
		super(context, parentView);
		// webView is already set here, because Card's constructor calls the overridden
		// initInflater, which inflates the layout and looks it up; its user agent is reused for
		// the ad request.
		loader = new AdLoader(this, webView.getSettings().getUserAgentString());
		webView.setWebViewClient(new AdWebViewClient(loader));
	}

	/**
	 * Provided for explicit {@link Banner} instantiations.
	 *
	 * @param context    ui context
	 * @param parentView parent view to attach to
	 * @param cardInfo   basic card info
	 *
	 * @return new ready-to-go {@link Banner} object
	 */
	public static Banner create (Context context, ViewGroup parentView, CardInfo cardInfo) {
		Banner banner = new Banner(context, parentView);
		banner.setGravity(Gravity.CENTER_HORIZONTAL);
		// cardInfo is set after construction, so it is null inside the constructor and during
		// initInflater; id, name and base URL lookups depend on it.
		banner.cardInfo = cardInfo;
		return banner;
	}

	/**
	 * Clears the web view content by loading a blank page.
	 */
	@Override public void destroy () {
		super.destroy();
		webView.loadUrl("about:blank");
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final void load (final String basePath, final IPublicCard.OnCardLoadListener l) {
		// The listener must be set before execute, since onPostExecute reads it. AdLoader is an
		// AsyncTask created once per banner and an AsyncTask runs only once, so a second load on
		// the same Banner throws IllegalStateException.
		loader.setLoadListener(l);
		loader.execute(new String[]{basePath});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final long getCardId() {
		return cardInfo.getId();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getCardName() {
		return cardInfo.getName();
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final String getRedirectUrl () {
		return loader.getRedirectUrl();
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final int getResponseCode () {
		return loader.getResponseCode();
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final int getStatus () {
		return loader.getCloseStatus();
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final String getErrorMessage () {
		return loader.getErrorMessage();
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final CardData getCardData () {
		// Headers and HTML stay null until a successful fetch; an empty or failed fetch leaves
		// html null.
		return new CardData(cardInfo.getName(), loader.getHeaders(), loader.getHtml());
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final void trackImpression () {
		loader.trackImpression();
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final void trackFailure () {
		loader.trackFailure();
	}

	/**
	 * {@inheritDoc }
	 */
	@Override
	public final void trackClick () {
		// A click is tracked only once the web client has recorded a redirect URL;
		// closeWindowWithError clears it, so an error close tracks no click.
		if (loader.hasRedirect()) {
			loader.trackClick();
		}
	}

	@Override
	public final String getCardType () {
		return "banner";
	}

	@Override
	public final String getExtra () {
		return loader.getErrorMessage();
	}

	@Override
	public final String getAdvertiser () {
		return cardInfo.getName();
	}

	@Override
	public final void markShown () {
		trackImpression();
	}

	@Override
	public final void markFailed () {
		trackFailure();
	}

	@Override
	public final void markClosed () {
		trackClick();
	}

	@Override public long getVisibleTime () {
		// A close through closeWindowWithError (status -98066) reports zero visible time instead
		// of the show-to-hide span.
		if (loader.getCloseStatus() == -98066) {
			return 0;
		}
		return super.getVisibleTime();
	}

	/**
	 * Runs from Card's constructor before Banner's own constructor body; it inflates the banner
	 * layout, looks up the WebView and progress bar, and configures the WebView.
	 */
	@Override protected final void initInflater (Context context) {
		super.initInflater(context);
		inflater.inflate(ResourceUtils.ResourceLookup.getLayout(context, "banner"), this);

		webView = (WebView) findViewById(ResourceUtils.ResourceLookup.getId(context, "bannerView"));
		progressBar = (ProgressBar) findViewById(ResourceUtils.ResourceLookup.getId(context, "web_progress"));
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setHorizontalScrollbarOverlay(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalScrollbarOverlay(false);
		webSettings.setSupportZoom(false);
		webSettings.setJavaScriptEnabled(true);
		// Color 0 is fully transparent, so the card background shows behind the ad page.
		webView.setBackgroundColor(0);

		webView.setOnTouchListener(new CardTouchListener(this, false));
		webView.setWebChromeClient(new CardChromeClient(this));

		// Must follow inflation because the close button is in the banner layout; clickCloseButton
		// depends on it.
		bindCloseButton(context);
	}

	@Override public boolean hide (boolean fromUser) {
		// Every call hides the card and returns true, whatever fromUser is.
		super.hide();
		return true;
	}

	@Override public boolean show () {
		super.show();
		// After Card.show makes both views visible, the banner adds itself to parentView.
		parentView.addView(this);
		return true;
	}

	//Static helper classes
	/**
	 * To separate (physically and "conceptually") Loader from loadable Banner.
	 *
	 */
	public final static class AdLoader extends AsyncTask implements Handler.Callback {
		private String userAgent;
		private Banner banner;
		private String impressionUrl, failureUrl, clickUrl, headers, html;
		private IPublicCard.OnCardLoadListener loadListener;
		private String redirectUrl, errorMessage;
		private int responseCode;
		/**
		 * Stays Integer.MIN_VALUE until the web client handles a closeWindow (-98065) or
		 * closeWindowWithError (-98066) command.
		 */
		private int status = Integer.MIN_VALUE;
		/**
		 * Bound to the main looper, so close messages are handled on the UI thread.
		 */
		private Handler handler;

		@Override
		protected final Object doInBackground(Object... params) {
			// Runs off the UI thread; only the first parameter is used as the ad URL.
			return fetchAd((String[])params);
		}

		@Override
		protected final void onPostExecute (Object result) {
			String html = (String) result;
			// null comes from a non-200 response or an IOException; it and an empty body both
			// count as no ad, and the listener gets onCardReady instead of onCardLoaded.
			if (html == null || "".equals(html)) {
				this.html = null;
				this.errorMessage = "No ad available";
				if (loadListener != null) {
					loadListener.onCardReady(banner);
				}
			}
			else {
				this.html = html;
				// The card's base URL is the base for relative links and resources in the ad.
				banner.webView.loadDataWithBaseURL(getBaseUrl(), this.html, "text/html", "UTF-8", null);
				if (loadListener != null) {
					loadListener.onCardLoaded(banner);
				}
			}
		}

		public AdLoader(Banner banner, String userAgent) {
			this.banner = banner;
			this.userAgent = userAgent;
			this.handler = new Handler(Looper.getMainLooper(), this);
		}

		public static String getUserAgent(AdLoader loader) {
			return loader.userAgent;
		}

		public final Banner getBanner() {
			return banner;
		}

		public final int getResponseCode () {
			return responseCode;
		}

		public final int getCloseStatus () {
			return status;
		}

		public final String getErrorMessage () {
			return errorMessage;
		}

		public final String getHeaders() {
			return headers;
		}

		public final String getHtml() {
			return html;
		}

		public final String getBaseUrl () {
			return banner.cardInfo.getBaseUrl();
		}

		public final void setRedirectUrl (String redirectUrl) {
			this.redirectUrl = redirectUrl;
		}

		public final String getRedirectUrl () {
			return redirectUrl;
		}

		public final boolean hasRedirect () {
			return redirectUrl != null;
		}

		public final void setLoadListener (IPublicCard.OnCardLoadListener l) {
			loadListener = l;
		}

		public final void trackImpression () {
			openUrl(impressionUrl);
		}

		public final void trackFailure () {
			openUrl(failureUrl);
		}

		public final void trackClick () {
			openUrl(clickUrl);
		}

		/**
		 * responseCode is kept even when it is not 200; if the connection fails before a response
		 * it keeps its earlier value, 0 at first.
		 */
		private String fetchAd(final String... adUrl) {
			HttpURLConnection connection = null;
			String core = null;
			try {
				String urlString = adUrl[0];
				URL url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				connection.setUseCaches(false);
				// Sends the WebView's user agent, so the server sees the same agent the ad page
				// will use.
				connection.setRequestProperty("User-Agent", userAgent);
				responseCode = connection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					// Headers are read before the body; tracking and click URLs come from custom
					// response headers and stay null when absent, which openUrl then skips.
					headers = readHeaders(connection);
					String adType = connection.getHeaderField("X-Adtype");
					boolean hasScroll;
					String scrollable = connection.getHeaderField("X-Scrollable");
					if (scrollable != null) {
						hasScroll = Boolean.getBoolean(scrollable);
					}
					clickUrl = connection.getHeaderField("X-Clickthrough");
					impressionUrl = connection.getHeaderField("X-Imptracker");
					failureUrl = connection.getHeaderField("X-Failurl");

					core = IOUtils.toString(connection.getInputStream());
					Log.e("Banner", "Ad URL:" + urlString);
					Log.e("Banner", "X-Imptracker:" + impressionUrl);
					Log.e("Banner", "X-Clickthrough:" + clickUrl);
				}
			}
            catch (IOException e) {
				//a failed load leaves no ad content
			}
			finally {
				if (connection != null) {
					// Disconnect runs on success, non-200 and failure alike; after an IOException
					// core is still null.
					connection.disconnect();
				}
			}

			return core;
		}

		@Override
		public final boolean handleMessage (Message message) {
			// -9090 is posted by the web client for both close commands and clicks the card's
			// close button, which runs that button's click listener. Every message, known or not,
			// is reported as handled.
			switch (message.what) {
				case -9090: {
					banner.clickCloseButton();
					break;
				}
			}
			return true;
		}

		private void openUrl(final String link) {
			// Null or empty tracking URLs are skipped; otherwise each call starts a new
			// UrlOpenThread, so repeated tracking calls open the URL again.
			if (link != null && !"".equals(link)) {
				UrlOpenThread thread = new UrlOpenThread(this, link);
				thread.start();
			}
		}

		/***
		 * Reads all HTTP response headers for use later.
		 *
		 * @param connection Current HTTP connection.
		 * @return HTTP response headers
		 * as a formatted string
		 */
		private String readHeaders(HttpURLConnection connection) {
			// Builds one name:value, entry per header, with a comma after every value, e.g.
			// Content-Type with text/html gives Content-Type:text/html, and entries follow each
			// other with no other separator. A null header name, which HttpURLConnection may use
			// for the status line, is appended as null.
			StringBuilder builder = new StringBuilder();
			Map<String, List<String>> headerFields = connection.getHeaderFields();

			for (String key : headerFields.keySet()) {
				builder.append(key).append(':');
				appendAll(builder, headerFields.get(key));
			}

			return builder.toString();
		}

		private static StringBuilder appendAll(StringBuilder builder, List<String> strings) {
			for (String header : strings) {
				builder.append(header).append(',');
			}
			return builder;
		}

	}

	final static class AdWebViewClient extends WebViewClient {
		private AdLoader loader;

		public AdWebViewClient(final AdLoader l) {
			loader = l;
		}

		@Override
		public final boolean shouldOverrideUrlLoading (final WebView view, String url) {
			// true tells the WebView not to load the URL itself; only the final branch can return
			// the superclass result and let the page navigate.
			boolean overriden = true;
			if (url.startsWith("mopub://")) {
				//mopub links are consumed without further action
			}
			else if (url.startsWith("zr://")) {
				final URI uri = URI.create(url);
				final String command = uri.getHost();
				if (command.equals("closeWindow")) {
					// Status is written before the close message is queued, so the handler and
					// later getStatus calls see it.
					loader.status = -98065;
					loader.handler.sendEmptyMessage(-9090);
				}
				else if (command.equals("closeWindowWithError")) {
					// Drops the first 4 characters of the query, e.g. "msg=Oops" gives "Oops"; a
					// query that is missing or shorter than 4 characters gives an empty message.
					String query = uri.getQuery();
					String errorMessage = (query != null && query.length() >= 4) ? query.substring(4) : "";
					loader.status = -98066;
					loader.errorMessage = errorMessage;
					loader.setRedirectUrl(null);
					loader.handler.sendEmptyMessage(-9090);
				}
			}
			else if (url.startsWith("tel:") || url.startsWith("voicemail:") || url.startsWith("sms:") ||
				     url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("google.streetview:") ||
				     url.startsWith("market:")) {
				// These schemes go to another app through ACTION_VIEW; NEW_TASK is set because
				// starting an activity from a non-Activity context requires it.
				final Context context = view.getContext();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			else {
				// Absolute http(s) links and root-relative paths are both recorded as the redirect
				// that trackClick requires; a root-relative path is joined to the base URL, e.g.
				// base B with /go gives B/go.
				if (url.startsWith("http")) {
					loader.setRedirectUrl(url);
				}

				if (url.startsWith("/") && loader.getBaseUrl() != null) {
					loader.setRedirectUrl(loader.getBaseUrl() + url);
				}

				overriden = super.shouldOverrideUrlLoading(view, url);
			}

			return overriden;
		}

		@Override
		public final void onPageStarted (final WebView view, final String url, final Bitmap favicon) {
			// The progress bar shows while any page in the WebView loads and hides when it
			// finishes, including navigations after the ad itself.
			ProgressBar progressBar = loader.getBanner().progressBar;
			progressBar.setVisibility(View.VISIBLE);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onPageFinished (final WebView view, final String url) {
			ProgressBar progressBar = loader.getBanner().progressBar;
			progressBar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

	}

}
