package com.minevel.ads.video;

import androidx.annotation.Nullable;

/**
 * Tracking events that are not tied to a playback position, by their "event" name in the ad JSON.
 */
public enum TrackingEventType {
    CREATIVE_VIEW("creativeView"),
    START("start"),
    COMPLETE("complete"),
    PAUSE("pause"),
    RESUME("resume"),
    MUTE("mute"),
    UNMUTE("unmute"),
    CLOSE("close"),
    ENGAGED_VIEW("engagedView");

    private final String eventName;

    TrackingEventType(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Returns null for a name that is none of these events.
     */
    @Nullable
    public static TrackingEventType getEventType(String eventName) {
        for (TrackingEventType eventType : values()) {
            if (eventType.eventName.equals(eventName)) {
                return eventType;
            }
        }
        return null;
    }
}
