/*
 * Describes one advertised app and gives ads an order in which the best candidates sort first.
 * Each constructor builds an ObdavikAdsServices from the parent activity. compareTo uses it to
 * check whether each app is installed or its ad was already shown, then ranks by those penalties
 * before falling back to weight.
 */
package com.obdavik.tech.adsutils;

import android.app.Activity;
import android.content.Context;

public class AppAd implements Comparable<AppAd>{

    public String m_appName;
    public int m_weight;
    public Integer m_appAdIcon;
    public String m_appPackageName;
    public Context m_context;
    public ObdavikAdsServices m_services;

    public AppAd(String appName, Integer appAdIcon, String appPackageName, int weight, Activity parent){
        m_appAdIcon = appAdIcon;
        m_appPackageName = appPackageName;
        m_appName = appName;
        m_context = parent;
        m_weight = weight;
        m_services = new ObdavikAdsServices(parent);
    }

    public AppAd(String appName, Integer appAdIcon, String appPackageName, Activity parent){
        m_appAdIcon = appAdIcon;
        m_appPackageName = appPackageName;
        m_appName = appName;
        m_context = parent;
        // Weight defaults to 10 when none is given.
        m_weight = 10;
        m_services = new ObdavikAdsServices(parent);
    }

    @Override
    public int compareTo(AppAd two) {

        boolean isAppInstalled_one = m_services.isAppInstalled(m_appPackageName);
        boolean isAppInstalled_two = m_services.isAppInstalled(two.m_appPackageName);

        boolean isAppShown_one = m_services.appAdWasShown(m_appName);
        boolean isAppShown_two = m_services.appAdWasShown(two.m_appName);

        // An installed app costs -4 and a shown ad costs -2, so an installed but unshown app (-4)
        // still sorts after a shown, uninstalled one (-2).
        int installRate_one = isAppInstalled_one ? -4 : 0;
        int installRate_two = isAppInstalled_two ? -4 : 0;
        int showWeightRate_one = isAppShown_one ? -2 : 0;
        int showWeightRate_two = isAppShown_two ? -2 : 0;

        int rate_one = installRate_one + showWeightRate_one;
        int rate_two = installRate_two + showWeightRate_two;

        // The less penalized ad sorts first. For example, -6 against 0 returns 1.
        if(rate_one < rate_two) {
            return 1;
        }
        if(rate_one > rate_two) {
            return -1;
        }

        // Ties sort by higher weight first.
        return (m_weight < two.m_weight ? 1 : (m_weight > two.m_weight ? -1 : 0));
    }
}
