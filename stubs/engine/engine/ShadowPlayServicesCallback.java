/*
 * Engine stand-in for the natives of PlayServicesCallback: the Play services results, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Natives of PlayServicesCallback reach no engine here: each result is only appended to
 * EngineRecord as one line, its name and then its arguments.
 */
@Implements(className = "com.telvinix.playservices.PlayServicesCallback", isInAndroidSdk = false)
public class ShadowPlayServicesCallback {
    @Implementation
    protected static void OnSignInFailed(String toolsId, int clientErrCode) {
        EngineRecord.add("OnSignInFailed", toolsId, clientErrCode);
    }

    @Implementation
    protected static void OnSignInSucceeded(String toolsId) {
        EngineRecord.add("OnSignInSucceeded", toolsId);
    }

    @Implementation
    protected static void OnSignOutSucceeded(String toolsId) {
        EngineRecord.add("OnSignOutSucceeded", toolsId);
    }

    @Implementation
    protected static void OnRequestReceived(String toolsId) {
        EngineRecord.add("OnRequestReceived", toolsId);
    }

    @Implementation
    protected static void OnCloudLoadSuccessful(String toolsId) {
        EngineRecord.add("OnCloudLoadSuccessful", toolsId);
    }

    @Implementation
    protected static void OnCloudLoadFailed(String toolsId) {
        EngineRecord.add("OnCloudLoadFailed", toolsId);
    }

    @Implementation
    protected static void OnCloudSaveSuccessful(String toolsId) {
        EngineRecord.add("OnCloudSaveSuccessful", toolsId);
    }

    @Implementation
    protected static void OnCloudSaveFailed(String toolsId) {
        EngineRecord.add("OnCloudSaveFailed", toolsId);
    }

    @Implementation
    protected static void OnWishActionCompleted(String toolsId, String requestId, boolean complete) {
        EngineRecord.add("OnWishActionCompleted", toolsId, requestId, complete);
    }

    @Implementation
    protected static void OnWishRequestHandled(String toolsId, String requestId, String sender) {
        EngineRecord.add("OnWishRequestHandled", toolsId, requestId, sender);
    }

    @Implementation
    protected static void OnGiftActionCompleted(String toolsId, String requestId, boolean complete) {
        EngineRecord.add("OnGiftActionCompleted", toolsId, requestId, complete);
    }

    @Implementation
    protected static void OnGiftRequestHandled(String toolsId, String requestId, String reward, String sender) {
        EngineRecord.add("OnGiftRequestHandled", toolsId, requestId, reward, sender);
    }

    @Implementation
    protected static void OnQuestCompleted(String toolsId, String questId, String questName, String questReward, String questMilestone) {
        EngineRecord.add("OnQuestCompleted", toolsId, questId, questName, questReward, questMilestone);
    }
}
