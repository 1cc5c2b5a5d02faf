// Stand-in for Google Play Billing (not served by the registries here): it connects, answers
// details for the products asked, owns nothing and refuses every purchase.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    private Purchase() {
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>();
    }
}
