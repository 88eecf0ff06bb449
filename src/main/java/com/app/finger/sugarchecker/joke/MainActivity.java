/*
 * Shows a screen with two pictures, and tapping either one leads to TestActivity, with an
 * interstitial ad shown first when one is loaded and the screen is in front. onCreate builds a
 * banner whose unit id comes from the shared "myprefadmob" preferences. loadAndDisplayBanner and
 * loadAndDisplayInterstial then check stored click times to decide whether to request ads. Ad
 * listeners write those times back when a click leaves the app, so ad loading pauses for 100
 * seconds afterwards. isActivityLeft tracks whether the screen is in front, and
 * whichActivitytoStart tells replaceScreen, which also runs when the interstitial closes, whether
 * to launch anything.
 */
package com.app.finger.sugarchecker.joke;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView male, female;
    /**
     * The same file name is used by ReportActivity and OfferwallActivity, so ad ids, keys and
     * click times are shared between the screens.
     */
    public static final String mypreference = "myprefadmob";
    SharedPreferences sharedpreferences;
    /**
     * Set to true in onPause, onStop and onDestroy and to false in onCreate and onResume. onClick
     * shows the interstitial only while it is false.
     */
    boolean isActivityLeft;
    /**
     * Stays 0 until a picture is tapped, and both picture taps set it to 1. replaceScreen starts
     * TestActivity only for 1.
     */
    int whichActivitytoStart = 0;

    private InterstitialAd interstitial;
    AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        isActivityLeft = false;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Load a banner ad
        LinearLayout adContainer = findViewById(R.id.adView);
        mAdView = new AdView(this);
        // getString returns null when the preference is missing, so the banner then gets a null
        // unit id.
        String Banner_Ad_Id = sharedpreferences.getString("Banner_Ad_Id",null);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Banner_Ad_Id);
        adContainer.addView(mAdView);
        // The banner request runs only after the view has been added to its container, and the
        // interstitial is set up right after it.
        loadAndDisplayBanner();
        loadAndDisplayInterstial();
        male = findViewById(R.id.male_pic);
        female = findViewById(R.id.female_pic);
        male.setOnClickListener(this);
        female.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.male_pic:
                whichActivitytoStart = 1;
                // When the interstitial is shown, navigation waits for onAdClosed. When none is
                // ready or the screen is not in front, replaceScreen runs at once.
                if (interstitial != null && interstitial.isLoaded() && !isActivityLeft) {
                    interstitial.show();
                } else {
                    replaceScreen();
                }
                break;
            case R.id.female_pic:
                whichActivitytoStart = 1;
                if (interstitial != null && interstitial.isLoaded() && !isActivityLeft) {
                    interstitial.show();
                } else {
                    replaceScreen();
                }
                break;

            default:
                break;
        }
    }

    private void loadAndDisplayBanner() {

        // The default "0" means no click has been recorded. Long.valueOf throws
        // NumberFormatException if the stored text is not a number. Example: stored 1000000 and
        // now 1050000 give 50000 ms, which is at most 100000, so flag is true and no banner loads.
        long cget = Long.valueOf(sharedpreferences.getString("last_banner_timing", "0"));

        long time = System.currentTimeMillis();
        if ((time - cget) <= (1000 * 100) && cget != 0) {
            addBannerLoding(true);
        } else {
            addBannerLoding(false);
        }
    }

    private void loadAndDisplayInterstial() {

        long cget = Long.valueOf(sharedpreferences.getString("last_interstial_timing", "0"));

        long time = System.currentTimeMillis();
        // This is the reverse of the banner test: a new interstitial is built only once 100
        // seconds have passed since the last recorded interstitial click, or when none has been
        // recorded. Otherwise the field keeps its previous value, which may be null, and onClick
        // checks for that.
        if ((time - cget) > (1000 * 100) || cget == 0) {
            String Ad_Id = sharedpreferences.getString("Full_Ad_Id",null);
            interstitial = new InterstitialAd(MainActivity.this);
            interstitial.setAdUnitId(Ad_Id);

            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("")
                    .build();

            interstitial.loadAd(adRequest);
            // A click that leaves the app stores the current time, which starts the 100-second
            // pause for later calls.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLeftApplication() {

                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("last_interstial_timing", Long.toString(System.currentTimeMillis()));
                    editor.commit();

                }

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // whichActivitytoStart was set to 1 by the tap that showed the ad, so closing
                    // it goes on to TestActivity.
                    replaceScreen();

                }
            });

        }


    }


    private void replaceScreen() {

        if (whichActivitytoStart == 1) {
            startActivity(new Intent(this, TestActivity.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityLeft = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityLeft = false;
        // A loaded interstitial is kept. A missing or unloaded one leads to another attempt, still
        // subject to the 100-second rule.
        if (interstitial == null) {
            loadAndDisplayInterstial();
        } else {
            if (interstitial.isLoaded()) {

            } else {
                loadAndDisplayInterstial();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityLeft = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityLeft = true;
        // Releases the banner view created in onCreate.
        mAdView.destroy();
    }
    /**
     * Loads the banner with the emulator as a test device, unless flag tells of a banner click
     * within the last 100 seconds. A banner click stores its time under last_banner_timing, and
     * ReportActivity reads the same key.
     */
    public void addBannerLoding(boolean flag) {

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("")
                .build();

        if (!flag) {
            mAdView.loadAd(adRequest);
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putString("last_banner_timing", Long.toString(System.currentTimeMillis()));
                editor.commit();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
    }
}
