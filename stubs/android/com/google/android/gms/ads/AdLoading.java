// Part of the ads stand-in (no ad network here): the ad unit id, listener and loaded state that a
// banner and an interstitial share. A load answers later on the main looper, as the ad SDK does:
// loaded for a non-empty ad unit id, failed for a blank one.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoading {

    /** The ad SDK's error code for an invalid request, here one without an ad unit id. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    String adUnitId;
    AdListener adListener;
    boolean loaded;

    void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = adUnitId != null && !adUnitId.isEmpty();
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
