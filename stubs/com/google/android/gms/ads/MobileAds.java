// Stand-in for the ad service's start-up: there is no ad network here to set up.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * initialize ignores its arguments here, whereas the SDK's version sets up the ad service.
 */
public final class MobileAds {

    private MobileAds() {
    }

    /** Does nothing: the stand-in has no network to initialize. */
    public static void initialize(Context context, String applicationId) {
    }
}
