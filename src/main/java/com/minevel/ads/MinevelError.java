package com.minevel.ads;

/**
 * Error codes that the SDK reports to its listeners.
 */
public enum MinevelError {
    ZONE_ID_ERROR,
    INVALID_JSON,
    BAD_REQUEST,
    INTERNAL_SERVER_ERROR,
    NETWORK_ERROR,
    NO_AVAILABLE_ACTIVITY_FOR_INTENT,
    VIDEO_PLAYBACK_ERROR,
    UNKNOWN_ERROR
}
