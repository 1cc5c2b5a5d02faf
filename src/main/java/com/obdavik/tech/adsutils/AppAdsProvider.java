package com.obdavik.tech.adsutils;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.RandomService;

import java.util.ArrayList;

/**
 * Provides image ads for the given apps, picked
 * at random by weight, with a play badge laid
 * over the ad image.
 */
public class AppAdsProvider { 

    /*
    AppAd List to show the ads for
     */
	ArrayList<Pair<AppAd, Integer>> m_originalAppAdd;

    //services helper
	ObdavikAdsServices m_services;

    //width and height of ad image
	int m_addImageWidth;
    int m_addImageHeight;

    //activity context
	Activity m_context;

    //last app ad provided in getAppAd method
    AppAd m_lastProvidedAd;

    //logging services
    AnalyticsLogger m_analyticsLogger;

    //whether the app is full version
    boolean m_isFullVersion;

    //random service to use
    RandomService m_randomService;

    //id to play icon line image
    int m_playBadge;

    /**
     * One entry per list index. The list must keep the size it had at construction, or indexes
     * stop matching.
     */
    Integer m_appShowWeight[];

/*
Constructor for AppAdsProvider
 */
    public AppAdsProvider(ArrayList<Pair<AppAd, Integer>> appsAds, int addImageWidth, int addImageHeight,
                          int playBadge, Activity context, boolean isFullVersion){

        //initiate all arguments
        m_addImageWidth = addImageWidth;
        m_addImageHeight = addImageHeight;
        m_context = context;
        m_originalAppAdd = appsAds;

        //services helpers objects
        m_services = new ObdavikAdsServices(context);
        m_analyticsLogger = new AnalyticsLogger(context);

        //set last provided ad for serving and 'get click event' to null
        m_lastProvidedAd = null;
        m_isFullVersion = isFullVersion;

        //create a new random service to use
        m_randomService = new RandomService();

        //icon to put over images
        m_playBadge = playBadge;

        //update apps ad show weight and look-up array
        m_appShowWeight = new Integer[appsAds.size()];
        // The array must be allocated before this call, which fills every slot.
        updateAppsAdShowWeight();
    }

    /*
    @return : true if all apps in the ads list have been shown or installed.
     */
    private boolean allAppsWereShownOrInstalled(){
        for(Pair<AppAd, Integer> appPair : m_originalAppAdd){
            String appName = appPair.first.m_appName;
            if(m_services.appAdWasShown(appName))
                    continue;
            if(m_services.isAppInstalled(appPair.first.m_appPackageName))
                    continue;
            return false;
        }
        //all apps has been shown or installed
        return true;
    }

    private boolean allUpdsWereShown(){
        for(Pair<AppAd, Integer> appPair : m_originalAppAdd){
            String appName = appPair.first.m_appName;
            if(m_services.appAdWasShown(appName))
                continue;
            return false;
        }
        //all apps has been shown
        return true;
    }

/*
helper method to get the overall weight of all ad app shows
 */
    private int getOverallWeight(){
        int output = 0;
        //calculate the overall weight for all ads
        for(Integer w : m_appShowWeight)
            output += w;
        //return result
        return output;
    }

    private void resetAppShowSettings(){
        for(Pair<AppAd, Integer> appPair : m_originalAppAdd){
            String appName = appPair.first.m_appName;
            m_services.resetAppAdShow(appName);
        }
    }

    /*
Helper to update the weight for showing ads.
A given add will have "not" 0 weight iff it has
never been shown and add isn't installed.
 */
    private void updateAppsAdShowWeight(){

        // The reset runs before the weights are computed. Once every app is shown or installed,
        // the apps that are not installed get nonzero weight again. Installed apps stay at zero.
        if(allAppsWereShownOrInstalled()) {
            //reset all app ad show settings
            resetAppShowSettings();
        }

        for(int i=0; i<m_originalAppAdd.size(); i++){
            //get app ad pair from list
            Pair<AppAd, Integer> appPair = m_originalAppAdd.get(i);

            //initialize w to zero
            int w = 0;

            //get app name
            String appName = appPair.first.m_appName;

            //check if this app doesn't install
            boolean notInstalled = !m_services.isAppInstalled(appPair.first.m_appPackageName);

            //set show weight as 100 times original set value
            if(!m_services.appAdWasShown(appName) && notInstalled){
                // Example: second values of 3 and 1 give weights 300 and 100, for a total of 400.
                // A draw below 300 picks the first app, and 300 to 399 picks the second.
                w = 100 * appPair.second;
            }

            m_appShowWeight[i] = w;

        }
    }

