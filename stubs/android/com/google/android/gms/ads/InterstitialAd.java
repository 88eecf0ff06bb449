// Stand-in for the ad SDK's InterstitialAd (no ad network here): loadAd answers later on the main
// looper, the ad is loaded after that, and show() closes it at once (onAdClosed).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final AdLoading loading = new AdLoading();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        loading.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        loading.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loading.load();
    }

    public boolean isLoaded() {
        return loading.loaded;
    }

    public void show() {
        if (!loading.loaded) {
            return;
        }
        loading.loaded = false;
        if (loading.adListener != null) {
            loading.adListener.onAdClosed();
        }
    }
}
