// Stand-in for the Kidoz ad SDK (ad services are not rebuilt here); see PlaceholderAdsEngine.
package com.obdavik.tech.monetization;

import android.app.Activity;

public class KidozServices extends PlaceholderAdsEngine {
    private static KidozServices s_instance;

    private KidozServices(Activity context) {
        super(context);
    }

    public static KidozServices getInstance(Activity context) {
        if (s_instance == null) {
            s_instance = new KidozServices(context);
        }
        return s_instance;
    }
}
