/*
 * Engine stand-in for the natives of CAndroidApplication: the engine's input, lifecycle and draw
 * entry points. Each call is recorded; stop() also ends the stand-in's game loop.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.telvinix.sf.CAndroidApplication;

/**
 * Natives of CAndroidApplication reach no engine here: most calls only append to EngineRecord, and
 * isDebugAssembly always returns false.
 */
@Implements(value = CAndroidApplication.class, isInAndroidSdk = false)
public class ShadowCAndroidApplication {
    /**
     * Shadow-only flag: stop sets it, and ShadowGameThread.runGame clears it on entry and returns
     * once it reads true.
     */
    static volatile boolean stopped;

    @Implementation
    protected static void appDraw() {
        EngineRecord.add("appDraw");
    }

    @Implementation
    protected static String getArchName() {
        return System.getProperty("os.arch");
    }

    @Implementation
    protected static boolean isDebugAssembly() {
        return false;
    }

    @Implementation
    protected static void onRenderRectChanged(int width, int height) {
        EngineRecord.add("onRenderRectChanged", width, height);
    }

    @Implementation
    protected static void onScroll(int numFingers, float x, float y, float x2, float y2) {
        EngineRecord.add("onScroll", numFingers, x, y, x2, y2);
    }

    @Implementation
    protected static void pause() {
        EngineRecord.add("pause");
    }

    @Implementation
    protected static void resume() {
        EngineRecord.add("resume");
    }

    @Implementation
    protected static void stop() {
        EngineRecord.add("stop");
        stopped = true;
    }

    @Implementation
    protected static void onTouchBegin(int numFingers, float x, float y) {
        EngineRecord.add("onTouchBegin", numFingers, x, y);
    }

    @Implementation
    protected static void onTouchEnd(int numFingers, float x, float y) {
        EngineRecord.add("onTouchEnd", numFingers, x, y);
    }

    @Implementation
    protected static void onTouchMove(int numFingers, float x, float y) {
        EngineRecord.add("onTouchMove", numFingers, x, y);
    }

    @Implementation
    protected static void onKeyDown(int keyCode) {
        EngineRecord.add("onKeyDown", keyCode);
    }

    @Implementation
    protected static void onBackButton() {
        EngineRecord.add("onBackButton");
    }

    @Implementation
    protected static void onMenuButton() {
        EngineRecord.add("onMenuButton");
    }

    @Implementation
    protected static void onSearchButton() {
        EngineRecord.add("onSearchButton");
    }
}
