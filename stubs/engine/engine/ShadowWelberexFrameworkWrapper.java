/*
 * Engine stand-in for the natives of WelberexFrameworkWrapper: a completed offer, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telvinix.alawarservices.WelberexFrameworkWrapper", isInAndroidSdk = false)
public class ShadowWelberexFrameworkWrapper {
    @Implementation
    protected static void onOfferComplete(String anchorId, int amount, String userId) {
        EngineRecord.add("onOfferComplete", anchorId, amount, userId);
    }
}
