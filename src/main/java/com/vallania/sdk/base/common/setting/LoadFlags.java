/*
 * Holds one process-wide boolean, volatile so a write shows on every thread.
 */
package com.vallania.sdk.base.common.setting;

public final class LoadFlags {

    private static volatile boolean flag;

    public static void setFlag(boolean value) {
        flag = value;
    }
}
