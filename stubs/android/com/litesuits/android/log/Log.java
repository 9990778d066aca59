/*
 * Stand-in for lite-http's Log: hands every call on to android.util.Log.
 */
package com.litesuits.android.log;

public final class Log {
    private Log() {
    }

    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, String.valueOf(msg));
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, String.valueOf(msg));
    }

    public static int w(String tag, Throwable tr) {
        return android.util.Log.w(tag, tr);
    }
}
