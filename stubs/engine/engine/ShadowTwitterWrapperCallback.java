/*
 * Engine stand-in for the natives of TwitterWrapperCallback: the result of a tweet, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telvinix.twitter.TwitterWrapperCallback", isInAndroidSdk = false)
public class ShadowTwitterWrapperCallback {
    @Implementation
    protected static void onTweet(int code, String id) {
        EngineRecord.add("onTweet", code, id);
    }
}
