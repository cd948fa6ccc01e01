/*
 * Buffers analytics event strings in three deques, one per event tag, and sends them to the log
 * endpoint in signed batches. add() appends an event, and once a deque reaches the configured
 * threshold it copies the contents, clears the deque and hands the copy to flush(). forceFlush()
 * does the same for every tag whatever its size. Batches that fail are put back at the front of
 * their deque. saveAll() and restoreAll() move pending events to and from local storage under the
 * tag name, one event per line, and each deque is locked on itself while it is read or changed.
 */
package com.obterex.sdk.bi;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obterex.sdk.bi.events.BiBaseEvent;
import com.obterex.sdk.bi.events.EventTag;
import com.obterex.sdk.internal.ObterexStringRequest;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.DeviceUtils;
import com.obterex.sdk.utils.LocalStorageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

public class BiEventQueue {
    private static final String LOG_TAG = BiEventQueue.class.getSimpleName();

    /**
     * These settings are static, so every instance shares them and constructing another queue
     * replaces them for all instances.
     */
    private static String appTag;
    private static String appKey;
    private static String dataVersion;
    private static String endpoint;
    private static int threshold;

    private Deque<String> kpiEventDeque;
    private Deque<String> financeEventDeque;
    private Deque<String> customEventDeque;

    /**
     * Each deque holds at most QUEUE_LIMIT events: add() drops the oldest to stay within it, and
     * putBack() refuses events once it is reached.
     */
    private static final int QUEUE_LIMIT = 1024;
    private static final int REQUEST_BATCH_SIZE = 99;

    public BiEventQueue(String appTag, String appKey, String dataVersion, String endpoint, int threshold) {
        BiEventQueue.appTag = appTag;
        BiEventQueue.appKey = appKey;
        BiEventQueue.dataVersion = dataVersion;
        BiEventQueue.endpoint = endpoint;
        BiEventQueue.threshold = threshold;
        kpiEventDeque = new LinkedBlockingDeque<>();
        financeEventDeque = new LinkedBlockingDeque<>();
        customEventDeque = new LinkedBlockingDeque<>();
    }

    public void restoreAll() {
        restore(EventTag.Core);
        restore(EventTag.Finance);
        restore(EventTag.Custom);
    }

    private void restore(EventTag eventTag) {
        String queueContent = LocalStorageUtils.retrieve(eventTag.name(), null);
        if(queueContent != null) {
            String[] eventStrArray = queueContent.split("\\\n");
            for(String eventStr : eventStrArray) {
                // Going through add() means restored events are capped like new ones and can
                // trigger a send as soon as the threshold is reached.
                add(eventTag, eventStr);
            }
        }
        // The key is wiped even when nothing was stored, so events read here are not read again on
        // the next restore.
        LocalStorageUtils.wipe(eventTag.name());
    }

    public void saveAll() {
        save(EventTag.Core);
        save(EventTag.Finance);
        save(EventTag.Custom);
    }

    private void save(EventTag eventTag) {
        Deque<String> dequeToSave = getDequeByTag(eventTag);
        synchronized (dequeToSave) {
            if(dequeToSave.size() == 0) {
                return;
            }

            String queueContent = "";
            for(String eventStr : dequeToSave) {
                queueContent += "\n" + eventStr;
            }

            // Every event is prefixed with a newline and substring(1) drops the first one, so
            // events "a" and "b" are stored as "a\nb".
            LocalStorageUtils.save(eventTag.name(), queueContent.substring(1));
            // restore adds the saved events back, so they leave the queue here.
            dequeToSave.clear();
        }
    }

    public void add(BiBaseEvent event) {
        add(event.getEventTag(), event.toString());
    }

    private void add(EventTag eventTag, String eventString) {
        Deque<String> dequeToAdd = getDequeByTag(eventTag);
        synchronized (dequeToAdd) {
            // Removing from the head drops the oldest events first, so the deque holds at most
            // QUEUE_LIMIT events once the new one is added.
            while(dequeToAdd.size() >= QUEUE_LIMIT) {
                dequeToAdd.remove();
            }
            dequeToAdd.add(eventString);
            Log.i(LOG_TAG, eventTag.name() + " queue size: " + dequeToAdd.size());

            // Sending a copy and clearing the deque while holding the lock lets new events queue
            // up while the requests run; with a threshold of 1, each event is sent as soon as it
            // is added.
            if (dequeToAdd.size() >= threshold) {
                Deque<String> dequeToSend = new LinkedBlockingDeque<>(dequeToAdd);
                dequeToAdd.clear();
                flush(eventTag, dequeToSend);
            }
        }
    }

