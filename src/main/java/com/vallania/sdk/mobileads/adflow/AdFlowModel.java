/*
 * The ad unit id is fixed at construction, while the format value is a public field that can
 * change later.
 */
package com.vallania.sdk.mobileads.adflow;

/**
 * The ad that a flow loads: its ad unit and the value of its AdFormat.
 */
public class AdFlowModel {

    private final String adUnitId;
    public int adFormatType;

    public AdFlowModel(String adUnitId, int adFormatType) {
        this.adUnitId = adUnitId;
        this.adFormatType = adFormatType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