    /**
     * Returns a Random Ad to be shown
     * @return <code>RelativeLayout</code>
     * Parent RelativeLayout to be provided to edit
     * and format.
     */
	public RelativeLayout getAppAd(){

        Log.i("", "getAppAd: started");

        //set overall weight to get the suitable app
        int w = getOverallWeight();
        int rand = RandomService.rand(0, w - 1);

        Log.i("", "getAppAd: overallWeight = " + w + ", rand = " + rand);

        //create a new relative layout view to be shown on main activity
        RelativeLayout adElementView = new RelativeLayout(m_context);
        // Container and image share one size, so the badge margins below are measured from the
        // image corner.
        adElementView.setLayoutParams(new RelativeLayout.LayoutParams(m_addImageWidth, m_addImageHeight));

        //init last provided ad to null
        m_lastProvidedAd = null;

        //declare sum of weights of so far seen
        int s = 0;

        //interval on which the requested value rand lies on
        for(int i=0; i<m_appShowWeight.length; i++){
            // Each ad owns the interval from s up to s plus its weight. A zero-weight ad owns no
            // interval and is never picked by this loop.
            if(rand < s + m_appShowWeight[i]){
                //set interval index to last provided ad
                m_lastProvidedAd = m_originalAppAdd.get(i).first;
                break;
            }
            s += m_appShowWeight[i];
        }

        //if it is no assigned set to the first element
        if(m_lastProvidedAd == null)
            m_lastProvidedAd = m_originalAppAdd.get(0).first;

        // When no interval matched, for example because every weight is zero, this is the first
        // ad. An empty list fails at get(0) above.
        Log.i("", "getAppAd: app to show add for is " +  m_lastProvidedAd.m_appName);
        Log.i("", "getAppAd; image width = " + m_addImageWidth + ", height = " + m_addImageHeight);

        //create the actual image view to show
        final ImageView addImageView = new ImageView(m_context);
        addImageView.setBackgroundResource(m_lastProvidedAd.m_appAdIcon);

        //relative layout params to place the ad inside container
        RelativeLayout.LayoutParams adBackParams = new RelativeLayout.LayoutParams(m_addImageWidth, m_addImageHeight);
        addImageView.setLayoutParams(adBackParams);

        //if not this the full version, add the on click listener that responds to click event
        if(!m_isFullVersion && m_services.shallShowObdavikAdOnClick()) {
            //add click event listener on the the obdavik ad element
            addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time, so it acts on the ad chosen by the latest
                    // getAppAd call. Marking it shown and reweighting sets its weight to zero
                    // until the next reset.
                    m_services.showAppAtMarket(m_lastProvidedAd.m_appPackageName);
                    m_services.setAppAdShow(m_lastProvidedAd.m_appName);

                    //update the weights
                    updateAppsAdShowWeight();

                    m_analyticsLogger.logEvent("AdsProvider", "app", m_lastProvidedAd.m_appName);
                }});
        }
        else{
            //set on long click listener on obdavik ad element
            addImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Reached in the full version or when click ads are off. Only a long press
                    // opens the store, and returning true consumes the press.
                    m_services.showAppAtMarket(m_lastProvidedAd.m_appPackageName);
                    m_services.setAppAdShow(m_lastProvidedAd.m_appName);

                    //update the weights
                    updateAppsAdShowWeight();

                    m_analyticsLogger.logEvent("AdsProvider", "app", m_lastProvidedAd.m_appName);
                    return true;
                }
            });
        }

        //add image view obdavik app ad view
        adElementView.addView(addImageView);

        //google-play-icon params
        int playIconWidth = 70 * m_addImageWidth / 100;
        // The badge is 70% of the ad width with a 646:250 aspect. Example: a width of 200 gives
        // 140 by 54, since integer division drops the fraction.
        int playIconHeight = playIconWidth * 250 / 646;

        //position values of icon
        int iconLeft = (m_addImageWidth - playIconWidth) / 2;
        // Centered horizontally and placed flush with the bottom edge of the ad.
        int iconTop = (m_addImageHeight - playIconHeight);

        ImageView adElementPlayIconView = new ImageView(m_context);
        adElementPlayIconView.setBackgroundResource(m_playBadge);

        RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(playIconWidth, playIconHeight);
        playParams.setMargins(iconLeft, iconTop, 0, 0);

        //add play icon view on ad view
        adElementView.addView(adElementPlayIconView, playParams);

		return adElementView;

	}

    public void setPlayBadge(int badgeID){
        m_playBadge = badgeID;
    }
}
