/*
 * Compile-time constants for the SDK: a brand name and log tag, debug and tracking switches,
 * remote endpoints for ad info, policy and install tracking, each paired with an empty local
 * counterpart, and version strings.
 */
package com.dalvevan.beluga;

public class SDKPlatform {
    public static final String BRAND = "ORCA_LIFT";

    public static final boolean DEBUG = false;

    public static final boolean ENABLE_GA_TRACK = true;

    public static final String GLOBAL_TAG = "Orca Lift";

    public static final String SERVERURL_GET_ADSINFOS =
            "http://ad.orcalift.example/api/1/ads/get_ads.json";

    public static final String SERVERURL_GET_ADSINFOS_LOCAL = "";

    public static final String SERVERURL_GET_STRATEGY =
            "http://ad.orcalift.example/api/1/policy/get_policy.json";

    public static final String SERVERURL_GET_STRATEGY_LOCAL = "";

    public static final String TRACK_INSTALL_API =
            "http://track.orcalift.example/stats/install";

    public static final String TRACK_INSTALL_API_LOCAL = "";

    public static final boolean USE_LOCAL_ADINFO = false;

    public static final boolean USE_LOCAL_SPEC = false;

    public static final String VERSION = "1.0.7";

    public static final String VERSION_TAG = "1.0.7";

    /**
     * sLOCAL is a compile-time copy of DEBUG, so changing DEBUG changes it too.
     */
    public static final boolean sLOCAL = DEBUG;
}
