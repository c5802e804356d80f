/*
 * Turns a failure reason into a 1-based case number.
 */
package com.vallania.sdk.base.common.campaign;

import com.vallania.sdk.base.network.AdNetworkError;

public final class CampaignErrorMapper {

    /** The case number of a failure reason: its position in AdNetworkError.Reason from 1, 0 for none. */
    public static int map(AdNetworkError.Reason reason) {
        // E.g. NO_FILL gives 1 and TIMEOUT gives 6, so reordering Reason changes the numbers.
        return reason == null ? 0 : reason.ordinal() + 1;
    }
}
