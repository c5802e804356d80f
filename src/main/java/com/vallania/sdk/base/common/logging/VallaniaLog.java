/*
 * Writes SDK messages to Android's log, at error level for CUSTOM_WITH_THROWABLE and at debug
 * otherwise, and times the numbered steps of a load.
 */
package com.vallania.sdk.base.common.logging;

import android.os.SystemClock;
import android.util.Log;

public final class VallaniaLog {

    private static final String TAG = "Vallania";
    /**
     * Time of the previous logDuration call; it is 0 before the first call, so the first gap
     * logged is the whole time since boot.
     */
    private static long lastStepTime;

    public enum AdLogEvent { CUSTOM, CUSTOM_WITH_THROWABLE }

    public static void log(AdLogEvent event, String msg) {
        log(event, TAG, msg);
    }

    public static void log(AdLogEvent event, String tag, String msg) {
        if (event == AdLogEvent.CUSTOM_WITH_THROWABLE) {
            Log.e(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    /** Logs a numbered step of a load and the milliseconds since the step before. */
    public static synchronized void logDuration(int step) {
        long now = SystemClock.elapsedRealtime();
        Log.d(TAG, "step " + step + ": " + (now - lastStepTime) + " ms");
        lastStepTime = now;
    }
}
