// Stand-in for the Vungle ad SDK (ad services are not rebuilt here); see PlaceholderAdsEngine.
package com.obdavik.tech.monetization;

import android.app.Activity;

public class VungleServices extends PlaceholderAdsEngine {
    private static VungleServices s_instance;

    private VungleServices(Activity context) {
        super(context);
    }

    public static VungleServices getInstance(Activity context) {
        if (s_instance == null) {
            s_instance = new VungleServices(context);
        }
        return s_instance;
    }
}
