/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry here serves:
 * the trackers only log their hits, and nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker configured by the XML resource configResId. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
