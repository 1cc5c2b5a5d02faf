// Stand-in for Google Play Billing (not served by the registries here): it connects, answers
// details for the products asked, owns nothing and refuses every purchase.
package com.android.billingclient.api;

public class BillingResult {
    private final int m_responseCode;

    BillingResult(int responseCode) {
        m_responseCode = responseCode;
    }

    public int getResponseCode() {
        return m_responseCode;
    }
}
