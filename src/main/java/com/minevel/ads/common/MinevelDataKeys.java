package com.minevel.ads.common;

/**
 * This class holds the keys used in data passing between ad classes.
 */
public class MinevelDataKeys {
    // Local and server keys
    public final static String AD_UNIT_ID_LOCAL = "com_minevel_ad_unit_id";
    /**
     * Each setting has a LOCAL key with the com_minevel_ prefix and a SERVER key in camelCase.
     */
    public final static String AD_UNIT_ID_SERVER = "adUnitId";

    public final static String ZONE_ID_LOCAL = "com_minevel_zone_id";
    public final static String ZONE_ID_SERVER = "zoneId";

    public final static String AD_WIDTH_LOCAL = "com_minevel_ad_width";
    public final static String AD_WIDTH_SERVER = "adWidth";

    public final static String AD_HEIGHT_LOCAL = "com_minevel_ad_height";
    public final static String AD_HEIGHT_SERVER = "adHeight";

    public final static String AD_ORIENTATION_LOCAL = "com_minevel_ad_orientation";
    public final static String AD_ORIENTATION_SERVER = "adOrientation";

    // Activity intent keys
    public static final String INTERSTITIAL_BUNDLE_BINDER = "INTERSTITIAL_BUNDLE_BINDER";
    public static final String INTERSTITIAL_INTENT_EXTRA_BUNDLE = "INTERSTITIAL_INTENT_EXTRA_BUNDLE";
    public static final String VIDEO_BUNDLE_BINDER = "VIDEO_BUNDLE_BINDER";
    public static final String VIDEO_INTENT_EXTRA_BUNDLE = "VIDEO_INTENT_EXTRA_BUNDLE";
}
