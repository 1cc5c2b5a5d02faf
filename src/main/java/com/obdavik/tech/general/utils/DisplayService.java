package com.obdavik.tech.general.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes of the display in pixels, and the margins derived from them.
 */
public class DisplayService {
    private final DisplayMetrics m_metrics;

    public DisplayService(Context context) {
        m_metrics = context.getResources().getDisplayMetrics();
    }

    public int getWidth() {
        return m_metrics.widthPixels;
    }

    public int getHeight() {
        return m_metrics.heightPixels;
    }

    // 2% of the shorter side, e.g. 14 px on a 720 px wide portrait display.
    public int getRegularSideMargin() {
        return Math.min(getWidth(), getHeight()) * 2 / 100;
    }

    public int dbToPixel(int dp) {
        return dbToPixel((float) dp);
    }

    public int dbToPixel(float dp) {
        return (int) (dp * m_metrics.density + 0.5f);
    }
}
