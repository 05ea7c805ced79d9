// Stand-in for the ad service's banner view: no ad network is reachable here, so every load fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    // the error a load reports when no ad network answers
    private static final int NETWORK_ERROR = 2;

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Tells the listener, on the main thread, that the load failed.
     */
    public void loadAd(AdRequest request) {
        // Every load fails with code 2 on the main thread, whereas the SDK's AdView fetches an ad
        // and can report onAdLoaded.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(NETWORK_ERROR);
            }
        });
    }

    /** Nothing to pause: the stand-in shows no ad. */
    public void pause() {
    }

    /** Nothing to resume: the stand-in shows no ad. */
    public void resume() {
    }

    /** Nothing to release: the stand-in holds no ad. */
    public void destroy() {
    }
}
