/*
 * Engine stand-in for the natives of FacebookCallback: the result of a share, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telvinix.facebook.FacebookCallback", isInAndroidSdk = false)
public class ShadowFacebookCallback {
    @Implementation
    protected static void onFacebookShared(int facebookError, String handlerId) {
        EngineRecord.add("onFacebookShared", facebookError, handlerId);
    }
}
