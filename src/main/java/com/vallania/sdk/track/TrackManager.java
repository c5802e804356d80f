/*
 * The queue, under its own lock, and the sending flag together ensure that at most one worker task
 * drains the queue. track starts a task only when none is running; the task polls until the queue
 * is empty and clears the flag under the same lock, so an event added in the meantime is either
 * polled or starts a new task.
 */
package com.vallania.sdk.track;

import com.vallania.sdk.base.common.ErrorFormatter;
import com.vallania.sdk.base.common.executor.ExecutorHelper;
import com.vallania.sdk.base.common.logging.VallaniaLog;
import com.vallania.sdk.base.network.Networking;

import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Sends the events of a load to the server's "/track" on a worker thread, one at a time in the
 * order they were tracked. An event that can't be sent is logged and dropped.
 */
public final class TrackManager {

    private static final TrackManager INSTANCE = new TrackManager();

    private final Queue<JSONObject> queue = new ArrayDeque<>();
    private boolean sending;

    private TrackManager() {
    }

    public static TrackManager getInstance() {
        return INSTANCE;
    }

    public void track(TrackEvent event) {
        synchronized (queue) {
            queue.add(event.toJson());
            if (sending) {
                return;
            }
            sending = true;
        }
        try {
            ExecutorHelper.execute(this::sendQueued);
        } catch (RuntimeException e) {
            synchronized (queue) {
                queue.clear();
                sending = false;
            }
            drop(e);
        }
    }

    private void sendQueued() {
        while (true) {
            JSONObject json;
            synchronized (queue) {
                json = queue.poll();
                if (json == null) {
                    sending = false;
                    return;
                }
            }
            try {
                // No callback, but still the host failover, so a tracking post can move the host
                // in use for ad requests too.
                Networking.post("/track", json, null);
            } catch (Exception e) {
                drop(e);
            }
        }
    }

    private static void drop(Exception e) {
        VallaniaLog.log(VallaniaLog.AdLogEvent.CUSTOM_WITH_THROWABLE, "TrackManager",
                ErrorFormatter.format("[TrackManager] event dropped :", e));
    }
}
