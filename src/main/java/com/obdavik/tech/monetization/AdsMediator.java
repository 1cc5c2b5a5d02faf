/*
 * Spreads ad requests and displays over a list of ad engines and keeps one shared full-page ad
 * capping window. Callers reach a single instance through getInstance, which builds the engines on
 * a posted Handler task and registers for remote config loads. Banner, full-page, rewarded and
 * SalamuAlikum calls go to the first engine that reports an ad ready, with the ADMOB engine as the
 * banner fallback. When no engine can show, the caller's listener still gets onOpen then onClose,
 * so its flow goes on. The capping window lives in m_fullPageShowTime and
 * m_inBetweenFullPageDelay, and remote config can set the delay to zero.
 */
package com.obdavik.tech.monetization;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdavik.tech.forqanserviceslib.R;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.OnRemoteConfigLoadListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.RemoteConfig;
import com.obdavik.tech.general.utils.RewardedVideoAdListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdsMediator implements OnRemoteConfigLoadListener {

    public enum AdEngineType {
        ADMOB,
        KIDDOZ,
        VUNGLE
    }

    /**
     * Engines in the order they were given; the first ready engine wins in every lookup. Until the
     * task posted by reset runs, the list is empty.
     */
    private List<IAdsEngine> m_engines;

    private static final String TAG = "[AdsMediator]";
    private static AdsMediator m_instance = null;
    private AnalyticsLogger m_analyticsLogger = null;
    private Activity m_context = null;
    /**
     * Engine that last placed a banner; hideBanner and showBanner act on it alone and do nothing
     * while it is null.
     */
    private IAdsEngine m_recentBannerEngine = null;
    /**
     * Only loadFullPageAd and loadSalamuAlikumAd check this flag; banner and rewarded calls go to
     * the engines whatever its value.
     */
    private boolean m_isEnabled = true;
    /**
     * Set to the engine given as ADMOB; createAdaptiveBanner casts it to AdmobServices, so any
     * engine given with that type must be one.
     */
    IAdsEngine m_admobEngine = null;

    /**
     * Start of the capping window, or null when no full-page ad has been shown since the last
     * reset, which means not capped.
     */
    private Date m_fullPageShowTime = null;
    private int m_inBetweenFullPageDelay;
    private final int m_inBetweenRewardedRequestDelay = 20; // in seconds.
    private Date m_lastRewardedRequestTime = null;

    public static AdsMediator getInstance(Activity context) {
        return getInstance(context, new AdEngineType[] {AdEngineType.ADMOB} );
    }


    /**
     * Only the first call builds the instance; later calls return it and ignore both arguments.
     */
    public static AdsMediator getInstance(Activity context, AdEngineType[] a_engineTypes) {
        if (m_instance == null) {
            m_instance = new AdsMediator(context, a_engineTypes);
            RemoteConfig.getInstance(context).registerLoadCompletionListener(m_instance);
        }
        return m_instance;
    }


    /**
     * Sets m_context as a side effect and returns the shared instance of the matching service; any
     * unlisted type falls to ADMOB.
     */
    private IAdsEngine GetEngine(Activity context, AdEngineType engineType)
    {
        m_context = context;
        switch (engineType) {
            case KIDDOZ:
                return KidozServices.getInstance(m_context);
            case VUNGLE:
                return VungleServices.getInstance(m_context);
            case ADMOB:
            default:
                return AdmobServices.getInstance(m_context);
        }
    }

    private AdsMediator(Activity context, AdEngineType[] a_engineTypes) {
        reset(context, a_engineTypes);
    }


    /**
     * Takes ready-made engines instead of building them on a posted task, so they can be used at
     * once; it does not register for remote config and leaves the analytics logger null, so
     * logEvent does nothing.
     */
    public AdsMediator(Activity context, ArrayList<Pair<AdEngineType, IAdsEngine> > engines, int adDelaySeconds)
    {
        Log.i(TAG, "at AdsMediator Constructor...");
        m_context = context;
        resetEngines();
        m_inBetweenFullPageDelay = adDelaySeconds;
        m_analyticsLogger = null;
        for (int i=0; i<engines.size(); ++i)
        {
            AdEngineType engineType = engines.get(i).first;
            IAdsEngine engine = engines.get(i).second;

            m_engines.add(engine);
            if (engineType == AdEngineType.ADMOB) {
                m_admobEngine = engine;
            }
        }
    }

    private void reset(Activity context, AdEngineType[] a_engineTypes) {
        m_context = context;
        m_analyticsLogger = new AnalyticsLogger(m_context);

        resetEngines();
        // The remote config value may not be loaded yet here; executeRemoteConfigLoad applies it
        // again once loading completes.
        resetFullPageAdCapping(getFullPageAdsDelayFromResources());

        // Configure Mobile ads
        Handler handler = new Handler();
        final AdEngineType[] engineTypes = a_engineTypes;
        handler.post(new Runnable(){
            @Override
            public void run(){
                createAdEngines(engineTypes);
            }
        });
    }

    // Handling Full Page Ads Capping
    private class FullPageAdListenerCappingHandler implements FullPageAdListener {
        private FullPageAdListener m_callerListener =null;

        public FullPageAdListenerCappingHandler(FullPageAdListener callerListener)
        {
            m_callerListener = callerListener;
        }

        @Override
        public void onClose() {
            if (m_callerListener != null) {
                m_callerListener.onClose();
            }
            // The window is stamped when the ad is shown and again here, so the delay counts from
            // when the user closed the ad.
            m_fullPageShowTime = new Date();
        }

        @Override
        public void onOpen() {
            if (m_callerListener != null) {
                m_callerListener.onOpen();
            }
        }
    }


    /**
     * Clearing the show time also removes any window already under way, so the next full-page ad
     * is allowed at once.
     */
    private void resetFullPageAdCapping(int interstitialSeconds)
    {
        Log.i(TAG, "resetFullPageAdCapping = " + interstitialSeconds);
        m_inBetweenFullPageDelay = interstitialSeconds;
        m_fullPageShowTime = null;
    }


    private void createAdEngines(AdEngineType[] a_engineTypes)
    {
        for (int i=0; i<a_engineTypes.length; ++i)
        {
            AdEngineType engineType = a_engineTypes[i];
            IAdsEngine engine = GetEngine(m_context, engineType);
            m_engines.add(engine);
            if (engineType == AdEngineType.ADMOB) {
                m_admobEngine = engine;
            }
        }
    }


    /**
     * Reuses the list when one exists, so no caller sees the field become null, and turns ads back
     * on.
     */
    private void resetEngines() {
        m_isEnabled = true;
        if (m_engines != null) {
            m_engines.clear();
        } else {
            m_engines = new ArrayList<IAdsEngine>();
        }
    }


    private boolean isFullPageShowCapped() {
        Log.i(TAG, "isFullPageShowCapped");

        Date currentTime = new Date();
        if (m_fullPageShowTime == null) {
            Log.i(TAG, "isFullPageShowCapped - NO");
            return false;
        }

        long diff = currentTime.getTime() - m_fullPageShowTime.getTime();

        // Whole seconds, truncated: with a 60 second delay, a show 59.9 s ago gives 59 and is
        // capped, while 60.2 s ago gives 60 and is not. A delay of 0 never caps for a
        // forward-moving clock.
        int diffSeconds = (int) (diff / 1000);
        if (diffSeconds < m_inBetweenFullPageDelay) {
            Log.i(TAG, "isFullPageShowCapped - TRUE");
            return true;
        }
        Log.i(TAG, "isFullPageShowCapped - NO");
        return false;
    }

    private void updateCappingWindowState() {
        Date currentTime = new Date();
        m_fullPageShowTime = currentTime;
    }

    private void logEvent(String eventName) {
        if (m_analyticsLogger != null) {
            m_analyticsLogger.logEvent(eventName);
        }
    }


    public void enableAds() {
        Log.i(TAG, "at enableAds...");

        m_isEnabled = true;
        for (IAdsEngine engine : m_engines) {
            engine.enableAds();
        }
    }

    public void disableAds() {
        Log.i(TAG, "at disableAds...");
        m_isEnabled = false;
        for (IAdsEngine engine : m_engines) {
            engine.disableAds();
        }
    }


    /**
     * The tallest banner height among all engines, or 0 while the list is empty.
     */
    public int getBannerHeight() {
        Log.i(TAG, "at getBannerHeight...");
        int bannerHeight = 0;
        for (IAdsEngine engine : m_engines) {
            bannerHeight = Math.max(bannerHeight, engine.getBannerHeight());
        }
        Log.i(TAG, "banner height is: " + Integer.toString(bannerHeight));
        return bannerHeight;
    }

    public void createAdaptiveBanner(RelativeLayout bannerLayout, boolean atBottom, int height) {
        Log.i(TAG, "at createAdaptiveBanner...");
        Handler handler = new Handler();
        final RelativeLayout layout = bannerLayout;
        final int adaptiveBannerHeight = height;
        // Posted so that it runs after the task from reset has filled m_admobEngine; with no ADMOB
        // engine nothing is inserted and the last banner engine stays as it was.
        handler.post(new Runnable(){
            @Override
            public void run(){
                if (m_admobEngine != null) {
                    AdmobServices admobManager = (AdmobServices)m_admobEngine;
                    admobManager.setAdaptiveBannerHeight(adaptiveBannerHeight);
                    admobManager.insertAdaptiveBanner(layout, atBottom);
                    admobManager.showBanner(true);
                    m_recentBannerEngine = m_admobEngine;
                }
            }
        });
    }

    public void createAdaptiveBanner(boolean atBottom, int height) {
        RelativeLayout bannerLayout = buildBannerLayout();
        createAdaptiveBanner(bannerLayout, atBottom, height);
    }

    public void createBanner(RelativeLayout bannerLayout, boolean atBottom) {
        Log.i(TAG, "at createBanner...");
        // The first engine with a banner ready inserts it and calls showBanner(false); later
        // engines are not asked.
        for (IAdsEngine engine : m_engines) {
            if (engine.hasBannerAdToShow()) {
                Log.i(TAG, "at createBanner, engine: " + engine.toString() + " has a banner.");
                engine.insertBanner(bannerLayout, atBottom);
                engine.showBanner(false);
                m_recentBannerEngine = engine;
                return;
            }
        }
        logEvent("ads_banner_not_available");
        Log.i(TAG, "at createBanner, fallback Admob::insertBanner");
        //Showing only admob
        if (m_admobEngine != null) {
            // The fallback inserts the ADMOB banner without calling showBanner on it.
            m_admobEngine.insertBanner(bannerLayout, atBottom);
            m_recentBannerEngine = m_admobEngine;
        }
    }

    private RelativeLayout buildBannerLayout() {
        // Precondition: the activity's content view has a ViewGroup as its first child; the new
        // layout fills that container.
        ViewGroup group = (ViewGroup)m_context.findViewById(android.R.id.content);
        ViewGroup customContainer = (ViewGroup) group.getChildAt(0);
        RelativeLayout layout = new RelativeLayout(m_context);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

        customContainer.addView(layout, params);
        return layout;
    }

    public void createBanner(boolean atBottom) {
        RelativeLayout bannerLayout = buildBannerLayout();
        createBanner(bannerLayout, atBottom);
    }


    public void hideBanner(Boolean animate) {
        Log.i(TAG, "at hideBanner...");
        if (m_recentBannerEngine != null) {
            m_recentBannerEngine.hideBanner(animate);
        }
    }


    public void showBanner(Boolean animate) {
        Log.i(TAG, "at showBanner...");
        if (m_recentBannerEngine != null) {
            Log.i(TAG, "at showBanner. showing banner from : " + m_recentBannerEngine.toString());
            m_recentBannerEngine.showBanner(animate);
        }
    }


    /**
     * Returns false during the capping window even when an engine has an ad ready; it does not
     * check m_isEnabled.
     */
    public boolean hasFullPageAdToShow() {
        Log.i(TAG, "at hasFullPageAdToShow...");
        if (isFullPageShowCapped()) {
            return false;
        }
        for (IAdsEngine engine : m_engines) {
            if (engine.hasFullPageAdToShow()) {
                Log.i(TAG, "at hasFullPageAdToShow, engine: " + engine.toString() + " hasFullPageAdToShow ");
                return true;
            }
        }
        Log.i(TAG, "at hasFullPageAdToShow, there is no FullPageAd to show !!!!");
        return false;
    }


    public void requestNewFullPageAd(final boolean forceRequest) {
        Log.i(TAG, "at requestNewFullPageAd...");
        Handler handler = new Handler();
        handler.post(new Runnable(){
            @Override
            public void run(){
                for (IAdsEngine engine : m_engines) {
                    engine.requestNewFullPageAd(forceRequest);
                }
            }
        });
    }


    public boolean hasRewardedVideo() {
        for (IAdsEngine engine : m_engines) {
            if (engine.hasRewardedVideo()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Skips the request when the last one was under 20 whole seconds ago. The time is recorded
     * when the posted task runs, not at call time.
     */
    public void requestNewRewardedVideo(final boolean forceRequest) {
        if (m_lastRewardedRequestTime != null) {
            Date currentTime = new Date();

            long diff = currentTime.getTime() - m_lastRewardedRequestTime.getTime();

            int diffSeconds = (int) (diff / 1000);
            if (diffSeconds < m_inBetweenRewardedRequestDelay) {
                Log.i(TAG, "at rewarded was requested before less than 20 seconds; waiting for the next request...");
                return;
            }
        }
        Log.i(TAG, "at requestNewReqardedVideoAd...");
        Handler handler = new Handler();
        handler.post(new Runnable(){
            @Override
            public void run(){
                m_lastRewardedRequestTime = new Date();
                for (IAdsEngine engine : m_engines) {
                    engine.requestNewRewardedVideo(forceRequest);
                }
            }
        });
    }

    /**
     * Calls onOpen then onClose at once, so a caller that waits for close goes on as if an ad had
     * been shown and dismissed.
     */
    private void callAdListeners(FullPageAdListener callbackListener) {
        if (callbackListener != null) {
            callbackListener.onOpen();
            callbackListener.onClose();
        }
    }


    private void callAdListeners(RewardedVideoAdListener callbackListener) {
        if (callbackListener != null) {
            callbackListener.onOpen();
            callbackListener.onClose();
        }
    }

    public void requestNewSalamuAlikumAd(final boolean forceRequest) {
        Log.i(TAG, "at requestNewSalamuAlikumAd...");

        Handler handler = new Handler();
        handler.post(new Runnable(){
            @Override
            public void run(){
                for (IAdsEngine engine : m_engines) {
                    engine.requestNewSalamuAlikumAd(forceRequest);
                }
            }
        });
    }


    /**
     * Does not load anything; always returns false.
     */
    public boolean loadNativeAds(final ViewGroup layout) {
        Log.i(TAG, "at loadRewardedVideo...");
        return false;
    }

    public boolean loadFullPageAd(FullPageAdListener callbackListener) {
        // The capped and disabled cases still fire the caller's listener, so the caller never
        // waits for a close that would not come.
        if (isFullPageShowCapped() || !m_isEnabled) {
            callAdListeners(callbackListener);
            return false;
        }

        Log.i(TAG, "at loadFullPageAd...");
        for (IAdsEngine engine : m_engines) {
            if (engine.hasFullPageAdToShow()) {
                Log.i(TAG, "at loadFullPageAd. engine: " + engine.toString() + " has a full page ad.");
                // The engine gets the capping wrapper, not the caller's listener, so the close
                // also restarts the window.
                engine.loadFullPageAd(new FullPageAdListenerCappingHandler(callbackListener));
                updateCappingWindowState();
                return true;
            }
        }

        logEvent("ads_interstitial_not_available");
        callAdListeners(callbackListener);
        // With no ad ready, each engine is asked for a new one with force set, so a later call may
        // find one.
        requestNewFullPageAd(true);
        return false;
    }


    /**
     * With frequency 30, a draw of 30 or below tries loadFullPageAd and a higher draw only fires
     * the listener and returns false.
     */
    public boolean randomlyLoadFullPageAd(FullPageAdListener callbackListener, int frequency) {
        int rand = RandomService.rand(1, 100);
        if (rand <= frequency) {
            return loadFullPageAd(callbackListener);
        }
        callAdListeners(callbackListener);
        return false;
    }


    /**
     * Not capped or gated by m_isEnabled; the first engine with a rewarded video gets the caller's
     * listener directly.
     */
    public void loadRewardedVideo(RewardedVideoAdListener callbackListener) {
        Log.i(TAG, "at loadRewardedVideo...");

        for (IAdsEngine engine : m_engines) {
            if (engine.hasRewardedVideo()) {
                engine.loadRewardedVideo(callbackListener);
                return;
            }
        }

        logEvent("ads_rewarded_video_not_available");
        callAdListeners(callbackListener);
    }

    public void loadSalamuAlikumAd(FullPageAdListener callbackListener) {
        Log.i(TAG, "at loadSalamuAlikumAd...");
        if (isFullPageShowCapped() || !m_isEnabled) {
            callAdListeners(callbackListener);
            return;
        }

        for (IAdsEngine engine : m_engines) {
            if (engine.hasSalamuAlikumAdToShow()) {
                // Starts the shared capping window, but the caller's listener goes to the engine
                // without the wrapper, so closing this ad does not restamp the time.
                m_fullPageShowTime = new Date();
                engine.loadSalamuAlikumAd(callbackListener);
                return;
            }
        }
        logEvent("ads_welcome_not_available");
        callAdListeners(callbackListener);
    }


    public void pauseVideo(Activity context) {
        for (IAdsEngine engine : m_engines) {
            engine.pauseVideo(context);
        }
    }


    public void resumeVideo(Activity context) {
        for (IAdsEngine engine : m_engines) {
            engine.resumeVideo(context);
        }
    }


    /**
     * Forwards to every engine in list order, like the pause and resume calls.
     */
    public void distroyVideo(Activity context) {
        for (IAdsEngine engine : m_engines) {
            engine.distroyVideo(context);
        }
    }

    public int getFullPageAdsDelayFromResources() {
        TypedValue outValue = new TypedValue();
        Resources res = m_context.getResources();
        // Reads the dimen resource as a float and truncates it to whole seconds, so 30.9 becomes
        // 30.
        res.getValue(R.dimen.full_page_frequency_capping_seconds, outValue, true);

        int delayResource = (int)outValue.getFloat();

        String usePrivateCapping = RemoteConfig.getInstance(m_context).getConfigVarValue("use_private_capping");
        // Only the exact string "false" turns capping off here; null, empty or any other value
        // keeps the resource delay.
        if ("false".equals(usePrivateCapping)) {
            delayResource = 0; // no capping
        }


        return delayResource;
    }

    @Override
    public void executeRemoteConfigLoad() {
        // update full page ads capping using remote config values

        String usePrivateCapping = RemoteConfig.getInstance(m_context).getConfigVarValue("use_private_capping");
        if (usePrivateCapping != null && !usePrivateCapping.isEmpty()) {
            if (!"".equals(usePrivateCapping)) {
                if (!"true".equals(usePrivateCapping)) {
                    // capping should be disabled due to remote config variables.
                    resetFullPageAdCapping(0);
                }
            }
        }
    }
}
