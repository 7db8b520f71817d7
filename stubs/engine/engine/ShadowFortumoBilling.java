/*
 * Engine stand-in for the natives of FortumoBilling: the payment results of the Fortumo screen, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telvinix.FortumoBilling", isInAndroidSdk = false)
public class ShadowFortumoBilling {
    @Implementation
    protected static void onPaymentCanceled() {
        EngineRecord.add("onPaymentCanceled");
    }

    @Implementation
    protected static void onPaymentFailed() {
        EngineRecord.add("onPaymentFailed");
    }

    @Implementation
    protected static void onPaymentPending() {
        EngineRecord.add("onPaymentPending");
    }

    @Implementation
    protected static void onPaymentSuccess() {
        EngineRecord.add("onPaymentSuccess");
    }
}
