// Stand-in for an ad network's SDK (ad services are not rebuilt here): a banner is a plain
// placeholder view of the banner height; a full-page, rewarded or welcome ad is ready once
// requested and, when shown, calls onOpen and then onClose.
package com.obdavik.tech.monetization;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.RewardedVideoAdListener;

public abstract class PlaceholderAdsEngine implements IAdsEngine {
    protected final Activity m_context;
    protected View m_banner;
    private boolean m_enabled = true;
    private boolean m_fullPageReady, m_rewardedReady, m_welcomeReady;

    protected PlaceholderAdsEngine(Activity context) {
        m_context = context;
    }

    public void enableAds() { m_enabled = true; }

    public void disableAds() { m_enabled = false; }

    public int getBannerHeight() { return m_context.getResources().getDisplayMetrics().heightPixels / 12; }

    public boolean hasBannerAdToShow() { return m_enabled; }

    public void insertBanner(RelativeLayout bannerLayout, boolean atBottom) {
        insertBanner(bannerLayout, atBottom, getBannerHeight());
    }

    protected void insertBanner(RelativeLayout bannerLayout, boolean atBottom, int height) {
        m_banner = new View(m_context);
        m_banner.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(atBottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
        bannerLayout.addView(m_banner, params);
    }

    public void showBanner(Boolean animate) {
        if (m_banner != null) {
            m_banner.setVisibility(View.VISIBLE);
        }
    }

    public void hideBanner(Boolean animate) {
        if (m_banner != null) {
            m_banner.setVisibility(View.GONE);
        }
    }

    public boolean hasFullPageAdToShow() { return m_enabled && m_fullPageReady; }

    public void requestNewFullPageAd(boolean forceRequest) { m_fullPageReady = true; }

    /**
     * Both callbacks run before this returns, while an ad network's SDK calls them later, as its
     * ad is opened and then dismissed.
     */
    public void loadFullPageAd(FullPageAdListener listener) {
        m_fullPageReady = false;
        listener.onOpen();
        listener.onClose();
    }

    public boolean hasRewardedVideo() { return m_rewardedReady; }

    public void requestNewRewardedVideo(boolean forceRequest) { m_rewardedReady = true; }

    public void loadRewardedVideo(RewardedVideoAdListener listener) {
        m_rewardedReady = false;
        listener.onOpen();
        listener.onClose();
    }

    public boolean hasSalamuAlikumAdToShow() { return m_enabled && m_welcomeReady; }

    public void requestNewSalamuAlikumAd(boolean forceRequest) { m_welcomeReady = true; }

    public void loadSalamuAlikumAd(FullPageAdListener listener) {
        m_welcomeReady = false;
        listener.onOpen();
        listener.onClose();
    }

    public void pauseVideo(Activity context) { }

    public void resumeVideo(Activity context) { }

    public void distroyVideo(Activity context) { }
}
