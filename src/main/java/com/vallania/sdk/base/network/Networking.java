/*
 * Keeps the host list and the index in use as static state shared by every caller, ad requests and
 * tracking alike. Only an IOException moves a post on to the next host; any status ends it, a
 * non-200 one as BAD_STATUS. When every host fails, the last failure picks TIMEOUT or
 * NO_CONNECTION.
 */
package com.vallania.sdk.base.network;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's HTTP transport. The app sets the server's base URLs, the main one first, then the
 * backups; a post goes to the host in use and, when it can't be reached, to each other host in
 * turn. The host that answers becomes the host in use.
 */
public final class Networking {

    private static final int TIMEOUT_MS = 10000;

    /**
     * Copied into a local at the start of each post, so a setHosts call in the meantime doesn't
     * change the list that post walks.
     */
    private static volatile String[] hosts = new String[0];
    private static volatile int current;

    public interface NetworkMonitorCallback {
        void noInternet();

        void switchHostSuccess(String logHost, String flag, boolean retryConfig);
    }

    public static void setHosts(String... urls) {
        hosts = urls;
        current = 0;
    }

    public static String getHost() {
        // Needs setHosts to have given at least one URL, or the empty array makes this throw.
        return hosts[current];
    }

    /** Posts the JSON to the path and returns the answer's body; the callback may be null. */
    public static String post(String path, JSONObject body, NetworkMonitorCallback callback) throws AdNetworkError {
        String[] all = hosts;
        int first = current;
        IOException failure = null;
        for (int i = 0; i < all.length; i++) {
            // Wraps around from the start index: with 3 hosts and current 2, the order tried is 2,
            // 0, 1.
            int index = (first + i) % all.length;
            int status;
            String answer;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(all[index] + path).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                status = connection.getResponseCode();
                answer = status == HttpURLConnection.HTTP_OK
                        ? new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : null;
                connection.disconnect();
            } catch (IOException e) {
                failure = e;
                continue;
            }
            // Any status, even an error one, marks the host as reachable and makes it current.
            if (index != first) {
                current = index;
                if (callback != null) {
                    // The flag is the index as text and retryConfig is true for any backup, e.g.
                    // "1" and true for the first backup.
                    callback.switchHostSuccess(all[index], String.valueOf(index), index > 0);
                }
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new AdNetworkError(AdNetworkError.Reason.BAD_STATUS, "HTTP status " + status);
            }
            return answer;
        }
        if (callback != null) {
            callback.noInternet();
        }
        // With no hosts, failure stays null, so the reason is NO_CONNECTION with "no host set".
        throw new AdNetworkError(failure instanceof SocketTimeoutException
                ? AdNetworkError.Reason.TIMEOUT : AdNetworkError.Reason.NO_CONNECTION,
                failure == null ? "no host set" : failure.toString());
    }
}
