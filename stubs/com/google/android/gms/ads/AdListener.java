// Stand-in for the ad service's load listener: a subclass overrides the callbacks it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
