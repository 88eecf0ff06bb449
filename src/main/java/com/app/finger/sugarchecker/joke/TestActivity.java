/*
 * Runs a timed fingerprint-scan screen that ends by opening ReportActivity. Pressing the scanner
 * box starts a sound, a vibration pattern and the scan-line animation, whose start arms the
 * thermometer frames. If the finger stayed down until the animation ends, WebTask waits two
 * seconds behind a progress dialog. It then shows the interstitial when it is loaded and the
 * activity is in the foreground, otherwise it calls replaceScreen; closing the interstitial also
 * calls replaceScreen. A ThermometerTicker reposts itself every 160 ms on the main-thread Handler
 * until onDestroy. Banner and interstitial ids come from the preferences SplashActivity writes.
 * Each ad is skipped for 100 s after the user last left the app through it.
 */
package com.app.finger.sugarchecker.joke;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class TestActivity extends AppCompatActivity {
    SeekBar seek;
    /**
     * Set true by onPause, onStop and onDestroy and false by onResume. WebTask checks it so an
     * interstitial is never shown while the activity is in the background.
     */
    boolean isActivityLeft;
    double counter, checker;
    Boolean fingerLifted = false;
    /**
     * Starts true. A press sets it false, and only onAnimationEnd, with fingerLifted still false,
     * sets it true again.
     */
    Boolean scanCompleted = true;
    /**
     * Ticker state: onAnimationStart sets batchesLeft to 4 and ticksLeftInBatch to 0. frameStep is
     * reset only by ACTION_UP.
     */
    int batchesLeft = 0;
    int frameStep = 0;
    int ticksLeftInBatch = 0;
    ImageView PrintIcon, scanner, thermometer, ScanLine;
    /**
     * Starts true, so the ticker already steps before any press. With batchesLeft 0, its first run
     * drops batchesLeft to -1 and frameStep to 8, showing anim_1, and the second run stops it.
     */
    private Boolean thermometerRunning = true;
    private Boolean touchEnabled = true;
    private MediaPlayer mediaPlayer;
    private final Handler tickerHandler = new Handler();


    /**
     * Stays 0 until WebTask finishes. replaceScreen navigates only at 1, so an interstitial closed
     * earlier opens nothing.
     */
    int whichActivitytoStart = 0;

    AdView mAdView;
    private LinearLayout adLayout;
    private InterstitialAd interstitial;
    private ProgressDialog dialog;
    public static final String mypreference = "myprefadmob";
    SharedPreferences sharedpreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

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

        LinearLayout adContainer = findViewById(R.id.adView);
        mAdView = new AdView(this);
        // This is the id SplashActivity saved; after an offline start it is an empty string.
        String Banner_Ad_Id = sharedpreferences.getString("Banner_Ad_Id", null);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(Banner_Ad_Id);
        adContainer.addView(mAdView);
        loadAndDisplayBanner();

        loadAndDisplayInterstial();

        ScanLine = findViewById(R.id.scan_line);
        PrintIcon = findViewById(R.id.print_icon);
        scanner = findViewById(R.id.scanner);
        thermometer = findViewById(R.id.seekbarImg1);
        // Starts the single ticker chain here; afterwards only the ticker reposts itself.
        animate();

        // Loaded once and reused for every press, together with one listener instance.
        final Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.move_anim);
        anim1.setAnimationListener(new ScanAnimationListener());

        scanner.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!touchEnabled)
                    return false;
                // Runs for every touch action, including moves, before the switch picks the
                // action.
                scanner.setImageResource(R.drawable.box_green);
                PrintIcon.setVisibility(View.VISIBLE);
                ScanLine.bringToFront();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        PrintIcon.setImageResource(R.drawable.green_thumb);
                        playSound(R.raw.sound);
                        Vibrator vibe1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        // Starts at once: five 500 ms pulses with 110 ms gaps, 2940 ms in total,
                        // and -1 means no repeat.
                        vibe1.vibrate(new long[]{0, 500, 110, 500, 110, 500, 110, 500, 110, 500}, -1);
                        ScanLine.startAnimation(anim1);
                        // The press starts the scan: fingerLifted=false, so onAnimationEnd will set
                        // scanCompleted back to true unless ACTION_UP arrives first.
                        fingerLifted = false;
                        scanCompleted = false;
                        break;
                    // An early lift leaves scanCompleted false, fingerLifted true, so onAnimationEnd
                    // starts no WebTask. frameStep resets so the next press replays the thermometer
                    // from the first frame.
                    case MotionEvent.ACTION_UP:
                        Log.e("Action up", "Action up");
                        scanCompleted = false;
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                        }
                        // Pauses the thermometer's stepping only; the ticker keeps reposting.
                        thermometerRunning = false;
                        frameStep = 0;
                        thermometer.setVisibility(View.INVISIBLE);
                        scanner.setImageResource(R.drawable.box_red);
                        PrintIcon.setImageResource(R.drawable.red_thumb);
                        if (!scanCompleted) {
                            fingerLifted = true;
                        }
                        scanner.setImageResource(R.drawable.box_red);
                        PrintIcon.setImageResource(R.drawable.red_thumb);
                        ScanLine.clearAnimation();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

    }

    /**
     * Listens to anim1. Its start arms the ticker counters and shows the thermometer; its end
     * reads the finger flags to decide whether to run WebTask.
     */
    class ScanAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            // Gives the ticker about five batches of 21 ticks. The first tick takes
            // ticksLeftInBatch from 0 to -1, resetting it to 20 and batchesLeft to 3. batchesLeft
            // then drops every 21 ticks and reaches -1 at tick 85, so tick 86 stops the ticker
            // (86 * 160 ms ≈ 13.8 s).
            batchesLeft = 4;
            ticksLeftInBatch = 0;
            thermometerRunning = true;
            thermometer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.e("Animation End", "Animation End");
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            // fingerLifted is still false only if ACTION_UP never came, so the finger was held for
            // the whole animation.
            if (!fingerLifted) {
                scanCompleted = true;
            }
            if (scanCompleted) {
                scanner.setImageResource(R.drawable.box_green);
                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibe.vibrate(100);
                // A new task is created for each completed scan, since an AsyncTask can execute
                // only once.
                WebTask webTask = new WebTask();
                webTask.execute();
            }
            counter = 0;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Toast.makeText(getApplicationContext(), "Repeat Method", Toast.LENGTH_SHORT).show();
            Log.e("Repeat Method", "Repeat Method");
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background sleep. They
     * share the dialog field, so the dialog shown first is the one dismissed.
     */
    private class WebTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            dialog = ProgressDialog.show(TestActivity.this, "", "Calculating ...", true);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // simulated calculation delay
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(Void unused) {

            dialog.dismiss();

            // Set before branching, so both the direct replaceScreen call and the later onAdClosed
            // call navigate.
            whichActivitytoStart = 1;
            if (interstitial != null && interstitial.isLoaded() && !isActivityLeft) {
                interstitial.show();
            } else {
                replaceScreen();
            }


        }

    }

    class ThermometerTicker implements Runnable {
        public void run() {
            if (thermometerRunning) {
                ticksLeftInBatch--;
                // Checked after the decrement, so the stop takes effect on the tick after
                // batchesLeft falls below zero.
                if (batchesLeft < 0) {
                    thermometerRunning = false;
                } else {
                    if (ticksLeftInBatch < 0) {
                        ticksLeftInBatch = 20;
                        batchesLeft--;
                    }
                    // frameStep grows by 8 per tick, so frame n is shown on tick n. The 14 frames
                    // cover the first 14 ticks, 14 * 160 = 2240 ms; after that it keeps rising
                    // with no image change.
                    frameStep = frameStep + 8;

                    if (frameStep == 8) {
                        thermometer.setImageResource(R.drawable.anim_1);
                    } else if (frameStep == 16) {
                        thermometer.setImageResource(R.drawable.anim_2);
                    } else if (frameStep == 24) {
                        thermometer.setImageResource(R.drawable.anim_3);
                    } else if (frameStep == 32) {
                        thermometer.setImageResource(R.drawable.anim_4);
                    } else if (frameStep == 40) {
                        thermometer.setImageResource(R.drawable.anim_5);
                    } else if (frameStep == 48) {
                        thermometer.setImageResource(R.drawable.anim_6);
                    } else if (frameStep == 56) {
                        thermometer.setImageResource(R.drawable.anim_7);
                    } else if (frameStep == 64) {
                        thermometer.setImageResource(R.drawable.anim_8);
                    } else if (frameStep == 72) {
                        thermometer.setImageResource(R.drawable.anim_9);
                    } else if (frameStep == 80) {
                        thermometer.setImageResource(R.drawable.anim_10);
                    } else if (frameStep == 88) {
                        thermometer.setImageResource(R.drawable.anim_11);
                    } else if (frameStep == 96) {
                        thermometer.setImageResource(R.drawable.anim_12);
                    } else if (frameStep == 104) {
                        thermometer.setImageResource(R.drawable.anim_13);
                    } else if (frameStep == 112) {
                        thermometer.setImageResource(R.drawable.anim_14);
                    }
                }
            }
            // It reposts itself unconditionally, even when thermometerRunning is false, so a single
            // chain runs until onDestroy removes it. Each extra call to animate() starts another
            // parallel chain.
            animate();
        }
    }

    private void animate() {
        // The Handler binds to the looper of the thread that created the activity, the main thread,
        // so the ticker may touch views.
        tickerHandler.postDelayed(new ThermometerTicker(), 160);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the activity becomes visible, it shows the idle red box and thumb.
        scanner.setImageResource(R.drawable.box_red);
        PrintIcon.setImageResource(R.drawable.red_thumb);
    }

    public void playSound(int sound) {
        try {
            // A player stopped by ACTION_UP or onAnimationEnd is released before the next one.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            // MediaPlayer.create returns null when it fails. The seekTo call then throws, and the
            // empty catch swallows it, so no sound plays.
            mediaPlayer = MediaPlayer.create(this, sound);
            mediaPlayer.seekTo(0);
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new SoundCompletionListener());

        } catch (Exception e) {

        }
    }

    /**
     * Releases the player at the end of playback and nulls the field, so ACTION_UP, onAnimationEnd
     * and playSound skip it.
     */
    class SoundCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.stop();
            mp.release();
            mediaPlayer = null;

        }
    }

    private void loadAndDisplayBanner() {
        // A default of "0" means there was never a click. For example, a click 40 s ago gives
        // 40000, which is not over 100000, so flag is true and the banner does not load.
        long cget = Long.valueOf(sharedpreferences.getString("last_banner_timing", "0"));
        long time = System.currentTimeMillis();
        // 100000 ms is 100 s. The flag tells whether the last banner click was within that window;
        // the banner then does not load.
        if (time - cget > 100000 || cget == 0) {
            addBannerLoding(false);
        } else {
            addBannerLoding(true);
        }
    }

    private void loadAndDisplayInterstial() {
        long cget = Long.valueOf(sharedpreferences.getString("last_interstial_timing", "0"));
        long time = System.currentTimeMillis();
        // Inside the 100 s window no ad is built. On a first call interstitial stays null, so
        // WebTask goes straight to replaceScreen.
        if (time - cget > 100000 || cget == 0) {


            String Ad_Id = sharedpreferences.getString("Full_Ad_Id", null);

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(Ad_Id);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("")
                    .build();

            interstitial.loadAd(adRequest);
            interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                }

                public void onAdLeftApplication() {
                    // Stamps the time the user left the app through the ad; the next check inside
                    // 100 s skips building an interstitial.
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("last_interstial_timing", Long.toString(System.currentTimeMillis()));
                    editor.commit();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Navigation after the ad depends on whichActivitytoStart; replaceScreen does
                    // nothing before WebTask sets it.
                    replaceScreen();
                }
            });
        }
    }

    private void replaceScreen() {
        if (whichActivitytoStart == 1) {
            Intent intent = new Intent(getApplicationContext(), ReportActivity.class);
            startActivity(intent);
            // finish removes this screen, so back from ReportActivity does not return to the
            // scanner.
            finish();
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

        // Builds a new interstitial when there is none or the current one has not loaded, for
        // example after returning from the 100 s skip window.
        if (interstitial == null) {
            loadAndDisplayInterstial();
        } else {
            if (interstitial.isLoaded()) {
                // do nothing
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
        // Removes every pending ticker post; this is the only place the self-reposting chain
        // stops.
        tickerHandler.removeCallbacksAndMessages(null);
        mAdView.destroy();
    }

    /**
     * true skips loading the banner, but the listener is attached either way.
     */
    public void addBannerLoding(boolean flag) {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("")
                .build();
        if (!flag) {
            mAdView.loadAd(adRequest);
        }

        mAdView.setAdListener(new AdListener() {

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                SharedPreferences.Editor editor = sharedpreferences.edit();
                // Feeds loadAndDisplayBanner: for 100 s after this time the banner does not load.
                editor.putString("last_banner_timing", Long.toString(System.currentTimeMillis()));
                editor.commit();
            }
        });
    }

}
