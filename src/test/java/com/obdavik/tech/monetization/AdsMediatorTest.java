/*
 * Robolectric tests of AdsMediator, run against the placeholder ad engines. The first test takes
 * the mediator from getInstance, checks that its banner is a single child view of the mediator's
 * banner height, then walks a full-page ad through request, show and capping. The second builds a
 * mediator over an ordered engine list, Kidoz before AdMob, and checks which engine supplies the
 * banner, hiding and showing it, and how the mediator's ad switch gates full-page ads. setUp calls
 * Singletons.reset and builds a fresh Activity before each test.
 */
package com.obdavik.tech.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Pair;
import android.widget.RelativeLayout;

import com.obdavik.tech.Singletons;
import com.obdavik.tech.general.utils.FullPageAdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsMediatorTest {
    private Activity m_activity;
    /**
     * Records listener callbacks in the order they arrive, so its size counts opens plus closes.
     */
    private final List<String> m_heard = new ArrayList<>();
    private final FullPageAdListener m_listener = new FullPageAdListener() {
        public void onOpen() {
            m_heard.add("open");
        }

        public void onClose() {
            m_heard.add("close");
        }
    };

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void appGetsABannerAndACappedFullPageAd() {
        AdsMediator ads = AdsMediator.getInstance(m_activity);
        // Runs the tasks queued on Robolectric's paused main looper; until then, anything the
        // mediator posted there stays pending.
        ShadowLooper.idleMainLooper();
        RelativeLayout layout = new RelativeLayout(m_activity);
        ads.createBanner(layout, true);
        assertEquals(1, layout.getChildCount());
        assertEquals(ads.getBannerHeight(), layout.getChildAt(0).getLayoutParams().height);

        // Nothing was requested yet: no ad, and a request is sent for next time.
        assertFalse(ads.loadFullPageAd(m_listener));
        ShadowLooper.idleMainLooper();
        assertTrue(ads.loadFullPageAd(m_listener));
        // The capping window (the dimen's 60 s) holds the next one back; listeners still run.
        ads.requestNewFullPageAd(true);
        ShadowLooper.idleMainLooper();
        assertFalse(ads.hasFullPageAdToShow());
        assertFalse(ads.loadFullPageAd(m_listener));
        // Each of the three loadFullPageAd calls above added both open and close, whether or not
        // it returned true: 3 × 2 = 6.
        assertEquals(6, m_heard.size());
    }

    @Test
    public void bannerComesFromTheFirstEngineThatHasOne() {
        ArrayList<Pair<AdsMediator.AdEngineType, IAdsEngine>> engines = new ArrayList<>();
        KidozServices kidoz = KidozServices.getInstance(m_activity);
        AdmobServices admob = AdmobServices.getInstance(m_activity);
        engines.add(new Pair<>(AdsMediator.AdEngineType.KIDDOZ, kidoz));
        engines.add(new Pair<>(AdsMediator.AdEngineType.ADMOB, admob));
        // Kidoz comes first in the list, and the assertions below expect its placeholder to be the
        // banner that hide and show act on.
        AdsMediator ads = new AdsMediator(m_activity, engines, 0);
        RelativeLayout layout = new RelativeLayout(m_activity);
        ads.createBanner(layout, false);
        ads.hideBanner(false);
        assertEquals(android.view.View.GONE, kidoz.m_banner.getVisibility());
        ads.showBanner(false);
        assertEquals(android.view.View.VISIBLE, kidoz.m_banner.getVisibility());

        // With ads off, the banner falls back to AdMob and no full-page ad is shown.
        kidoz.disableAds();
        ads.createBanner(layout, false);
        // Kidoz now reports no banner to show, so this second createBanner reaches AdMob, whose
        // insert sets m_banner.
        assertTrue(admob.m_banner != null);
        admob.requestNewFullPageAd(true);
        ads.disableAds();
        assertFalse(ads.loadFullPageAd(m_listener));
        ads.enableAds();
        // The placeholder engine's disableAds only flips its enabled flag, so AdMob's ready flag
        // from the request above still stands and the mediator can show that ad once ads are back
        // on.
        assertTrue(ads.loadFullPageAd(m_listener));
    }
}
