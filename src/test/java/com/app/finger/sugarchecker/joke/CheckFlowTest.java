/*
 * Drives the check flow with Robolectric from the launcher onward. main() launches online against
 * the local HTTP server or offline, opens Home and taps its check button. Each test then works
 * MainActivity, the scan screen and the report as a user would. Ad state is read through
 * reflection on private fields and on the ad classes' loading object. The main looper is idled or
 * stepped so that posted ad loads, timers and animations run in a known order.
 */
package com.app.finger.sugarchecker.joke;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CheckFlowTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Launch, online or not, then Home's check button. */
    private MainActivity main(boolean online) throws Exception {
        if (online) {
            server = AppRun.server(AppRun.DATA);
        } else {
            AppRun.offline();
        }
        AppRun.launch();
        // Offline, the splash waits three seconds of looper time before opening Home, so the clock
        // is moved forward; online, the server's answer ends the wait and next() polls for it.
        if (!online) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        AppRun.next(HomeActivity.class).findViewById(R.id.btn_check).performClick();
        return AppRun.next(MainActivity.class);
    }

    private static InterstitialAd interstitial(Activity activity) {
        // Null when MainActivity created no interstitial, as in the case with recent ad timings.
        return ReflectionHelpers.getField(activity, "interstitial");
    }

    private static View banner(Activity activity) {
        return ((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0);
    }

    private static boolean bannerLoaded(Activity activity) {
        // The banner's AdLoading sets loaded only when its posted load runs with a non-empty ad
        // unit id, so callers idle the looper first.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(banner(activity), "loading"), "loaded");
    }

    private static void touch(View view, int action) {
        // One event at (10, 10) with zero down and event times; a DOWN with no matching UP leaves
        // the scanner held.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
    }

    private static int image(Activity activity, int id) {
        // Gives the drawable resource id that the ImageView shows, so tests can compare it with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pictureTapShowsTheLoadedInterstitialWhoseClosingOpensTheScan() throws Exception {
        MainActivity main = main(true);
        // The interstitial loads asynchronously from the stored ad id, so the test polls until it
        // reports loaded.
        AppRun.idleUntil("the interstitial", () -> interstitial(main).isLoaded());
        assertTrue(bannerLoaded(main));

        View banner = banner(main);
        assertTrue(banner instanceof AdView);
        long before = System.currentTimeMillis();
        banner.performClick();
        // The click must store last_banner_timing as a millisecond time no earlier than the moment
        // just before the click.
        assertTrue(Long.parseLong(AppRun.prefs().getString("last_banner_timing", "0")) >= before);

        main.findViewById(R.id.male_pic).performClick();
        TestActivity test = AppRun.next(TestActivity.class);
        assertFalse(interstitial(main).isLoaded());
        // The banner was clicked less than 100 seconds ago: the next screen loads none.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bannerLoaded(test));
    }

    @Test
    public void pictureTapWithoutInterstitialOpensTheScanDirectly() throws Exception {
        String now = Long.toString(System.currentTimeMillis());
        // Both timings set to the current time put the interstitial and the banner inside their
        // wait, so MainActivity creates no interstitial and loads no banner.
        AppRun.prefs().edit().putString("last_interstial_timing", now).putString("last_banner_timing", now).commit();
        MainActivity recentClick = main(true);
        assertNull(interstitial(recentClick));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bannerLoaded(recentClick));
        recentClick.findViewById(R.id.male_pic).performClick();
        AppRun.next(TestActivity.class);
        // The server is stopped and cleared so @After does not stop it twice and the second run is
        // offline. Only the interstitial timing is removed, so an interstitial is created, but the
        // blank ad id stored offline makes its load fail.
        server.stop(0);
        server = null;
        AppRun.prefs().edit().remove("last_interstial_timing").commit();

        MainActivity blankId = main(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(interstitial(blankId).isLoaded());
        blankId.findViewById(R.id.female_pic).performClick();
        AppRun.next(TestActivity.class);
        // The toolbar's up arrow finishes MainActivity.
        AppRun.up(blankId);
        assertTrue(blankId.isFinishing());
    }

    @Test
    public void holdingTheScannerToTheEndOpensTheReport() throws Exception {
        main(true).findViewById(R.id.male_pic).performClick();
        TestActivity test = AppRun.next(TestActivity.class);
        assertEquals(R.drawable.box_red, image(test, R.id.scanner));

        touch(test.findViewById(R.id.scanner), MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.box_green, image(test, R.id.scanner));
        assertEquals(R.drawable.green_thumb, image(test, R.id.print_icon));
        Vibrator vibrator = (Vibrator) test.getSystemService(Context.VIBRATOR_SERVICE);
        // A vibration pattern is a wait followed by alternating on and off times: no delay, then
        // five 500 ms pulses separated by 110 ms pauses.
        assertArrayEquals(new long[]{0, 500, 110, 500, 110, 500, 110, 500, 110, 500}, shadowOf(vibrator).getPattern());

        // Holding for 3000 ms of looper time runs the scan to the thermometer's last frame and
        // brings up the calculating dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(R.drawable.anim_14, image(test, R.id.seekbarImg1));
        ProgressDialog calculating = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Calculating ...", shadowOf(calculating).getMessage().toString());

        // The report then opens and the scan screen finishes itself.
        ReportActivity report = AppRun.next(ReportActivity.class);
        assertTrue(test.isFinishing());
        int value = Integer.parseInt(((TextView) report.findViewById(R.id.systolic)).getText().toString());
        // The reading must lie between 50 and 139 inclusive; it is parsed as an integer, so any
        // text that is not a number fails the test.
        assertTrue(value + " in 50..139", value >= 50 && value <= 139);
        assertEquals("KOMIKAX.TTF", shadowOf(((TextView) report.findViewById(R.id.systolic)).getTypeface())
                .getFontDescription().getFamilyName());
        // The try button finishes the report.
        report.findViewById(R.id.btn_try).performClick();
        assertTrue(report.isFinishing());
    }

    @Test
    public void liftingBeforeTheEndResetsToRedAndOpensNothing() throws Exception {
        main(false).findViewById(R.id.male_pic).performClick();
        TestActivity test = AppRun.next(TestActivity.class);
        View scanner = test.findViewById(R.id.scanner);
        View thermometer = test.findViewById(R.id.seekbarImg1);
        touch(scanner, MotionEvent.ACTION_DOWN);
        // Robolectric runs the scan line's frames back to back: run them one by one until it starts.
        for (int i = 0; i < 100 && thermometer.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The loop is capped at 100 tasks so it ends even if the thermometer never appears, in
        // which case this assertion fails.
        assertEquals(View.VISIBLE, thermometer.getVisibility());

        // Lifting early restores the red box and the red thumb and hides the thermometer.
        touch(scanner, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.box_red, image(test, R.id.scanner));
        assertEquals(R.drawable.red_thumb, image(test, R.id.print_icon));
        assertEquals(View.INVISIBLE, thermometer.getVisibility());
        // Five seconds of looper time plus 2.5 s of real time give any timer or background thread
        // the chance to start the report, so the null check below shows that none was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(AppRun.app()).peekNextStartedActivity());
        assertFalse(test.isFinishing());
    }

    @Test
    public void leavingTheScanScreenStopsTheThermometerTicker() throws Exception {
        main(false).findViewById(R.id.male_pic).performClick();
        // Built from the intent directly rather than through next(), so the controller is kept to
        // drive pause, stop and destroy.
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class, AppRun.nextIntent()).setup();
        // One second lets the ticker schedule its repeating tasks before the screen is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        test.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Duration.ZERO means no task is left queued on the main looper after destroy.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
