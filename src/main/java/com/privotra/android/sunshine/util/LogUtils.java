/*
 * Thin wrappers over android.util.Log. A tag is the class's simple name, so SyncTask logs under
 * "SyncTask", which is where the tests look.
 */
package com.privotra.android.sunshine.util;

import android.util.Log;

/**
 * Log tags and logging over android.util.Log.
 */
public final class LogUtils {

    public static String makeLogTag(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void LOGD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void LOGE(String tag, String message) {
        Log.e(tag, message);
    }
}
