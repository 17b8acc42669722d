/*
 * Checks how TrackingEvents groups VAST tracking entries and releases positioned ones, and how
 * PlayerLayout handles bounds that cannot form a box.
 */
package com.minevel.ads.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastRulesTest {

    @Test
    public void eventsGroupByTypeAndPositionsPopOnceInOrder() throws Exception {
        // org.json's lenient parser accepts the unquoted keys and single-quoted strings used here.
        TrackingEvents events = new TrackingEvents(new JSONArray("["
                + "{event: 'start', uri: ['s1']}, {event: 'start', uri: ['s2']}, {event: 'rewind', uri: ['r']},"
                + "{event: 'pause'}, {event: 'midpoint', position: 20000, uri: ['m']},"
                + "{event: 'progress', position: 5000, uri: ['p5']}, {event: 'firstQuartile', position: 10000, uri: ['q1']},"
                + "{event: 'progress', position: 10000, uri: ['p10']}, {event: 'progress', position: 0, uri: ['p0']}]"));

        assertEquals(Arrays.asList("s1", "s2"), events.getTrackingUrlFromEvent(TrackingEventType.START));
        assertNull(events.getTrackingUrlFromEvent(TrackingEventType.PAUSE));
        // Only the start group ends up in eventTrackerMap; rewind, the uri-less pause and every
        // positioned event stay out of it.
        assertEquals(1, events.eventTrackerMap.size());
        // Positioned events key progressTrackerMap in ascending order, with midpoint and
        // firstQuartile placed by position like progress, and position 0 absent from the keys.
        assertEquals(Arrays.asList(5000L, 10000L, 20000L), Arrays.asList(events.progressTrackerMap.keySet().toArray()));
        assertNull(events.popTrackingUrlFromPosition(4999));
        // A pop at 12000 returns the URLs at every position up to it, in position order (5000,
        // then 10000 with q1 before p10 as listed), and removes them, so the repeat gives null;
        // 4999 lies below the first key.
        assertEquals(Arrays.asList("p5", "q1", "p10"), events.popTrackingUrlFromPosition(12000));
        assertNull(events.popTrackingUrlFromPosition(12000));
        assertEquals(Arrays.asList("m"), events.popTrackingUrlFromPosition(60000));
    }

    @Test
    public void invertedLayoutFallsBackToFullScreen() throws Exception {
        PlayerLayout layout = new PlayerLayout(new JSONObject("{top: 0.6, bottom: 0.4, left: 0.2, right: 0.8}"));

        assertEquals(Arrays.asList(0f, 1f, 0f, 1f), Arrays.asList(layout.top, layout.bottom, layout.left, layout.right));
    }
}
