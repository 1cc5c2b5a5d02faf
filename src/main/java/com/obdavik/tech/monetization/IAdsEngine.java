/*
 * Declares what one ad network offers AdsMediator. It switches its ads on and off, places a banner
 * in a layout and shows or hides it, and handles full-page, rewarded video and SalamuAlikum ads.
 * Each of those three has a check for an ad, a request that can be forced and a load that reports
 * to a listener.
 */
package com.obdavik.tech.monetization;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.RewardedVideoAdListener;

/**
 * One ad network as AdsMediator drives it.
 */
public interface IAdsEngine {
    void enableAds();

    void disableAds();

    int getBannerHeight();

    boolean hasBannerAdToShow();

    void insertBanner(RelativeLayout bannerLayout, boolean atBottom);

    void showBanner(Boolean animate);

    void hideBanner(Boolean animate);

    boolean hasFullPageAdToShow();

    void requestNewFullPageAd(boolean forceRequest);

    void loadFullPageAd(FullPageAdListener listener);

    boolean hasRewardedVideo();

    void requestNewRewardedVideo(boolean forceRequest);

    void loadRewardedVideo(RewardedVideoAdListener listener);

    boolean hasSalamuAlikumAdToShow();

    void requestNewSalamuAlikumAd(boolean forceRequest);

    void loadSalamuAlikumAd(FullPageAdListener listener);

    /**
     * The video calls take the activity whose pause, resume or distroy they follow.
     */
    void pauseVideo(Activity context);

    void resumeVideo(Activity context);

    void distroyVideo(Activity context);
}
