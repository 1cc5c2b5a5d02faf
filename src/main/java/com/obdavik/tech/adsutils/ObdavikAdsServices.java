package com.obdavik.tech.adsutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.obdavik.tech.general.utils.RemoteConfig;

/**
 * What the own-app ads need of the device: installed apps, the store page, and which ads were
 * shown, kept in the app's preferences under the app's name.
 */
public class ObdavikAdsServices {
    private static final String GAME_PREFERENCES = "obdavik_app_preferences";
    private final Activity m_context;

    public ObdavikAdsServices(Activity context) {
        m_context = context;
    }

    public boolean isAppInstalled(String packageName) {
        try {
            m_context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private SharedPreferences preferences() {
        return m_context.getSharedPreferences(GAME_PREFERENCES, Activity.MODE_PRIVATE);
    }

    private static String shownKey(String appName) {
        return "app_ad_shown_" + appName;
    }

    public boolean appAdWasShown(String appName) {
        return preferences().getBoolean(shownKey(appName), false);
    }

    public void setAppAdShow(String appName) {
        preferences().edit().putBoolean(shownKey(appName), true).commit();
    }

    public void resetAppAdShow(String appName) {
        preferences().edit().putBoolean(shownKey(appName), false).commit();
    }

    // A plain tap opens the store only where the remote config turns it on; elsewhere a long
    // press is needed, so that a child's tap does not leave the app.
    public boolean shallShowObdavikAdOnClick() {
        return "true".equals(RemoteConfig.getInstance(m_context).getConfigVarValue("obdavik_ad_on_click"));
    }

    public void showAppAtMarket(String packageName) {
        try {
            m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            m_context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
