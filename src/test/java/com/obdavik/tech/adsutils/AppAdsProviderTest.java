/*
 * Tests, under Robolectric, how AppAdsProvider picks which app ad to show. A long press opens the
 * store and marks the ad shown, ads already shown are skipped, and the shown marks are cleared
 * once every ad has been shown. The shown marks are read and set through a separate
 * ObdavikAdsServices.
 */
package com.obdavik.tech.adsutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.RelativeLayout;

import com.obdavik.tech.Singletons;
import com.obdavik.tech.forqanserviceslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppAdsProviderTest {
    private Activity m_activity;
    private ObdavikAdsServices m_services;
    private ArrayList<Pair<AppAd, Integer>> m_apps;

    @Before
    public void setUp() throws Exception {
        // Run first, so each test's services and provider start without instances cached by an
        // earlier test.
        Singletons.reset();
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        m_services = new ObdavikAdsServices(m_activity);
        m_apps = new ArrayList<>();
        m_apps.add(new Pair<>(new AppAd("Shapes", R.drawable.mm_sh_1, "com.example.shapes", m_activity), 3));
        m_apps.add(new Pair<>(new AppAd("Colors", R.drawable.cr_1, "com.example.colors", m_activity), 1));
    }

    @Test
    public void aLongPressOnTheAdOpensTheStoreAndTheNextAdIsAnother() {
        AppAdsProvider provider = new AppAdsProvider(m_apps, 200, 100, R.drawable.share_more, m_activity, false);
        RelativeLayout ad = provider.getAppAd();
        assertEquals(2, ad.getChildCount());
        String shown = provider.m_lastProvidedAd.m_appName;

        // The long press on the first child both starts the store activity and marks the ad shown,
        // as the next two checks confirm.
        ad.getChildAt(0).performLongClick();
        Intent store = shadowOf(m_activity).getNextStartedActivity();
        assertTrue(store.getData().toString().endsWith("id=" + provider.m_lastProvidedAd.m_appPackageName));
        assertTrue(m_services.appAdWasShown(shown));

        provider.getAppAd();
        // With two apps and the first one now marked shown, the next ad has to be the other one.
        assertFalse(shown.equals(provider.m_lastProvidedAd.m_appName));
    }

    @Test
    public void anAdAlreadyShownIsNotOfferedWhileOthersAreStillToBeShown() {
        m_apps.add(new Pair<>(new AppAd("Numbers", R.drawable.mm_mu1, "com.example.numbers", m_activity), 1));
        m_services.setAppAdShow("Shapes");
        AppAdsProvider provider = new AppAdsProvider(m_apps, 200, 100, R.drawable.share_more, m_activity, false);
        // 3000 draws make it all but certain that Shapes would turn up at least once if it were
        // still being offered.
        for (int i = 0; i < 3000; i++) {
            provider.getAppAd();
            assertFalse("Shapes".equals(provider.m_lastProvidedAd.m_appName));
        }
    }

    @Test
    public void onceEveryAdWasShownTheyAreAllOfferedAgain() {
        m_services.setAppAdShow("Shapes");
        m_services.setAppAdShow("Colors");
        // Building a provider when every ad is marked shown clears all the marks.
        new AppAdsProvider(m_apps, 200, 100, R.drawable.share_more, m_activity, false);
        assertFalse(m_services.appAdWasShown("Shapes"));
        assertFalse(m_services.appAdWasShown("Colors"));
    }

    @Test
    public void adsNotShownComeFirstThenTheHeavier() {
        AppAd shapes = m_apps.get(0).first;
        // This ad takes the constructor with an extra value of 20. Before Colors is shown, Shapes
        // sorts after it; once Colors is marked shown, Shapes sorts first.
        AppAd colors = new AppAd("Colors", R.drawable.cr_1, "com.example.colors", 20, m_activity);
        assertEquals(1, shapes.compareTo(colors));
        m_services.setAppAdShow("Colors");
        assertEquals(-1, shapes.compareTo(colors));
    }
}
