/*
 * Checks what the splash does at launch. Offline, it stores blank ad ids and opens Home after
 * three seconds. Online, it stores the server's ad ids, offer key and flag, and keeps only the own
 * apps that are not installed. A failed request or a status other than true shows the error
 * dialog, whose buttons either close the splash or send the request again.
 */
package com.app.finger.sugarchecker.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.app.finger.sugarchecker.joke.model.Help;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void offlineLaunchStoresBlankAdIdsAndOpensHomeAfterThreeSeconds() throws Exception {
        AppRun.offline();
        AppRun.launch();
        // 2900 ms is just short of the three-second wait, so nothing may have started yet; the
        // next 100 ms reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(AppRun.app()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        HomeActivity home = AppRun.next(HomeActivity.class);
        // A default of null tells a stored empty string apart from no value at all.
        assertEquals("", AppRun.prefs().getString("Banner_Ad_Id", null));
        assertEquals("", AppRun.prefs().getString("Full_Ad_Id", null));

        home.findViewById(R.id.btn_check).performClick();
        // nextIntent removes each started intent from the queue, so the second check sees only its
        // own intent.
        assertEquals(MainActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
        home.findViewById(R.id.btn_offerwall).performClick();
        assertEquals(OfferwallActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
    }

    @Test
    public void onlineLaunchStoresTheConfigAndTheOwnAppsNotInstalled() throws Exception {
        server = AppRun.server(AppRun.DATA);
        // With this package installed, its own app is dropped and two entries remain, with indices
        // 3 and 0 in that order.
        AppRun.install("com.example.lie.joke");
        AppRun.launch();
        AppRun.next(HomeActivity.class);

        assertEquals("banner-unit-465", AppRun.prefs().getString("Banner_Ad_Id", null));
        assertEquals("interstitial-unit-465", AppRun.prefs().getString("Full_Ad_Id", null));
        assertEquals("sk-465-offers", AppRun.prefs().getString("offerKey", null));
        assertEquals("1", AppRun.prefs().getString("showOurOffer", null));
        assertEquals(2, SplashActivity.appList.size());
        Help first = SplashActivity.appList.get(0);
        assertEquals("Blood Pressure Joke", first.getApp_title());
        assertEquals(3, first.getSortingIndex());
        assertEquals("market://details?id=com.example.bp.joke", first.getApp_urlApp());
        assertEquals("com.example.lock.joke", SplashActivity.appList.get(1).getApp_androidPackage());
        assertEquals(0, SplashActivity.appList.get(1).getSortingIndex());
    }

    @Test
    public void failedRequestShowsErrorDialogWhoseOkClosesAndRetrySendsAgain() throws Exception {
        // No server is running, so the request fails and the error dialog appears.
        Activity splash = AppRun.launch();
        AlertDialog dialog = errorDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(AppRun.app()).peekNextStartedActivity());

        // Clears the remembered dialog so that errorDialog waits for the dialog from the second
        // launch, not the first.
        ShadowAlertDialog.reset();
        AppRun.launch();
        dialog = errorDialog();
        // The server is started only after the dialog is showing, so the first request fails and
        // the retry sent by the positive button is answered and opens Home.
        server = AppRun.server(AppRun.DATA);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.next(HomeActivity.class);
    }

    @Test
    public void statusOtherThanTrueStoresNothingAndShowsTheErrorDialog() throws Exception {
        // apps.tsv holds only a comment line, so the server has no row for app 465; the splash
        // then stores nothing and stays open.
        Path data = Files.createTempDirectory("no-app");
        Files.writeString(data.resolve("apps.tsv"), "# no app 465 here\n");
        server = AppRun.server(data);
        Activity splash = AppRun.launch();
        errorDialog();
        assertNull(shadowOf(AppRun.app()).peekNextStartedActivity());
        assertFalse(splash.isFinishing());
        assertNull(AppRun.prefs().getString("Banner_Ad_Id", null));
    }

    private static AlertDialog errorDialog() throws InterruptedException {
        // Polls until any alert dialog exists, then checks its title, which ends in a space.
        AppRun.idleUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error!! ", shadowOf(dialog).getTitle().toString());
        return dialog;
    }
}
