package com.obdavik.tech.example;

import android.content.pm.ActivityInfo;
import android.util.Log;

import com.obdavik.tech.general.utils.SplashScreenAbs;

/**
 * An app's splash: portrait, two seconds, then it goes on to the app's screen.
 */
public class ExampleSplash extends SplashScreenAbs {
    boolean m_loadComplete;

    @Override
    public void OnLoadComplete() {
        m_loadComplete = true;
        Log.i("ExampleSplash", "load complete");
    }

    @Override
    public int GetOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public int GetLoadingDelay() {
        return 2000;
    }
}
