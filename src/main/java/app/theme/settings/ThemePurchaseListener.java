/*
 * Opens the store purchase screen for one product once the billing connection is ready. It queries
 * that single in-app product's details and launches the billing flow from the fragment's activity
 * for the matching result.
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

public class ThemePurchaseListener implements BillingClientStateListener {
    public final ThemeFragment fragment;
    public final String productId;
    public final BillingClient billingClient;

    public ThemePurchaseListener(ThemeFragment fragment, String productId, BillingClient billingClient) {
        this.fragment = fragment;
        this.productId = productId;
        this.billingClient = billingClient;
    }

    @Override
    public void onBillingSetupFinished(BillingResult playResponse) {
        // Response code 0 means the connection is ready. Any other code is only logged, and no
        // purchase screen opens.
        if (playResponse.getResponseCode() == 0) {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList);
            // The product is queried as a one-time in-app purchase, not a subscription.
            params.setType(BillingClient.SkuType.INAPP);
            billingClient.querySkuDetailsAsync(
                    params.build(),
                    new SkuDetailsResponseListener() {

                        @Override
                        public void onSkuDetailsResponse(BillingResult playResponse, List<SkuDetails> skuList) {

                            if (playResponse.getResponseCode() == 0 && skuList != null) {
                                for (SkuDetails skuDetails : skuList) {
                                    String id = skuDetails.getSku();

                                    // Only a result whose id equals the requested product launches
                                    // the flow. An empty or mismatched list does nothing apart
                                    // from the loop.
                                    if (productId.equals(id)) {
                                        // The flag is set just before the billing screen covers
                                        // the activity.
                                        PrefsStore.putBoolPref("IS_ON_STOP_FLAG", fragment.getActivity(), true);

                                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                                        builder.setSkuDetails(skuDetails);
                                        BillingFlowParams billingParams = builder.build();
                                        // The purchase outcome is not handled here. The billing
                                        // library reports it to the client's purchase listener.
                                        billingClient.launchBillingFlow(fragment.getActivity(), billingParams);
                                    }
                                }
                            } else {
                                Log.d("FragmentThemeParent", "response: " + playResponse.getResponseCode());
                            }
                        }
                    });
        } else Log.d("FragmentThemeParent", "billing not ok");
    }

    /**
     * A lost connection is ignored. A later purchase needs a new startConnection.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }
}
