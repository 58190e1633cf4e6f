/*
 * The SDK's log: every message goes to android.util.Log under one tag.
 */
package com.lorlalia.sdk.inner.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "LorlaliaSdk";

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
