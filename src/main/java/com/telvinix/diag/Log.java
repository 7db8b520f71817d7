/*
 * Filters logging through one static level before forwarding to android.util.Log. Each method
 * writes only when sLogLevel is at or below its own priority, so raising the level silences
 * lower-priority calls. The constants carry the same values as android.util.Log's priorities.
 */
package com.telvinix.diag;

public class Log {
	public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;
    public static final int ASSERT = 7;
    
    /**
     * Defaults to ASSERT, so no method here logs anything until setLogLevel lowers it. For
     * example, setLogLevel(INFO) lets i, w and e through while d and v stay silent.
     */
    private static int sLogLevel = Log.ASSERT;
    
    public static void d(String tag, String message) {
    	if (sLogLevel <= DEBUG) {
    		android.util.Log.d(tag, message);
    	}
    }

    public static void d(String tag, String message, Throwable throwable) {
    	if (sLogLevel <= DEBUG) {
    		android.util.Log.d(tag, message, throwable);
    	}
    }
    
    public static void e(String tag, String message) {
    	if (sLogLevel <= ERROR) {
    		android.util.Log.e(tag, message);
    	}
    }

    public static void e(String tag, String message, Throwable throwable) {
    	if (sLogLevel <= ERROR) {
    		android.util.Log.e(tag, message, throwable);
    	}
    }
    
    public static int getLogLevel() {
    	return sLogLevel;
    }
    
    public static void i(String tag, String message) {
    	if (sLogLevel <= INFO) {
    		android.util.Log.i(tag, message);
    	}
    }

    public static void i(String tag, String message, Throwable throwable) {
    	if (sLogLevel <= INFO) {
    		android.util.Log.i(tag, message, throwable);
    	}
    }

    /**
     * Accepts any int without checking. A value above ASSERT also silences everything, and one at
     * or below VERBOSE enables all methods.
     */
    public static void setLogLevel(int level) {
    	sLogLevel = level;
    }
    
    public static void v(String tag, String message) {
    	if (sLogLevel <= VERBOSE) {
    		android.util.Log.v(tag, message);
    	}
    }

    public static void v(String tag, String message, Throwable throwable) {
    	if (sLogLevel <= VERBOSE) {
    		android.util.Log.v(tag, message, throwable);
    	}
    }

    public static void w(String tag, String message) {
    	if (sLogLevel <= WARN) {
    		android.util.Log.w(tag, message);
    	}
    }

    public static void w(String tag, String message, Throwable throwable) {
    	if (sLogLevel <= WARN) {
    		android.util.Log.w(tag, message, throwable);
    	}
    }
}
