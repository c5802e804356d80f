/*
 * A value holder pairing a request's URL with its JSON body; the body is kept by reference, so
 * later changes to that object show through.
 */
package com.vallania.sdk.base.network.volley;

import org.json.JSONObject;

/**
 * An HTTP request: the URL it was built for and its JSON body.
 */
public class Request {

    private final String url;
    private final JSONObject body;

    public Request(String url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public JSONObject getBody() {
        return body;
    }
}
