// Stand-in for the ad SDK's banner AdView (no ad network here): a plain view. loadAd answers later
// on the main looper, a click on the view reaches the listener as the user leaving for the ad, and
// destroy lets go of the listener, so a load still under way calls nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private final AdLoading loading = new AdLoading();

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading.adListener != null) {
                    loading.adListener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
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

    public void destroy() {
        loading.adListener = null;
    }
}
