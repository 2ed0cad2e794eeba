package app.theme.settings;

import android.util.Log;

import app.text.span.PrefsStore;

import d.a.a.a.BillingClient;
import d.a.a.a.BillingClientStateListener;
import d.a.a.a.BillingFlowParams;
import d.a.a.a.BillingResult;
import d.a.a.a.SkuDetails;
import d.a.a.a.SkuDetailsParams;
import d.a.a.a.SkuDetailsResponseListener;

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
        if (billingResult.a == 0) { //billing is ok
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.a();
            params.setSkusList(skuList);
            params.a = "inapp";
            this.billingClient.querySkuDetailsAsync(params.a(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    if (billingResult.a == 0 && skuDetailsList != null) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.c();
                            if (productId.equals(sku)) {
                                //matching product found, will now purchase
                                PrefsStore.putBoolPref("IS_ON_STOP_FLAG", host.g(), true);
                                BillingFlowParams.Builder purchaseParams = BillingFlowParams.a();
                                purchaseParams.setSkuDetails(skuDetails);
                                BillingFlowParams flowParams = purchaseParams.a();
                                billingClient.launchBillingFlow(host.g(), flowParams);
                            }
                        }
                    } else {
                        Log.d("FragmentThemeParent", "response: " + billingResult.a);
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
