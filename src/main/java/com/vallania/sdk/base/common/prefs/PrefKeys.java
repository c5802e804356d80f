/*
 * Keys of the SDK preferences: the no-fill counter, its time, and the prefix of the per-ad-unit ad
 * ids.
 */
package com.vallania.sdk.base.common.prefs;

public final class PrefKeys {

    public static final String FAIL_COUNT = "fail_count";
    public static final String FAIL_TIME = "fail_time";
    /** Followed by the ad unit id. */
    public static final String AD_ID = "ad_id_";
}
