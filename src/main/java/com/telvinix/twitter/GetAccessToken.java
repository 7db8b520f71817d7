/*
 * Runs as an AsyncTask that opens the request token's authentication URL in the browser, so the
 * user can approve the app before the callback returns.
 */
package com.telvinix.twitter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import twitter4j.auth.RequestToken;

public class GetAccessToken extends AsyncTask<Void, Void, Void> {

	private Context m_Context;
	private RequestToken m_Token;

	public GetAccessToken(Context context, RequestToken token) {
		m_Context = context;
		m_Token = token;
	}

	@Override
	protected Void doInBackground(Void... params) {

		// open the URL in the default browser to authorize the app 
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(m_Token.getAuthenticationURL())).setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_SINGLE_TOP |
						Intent.FLAG_FROM_BACKGROUND);
		// FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the browser, and
		// NO_HISTORY keeps the page off the back stack.
		m_Context.startActivity(intent);

		return null;
	}
}
