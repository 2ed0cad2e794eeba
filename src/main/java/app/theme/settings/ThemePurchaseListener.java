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

public class ThemePurchaseListener implements BillingClientStateListener {
    public final ThemeParentFragment fragment;
    public final String productId;
    public final BillingClient billingClient;

    public ThemePurchaseListener(ThemeParentFragment fragment, String productId, BillingClient billingClient) {
        this.fragment = fragment;
        this.productId = productId;
        this.billingClient = billingClient;
    }

    @Override
    public void onBillingSetupFinished(BillingResult playResponse) {
        if (playResponse.a == 0) {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList);
            params.a = "inapp";
            billingClient.querySkuDetailsAsync(
                    params.build(),
                    new SkuDetailsResponseListener() {

                        @Override
                        public void onSkuDetailsResponse(BillingResult playResponse, List<SkuDetails> skuList) {

                            if (playResponse.a == 0 && skuList != null) {
                                for (SkuDetails skuDetails : skuList) {
                                    String id = skuDetails.getSku();

                                    if (productId.equals(id)) {
                                        PrefsStore.putBoolPref("IS_ON_STOP_FLAG", fragment.getActivity(), true);

                                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                                        builder.setSkuDetails(skuDetails);
                                        BillingFlowParams billingParams = builder.build();
                                        billingClient.launchBillingFlow(fragment.getActivity(), billingParams);
                                    }
                                }
                            } else {
                                Log.d("FragmentThemeParent", "response: " + playResponse.a);
                            }
                        }
                    });
        } else Log.d("FragmentThemeParent", "billing not ok");
    }

    @Override
    public void onBillingServiceDisconnected() {
    }
}
