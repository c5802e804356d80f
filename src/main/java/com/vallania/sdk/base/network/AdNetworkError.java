/*
 * An error that carries a failure reason beside its message, so listeners can branch on the reason
 * rather than on text.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.volley.VolleyError;

public class AdNetworkError extends VolleyError {

    /** In the order of CampaignErrorMapper's case numbers, from 1. */
    public enum Reason {
        NO_FILL, INVALID_AD_UNIT, APP_DISABLED, NO_CONNECTION, BAD_BODY, TIMEOUT, BAD_STATUS,
        SERVER_ERROR, TOO_MANY_REQUESTS, FORMAT_MISMATCH, AD_UNIT_DISABLED, REGION_BLOCKED,
        DEVICE_BLOCKED, EXECUTOR_REJECTED, BID_FAILED, BID_EXPIRED, BID_INVALID
    }

    /**
     * Null only when a caller passes null, which CampaignErrorMapper maps to 0.
     */
    public final Reason reason;

    public AdNetworkError(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }
}
