/*
 * Engine stand-in for the natives of AppodealWrapper: the result of a rewarded video, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telvinix.appodeal.AppodealWrapper", isInAndroidSdk = false)
public class ShadowAppodealWrapper {
    @Implementation
    protected static void showRewardedVideoResult(String id, int returnCode) {
        EngineRecord.add("showRewardedVideoResult", id, returnCode);
    }
}
