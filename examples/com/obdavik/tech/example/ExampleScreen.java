/*
 * Builds an example screen entirely in code on one RelativeLayout and wires each control to a
 * library service. LanguageService and AdsMediator are fetched once in onCreate and kept in
 * fields, so the click handlers and showStickers work on the same instances. A full-page ad is
 * requested while the screen is built, and the exit button only loads it later. Views are placed
 * with fixed pixel margins, so their positions do not follow the screen size.
 */
package com.obdavik.tech.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.widget.RelativeLayout;

import com.obdavik.tech.adsutils.AppAd;
import com.obdavik.tech.adsutils.AppAdsProvider;
import com.obdavik.tech.forqanserviceslib.R;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.HorizontalPageScrollView;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.gifts.FireworksService;
import com.obdavik.tech.gifts.StickersPage;
import com.obdavik.tech.gifts.StickersPageData;
import com.obdavik.tech.monetization.AdsMediator;

import java.util.ArrayList;

/**
 * An app's screen that uses the library: a language flag that changes on a tap, an own-app ad,
 * a paged scroller, a banner, and buttons for a full-page ad, the stickers page and fireworks.
 */
public class ExampleScreen extends Activity {
    /**
     * Flag drawables handed to LanguageService.instance, which picks the current flag from them
     * and moves to the next one on each tap.
     */
    static final Integer[] FLAGS = { R.drawable.flag_en, R.drawable.flag_fr, R.drawable.flag_ar };
    RelativeLayout m_layout;
    LanguageService m_languageService;
    AdsMediator m_adsMediator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_layout = new RelativeLayout(this);
        m_layout.setBackgroundResource(R.drawable.play_bg);
        setContentView(m_layout);
        // Must run before the flag image is added, because that image's first picture comes from
        // this service.
        m_languageService = LanguageService.instance(this, FLAGS);
        m_adsMediator = AdsMediator.getInstance(this);

        final android.widget.ImageView flag = ImageService.addImageToLayout(m_languageService.getCurrentLanguageFlagIcon(),
                120, 80, m_layout, 20, 20, 0, 0, -1, null);
        // After switching the language the listener reads the icon again, so the flag always shows
        // the language that is now current.
        flag.setOnClickListener(v -> {
            m_languageService.changeToNextLanguage();
            flag.setBackgroundResource(m_languageService.getCurrentLanguageFlagIcon());
        });

        // Each pair joins an own-app ad with an integer that AppAdsProvider reads; the provider
        // builds the single ad view added below.
        ArrayList<Pair<AppAd, Integer>> apps = new ArrayList<>();
        apps.add(new Pair<>(new AppAd("Shapes", R.drawable.mm_sh_1, "com.example.shapes", this), 3));
        apps.add(new Pair<>(new AppAd("Colors", R.drawable.cr_1, "com.example.colors", this), 1));
        RelativeLayout ad = new AppAdsProvider(apps, 200, 200, R.drawable.share_more, this, false).getAppAd();
        ((RelativeLayout.LayoutParams) ad.getLayoutParams()).setMargins(20, 140, 0, 0);
        m_layout.addView(ad);

        // Three number icons are laid out in a row inside one LinearLayout, and that row is the
        // scroller's only child; the page listener does nothing here.
        HorizontalPageScrollView scroller = new HorizontalPageScrollView(this, page -> { }, 3, 300);
        android.widget.LinearLayout pages = new android.widget.LinearLayout(this);
        for (int i = 1; i <= 3; i++) {
            ImageService.addImageToLayout(ImageService.getNumberIcon(this, i), 300, 150, 0, 0, 0, 0, pages);
        }
        scroller.addView(pages);
        RelativeLayout.LayoutParams scrollerParams = new RelativeLayout.LayoutParams(300, 150);
        scrollerParams.setMargins(20, 380, 0, 0);
        m_layout.addView(scroller, scrollerParams);

        addButton(R.drawable.stickers, 560, () -> showStickers());
        addButton(R.drawable.share_more, 640, () -> new FireworksService(this, m_languageService).Show(m_layout));
        // The ad is requested now so that one may already be loaded when the exit button is
        // tapped.
        m_adsMediator.requestNewFullPageAd(true);
        addButton(R.drawable.exit, 720, () -> m_adsMediator.loadFullPageAd(new FullPageAdListener() {
            public void onOpen() {
                android.util.Log.i("ExampleScreen", "full-page ad open");
            }

            public void onClose() {
                android.util.Log.i("ExampleScreen", "full-page ad closed");
            }
        }));
        // The banner goes into the same layout as everything else, after all other views have been
        // added.
        m_adsMediator.createBanner(m_layout, true);
    }

    /**
     * Fills a StickersPageData by hand, with portrait mode, 30 gifts named from the "gift_"
     * prefix, and gifts that may be taken, then shows the page over this screen.
     */
    void showStickers() {
        StickersPageData data = new StickersPageData();
        data.m_isPortrait = true;
        data.m_bg = R.drawable.play_bg;
        data.m_back = R.drawable.back;
        data.m_giftPrefix = "gift_";
        data.m_giftsNumber = 30;
        data.m_isViewOnly = false;
        new StickersPage(this, data, null, m_languageService).Show();
    }

    /**
     * Places a 240 by 70 image 20 px from the left at the given top and runs the action on each
     * click; the buttons sit 80 px apart, at 560, 640 and 720.
     */
    private void addButton(int image, int top, Runnable action) {
        ImageService.addImageToLayout(image, 240, 70, m_layout, 20, top, 0, 0, -1, null).setOnClickListener(v -> action.run());
    }
}
