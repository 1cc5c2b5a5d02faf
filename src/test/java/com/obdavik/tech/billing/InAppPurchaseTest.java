/*
 * Checks the in-app purchase singleton under Robolectric. It looks up details for a known product,
 * confirms that product is unpaid, and sends purchase requests to one shared callback that records
 * each outcome as a string. setUp resets the singletons, so each test builds a fresh instance.
 */
package com.obdavik.tech.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.obdavik.tech.Singletons;
import com.obdavik.tech.general.utils.ActionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    /**
     * Outcomes in call order, each either "success" or "fail " followed by the response code.
     */
    private final List<String> m_results = new ArrayList<>();
    private final ActionResult m_callBack = new ActionResult() {
        public void onSuccess() {
            m_results.add("success");
        }

        public void onFail(int responseCode) {
            m_results.add("fail " + responseCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
    }

    @Test
    public void theLibrarysProductReachesTheBillingFlowAndStaysUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        inAppPurchase purchase = inAppPurchase.getInstance(activity);
        assertEquals("full_version", purchase.getItemDetails("full_version").getSku());
        assertFalse(purchase.isPurchased("full_version"));

        // The known product starts the billing flow without calling back, so only the unknown
        // product adds an entry, with code 3.
        purchase.purchaseItem(activity, "full_version", m_callBack);
        purchase.purchaseItem(activity, "unknown", m_callBack);
        assertEquals(List.of("fail 3"), m_results);
    }
}
