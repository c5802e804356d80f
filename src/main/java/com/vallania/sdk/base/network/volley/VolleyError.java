/*
 * A checked exception that is the base type of the SDK's network errors.
 */
package com.vallania.sdk.base.network.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }
}
