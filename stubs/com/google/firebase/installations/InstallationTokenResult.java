// Stand-in for Firebase Installations (not served by the registries here): one random token
// for this installation, handed out at once.
package com.google.firebase.installations;

public class InstallationTokenResult {
    private final String m_token;

    InstallationTokenResult(String token) {
        m_token = token;
    }

    public String getToken() {
        return m_token;
    }
}
