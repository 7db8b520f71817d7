/*
 * Forwards each sent tweet's code with the tools' id to the native onTweet; onAuthenticate does
 * nothing here.
 */
package com.telvinix.twitter;

import com.telvinix.tools.TelvinixTools;

public class TwitterWrapperCallback {
	public void onAuthenticate () { }
	
	public void onTweetSend(int code, TelvinixTools st) {
		onTweet(code, st.getId());
	}
	
	public static native void onTweet(int code, String id);
}
