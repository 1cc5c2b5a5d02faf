/*
 * Resets static state for tests by writing null into one named static field of each listed class
 * through reflection.
 */
package com.obdavik.tech;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the library's static singletons from one test to the next; each test starts
 * from none.
 */
public class Singletons {
    /**
     * Each row holds a class name and the name of its static field.
     */
    private static final String[][] FIELDS = {
            { "com.obdavik.tech.general.utils.LanguageService", "m_instance" },
            { "com.obdavik.tech.general.utils.RemoteConfig", "m_instance" },
            { "com.obdavik.tech.monetization.AdsMediator", "m_instance" },
            { "com.obdavik.tech.billing.inAppPurchase", "m_instance" },
            { "com.obdavik.tech.monetization.AdmobServices", "s_instance" },
            { "com.obdavik.tech.monetization.KidozServices", "s_instance" },
            { "com.obdavik.tech.monetization.VungleServices", "s_instance" },
            { "com.google.firebase.remoteconfig.FirebaseRemoteConfig", "s_instance" } };

    public static void reset() throws Exception {
        for (String[] f : FIELDS) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            // setAccessible lets the write reach a private field, and a null target is how a
            // static field is set. A class or field that cannot be found throws out of reset,
            // leaving the later rows untouched.
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
