/*
 * Keeps one instance per activity and stores a share pop-up counter in the same preferences file
 * that the own-app ad records use.
 */
package com.obdavik.tech.kids_brain_trainer.lib;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * What the lessons share across the application: the lesson types and how often the share
 * pop-up was shown.
 */
public class CApplicationController {
    public enum TLessonType {
        MEMORY,
        MATCH,
        SHADOW,
        DIFF
    }

    private static final String GAME_PREFERENCES = "obdavik_app_preferences";
    private static final String SHARE_POP_UP_COUNT = "share_pop_up_count";
    private static CApplicationController m_instance = null;
    private final Activity m_context;

    private CApplicationController(Activity context) {
        m_context = context;
    }

    /**
     * A different Activity replaces the kept instance, so the instance always holds the last
     * activity passed in.
     */
    public static CApplicationController GetInstance(Activity context) {
        if (m_instance == null || m_instance.m_context != context) {
            m_instance = new CApplicationController(context);
        }
        return m_instance;
    }

    private int getSharePopUpCount() {
        return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).getInt(SHARE_POP_UP_COUNT, 0);
    }

    /**
     * Reads the count and writes it back plus one, so the first call stores 1. commit writes
     * synchronously.
     */
    public void registerSharePopUp() {
        SharedPreferences.Editor editor = m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE).edit();
        editor.putInt(SHARE_POP_UP_COUNT, getSharePopUpCount() + 1);
        editor.commit();
    }
}
