/*
 * Engine stand-in for the natives of OffersManager: an offer's reward, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telvinix.offers.manager.OffersManager", isInAndroidSdk = false)
public class ShadowOffersManager {
    @Implementation
    protected static void OnOfferInstalled(String itemId, double count) {
        EngineRecord.add("OnOfferInstalled", itemId, count);
    }
}
