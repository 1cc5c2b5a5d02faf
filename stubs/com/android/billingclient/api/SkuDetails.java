// Stand-in for Google Play Billing (not served by the registries here): it connects, answers
// details for the products asked, owns nothing and refuses every purchase.
package com.android.billingclient.api;

public class SkuDetails {
    private final String m_sku;

    SkuDetails(String sku) {
        m_sku = sku;
    }

    public String getSku() {
        return m_sku;
    }
}
