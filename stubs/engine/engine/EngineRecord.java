/*
 * Engine stand-in: the native game engine (libgame) is not part of this project. Every native
 * method of the tree lands in a Robolectric shadow of this package, and each call but the game
 * loop's own is appended here as one line, its name and arguments, for tests and the start.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

public final class EngineRecord {
    private static final List<String> sLines = new ArrayList<String>();

    private EngineRecord() {
    }

    public static synchronized void add(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg);
        }
        sLines.add(line.toString());
    }

    public static synchronized List<String> lines() {
        return new ArrayList<String>(sLines);
    }

    public static synchronized void clear() {
        sLines.clear();
    }
}
