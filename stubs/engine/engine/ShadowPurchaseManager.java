/*
 * Engine stand-in for the natives of PurchaseManager: the billing results, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telvinix.purchase.manager.PurchaseManager", isInAndroidSdk = false)
public class ShadowPurchaseManager {
    @Implementation
    protected static void OnAlreadyPurchased(String itemId) {
        EngineRecord.add("OnAlreadyPurchased", itemId);
    }

    @Implementation
    protected static void OnCustomBillingResponse(Map<String, String> responseParameters) {
        EngineRecord.add("OnCustomBillingResponse", responseParameters);
    }

    @Implementation
    protected static void OnFail(String itemId, int errCode) {
        EngineRecord.add("OnFail", itemId, errCode);
    }

    @Implementation
    protected static void OnSuccessfull(String itemId) {
        EngineRecord.add("OnSuccessfull", itemId);
    }

    @Implementation
    protected static void ResponseProductInfo(String itemId, Map<String, String> productInfo) {
        EngineRecord.add("ResponseProductInfo", itemId, productInfo);
    }
}
