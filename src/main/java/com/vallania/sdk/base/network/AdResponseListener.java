/*
 * Receives the outcome of one ad request: an ad, or a VolleyError such as an AdNetworkError.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.network.volley.VolleyError;

public interface AdResponseListener {

    void onSuccess(AdResponse adResponse);

    void onErrorResponse(VolleyError error);
}
