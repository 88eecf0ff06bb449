/*
 * Plain data holder for one listed app: its title, icon URL, store URL, package name and an
 * integer sort index, each read and written through a getter and setter. The strings stay null
 * until they are set, and the index starts at 0.
 */
package com.app.finger.sugarchecker.joke.model;

/**
 * One app of a list: its title, icon URL, store URL, package and the index the lists are sorted by.
 */
public class Help {

    private String app_title;
    private String app_urlImg;
    /**
     * OfferwallTest checks that a tapped row opens this URL as the data of an ACTION_VIEW intent.
     */
    private String app_urlApp;
    private String app_androidPackage;
    private int sortingIndex;

    public String getApp_title() {
        return app_title;
    }

    public void setApp_title(String app_title) {
        this.app_title = app_title;
    }

    public String getApp_urlImg() {
        return app_urlImg;
    }

    public void setApp_urlImg(String app_urlImg) {
        this.app_urlImg = app_urlImg;
    }

    public String getApp_urlApp() {
        return app_urlApp;
    }

    public void setApp_urlApp(String app_urlApp) {
        this.app_urlApp = app_urlApp;
    }

    public String getApp_androidPackage() {
        return app_androidPackage;
    }

    public void setApp_androidPackage(String app_androidPackage) {
        this.app_androidPackage = app_androidPackage;
    }

    public int getSortingIndex() {
        return sortingIndex;
    }

    public void setSortingIndex(int sortingIndex) {
        this.sortingIndex = sortingIndex;
    }
}
