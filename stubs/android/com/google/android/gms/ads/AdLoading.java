// Part of the ads stand-in (no ad network here): answers a load later on the main looper, as the
// ad SDK does: loaded for a non-empty ad unit id, failed for a blank one.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoading {

    /** The ad SDK's error code for an invalid request, here one without an ad unit id. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    interface Loaded {
        void loaded(boolean ok);
    }

    static void load(final String adUnitId, final Loaded loaded) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded.loaded(adUnitId != null && !adUnitId.isEmpty());
            }
        });
    }

    static void answer(AdListener listener, boolean ok) {
        if (listener == null) {
            return;
        }
        if (ok) {
            listener.onAdLoaded();
        } else {
            listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
        }
    }
}
