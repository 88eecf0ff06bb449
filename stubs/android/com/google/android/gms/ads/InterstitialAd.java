// Stand-in for the ad SDK's InterstitialAd (no ad network here): loadAd answers later on the main
// looper, the ad is loaded after that, and show() closes it at once (onAdClosed).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdLoading.load(adUnitId, new AdLoading.Loaded() {
            @Override
            public void loaded(boolean ok) {
                loaded = ok;
                AdLoading.answer(adListener, ok);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
