/*
 * Answers device questions from the current resources configuration each time it is called, so
 * rotation and locale changes show up without rebuilding anything. One instance is kept statically
 * and replaced when a different application context arrives.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Facts of the device that the screens adapt to: orientation and the device's language.
 */
public class ApplicationUtils {
    /**
     * Holds the application context rather than the activity, so keeping the instance does not
     * keep a finished screen alive.
     */
    private static ApplicationUtils m_instance = null;
    private final Context m_context;

    private ApplicationUtils(Activity context) {
        // The application's context: a kept instance holds no finished screen.
        m_context = context.getApplicationContext();
    }

    public static ApplicationUtils instance(Activity context) {
        // Compares against the application context, because that is what the kept instance stores.
        if (m_instance == null || m_instance.m_context != context.getApplicationContext()) {
            m_instance = new ApplicationUtils(context);
        }
        return m_instance;
    }

    public boolean isPortrait() {
        // Any value other than landscape counts as portrait, including an undefined orientation.
        return m_context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    private Locale locale() {
        // The first locale of the configuration's list; Configuration.getLocales needs API level
        // 24 or later.
        return m_context.getResources().getConfiguration().getLocales().get(0);
    }

    private boolean isLanguage(String language) {
        return language.equals(locale().getLanguage());
    }

    public boolean isFrench() { return isLanguage("fr"); }

    public boolean isGerman() { return isLanguage("de"); }

    public boolean isItalian() { return isLanguage("it"); }

    public boolean isTurkish() { return isLanguage("tr"); }

    public boolean isPortoguese() { return isLanguage("pt"); }

    public boolean isSpanish() { return isLanguage("es"); }

    public boolean isArabic() { return isLanguage("ar"); }

    public boolean isRussian() { return isLanguage("ru"); }

    public boolean isDutch() { return isLanguage("nl"); }

    public boolean isPolish() { return isLanguage("pl"); }

    /**
     * British means English with country GB, so en_US and a bare en locale both give false.
     */
    public boolean isBritish() { return isLanguage("en") && "GB".equals(locale().getCountry()); }

    public boolean isKoreanLanguage() { return isLanguage("ko"); }

    public boolean isJapanese() { return isLanguage("ja"); }
}
