/*
 * Builds log text from a message and a throwable, as used for dropped tracking events.
 */
package com.vallania.sdk.base.common;

import android.util.Log;

public final class ErrorFormatter {

    /** A log line: the text, then the throwable's stack trace. */
    public static String format(String text, Throwable throwable) {
        return text + "\n" + Log.getStackTraceString(throwable);
    }
}
