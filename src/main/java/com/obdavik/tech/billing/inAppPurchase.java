/*
 * Wraps the Play Billing client in one shared instance for one-time in-app products. Construction
 * connects to Google Play, and once setup reports OK, two asynchronous queries fill the cached
 * product details and the owned purchases. getItemDetails and isPurchased read those caches, and
 * purchaseItem uses the cached details to launch the billing flow. Calls made before the queries
 * answer therefore see no data.
 */
package com.obdavik.tech.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obdavik.tech.forqanserviceslib.R;
import com.obdavik.tech.general.utils.ActionResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class inAppPurchase {
    private final Activity m_context;
    private BillingClient billingClient = null;
    /**
     * Null until the details query answers, then replaced by a fresh list on each answer rather
     * than appended to.
     */
    private ArrayList<SkuDetails> m_queriedItemDetails;
    /**
     * Follows the same pattern as the details list: it stays null until the owned-purchases query
     * answers, and isPurchased treats null as nothing owned.
     */
    private ArrayList<Purchase> m_purchasedItems;
    private static inAppPurchase m_instance;
    private static final String DEBUG_TAG = "inAppPurchase";


    private PurchasesUpdatedListener purchasesUpdatedListener =  new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        }
    };

    private inAppPurchase(Activity context)
    {
        m_context = context;
        // The Play Billing library requires pending purchases to be enabled before build. The
        // listener passed here is where the library delivers purchase outcomes.
        billingClient = BillingClient.newBuilder(m_context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other setup result leaves both caches null, so purchaseItem returns early
                // and isPurchased returns false.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    onGooglePlayConnected();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {

            }

        });
    }

    private void onGooglePlayConnected()
    {
        // Product IDs come from the in_app_products string array resource, and only those IDs are
        // queried, so only they can later be bought.
        ArrayList<String> skuList = new ArrayList<>(Arrays.asList(m_context.getResources().getStringArray(R.array.in_app_products)));
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        m_queriedItemDetails = new ArrayList<SkuDetails>();
                        m_queriedItemDetails.addAll(skuDetailsList);
                    }
                });

        // Sent right after the details query without waiting for it, so the two answers may arrive
        // in either order.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,
                                                         List<Purchase> purchases) {
                        m_purchasedItems = new ArrayList<Purchase>();
                        m_purchasedItems.addAll(purchases);
                    }
                });
    }
    /**
     * Lazily creates the shared instance. Only the first call's Activity is kept, and later
     * arguments are ignored.
     */
    public static inAppPurchase getInstance(Activity context)
    {
        if(m_instance == null)
            m_instance = new inAppPurchase(context);

        return m_instance;
    }

    /**
     * Scans the cached details linearly by SKU and returns null when none matches. It iterates the
     * list directly, so the details query must have answered first.
     */
    public SkuDetails getItemDetails(String theSku)
    {
        for(SkuDetails sk : m_queriedItemDetails)
        {
            if(sk.getSku().equals(theSku))
            {
                return sk;
            }
        }

        return null;
    }
    /**
     * True when the owned items, once loaded, include this SKU.
     */
    public boolean isPurchased(String theSku)
    {
        if(m_purchasedItems == null)
            return false;

        for(Purchase p : m_purchasedItems)
        {
            // A purchase can carry several SKUs, so the check tests membership in its SKU list
            // rather than equality.
            if(p.getSkus().contains(theSku))
                return true;
        }

        return false;
    }

    public void purchaseItem(Activity activity, String theSku, ActionResult callBack)
    {
        // Returns without calling back while details are not loaded or the query returned none.
        if(m_queriedItemDetails == null || m_queriedItemDetails.size() == 0)
            return;

        SkuDetails item = getItemDetails(theSku);
        if(item == null)
        {
            Log.e(DEBUG_TAG, "Trying to purchase unsupported Item " + theSku + " . ");
            return;
        }

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(item).build();
        BillingResult resp = billingClient.launchBillingFlow(activity, billingFlowParams);

        int responseCode =  resp.getResponseCode();
        // 0 is BillingResponseCode.OK, which only means the purchase screen launched. The purchase
        // outcome itself goes to the listener set at build time.
        if(responseCode == 0)
            callBack.onSuccess();
        else
            callBack.onFail(responseCode);
    }
}
