// Stand-in for Firebase Installations (not served by the registries here): one random token
// for this installation, handed out at once.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstallations {
    private static final FirebaseInstallations s_instance = new FirebaseInstallations();
    private String m_token = UUID.randomUUID().toString();

    public static FirebaseInstallations getInstance() {
        return s_instance;
    }

    public Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if (forceRefresh) {
            m_token = UUID.randomUUID().toString();
        }
        return new Task<InstallationTokenResult>(new InstallationTokenResult(m_token), true);
    }
}
