/*
 * Exercises the offer wall opened from Home's second button. With an offer key, the wall requests
 * offers from the local server, drops those whose package is installed, mixes in the own apps, and
 * opens the tapped app in the store. Other tests cover an unknown key, an answer missing fields,
 * an empty result, and the list shown without a key or offline. dataWith builds a temporary data
 * directory so a single test can change the app's config row.
 */
package com.app.finger.sugarchecker.joke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.finger.sugarchecker.joke.model.Help;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Taps the button on Home and builds the wall from the intent that the tap started.
     */
    private static OfferwallActivity open(HomeActivity home) throws InterruptedException {
        home.findViewById(R.id.btn_offerwall).performClick();
        return AppRun.next(OfferwallActivity.class);
    }

    private static List<String> titles(ListView list) {
        // Reads titles from the adapter in display order, so rows that are off screen count too.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Help) list.getAdapter().getItem(i)).getApp_title());
        }
        return titles;
    }

    /** The stand-in server's data with apps.tsv replaced by the given row for app 465. */
    private static Path dataWith(String app465) throws Exception {
        // The other three data files are copied unchanged; only apps.tsv changes, to the single
        // row given plus a newline.
        Path data = Files.createTempDirectory("offers");
        for (String file : new String[]{"applist.tsv", "offers.tsv", "icon.png"}) {
            Files.copy(AppRun.DATA.resolve(file), data.resolve(file));
        }
        Files.writeString(data.resolve("apps.tsv"), app465 + "\n");
        return data;
    }

    @Test
    public void keyedListDropsInstalledOffersAddsOwnAppsSortsAndOpensTheTappedApp() throws Exception {
        server = AppRun.server(AppRun.DATA);
        // This offer's package is installed, so it must be left out of the list.
        AppRun.install("com.example.block.puzzle");
        AppRun.launch();
        ListView list = open(AppRun.next(HomeActivity.class)).findViewById(R.id.custom_listview_example1);
        // The offers arrive over the network and the adapter is set only after the response, so
        // the test polls for it.
        AppRun.idleUntil("the offers", () -> list.getAdapter() != null);

        // Own apps by App_ID around the offers (index 1); "Lucky Slots" is in no category asked for,
        // "Step Counter" and "Rain Radar" are in categories listed after the first "&".
        assertEquals(Arrays.asList("Finger Lock Joke", "Space Blaster", "Step Counter", "Rain Radar",
                "Lie Detector Joke", "Blood Pressure Joke"), titles(list));
        // Passing no convertView makes the adapter inflate a fresh row for position 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Space Blaster", ((TextView) row.findViewById(R.id.app_title)).getText().toString());
        // mUrl is the image URL that NetworkImageView holds; it is read by reflection to check
        // that the row received the offer's icon URL from the server.
        assertEquals("http://127.0.0.1:8765/icon.png", ReflectionHelpers.getField(row.findViewById(R.id.app_icon), "mUrl"));

        // The id passed matches getItemId, which returns the position.
        list.performItemClick(row, 1, 1);
        Intent view = AppRun.nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=com.example.space.blaster", view.getDataString());
    }

    @Test
    public void unknownKeyShowsTheErrorDialogWhoseRetryGoesBackToTheSplash() throws Exception {
        server = AppRun.server(AppRun.DATA);
        AppRun.launch();
        HomeActivity home = AppRun.next(HomeActivity.class);
        // Overwrites the key stored at launch, so the wall's request uses a key the server does
        // not know.
        AppRun.prefs().edit().putString("offerKey", "revoked-key").commit();
        OfferwallActivity wall = open(home);

        AppRun.idleUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error!! ", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button restarts the splash and finishes the wall.
        assertEquals(SplashActivity.class.getName(), AppRun.nextIntent().getComponent().getClassName());
        assertTrue(wall.isFinishing());
    }

    @Test
    public void offerAnswerMissingAFieldClosesTheLoadingDialog() throws Exception {
        server = AppRun.server(AppRun.DATA);
        // HttpServer refuses a second context on a path that is already bound, so the old handler
        // is removed before the new one is added.
        server.removeContext("/offerWallApi.aspx");
        server.createContext("/offerWallApi.aspx", exchange -> {
            // An app entry that carries only a title and none of the other fields the wall reads.
            byte[] body = "{\"apps\":[{\"title\":\"No Link\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        AppRun.launch();
        OfferwallActivity wall = open(AppRun.next(HomeActivity.class));
        // pDialog is read directly; the check waits until it exists and is no longer showing.
        AppRun.idleUntil("the loading dialog to close", () -> wall.pDialog != null && !wall.pDialog.isShowing());
    }

    @Test
    public void noOffersAtAllShowsTheNoListToast() throws Exception {
        server = AppRun.server(dataWith("465\tsk-465-offers\t0\tb\ti\t465\t25"));
        // With the config row given, these installed packages leave nothing to list, so the wall
        // shows its no list toast.
        AppRun.install("com.example.space.blaster");
        AppRun.install("com.example.steps");
        AppRun.install("com.example.rain.radar");
        AppRun.install("com.example.block.puzzle");
        AppRun.launch();
        open(AppRun.next(HomeActivity.class));
        AppRun.idleUntil("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("no list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutKeyTheOwnListShowsOrElseTheEmptyView() throws Exception {
        server = AppRun.server(dataWith("465\t\t1\tb\ti\t465\t25"));
        AppRun.launch();
        ListView list = open(AppRun.next(HomeActivity.class)).findViewById(R.id.custom_listview_example1);
        // No package is installed, so all three own apps appear.
        assertEquals(Arrays.asList("Blood Pressure Joke", "Finger Lock Joke", "Lie Detector Joke"), titles(list));

        // The second half runs offline: a new launch waits three seconds of looper time before
        // Home, and the wall then shows its empty view.
        AppRun.offline();
        AppRun.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        OfferwallActivity wall = open(AppRun.next(HomeActivity.class));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.emptycontent).getVisibility());
    }
}
