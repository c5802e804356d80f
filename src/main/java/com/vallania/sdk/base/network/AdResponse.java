/*
 * Keeps the id and type of an ad read from the server's JSON answer.
 */
package com.vallania.sdk.base.network;

import org.json.JSONObject;

/**
 * The ad that the server answered with.
 */
public class AdResponse {

    private final String id;
    private final int adType;
    private int isHB;
    private int polling;

    public AdResponse(JSONObject json) {
        // Missing keys give "" for id and 0 for adType, so even {} builds a response.
        this.id = json.optString("id");
        this.adType = json.optInt("adType");
    }

    public String getId() {
        return id;
    }

    public int getAdType() {
        return adType;
    }

    public void setIsHB(int isHB) {
        this.isHB = isHB;
    }

    public void setPolling(int polling) {
        this.polling = polling;
    }
}
