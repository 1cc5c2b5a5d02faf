// Stand-in for Firebase Remote Config (not served by the registries here): the values come from
// the properties file that the system property remote.config.file names; with none, or for a key
// it lacks, a value is the default empty string.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final String DEFAULT_VALUE_FOR_STRING = "";
    private static FirebaseRemoteConfig s_instance;
    private Properties m_active = new Properties();

    public static FirebaseRemoteConfig getInstance() {
        if (s_instance == null) {
            s_instance = new FirebaseRemoteConfig();
        }
        return s_instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<Void>(null, true);
    }

    // Fetches the file's values and makes them active; the result tells whether they changed.
    public Task<Boolean> fetchAndActivate() {
        Properties fetched = new Properties();
        String file = System.getProperty("remote.config.file");
        if (file != null) {
            try (InputStream in = new FileInputStream(file)) {
                fetched.load(in);
            } catch (IOException e) {
                return new Task<Boolean>(false, false);
            }
        }
        boolean updated = !fetched.equals(m_active);
        m_active = fetched;
        return new Task<Boolean>(updated, true);
    }

    public String getString(String key) {
        return m_active.getProperty(key, DEFAULT_VALUE_FOR_STRING);
    }
}
