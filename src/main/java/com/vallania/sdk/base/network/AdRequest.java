/*
 * Posts an ad request through Networking's host failover on the shared worker pool. send makes at
 * most one listener call per run: an AdResponse, the server's named failure, a transport error as
 * post threw it, or BAD_BODY for an answer it can't read.
 */
package com.vallania.sdk.base.network;

import com.vallania.sdk.base.common.AdFormat;
import com.vallania.sdk.base.common.executor.ExecutorHelper;
import com.vallania.sdk.base.network.volley.Request;
import com.vallania.sdk.base.network.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * An ad request to the server's "/ad". The answer is an ad, or a "reason" from
 * AdNetworkError.Reason with a "msg"; it reaches the listener on a worker thread.
 */
public class AdRequest {

    public final Request request;
    /**
     * Must be set before execute; when the pool rejects the task, it is called on the caller's
     * thread.
     */
    public AdResponseListener listener;
    private Networking.NetworkMonitorCallback monitorCallback;

    public AdRequest(AdFormat adFormat, String adUnitId, String appId, String biddingRequestId,
                     Map<String, Object> params, Map<String, Object> extra) throws JSONException {
        // Any null value, such as a missing biddingRequestId, adFormat or extra, is put as null
        // and so leaves its key out of the body.
        JSONObject body = new JSONObject()
                .put("appId", appId)
                .put("adUnitId", adUnitId)
                .put("adFormat", adFormat == null ? null : adFormat.getValue())
                .put("biddingRequestId", biddingRequestId)
                .put("params", new JSONObject(params))
                .put("extra", MaticooBidHelper.toRequestExtraJson(extra));
        // The URL is fixed from the host in use now, while post picks its own host later, so after
        // a switch the two can differ.
        request = new Request(Networking.getHost() + "/ad", body);
    }

    /** Told of this request's host switches. */
    public void setNetworkMonitorCallback(Networking.NetworkMonitorCallback callback) {
        monitorCallback = callback;
    }

    public void execute() {
        try {
            ExecutorHelper.execute(this::send);
        } catch (RejectedExecutionException e) {
            listener.onErrorResponse(new AdNetworkError(AdNetworkError.Reason.EXECUTOR_REJECTED, e.getMessage()));
        }
    }

    private void send() {
        VolleyError error;
        try {
            JSONObject answer = new JSONObject(Networking.post("/ad", request.getBody(), monitorCallback));
            // Any answer without a "reason" key counts as an ad, even one with no "id".
            if (!answer.has("reason")) {
                listener.onSuccess(new AdResponse(answer));
                return;
            }
            // E.g. {"reason":"NO_FILL","msg":"none"} gives NO_FILL with message "none"; a missing
            // "msg" gives an empty message.
            error = new AdNetworkError(AdNetworkError.Reason.valueOf(answer.getString("reason")), answer.optString("msg"));
        } catch (AdNetworkError e) {
            error = e;
        } catch (JSONException | IllegalArgumentException e) {
            // Not JSON, or a reason that AdNetworkError.Reason doesn't name.
            error = new AdNetworkError(AdNetworkError.Reason.BAD_BODY, e.getMessage());
        }
        listener.onErrorResponse(error);
    }
}
