/*
 * Starts loading a banner with a default ad request that sets no options.
 */
package com.talvarex.android.util;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdHelper {

    public static void loadBanner(AdView banner) {

        banner.loadAd(new AdRequest.Builder().build());
    }
}
