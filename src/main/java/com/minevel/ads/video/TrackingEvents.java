/*
 * Sorts a creative's tracking events into two lookups. Named events map to URI lists by
 * TrackingEventType, and quartile and progress events map by playback position. The positions are
 * also queued in ascending order, so popTrackingUrlFromPosition hands out each position's URIs
 * once, as playback passes it.
 */
package com.minevel.ads.video;

import androidx.annotation.Nullable;

import com.minevel.ads.common.ArrayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingEvents {
    public final Map<TrackingEventType, List<String>> eventTrackerMap = new HashMap<>();
    public final Map<Long, List<String>> progressTrackerMap = new TreeMap<>();
    @Nullable private final ArrayBlockingQueue<Long> progressPositionQueue;

    public TrackingEvents(JSONArray events) throws JSONException {
        super();

        int l = events.length();
        for (int i = 0; i < l; ++i) {
            JSONObject event = events.getJSONObject(i);
            String type = event.getString("event");
            // An event with no uri array is skipped before its position or type is used.
            String[] uriArray = ArrayUtil.getStringArray(event.optJSONArray("uri"));
            if (uriArray == null) {
                continue;
            }
            switch (type) {
                case "firstQuartile":
                case "midpoint":
                case "thirdQuartile":
                case "progress":
                    // These four types require a position, and getLong throws if it is absent.
                    // Zero or negative positions are dropped.
                    long pos = event.getLong("position");
                    if (pos <= 0) {
                        break;
                    }
                    // Events at the same position merge into one list; for example, midpoint and
                    // progress both at 15000 give one list holding both sets of URIs.
                    if (progressTrackerMap.containsKey(pos)) {
                        progressTrackerMap.get(pos).addAll(Arrays.asList(uriArray));
                    } else {
                        progressTrackerMap.put(pos, new ArrayList<>(Arrays.asList(uriArray)));
                    }
                    break;
                default:
                    // Type names TrackingEventType does not recognize are ignored.
                    TrackingEventType eventType = TrackingEventType.getEventType(type);
                    if (eventType == null) {
                        break;
                    }
                    if (eventTrackerMap.containsKey(eventType)) {
                        eventTrackerMap.get(eventType).addAll(Arrays.asList(uriArray));
                    } else {
                        eventTrackerMap.put(eventType, new ArrayList<String>(Arrays.asList(uriArray)));
                    }
                    break;
            }
        }

        if (progressTrackerMap.size() > 0) {
            // The capacity equals the number of distinct positions, so every key fits. With no
            // positions, the queue stays null.
            progressPositionQueue = new ArrayBlockingQueue<>(progressTrackerMap.size());
            progressPositionQueue.addAll(progressTrackerMap.keySet());
        } else {
            progressPositionQueue = null;
        }
    }

    @Nullable
    public List<String> getTrackingUrlFromEvent(TrackingEventType eventType) {
        return eventTrackerMap.get(eventType);
    }

    @Nullable
    public List<String> popTrackingUrlFromPosition(long position) {
        if (progressPositionQueue == null) {
            return null;
        }
        // Returns null, not an empty list, when no queued position has been reached yet.
        if (progressPositionQueue.isEmpty() ||
                progressPositionQueue.peek() > position) {
            return null;
        }
        ArrayList<String> uriArray = new ArrayList<>();
        // Drains every position at or below the current one. For example, a jump from 1000 to 9000
        // over queued positions 2000 and 5000 returns both lists together, and neither is returned
        // again.
        while (!progressPositionQueue.isEmpty() && progressPositionQueue.peek() <= position) {
            long key = progressPositionQueue.poll();
            uriArray.addAll(progressTrackerMap.get(key));
        }
        return uriArray;
    }

    @Nullable
    public ArrayBlockingQueue<Long> getProgressPositionQueue() {
        return progressPositionQueue;
    }
}
