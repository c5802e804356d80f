/*
 * Turns a request's extra map into JSON, keeping null as null so the request body leaves the key
 * out.
 */
package com.vallania.sdk.base.network;

import org.json.JSONObject;

import java.util.Map;

public final class MaticooBidHelper {

    /** The extra map of a request as JSON, null for none. */
    public static JSONObject toRequestExtraJson(Map<String, Object> requestExtra) {
        return requestExtra == null ? null : new JSONObject(requestExtra);
    }
}
