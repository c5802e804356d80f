/*
 * Copies a JSONObject's top-level entries into a new HashMap.
 */
package com.vallania.sdk.base.common.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonUtils {

    /** The object's keys and values; an empty map for null. */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // opt leaves nested objects and arrays as JSONObject and JSONArray rather than
                // maps, and keeps JSONObject.NULL as it is.
                map.put(key, json.opt(key));
            }
        }
        return map;
    }
}
