/*
 * Engine stand-in for GameThread.runGame: the native game loop. It serves handleEvents() and
 * render() with a short sleep until the engine has been told to stop, then returns.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import com.telvinix.sf.GameThread;

@Implements(value = GameThread.class, isInAndroidSdk = false)
public class ShadowGameThread {
    @RealObject
    private GameThread realObject;

    @Implementation
    protected void runGame() {
        ShadowCAndroidApplication.stopped = false;
        while (true) {
            realObject.handleEvents();
            if (ShadowCAndroidApplication.stopped) {
                return;
            }
            realObject.render();
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
