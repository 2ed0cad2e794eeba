/*
 * Drives one in-app purchase once a billing connection is made. Click listeners create it with a
 * product id and pass it to BillingClient.startConnection. On a successful setup it queries
 * details for that single id. When the returned list holds a matching entry, it sets a stored flag
 * and launches the billing flow on the host fragment's activity. Non-OK response codes are logged
 * and nothing else happens.
 */
package app.theme.settings;

import android.util.Log;

import app.text.span.PrefsStore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages billing/subscription and purchase for button click listeners.
 * Used by subscribe btn and turn_off_theme_suggestions btn.
 */

public class PremiumPurchaseFlow implements BillingClientStateListener {
    public final ThemeFragment host;
    public final String productId;
    public final BillingClient billingClient;

    public PremiumPurchaseFlow(ThemeFragment host, String productId, BillingClient billingClient) {
        this.host = host;
        this.productId = productId;
        this.billingClient = billingClient;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is BillingResponseCode.OK; any other setup result only produces a log
        // line.
        if (billingResult.getResponseCode() == 0) { //billing is ok
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList);
            params.setType(BillingClient.SkuType.INAPP);
            this.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // Details arrive asynchronously on a later callback. A null list is treated
                    // like a failed response, and its code is logged.
                    if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            // Only an entry whose SKU equals productId starts a purchase; any
                            // other entries in the list are ignored.
                            if (productId.equals(sku)) {
                                //matching product found, will now purchase
                                PrefsStore.putBoolPref("IS_ON_STOP_FLAG", host.getActivity(), true);
                                // IS_ON_STOP_FLAG is stored as true before these params are built
                                // and launchBillingFlow runs, so it is already set when the
                                // purchase screen opens.
                                BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder();
                                purchaseParams.setSkuDetails(skuDetails);
                                BillingFlowParams flowParams = purchaseParams.build();
                                billingClient.launchBillingFlow(host.getActivity(), flowParams);
                            }
                        }
                    } else {
                        Log.d("FragmentThemeParent", "response: " + billingResult.getResponseCode());
                    }
                }
            });

        } else {
            Log.d("FragmentThemeParent", "billing not ok");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }
}
