/*
 * Opens a newsletter subscription screen for the game. load() reads the product name from the
 * string resources into mGameName, and subscribe() later passes that name and the game's activity
 * to SubscriberActivity on the UI thread. If subscribe() runs before load(), the name passed is
 * the empty initial value.
 */
package com.telvinix.newsletter;

import com.jaltezo.WelberexSubscriber.SubscriberActivity;
import com.telvinix.GameActivity;
import com.telvinix.TelvinixException;
import com.telvinix.diag.Log;
import com.telvinix.tools.TelvinixTools;
import com.telvinix.tools.TelvinixWrapper;

import org.w3c.dom.Node;

public class NewsletterWrapper extends TelvinixWrapper{

	public static final String NEWSLETTER = "newsletter";
	
	private static final String PRODUCT_NAME = "product_name";
	private static final String TAG = "TelvinixNewsletterWrapper";
	
	private String mGameName = "";
	
	public NewsletterWrapper(GameActivity activity, TelvinixTools tools) {
		super(activity, tools);
	}

	@Override
	public void init(Node config) throws TelvinixException{
	}

	@Override
	public void load() throws TelvinixException{
		mGameName = getStringResource(PRODUCT_NAME);
	}

	public void subscribe()
	{
		Log.v(TAG, "Open subscribe window.");
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SubscriberActivity.subscribe(getGameActivity().getActivity(), mGameName);			
			}
		});
	}
}
