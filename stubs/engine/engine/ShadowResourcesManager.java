/*
 * Engine stand-in for the natives of ResourcesManager: the paths of the downloaded resources, reported to the engine.
 * Each call is recorded as one line in EngineRecord.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telvinix.resourcesmanager.ResourcesManager", isInAndroidSdk = false)
public class ShadowResourcesManager {
    @Implementation
    protected static void setResourcesPaths(String mainPath, String patchPath) {
        EngineRecord.add("setResourcesPaths", mainPath, patchPath);
    }
}
