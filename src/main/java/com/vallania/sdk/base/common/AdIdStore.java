/*
 * Saves an ad id to preferences under the AD_ID prefix followed by the ad unit id of the flow's
 * AdFlowModel.
 */
package com.vallania.sdk.base.common;

import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.Prefs;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdFlowModel;

public final class AdIdStore {

    /** Stores the id of the last ad loaded for the ad unit of the flow's ad model. */
    public static void saveAdId(FlowContext flowContext, String adId) {
        // The context must hold an AdFlowModel under "default_ad_model"; ad unit "unit-1" gives
        // the key "ad_id_unit-1".
        AdFlowModel adFlowModel = (AdFlowModel) flowContext.get("default_ad_model");
        Prefs.set(PrefKeys.AD_ID + adFlowModel.getAdUnitId(), adId);
    }
}
