/*
 * Maps each ad format to a fixed int value and back, so a format can travel as a plain number.
 */
package com.vallania.sdk.base.common;

public enum AdFormat {
    BANNER(1), INTERSTITIAL(2), REWARDED_VIDEO(3), NATIVE(4), SPLASH(5);

    private final int value;

    AdFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The format with this value, or null for an unknown value. */
    public static AdFormat fromValue(int value) {
        for (AdFormat format : values()) {
            if (format.value == value) {
                return format;
            }
        }
        // Callers must handle null, which comes back for any value outside 1 to 5, such as 0.
        return null;
    }
}
