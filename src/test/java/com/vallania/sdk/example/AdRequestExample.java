/*
 * Builds a FlowContext from system properties as an app's flow would, runs AdRequestComponent
 * once, waits for its callback and prints the result with the stored no-fill count. appId, hosts,
 * adUnitId and adFormat are required; autoLoad, biddingRequestId, extra and config are optional.
 */
package com.vallania.sdk.example;

import com.vallania.sdk.base.common.AppConfig;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.Prefs;
import com.vallania.sdk.base.common.util.JsonUtils;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.flow.components.AdRequestComponent;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.FlowCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdFlowModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * What an app and the flow around AdRequestComponent do for one ad request, run on Robolectric
 * as the Android host. The README gives the command and its -D settings.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRequestExample {

    @Test
    public void requestAnAd() throws Exception {
        AppConfig.getInstance().init(RuntimeEnvironment.getApplication(), System.getProperty("appId"));
        // Comma-separated, main host first; without a "hosts" property this throws.
        Networking.setHosts(System.getProperty("hosts").split(","));

        FlowContext context = new FlowContext();
        context.put("default_ad_model", new AdFlowModel(System.getProperty("adUnitId"),
                Integer.parseInt(System.getProperty("adFormat"))));
        context.put("adSessionId", UUID.randomUUID().toString());
        context.put("is_auto_load", Boolean.parseBoolean(System.getProperty("autoLoad", "false")));
        context.put("biddingRequestId", System.getProperty("biddingRequestId"));
        if (System.getProperty("extra") != null) {
            // The extra JSON becomes a map whose nested values stay JSON objects and arrays.
            context.put("extraMap", JsonUtils.toMap(new JSONObject(System.getProperty("extra"))));
        }
        // Defaults to an empty config; the text "null" passes a null config, which the step
        // reports as error 20106.
        String config = System.getProperty("config", "{}");

        CompletableFuture<String> result = new CompletableFuture<>();
        new AdRequestComponent().execute(context, new FlowCallback() {
            @Override
            public void onComplete() {
                // Reads what the step left in the context: the ad, and "matic_host", which the
                // tests show holds the host switched to.
                AdResponse ad = (AdResponse) context.get("adResponse");
                result.complete("completed: ad " + ad.getId() + ", adType " + ad.getAdType()
                        + ", matic_host " + context.get("matic_host"));
            }

            @Override
            public void onError(ComponentError error) {
                result.complete("error " + error.getErrorCode() + ": " + error.getMessage());
            }
        }, config.equals("null") ? null : new JSONObject(config));

        // Waits at most 30 seconds; a step that never calls back ends the run with a
        // TimeoutException.
        System.out.println(result.get(30, TimeUnit.SECONDS) + "; FAIL_COUNT " + Prefs.getInt(PrefKeys.FAIL_COUNT));
    }
}
