package com.minevel.ads.common;

/**
 * This class is the abstract class for use by all AdUnitIdentifiers.
 */
public abstract class AdUnitIdentifier {
    private String mAdUnitId;

    /**
     * The ID is stored exactly as given; null is not checked.
     */
    public AdUnitIdentifier(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Returns the Ad Unit ID of this object.
     *
     * @return The Ad Unit ID to get ad
     */
    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * Each subclass decides the string form of its identifier.
     */
    public abstract String build();
}
