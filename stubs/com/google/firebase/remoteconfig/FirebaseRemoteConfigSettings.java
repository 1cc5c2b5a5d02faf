// Stand-in for Firebase Remote Config (not served by the registries here): the values come from
// the properties file that the system property remote.config.file names; with none, or for a key
// it lacks, a value is the default empty string.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
