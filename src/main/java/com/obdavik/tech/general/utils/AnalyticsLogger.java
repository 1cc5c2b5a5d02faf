package com.obdavik.tech.general.utils;

import android.content.Context;
import android.util.Log;

/**
 * Records the library's usage events in the log, one line an event.
 */
public class AnalyticsLogger {
    private static final String TAG = "AnalyticsLogger";
    private final String m_packageName;

    public AnalyticsLogger(Context context) {
        m_packageName = context.getPackageName();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, m_packageName + ": " + eventName);
    }

    public void logEvent(String category, String action, String label) {
        logEvent(category + "/" + action + "/" + label);
    }
}
