// Stand-in for the AdMob SDK (ad services are not rebuilt here); see PlaceholderAdsEngine. An
// adaptive banner is a placeholder of the height it was given.
package com.obdavik.tech.monetization;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdmobServices extends PlaceholderAdsEngine {
    private static AdmobServices s_instance;
    private int m_adaptiveBannerHeight;

    private AdmobServices(Activity context) {
        super(context);
    }

    public static AdmobServices getInstance(Activity context) {
        if (s_instance == null) {
            s_instance = new AdmobServices(context);
        }
        return s_instance;
    }

    // A smart banner is 90 dp high on a display taller than 720 dp, else 50 dp.
    public static int getSmartBannerHeight(Activity context) {
        float density = context.getResources().getDisplayMetrics().density;
        int heightDp = (int) (context.getResources().getDisplayMetrics().heightPixels / density);
        return (int) ((heightDp > 720 ? 90 : 50) * density);
    }

    public void setAdaptiveBannerHeight(int height) {
        m_adaptiveBannerHeight = height;
    }

    public void insertAdaptiveBanner(RelativeLayout bannerLayout, boolean atBottom) {
        insertBanner(bannerLayout, atBottom, m_adaptiveBannerHeight);
    }
}
