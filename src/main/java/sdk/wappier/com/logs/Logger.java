/*
 * Wraps android.util.Log with a single tag and a global switch; each level method writes only
 * while the switch set by setLog is on.
 */
package sdk.wappier.com.logs;

import android.util.Log;

/**
 * Logger class. Messages are written only while logging is enabled.
 */
public class Logger {
    public static final String TAG = "Acme SDK";
    /**
     * Defaults to false, so nothing is logged until setLog(true) is called.
     */
    private static boolean log;

    /**
     * Takes effect for every later call at once, since all methods read this one static flag.
     */
    public static void setLog(boolean log) {
        Logger.log = log;
    }

    public static boolean isLogging() {
        return log;
    }

    public static void v(String string) {
        if (log) {
            Log.v(TAG, string);
        }
    }

    /**
     * The two-argument forms also pass the throwable so that Log prints its stack trace.
     */
    public static void v(String string, Throwable throwable) {
        if (log) {
            Log.v(TAG, string, throwable);
        }
    }

    public static void d(String string) {
        if (log) {
            Log.d(TAG, string);
        }

    }

    public static void d(String string, Throwable throwable) {
        if (log) {
            Log.d(TAG, string, throwable);
        }
    }

    public static void i(String string) {
        if (log) {
            Log.i(TAG, string);
        }
    }

    public static void i(String string, Throwable throwable) {
        if (log) {
            Log.i(TAG, string, throwable);
        }
    }

    public static void w(String string) {
        if (log) {
            Log.w(TAG, string);
        }
    }

    public static void w(String string, Throwable throwable) {
        if (log) {
            Log.w(TAG, string, throwable);
        }
    }

    public static void e(String string) {
        if (log) {
            Log.e(TAG, string);
        }
    }

    public static void e(String string, Throwable throwable) {
        if (log) {
            Log.e(TAG, string, throwable);
        }
    }

}
