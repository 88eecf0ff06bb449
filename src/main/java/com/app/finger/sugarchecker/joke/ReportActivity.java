/*
 * Shows a result screen with a banner ad and a random number from 50 to 139 in a custom font, and
 * the try button, the toolbar arrow and back all close it. The banner is built the same way as in
 * MainActivity from the shared "myprefadmob" preferences. Both screens read and write
 * last_banner_timing, so a banner click on either one pauses banner loading on both.
 */
package com.app.finger.sugarchecker.joke;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class ReportActivity extends AppCompatActivity {
    public static final String mypreference = "myprefadmob";
    SharedPreferences sharedpreferences;
    AdView mAdView;
    boolean isActivityLeft;
    ImageView btn_try;
    private Typeface tf;
    int systolic;
    TextView systolicText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        isActivityLeft = false;
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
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
        // Null when the preference is missing, as in MainActivity.
        String Banner_Ad_Id = sharedpreferences.getString("Banner_Ad_Id",null);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Banner_Ad_Id);
        // The view is added before loadAndDisplayBanner requests content for it.
        adContainer.addView(mAdView);
        loadAndDisplayBanner();

        btn_try = findViewById(R.id.btn_try);
        btn_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The font is loaded from the app's assets at every onCreate and applied only to the
        // number.
        tf = Typeface.createFromAsset(getAssets(), "KOMIKAX.TTF");
        systolicText = findViewById(R.id.systolic);
        Random r = new Random();

        // nextInt(90) returns 0 to 89, so the shown value runs from 50 to 139. Example: a draw of
        // 37 shows 87. The value is random and is not derived from any input.
        systolic = r.nextInt(90) + 50;
        // The int is turned into text first, because setText with an int would treat it as a
        // resource id.
        systolicText.setText(""+systolic);

        systolicText.setTypeface(tf);


    }


    private void loadAndDisplayBanner() {

        // The default "0" means no banner click has been recorded. Text that is not a number makes
        // Long.valueOf throw NumberFormatException.
        long cget = Long.valueOf(sharedpreferences.getString("last_banner_timing", "0"));

        long time = System.currentTimeMillis();
        // Example: a click stored 30000 ms ago gives 30000, which is at most 100000, so flag is
        // true and this screen loads no banner.
        if ((time - cget) <= (1000 * 100) && cget != 0) {
            addBannerLoding(true);
        } else {
            addBannerLoding(false);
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

    public void addBannerLoding(boolean flag) {

        // Create ad request.
       AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
               .addTestDevice("")
                .build();

        // A banner click stores its time under last_banner_timing, and loadAndDisplayBanner on
        // both screens reads it. No banner loads within 100 seconds of that click.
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
    @Override
    public void onBackPressed() {
        // Back only closes this screen and returns to whatever is below it.
        finish();

    }
}
