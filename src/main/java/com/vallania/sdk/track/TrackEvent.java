/*
 * Builds one tracking event's JSON, seeding it with the event name, the load's session id and the
 * ad unit id, after which callers chain put for more fields.
 */
package com.vallania.sdk.track;

import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.mobileads.adflow.AdFlowModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of a load, as the JSON that is sent to the server's "/track".
 */
public class TrackEvent {

    private final JSONObject json = new JSONObject();

    public TrackEvent(FlowContext flowContext, String name) {
        put("event", name);
        put("adSessionId", flowContext.get("adSessionId"));
        // The context must hold an AdFlowModel under "default_ad_model", or construction throws.
        put("adUnitId", ((AdFlowModel) flowContext.get("default_ad_model")).getAdUnitId());
    }

    public TrackEvent(AdResponse adResponse, FlowContext flowContext, String name) {
        this(flowContext, name);
        put("adId", adResponse.getId());
        put("adType", adResponse.getAdType());
    }

    public TrackEvent put(String key, Object value) {
        try {
            // A null value removes the key instead of storing JSON null.
            json.put(key, value);
        } catch (JSONException e) {
            // JSONObject refuses only a number that is NaN or infinite.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public TrackEvent putJson(String key, JSONObject value) {
        // Same as put; it only narrows the value's type.
        return put(key, value);
    }

    public JSONObject toJson() {
        return json;
    }
}
