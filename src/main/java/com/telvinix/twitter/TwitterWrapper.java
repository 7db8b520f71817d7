/*
 * Posts text and photo tweets through twitter4j, with OAuth tokens kept in private shared
 * preferences. load reads the consumer key, secret and callback URL from string resources, and
 * init then builds the Twitter client only when the node's sender attribute is true. tweet and
 * publishPhoto keep the pending message, image path and code in fields, then call Authorize. With
 * a stored token they post at once. Otherwise a browser login starts, and onNewIntent later trades
 * the verifier for an access token and sends the pending post. Each network step runs on a worker
 * thread that the calling method joins.
 */
package com.telvinix.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.Utils;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterWrapper extends TelvinixWrapper {
	private String mConsumerKey;
	private String mConsumerSecret;
	private Twitter mTwitter;
	/**
	 * Set by Authorize when a browser login starts; onNewIntent needs this same request token to
	 * trade the verifier.
	 */
	private RequestToken m_RequestToken;
	private String mCallbackURL;
	private static final String TAG = "TelvinixTwitterWrapper";
	private static final String OAUTH_TOKEN = "oauth_token";
	private static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
	private static final String PREFERENCES = "twitter_preferences";
	/**
	 * Gates client creation and every post; while false, mTwitter stays null and tweet,
	 * publishPhoto and tweetPhoto return false.
	 */
	private boolean mSender;
	/**
	 * Static, so the link from the latest init is shared by all instances and opened by OpenPage.
	 */
	private static String sLink = "";

	public static final String TWITTER_SENDER = "sender";
	public static final String TWITTER_LINK = "link";
	public static final String TWITTER_CONSUMER_KEY = "twitter_consumer_key";
	public static final String TWITTER_CONSUMER_SECRET = "twitter_consumer_secret";
	public static final String TWITTER_SCHEME = "twitter_scheme";
	public static final String TWITTER_HOST = "twitter_host";

	
	public TwitterWrapper(GameActivity gameActivity, TelvinixTools sgTools) {
		super(gameActivity, sgTools);
	}

	private TwitterWrapperCallback m_Callback = new TwitterWrapperCallback();
	/**
	 * mMessage, mImagePath and m_Code hold the pending post between a tweet or publishPhoto call
	 * and onNewIntent, which sends it once login finishes.
	 */
	private String mMessage = "";
	private String mImagePath = "";
	private int m_Code = 0;

	/**
	 * Returns true only when a stored token is found and installed. Otherwise it clears the
	 * client's token, fetches a request token for the callback URL and opens the login page,
	 * returning false so the post waits for onNewIntent.
	 */
	public boolean Authorize() 
	{
		boolean result = false;
		try 
		{
			AccessToken accessToken = getAccessToken();

			if (accessToken != null)
			{
				mTwitter.setOAuthAccessToken(accessToken);
				result = true;
			}
			else
			{
				mTwitter.setOAuthAccessToken(null);
				m_RequestToken = mTwitter.getOAuthRequestToken(mCallbackURL);
				new GetAccessToken(getContext(), m_RequestToken).execute();
			}
		} catch (TwitterException e) {
			// A failed request-token fetch drops both the in-memory and the stored token, so the
			// next attempt starts a fresh login.
			mTwitter.setOAuthAccessToken(null);
			clearAccessTokens();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void OpenPage() {
		getTelvinixTools().openURL(sLink);
	}

	/**
	 * Retrieve the access token from prefs
	 * 
	 * @return the stored access token
	 */
	private AccessToken getAccessToken() {
		Context context = getContext();

		final SharedPreferences sp = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);

		// retrieve token and secret from shared prefs 
		String token = sp.getString(OAUTH_TOKEN, "");
		String secret = sp.getString(OAUTH_TOKEN_SECRET, "");

		// if token and secret are available then create access token 
		Log.d(TAG, "Access token has been found: " + (null != token && token.length() != 0));
		Log.d(TAG, "Access token secret has been found: " + (null != secret && secret.length() != 0));
		AccessToken accessToken = null;

		// Both parts must be non-empty; clearAccessTokens stores empty strings, so after it this
		// returns null and Authorize starts a new login.
		if (null != token && token.length() != 0 && null != secret
				&& secret.length() != 0) {
			accessToken = new AccessToken(token, secret);
		}

		return accessToken;
	}

	/**
	 * Clear stored access tokens
	 */
	public void clearAccessTokens() {
		// clear existing access tokens
		AccessToken at = new AccessToken("", "");
		// The keys are overwritten, not removed; empty values read back in getAccessToken the same
		// as missing ones.
		saveAccessToken(at);
	}

	private void saveAccessToken(AccessToken token) {
		Context context = getContext();
		final SharedPreferences sp = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE);

		final SharedPreferences.Editor spe = sp.edit();
		spe.putString(OAUTH_TOKEN, token.getToken());
		spe.putString(OAUTH_TOKEN_SECRET, token.getTokenSecret());
		// commit writes synchronously, so a following getAccessToken sees the new values.
		spe.commit();
	}

	@Override
	public void init(Node n) throws TelvinixException {
		NamedNodeMap attrs = n.getAttributes();
		Node attr = attrs.getNamedItem(TWITTER_LINK);
		if (attr != null)
			sLink = attr.getNodeValue();
		attr = attrs.getNamedItem(TWITTER_SENDER);
		// A missing sender attribute leaves mSender as it was.
		if (attr != null)
			mSender = attr.getNodeValue().equals("true");
		if (mSender) {
			// The consumer key and secret are set only in load, so load must run before init or
			// the client gets null keys.
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setDebugEnabled(true);
			builder.setOAuthConsumerKey(mConsumerKey);
			builder.setOAuthConsumerSecret(mConsumerSecret);

			Configuration configuration = builder.build();
			TwitterFactory twitterFactory = new TwitterFactory(configuration);
			mTwitter = twitterFactory.getInstance();
		}
	}

	@Override
	public void load() throws TelvinixException {
		this.mCallbackURL = getStringResource(TWITTER_SCHEME) + "://"
				+ getStringResource(TWITTER_HOST);
		this.mConsumerKey = getStringResource(TWITTER_CONSUMER_KEY);
		this.mConsumerSecret = getStringResource(TWITTER_CONSUMER_SECRET);
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null && intent.getData() != null) {
			Uri uri = intent.getData();
			if (uri != null && uri.toString().startsWith(mCallbackURL)) {
				Log.d(TAG, "Access url has been received");
				try {
					// oAuth verifier
					final String oaccessToken = uri
							.getQueryParameter("oauth_token");
					// The oauth_verifier value, stored in secret, is what the token exchange
					// needs.
					final String secret = uri
							.getQueryParameter("oauth_verifier");
					Log.d(TAG, "Access token: " + oaccessToken);
					Log.d(TAG, "Access secret received: " + (secret != null));
					// A one-element array lets the worker report success; join ensures the write
					// is visible once the thread ends.
					final boolean[] exchanged = new boolean[1];
					// The exchange runs on a separate thread, but join blocks this method until it
					// finishes.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								AccessToken accessToken = mTwitter.getOAuthAccessToken(m_RequestToken, secret);
								saveAccessToken(accessToken);
								mTwitter.setOAuthAccessToken(accessToken);
								exchanged[0] = true;
							} catch (TwitterException e) {
								Log.e(TAG, "Error while getting access token! ", e);
							}

						}

					});
					t.start();
					try {
						t.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Without a successful exchange, nothing is posted and onAuthenticate is not
					// called.
					if (!exchanged[0])
						return;
					if (m_Callback != null)
						m_Callback.onAuthenticate();
					// An image path takes priority over a plain message. tweetPhoto does not
					// notify the callback itself, so this code does. tweet notifies on its own,
					// and its Authorize call now finds the token saved above.
					if (mImagePath != null && mImagePath.length() > 0) {
						if (tweetPhoto())
							m_Callback.onTweetSend(m_Code, getTelvinixTools());
					} else if (mMessage != null && mMessage.length() > 0) {
						tweet(mMessage, m_Code);
					}
				} catch (Exception e) {
					Log.e(TAG, "Error while tweet! ", e);
					e.printStackTrace();
				}
			}
		}
	}

	public boolean publishPhoto(String imagePath, String message) {
		// Uses code -1 when the caller gives none.
		return publishPhoto(imagePath, message, -1);
	}

	public boolean publishPhoto(String imagePath, String message, int code) {
		boolean result = false;
		if (mSender) {
			Log.d(TAG, "Trying to authorize in twitter");
			try {
				// Stored before Authorize, so onNewIntent can send the post if a browser login is
				// needed; in that case the result stays false.
				mMessage = message;
				mImagePath = imagePath;
				m_Code = code;
				// The callback fires here only when a stored token let the post go out right away.
				if (Authorize() && tweetPhoto()) {
					if (m_Callback != null)
						m_Callback.onTweetSend(code, getTelvinixTools());
					result = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Posts the image with mMessage as its caption and returns whether updateStatus succeeded. A
	 * TwitterException drops the stored and in-memory tokens, so the next call logs in again.
	 */
	private boolean tweetPhoto() {
		final boolean[] posted = new boolean[1];
		if (mSender) {
			final InputStream http = Utils.getImageInputStream(mImagePath, getContext());
			// When getImageInputStream returns null, nothing is posted, but the message and path
			// are still cleared below.
			if (http != null) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							StatusUpdate status = new StatusUpdate(mMessage);
							status.media(mImagePath, http);
							mTwitter.updateStatus(status);
							posted[0] = true;
						} catch (TwitterException e) {
							clearAccessTokens();
							mTwitter.setOAuthAccessToken(null);
							Log.d(TAG, "Error has occured during authentication. " + e.getMessage());
							e.printStackTrace();
						}
					}

				});
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The stream is closed only after join, because updateStatus reads it on the
				// worker thread.
				try {
					http.close();
				} catch (IOException e) {
					tweet(mMessage);
				}
			}
			mMessage = null;
			mImagePath = null;
		}
		return posted[0];
	}

	public boolean tweet(String message) {
		// Uses code -1 when the caller gives none.
		return tweet(message, -1);
	}
	
	/**
	 * Returns true only when Authorize finds a stored token and updateStatus succeeds, and then
	 * fires onTweetSend with the given code. Without a token it starts a browser login and returns
	 * false, leaving mMessage for onNewIntent.
	 */
	public boolean tweet(String message, int code) {
		boolean result = false;
		if (mSender) {
			Log.d(TAG, "Trying to authorize in twitter");
			mMessage = message;
			m_Code   = code;
			if(Authorize()) {
				final boolean[] posted = new boolean[1];
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							mTwitter.updateStatus(mMessage);
							posted[0] = true;
						} catch (TwitterException e) {
							clearAccessTokens();
							mTwitter.setOAuthAccessToken(null);
							Log.d(TAG, "Error has occured during authentication. " + e.getMessage());
							e.printStackTrace();
						}
					}

				});
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Cleared after every attempt, whether it succeeded or not, so onNewIntent will
				// not resend it.
				mMessage = null;
				if (posted[0]) {
					if (m_Callback != null)
						m_Callback.onTweetSend(code, getTelvinixTools());
					result = true;
				}
			}
		}
		return result;
	}
	
}
