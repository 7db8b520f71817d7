/*
 * Shared by the outside-SDK stand-ins of stubs/sdk: what the analytics, push and ad stand-ins are
 * given (events, keys, sessions, ads loaded, shown and closed), one line per call, its name and
 * arguments, where a run or a test reads it.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SdkRecord {
    private static final List<String> sLines = new ArrayList<String>();

    private SdkRecord() {
    }

    public static synchronized void add(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) {
            line.append(' ').append(arg instanceof Object[] ? Arrays.toString((Object[]) arg) : arg);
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
