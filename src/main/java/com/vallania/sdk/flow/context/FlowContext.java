/*
 * A per-load map of values shared by the flow's steps.
 */
package com.vallania.sdk.flow.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The values that the steps of one load share. Callbacks run on other threads, so the map is
 * synchronized; null values are allowed.
 */
public class FlowContext {

    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

    public Object get(String key) {
        // Null both for a missing key and for one stored as null; has tells them apart.
        return values.get(key);
    }

    public boolean has(String key) {
        return values.containsKey(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public void remove(String key) {
        values.remove(key);
    }
}
