package com.app.finger.sugarchecker.joke;

import android.app.Activity;

import com.app.finger.sugarchecker.joke.model.Help;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the stand-in server, then the app through the manifest's launcher intent in
 * Robolectric, up to the screen that the splash hands on to. Not part of the test run (no *Test
 * name): mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = AppRun.server(AppRun.DATA);
        try {
            Activity splash = AppRun.launch();
            System.out.println("screen: " + splash.getClass().getSimpleName());
            Activity home = AppRun.next(HomeActivity.class);
            System.out.println("screen: " + home.getClass().getSimpleName());
            System.out.println("stored: " + AppRun.prefs().getAll());
            for (Help help : SplashActivity.appList) {
                System.out.println("own app: " + help.getSortingIndex() + " " + help.getApp_title()
                        + " (" + help.getApp_androidPackage() + ")");
            }
        } finally {
            server.stop(0);
        }
    }
}
