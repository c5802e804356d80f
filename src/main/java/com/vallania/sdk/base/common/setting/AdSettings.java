/*
 * Counts no-fills in preferences and stamps the time of the latest one.
 */
package com.vallania.sdk.base.common.setting;

import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.Prefs;

public enum AdSettings {
    INSTANCE;

    /** Counts a no-fill and keeps its time; a successful request resets both. */
    public synchronized void onNoFill() {
        // Without synchronized, two no-fills could both read 2 and both write 3.
        Prefs.set(PrefKeys.FAIL_COUNT, Prefs.getInt(PrefKeys.FAIL_COUNT) + 1);
        Prefs.set(PrefKeys.FAIL_TIME, System.currentTimeMillis());
    }
}
