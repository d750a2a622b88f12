package ru.evdenix.skidkaru.controller;

import android.util.Log;

/**
 * Stand-in for the AppsFlyer analytics service, an ad service that is not rebuilt here: it only
 * writes the registration event to the log.
 */
public class AppsFlyerAnalytics {

    private static final AppsFlyerAnalytics sInstance = new AppsFlyerAnalytics();

    private AppsFlyerAnalytics() {
    }

    public static AppsFlyerAnalytics getInstance() {
        return sInstance;
    }

    public void actionReg() {
        Log.i("AppsFlyerAnalytics", "event: registration");
    }
}
