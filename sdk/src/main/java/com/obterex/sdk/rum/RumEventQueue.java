/*
 * Buffers serialized RUM events and uploads them in batched HTTP requests. add appends under a
 * lock on the deque, drops the oldest entries beyond 1024 and, once the size reaches the
 * threshold, moves everything into a copy and passes it to flush; forceFlush does the same on
 * demand. flush splits the copy into requests of up to 99 events that share one timestamp, and a
 * failed request puts its events back at the front. save and restore move pending events to and
 * from local storage.
 */
package com.obterex.sdk.rum;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.rum.events.RumBaseEvent;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class RumEventQueue {
    private static final String LOG_TAG = RumEventQueue.class.getSimpleName();

    private static final String KEY_RUM_EVENTS = "Rum";
    private static final int REQUEST_BATCH_SIZE = 99;
    private static final int QUEUE_LIMIT = 1024;
    /**
     * These connection settings are static and are set by each construction, so events can read
     * the app id and version without a queue reference; a second queue would overwrite them.
     */
    private static String appId;
    private static String appTag;
    private static String appKey;
    private static String rumVersion;
    private static String endpoint;
    private static int threshold;
    private Deque<String> rumEventDeque;

    public RumEventQueue(String appId, String appTag, String appKey, String rumVersion, String endpoint, int threshold) {
        RumEventQueue.appId = appId;
        RumEventQueue.appTag = appTag;
        RumEventQueue.appKey = appKey;
        RumEventQueue.rumVersion = rumVersion;
        RumEventQueue.endpoint = endpoint;
        RumEventQueue.threshold = threshold;
        this.rumEventDeque = new LinkedBlockingDeque<>();
    }

    public void restore() {
        String savedQueue = LocalStorageUtils.retrieve(KEY_RUM_EVENTS, null);
        if (null != savedQueue) {
            // The regex matches a newline, which is the separator save writes. Each restored line
            // goes through add, so restoring can trigger a send once the threshold is reached.
            String[] queueItems = savedQueue.split("\\\n");
            for (String eventString : queueItems) {
                add(eventString);
            }
            LocalStorageUtils.wipe(KEY_RUM_EVENTS);
        }
    }

    public void save() {
        synchronized (rumEventDeque) {
            if (rumEventDeque.size() != 0) {
                // Every item gets a leading newline, and substring(1) drops the first one: items a
                // and b give "\na\nb", then "a\nb". The deque is emptied, as restore adds the
                // saved events back.
                String savedQueue = "";
                for (String queueItem : rumEventDeque) {
                    savedQueue = savedQueue + '\n' + queueItem;
                }
                LocalStorageUtils.save(KEY_RUM_EVENTS, savedQueue.substring(1));
                rumEventDeque.clear();
            }
        }
    }

    public void add(RumBaseEvent rumBaseEvent) {
        add(rumBaseEvent.toString());
    }

    private void add(String rumEventString) {
        synchronized (rumEventDeque) {
            // When the deque is full, the head (the oldest event) is removed so the new one fits;
            // with 1024 stored, one goes and the count stays at 1024.
            while (rumEventDeque.size() >= QUEUE_LIMIT) {
                rumEventDeque.remove();
            }
            rumEventDeque.add(rumEventString);

            Log.i(LOG_TAG, "RUM queue size: " + rumEventDeque.size());
            if (rumEventDeque.size() >= threshold) {
                // The events are copied and the deque cleared before sending, so new adds go to an
                // empty deque and the requests work on their own list.
                Deque<String> tempQueue = new LinkedBlockingDeque<>(rumEventDeque);
                rumEventDeque.clear();
                flush(tempQueue);
            }
        }
    }

    /**
     * Failed requests use this to return an event to the front. It refuses once the deque holds
     * 1024, and it never triggers a send, so returned events wait for the next add or forceFlush.
     */
    private boolean putBack(String rumEventString) {
        synchronized (rumEventDeque) {
            if (rumEventDeque.size() >= QUEUE_LIMIT) {
                return false;
            } else {
                rumEventDeque.addFirst(rumEventString);
                return true;
            }
        }
    }


    /**
     * Sends the queued events now, as the queue is sent when it reaches the threshold.
     */
    public void forceFlush() {
        synchronized (rumEventDeque) {
            if (rumEventDeque.size() > 0) {
                Deque<String> tempQueue = new LinkedBlockingDeque<>(rumEventDeque);
                rumEventDeque.clear();
                flush(tempQueue);
            }
        }
    }

    public void flush(Deque<String> tempQueue) {
        // One timestamp and signature serve every batch of this flush.
        String timestamp = System.currentTimeMillis() + "";
        String signature = makeSignature(appTag, timestamp);
        String url;
        String content;
        ArrayList<String> events = new ArrayList<>();
        int count = 0;

        ObterexStringRequest stringRequest;
        // Every flush sends through the SDK's one request queue.
        RequestQueue requestQueue = ContextUtils.getRequestQueue();

        for (String event : tempQueue) {
            events.add(event);

            count += 1;

            // Every 99 events become one request, and the list is then replaced so each callback
            // keeps its own batch; 250 events give two requests of 99 and a final one of 52.
            if (count == REQUEST_BATCH_SIZE) {
                url = String.format("%s?tag=%s&timestamp=%s&num=%d&signature=%s", endpoint, appTag, timestamp, count, signature);
                // Events in the body are separated by a backslash followed by a newline.
                content = TextUtils.join("\\\n", events);
                final String finalUrl = url;
                final ArrayList<String> tempEventsArrayList = events;
                stringRequest = new ObterexStringRequest(url, content,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i(LOG_TAG, "RUM events flushed, request: " + finalUrl);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Reversing the batch and then adding each event to the front
                                // restores the original order: batch a,b,c is put back as c, then
                                // b, then a, leaving a,b,c at the head. If the deque fills, the
                                // rest of the batch is dropped.
                                Collections.reverse(tempEventsArrayList);
                                for (String eventString : tempEventsArrayList) {
                                    if (!putBack(eventString)) {
                                        break;
                                    }
                                }
                            }
                        });
                requestQueue.add(stringRequest);
                count = 0;
                events = new ArrayList<>();
            }
        }
        // Final batch
        url = String.format("%s?tag=%s&timestamp=%s&num=%d&signature=%s", endpoint, appTag, timestamp, count, signature);
        content = TextUtils.join("\\\n", events);
        final String finalUrl = url;
        final ArrayList<String> tempEventsArrayList = events;
        stringRequest = new ObterexStringRequest(url, content, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(LOG_TAG, "RUM events flushed, request: " + finalUrl);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Collections.reverse(tempEventsArrayList);
                for (String eventString : tempEventsArrayList) {
                    if (!putBack(eventString)) {
                        break;
                    }
                }
            }
        });
        requestQueue.add(stringRequest);
    }

    public static String getAppId() {
        return appId;
    }

    public static String getRumVersion() {
        return rumVersion;
    }

    /**
     * The signature is the MD5 of the tag, the timestamp and the app key, joined by colons.
     */
    private String makeSignature(String appTag, String timestamp) {
        return DeviceUtils.md5(String.format("%s:%s:%s", appTag, timestamp, appKey));
    }
}
