/*
 * Wraps Firebase Remote Config in one shared instance that starts a single fetch-and-activate when
 * it is first created and lets callers read string values by key. Callers register listeners to
 * learn when the fetched values are active. Listeners registered before completion are called when
 * the fetch succeeds, and those registered after it are called at once. A failed fetch is only
 * logged and is not retried here, so then no listener is called.
 */
package com.obdavik.tech.general.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;

public class RemoteConfig
{
    private Activity m_context;
    private FirebaseRemoteConfig m_firebaseRemoteConfig = null;
    private static RemoteConfig m_instance = null;
    private ArrayList<OnRemoteConfigLoadListener> m_loadCompleteListeners;
    /**
     * Set once the fetch succeeds; from then on, new listeners run at registration.
     */
    private Boolean m_fetchAndActivateComplete = false;

    private RemoteConfig(Activity p_context)
    {
        if (m_firebaseRemoteConfig == null)
        {
            m_context = p_context;

            m_firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            // Default settings; this call is asynchronous, and its task is not awaited before the
            // fetch starts.
            m_firebaseRemoteConfig.setConfigSettingsAsync(configSettings);

            m_loadCompleteListeners = new ArrayList<OnRemoteConfigLoadListener>();
            fetchAndActivate();
        }
    }

    private void fetchAndActivate()
    {
        Log.i("RemoteConfig", "fetchAndActivate is being called...");

        m_firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>()
        {
            @Override
            public void onComplete(Task<Boolean> task)
            {
                if (task.isSuccessful())
                {
                    m_fetchAndActivateComplete = true;
                    boolean updated = task.getResult();
                    Log.d("RemoteConfig", "Config params updated: " + updated);

                    // notify listeners
                    for (OnRemoteConfigLoadListener _listener : m_loadCompleteListeners)
                    {
                        _listener.executeRemoteConfigLoad();
                    }
                }
                else
                {
                    Log.d("RemoteConfig", "Config prams failed to update!");
                }
            }
        });

        // Requests a force-refreshed installation token; the result is only logged.
        FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>()
        {
            @Override
            public void onComplete(Task<InstallationTokenResult> task)
            {
                if (task.isSuccessful() && task.getResult() != null)
                {
                    Log.d("RemoteConfig", "Installation auth token received");
                }
                else
                {
                    Log.e("RemoteConfig", "Unable to get Installation auth token");
                }
            }
        });
    }

    public static RemoteConfig getInstance(Activity p_context)
    {
        // The activity matters only on the first call; later calls return the existing instance.
        if (m_instance == null)
        {
            m_instance = new RemoteConfig(p_context);
        }

        return m_instance;
    }

    public String getConfigVarValue(String p_configVarName)
    {
        // Returns the currently active value, so before the fetch completes it reflects values
        // activated earlier or defaults.
        String _configVarValue = m_firebaseRemoteConfig.getString(p_configVarName);
        Log.i("RemoteConfig", "getConfigVarValue of '" + p_configVarName + "' returned = '" + _configVarValue + "'");

        return _configVarValue;
    }

    public void registerLoadCompletionListener(OnRemoteConfigLoadListener p_listener)
    {
        if (m_fetchAndActivateComplete)
        {
            // Runs at once if values are already active, and the listener is still stored; the
            // list is walked only by the single fetch started in the constructor.
            p_listener.executeRemoteConfigLoad();
        }

        m_loadCompleteListeners.add(p_listener);
    }
}
