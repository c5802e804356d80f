/*
 * Runs AdRequestComponent against a local AdServer on a free port, with Robolectric supplying the
 * Android context and preferences. Each test builds a FlowContext whose ad unit id also tells the
 * server how to answer, a Reason name such as NO_FILL giving that failure. It runs the step
 * through a CompletableFuture and checks the callback result, the context values, the stored
 * preferences and the events the server recorded.
 */
package com.vallania.sdk.flow.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallania.sdk.base.common.AppConfig;
import com.vallania.sdk.base.common.prefs.PrefKeys;
import com.vallania.sdk.base.common.prefs.Prefs;
import com.vallania.sdk.base.network.AdResponse;
import com.vallania.sdk.base.network.Networking;
import com.vallania.sdk.flow.context.FlowContext;
import com.vallania.sdk.flow.executor.FlowCallback;
import com.vallania.sdk.flow.model.ComponentError;
import com.vallania.sdk.mobileads.adflow.AdFlowModel;
import com.vallania.sdk.track.TrackEvent;
import com.vallania.sdk.track.TrackManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdRequestComponentTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server and port.
     */
    private final AdServer server = new AdServer();
    private String host;

    @Before
    public void setUp() throws Exception {
        // start(0) lets the system choose a free port and yields the one the URL uses.
        host = "http://127.0.0.1:" + server.start(0);
        AppConfig.getInstance().init(RuntimeEnvironment.getApplication(), "app-1");
        // Networking's hosts are static, so every test points them at its own server again.
        Networking.setHosts(host);
    }

    @After
    public void tearDown() {
        // Nothing of this test may still be sent when the next one sets its hosts.
        awaitTracking();
        server.stop();
    }

    @Test
    public void anAdArrives() throws Exception {
        Prefs.set(PrefKeys.FAIL_COUNT, 3);
        Prefs.set(PrefKeys.FAIL_TIME, 42L);
        FlowContext context = context("unit-1");

        assertNull(execute(context, new JSONObject()));

        assertEquals(1, context.get("adType"));
        String adId = ((AdResponse) context.get("adResponse")).getId();
        // The step stored the ad id under AD_ID plus the ad unit, "ad_id_unit-1".
        assertEquals(adId, prefs().getString(PrefKeys.AD_ID + "unit-1", null));
        // The callback completes before both are reset, the time last.
        waitFor(() -> prefs().getLong(PrefKeys.FAIL_TIME, -1) == 0);
        assertEquals(0, Prefs.getInt(PrefKeys.FAIL_COUNT));
    }

    @Test
    public void aNoFillIsReportedAndCounted() throws Exception {
        FlowContext context = context("NO_FILL");

        assertEquals(20105, execute(context, new JSONObject()).getErrorCode());
        // The campaign load is marked finished even though it failed.
        assertEquals("finish", context.get("load_campaign_status"));
        // Robolectric gives each test fresh preferences, so one no-fill leaves the count at 1.
        assertEquals(1, Prefs.getInt(PrefKeys.FAIL_COUNT));
    }

    @Test
    public void aBadSetupIsReportedAs20106() throws Exception {
        // A null config and a context without an ad model are both reported as 20106, "Internal
        // error".
        assertEquals(20106, execute(context("unit-1"), null).getErrorCode());
        assertEquals(20106, execute(new FlowContext(), new JSONObject()).getErrorCode());
    }

    @Test
    public void theRequestsLifeIsTracked() throws Exception {
        FlowContext success = context("unit-1");
        execute(success, new JSONObject());
        FlowContext failure = context("NO_FILL");
        execute(failure, new JSONObject());
        // Waits until everything tracked so far has reached the server.
        awaitTracking();

        List<JSONObject> events = events(success);
        // A successful load sends just a load_request and a request_success.
        assertEquals(2, events.size());
        assertEquals("load_request", events.get(0).getString("event"));
        assertEquals(host + "/ad", events.get(0).getString("request_url"));
        assertEquals("BANNER", events.get(0).getString("ad_format"));
        assertEquals("request_success", events.get(1).getString("event"));
        events = events(failure);
        // A failed load sends a third event, load_lifecycle, after the failure event, which
        // carries the default message of its code.
        assertEquals(3, events.size());
        assertEquals("request_failed", events.get(1).getString("event"));
        assertEquals("No fill", events.get(1).getString("error_msg"));
        assertEquals("load_lifecycle", events.get(2).getString("event"));
    }

    @Test
    public void anUnreachableHostIsSwitchedForTheNext() throws Exception {
        FlowContext first = context("unit-1");
        FlowContext second = context("unit-2");
        CompletableFuture<ComponentError> firstResult;
        CompletableFuture<ComponentError> secondResult;
        try (ServerSocket unanswered = new ServerSocket(0)) {
            // Bounds each accept to 10 seconds, so a connection that never comes fails the test
            // instead of hanging it.
            unanswered.setSoTimeout(10000);
            Networking.setHosts("http://127.0.0.1:" + unanswered.getLocalPort(), host);
            // The first load's request and tracking, then the second's request, wait on the main
            // host; closed, they switch while both loads run.
            firstResult = start(first, new JSONObject());
            // Both sockets stay open until the block ends, keeping the first load's posts blocked;
            // closing them then makes those posts fail over.
            try (Socket request = unanswered.accept(); Socket tracking = unanswered.accept()) {
                secondResult = start(second, new JSONObject());
                // The second load's request is closed at once, so it fails over first and moves
                // the host in use to index 1.
                unanswered.accept().close();
            }
        }

        assertNull(firstResult.get(10, TimeUnit.SECONDS));
        assertNull(secondResult.get(10, TimeUnit.SECONDS));
        assertEquals(host, first.get("matic_host"));
        // The first post started at index 0, so it still reports the switch although the second
        // load had already moved current to 1; retry_config is true for a backup.
        assertEquals("1", first.get("matic_host_flag"));
        assertEquals(true, first.get("retry_config"));
        assertEquals(host, second.get("matic_host"));
    }

    @Test
    public void eachFailureReasonGivesItsCode() throws Exception {
        ComponentError error = execute(context("SERVER_ERROR"), new JSONObject());
        assertEquals(20104, error.getErrorCode());
        // The server's "msg" replaces the default "Server error" as the message.
        assertEquals("stand-in answered SERVER_ERROR", error.getMessage());
        assertEquals(20115, execute(context("BAD_BODY"), new JSONObject()).getErrorCode());
        assertEquals(20108, execute(context("BAD_STATUS"), new JSONObject()).getErrorCode());
        assertEquals(20110, execute(context("APP_DISABLED"), new JSONObject()).getErrorCode());
    }

    @Test
    public void anAutoLoadStoresNoAdId() throws Exception {
        FlowContext context = context("unit-1");
        context.put("is_auto_load", true);

        assertNull(execute(context, new JSONObject()));
        // An automatic load stores no ad id, so the fresh preferences still have none.
        assertNull(prefs().getString(PrefKeys.AD_ID + "unit-1", null));
    }

    /** Runs the step as the flow does: null when it completes, else its error. */
    private static ComponentError execute(FlowContext context, JSONObject config) throws Exception {
        // A step that never calls back fails the test with a TimeoutException after 10 seconds.
        return start(context, config).get(10, TimeUnit.SECONDS);
    }

    private static CompletableFuture<ComponentError> start(FlowContext context, JSONObject config) {
        CompletableFuture<ComponentError> result = new CompletableFuture<>();
        // Both callbacks complete the same future; complete ignores any call after the first.
        new AdRequestComponent().execute(context, new FlowCallback() {
            @Override
            public void onComplete() {
                result.complete(null);
            }

            @Override
            public void onError(ComponentError error) {
                result.complete(error);
            }
        }, config);
        return result;
    }

    private static FlowContext context(String adUnitId) {
        FlowContext context = new FlowContext();
        // Format value 1, BANNER, for every load; the ad unit id steers the server's answer.
        context.put("default_ad_model", new AdFlowModel(adUnitId, 1));
        // A random session id lets events pick out this load's events from all the server
        // recorded.
        context.put("adSessionId", UUID.randomUUID().toString());
        return context;
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
    }

    /** The tracked events of a load, in the order the stand-in received them. */
    private List<JSONObject> events(FlowContext context) throws JSONException {
        List<JSONObject> events = new ArrayList<>();
        for (String text : server.events) {
            if (text.contains((String) context.get("adSessionId"))) {
                events.add(new JSONObject(text));
            }
        }
        return events;
    }

    /** Events are sent in order: once a marker tracked now has arrived, all before it have. */
    private void awaitTracking() {
        FlowContext marker = context("marker");
        TrackManager.getInstance().track(new TrackEvent(marker, "marker"));
        // Searches the joined text of all recorded events for the marker's session id.
        waitFor(() -> server.events.toString().contains((String) marker.get("adSessionId")));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.yield();
        }
    }
}
