/*
 * Engine stand-in for the natives of FortumoBilling: the payment results of the Fortumo screen, reported to the engine.
 * Each call is recorded as one line in EngineRecord. FortumoBilling is an activity, so its shadow
 * is an activity shadow too: Robolectric drives the payment screen through it.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(className = "com.telvinix.FortumoBilling", isInAndroidSdk = false)
public class ShadowFortumoBilling extends ShadowActivity {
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
