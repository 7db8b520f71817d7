/*
 * Engine stand-in for the natives of AndroidPurchase: the request to open the game's shop, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telvinix.purchase.manager.AndroidPurchase", isInAndroidSdk = false)
public class ShadowAndroidPurchase {
    @Implementation
    protected static void nativeGoToShop() {
        EngineRecord.add("nativeGoToShop");
    }
}
