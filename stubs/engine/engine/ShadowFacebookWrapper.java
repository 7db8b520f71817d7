/*
 * Engine stand-in for the natives of FacebookWrapper: the results of link sharing, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telvinix.facebook.FacebookWrapper", isInAndroidSdk = false)
public class ShadowFacebookWrapper {
    @Implementation
    protected static void onFacebookSuccessSharing(int requestId, String id) {
        EngineRecord.add("onFacebookSuccessSharing", requestId, id);
    }

    @Implementation
    protected static void onFacebookFailSharing(int command, int requestId, String id) {
        EngineRecord.add("onFacebookFailSharing", command, requestId, id);
    }
}