    private boolean putBack(EventTag eventTag, String eventString) {
        Deque<String> dequeToPutBack = getDequeByTag(eventTag);
        synchronized (dequeToPutBack) {
            if(dequeToPutBack.size() >= QUEUE_LIMIT) {
                return false;
            }
            // addFirst puts the event ahead of newer ones, and returning false tells the caller to
            // stop putting events back once the deque is full.
            dequeToPutBack.addFirst(eventString);
            return true;
        }
    }

    /**
     * Sends every queue's events now, as a queue that reaches the threshold is sent.
     */
    public void forceFlush() {
        for (EventTag eventTag : EventTag.values()) {
            Deque<String> dequeToFlush = getDequeByTag(eventTag);
            synchronized (dequeToFlush) {
                if (dequeToFlush.size() > 0) {
                    Deque<String> dequeToSend = new LinkedBlockingDeque<>(dequeToFlush);
                    dequeToFlush.clear();
                    flush(eventTag, dequeToSend);
                }
            }
        }
    }

    // Sends the events in batches of REQUEST_BATCH_SIZE; failed batches are put back into the queue
    private void flush(final EventTag eventType, Deque<String> deque) {
        // One timestamp, in seconds, and one signature built by makeSignature from tag, timestamp
        // and app key cover every request of this flush.
        String eventTag = appTag + eventType.getTagSuffix();
        String timestamp = System.currentTimeMillis() / 1000 + "";
        String signature = makeSignature(eventTag, timestamp);

        final ArrayList<String> container = new ArrayList<>();

        int eventCounter = 0;
        RequestQueue queue = ContextUtils.getRequestQueue();

        for(String eventStr : deque) {
            container.add(eventStr);
            eventCounter++;

            // With 250 events, this sends two full batches of 99 here and the remaining 52 in the
            // request after the loop.
            if(eventCounter == REQUEST_BATCH_SIZE) {
                final ArrayList<String> batch = new ArrayList<>(container);
                container.clear();
                final String url = String.format("%s?tag=%s&timestamp=%s&num=%d&signature=%s",
                        endpoint,
                        eventTag,
                        timestamp,
                        eventCounter,
                        signature);

                String data = TextUtils.join("\\\n", batch);
                ObterexStringRequest stringRequest = new ObterexStringRequest(
                        url,
                        data,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i(LOG_TAG, "BI events flushed, request: " + url);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Reversing the batch and adding each event to the front restores
                                // the original order at the head of the deque, ahead of events
                                // queued since the send.
                                Collections.reverse(batch);
                                for(String eventStr : batch) {
                                    if(!putBack(eventType, eventStr)) {
                                        break;
                                    }
                                }
                            }
                        });
                queue.add(stringRequest);
                eventCounter = 0;
            }
        }

        // This request is sent for whatever is left, even when the loop used every event and the
        // remainder is empty with num=0.
        final String url = String.format("%s?tag=%s&timestamp=%s&num=%d&signature=%s",
                endpoint,
                eventTag,
                timestamp,
                eventCounter,
                signature);
        String data = TextUtils.join("\\\n", container);
        ObterexStringRequest stringRequest = new ObterexStringRequest(
                url,
                data,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(LOG_TAG, "BI events flushed, request: " + url);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Collections.reverse(container);
                        for(String eventStr : container) {
                            if(!putBack(eventType, eventStr)) {
                                break;
                            }
                        }
                    }
                });
        queue.add(stringRequest);
    }

    public static String getAppTag() {
        return appTag;
    }
    public static String getDataVersion() {
        return dataVersion;
    }

    private String makeSignature(String eventTag, String timestamp) {
        return DeviceUtils.md5(String.format("%s:%s:%s", eventTag, timestamp, appKey));
    }

    /**
     * Core events go to the KPI deque, and any tag not matched falls back to the custom deque.
     */
    private Deque<String> getDequeByTag(EventTag eventTag) {
        switch (eventTag) {
            case Core: return kpiEventDeque;
            case Finance: return financeEventDeque;
            case Custom: return customEventDeque;
            default: return customEventDeque;
        }
    }
}
