/*
 * Once the billing service connects, asks the store for the details of every theme product plus
 * the premium product. It then rebuilds the fragment's price, purchase and premium state from that
 * answer and from the current in-app purchases. Prices go to fragment.premiumPrices keyed by theme
 * id, and owned themes go to fragment.purchasedThemes and the STRING_BOUGHT_THEMES preference.
 * Finally the premium card, its savings and price texts and the theme list are refreshed. The
 * response handler does nothing unless the fragment is still attached to an activity.
 */
package app.settings;

import android.util.Log;
import android.view.View;

import app.text.span.AppLockUtils;
import app.text.span.PrefsStore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ThemeBillingQueryListener implements BillingClientStateListener {
    public final ThemeFragment fragment;

    public ThemeBillingQueryListener(ThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Response code 0 is the billing library's OK code; any other code is only logged.
        if (billingResult.getResponseCode() == 0) {

            ArrayList<String> skuList = new ArrayList<String>();

            // Every key of the theme map is a product id, so a single query covers all theme
            // prices plus premium.
            Set<String> set = AppLockUtils.getThemeMap().keySet();
            for (String value : set) {
                skuList.add(value);
            }
            skuList.add("premium_subscription");

            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList);
            // Themes and premium are both queried as one-time in-app products.
            params.setType(BillingClient.SkuType.INAPP);
            fragment.billingClient.querySkuDetailsAsync(
                    params.build(),
                    new SkuDetailsResponseListener() {
                        // These fields carry values out of the loop below. themePrice ends up
                        // holding whichever theme price came last.
                        public String currencySymbol = "";
                        public long themePrice = 0, premiumPrice = 0;
                        public String premiumPriceText = "";

                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuList) {
                            // The answer arrives asynchronously. A detached fragment returns null
                            // here, and the whole answer is then dropped.
                            if (fragment.getActivity() != null) {
                                if (billingResult.getResponseCode() == 0 && skuList != null) {
                                    for (SkuDetails skuDetails : skuList) {
                                        if (!skuDetails.getSku().equals("premium_subscription")) {

                                            // The lookup result is unboxed, so every non-premium
                                            // product returned must be a key of the theme map.
                                            int themeId = AppLockUtils.getThemeMap().get(skuDetails.getSku());
                                            // The ThemePreviewClickListener later reads this
                                            // display price by theme id when it opens the preview.
                                            fragment.premiumPrices.put(themeId, AppLockUtils.stripDecimalZeros(skuDetails.getPrice()));
                                            // Prices in micros are millionths of the currency
                                            // unit, so 0.99 is 990000.
                                            themePrice = skuDetails.getPriceAmountMicros();

                                        } else {
                                            premiumPriceText = AppLockUtils.stripDecimalZeros(skuDetails.getPrice());
                                            premiumPrice = skuDetails.getPriceAmountMicros();
                                            currencySymbol = AppLockUtils.CurrencySymbols.getCurrencySymbol(skuDetails.getPriceCurrencyCode());
                                        }

                                    }

                                    // These are reset before the purchases are replayed, so
                                    // premium, isBusy and the bought-themes string reflect only
                                    // what the purchase query returns now.
                                    fragment.premiumUnlocked = false;

                                    fragment.isBusy = false;

                                    PrefsStore.putStringPref("STRING_BOUGHT_THEMES", fragment.getActivity(), "");

                                    // Reads the purchases of type "inapp" that the billing client
                                    // already knows about, without a further callback.
                                    List<Purchase> purchaseList = fragment.billingClient.queryPurchases("inapp").getPurchasesList();
                                    if (purchaseList != null) {
                                        for (Purchase purchase : purchaseList) {
                                            if (purchase == null)
                                                continue;
                                            // Only the first product id of each purchase is
                                            // examined.
                                            if (purchase.getSkus().get(0).equals("turn_off_theme_suggestions")) {
                                                // do nothing
                                            } else if (purchase.getSkus().get(0).equals("premium_subscription")) {
                                                // do nothing

                                            } else {
                                                // Any purchased id that is neither special product
                                                // must be a theme map key. Its theme is marked as
                                                // owned.
                                                int themeId = AppLockUtils.getThemeMap().get(purchase.getSkus().get(0));
                                                fragment.purchasedThemes.put(themeId, true);

                                                String all = PrefsStore.getStringPref("STRING_BOUGHT_THEMES", fragment.getActivity());
                                                // Ids are appended with a trailing underscore, so
                                                // buying themes 3 then 7 gives "3_7_".
                                                PrefsStore.putStringPref("STRING_BOUGHT_THEMES", fragment.getActivity(), all + Integer.toString(themeId) + "_");
                                            }

                                            // Owning premium sets isBusy too, which keeps theme
                                            // suggestions from being switched back on below.
                                            if (purchase.getSkus().get(0).equals("premium_subscription")) {
                                                fragment.premiumUnlocked = true;
                                                fragment.isBusy = true;
                                            }

                                            // The suggestions-off product only sets isBusy. The
                                            // card still shows, but suggestions are not
                                            // re-enabled.
                                            if (purchase.getSkus().get(0).equals("turn_off_theme_suggestions")) {
                                                fragment.isBusy = true;
                                            }
                                        }
                                    }

                                    if (fragment.premiumUnlocked) {
                                        // Premium owners no longer see the purchase card, and
                                        // theme suggestions are turned off.
                                        fragment.setPurchaseCardVisible(View.GONE);
                                        PrefsStore.putBoolPref("IS_THEME_SUGGESTION", fragment.getActivity(), false);
                                    } else {
                                        if (!fragment.premiumUnlocked) {
                                            // price of 14 themes minus the premium price, from micros to whole units
                                            int uninstalledThemes = 14;
                                            // Integer division truncates. With a theme at 990000
                                            // and premium at 4990000 micros, (13860000 - 4990000)
                                            // / 1000000 gives 8.
                                            int savings = (int) (((themePrice * uninstalledThemes - premiumPrice)) / 1000000);
                                            fragment.premiumSavingsText.setText("Save " + currencySymbol + Integer.toString(savings) + "! 70% off!");
                                            fragment.setPurchaseCardVisible(View.VISIBLE);
                                            // Suggestions are switched on only when no premium or
                                            // suggestions-off purchase was found.
                                            if (!fragment.isBusy) {
                                                PrefsStore.putBoolPref("IS_THEME_SUGGESTION", fragment.getActivity(), true);
                                            }
                                        }
                                    }

                                    // premiumPriceText stays empty when the premium product is
                                    // missing from the answer, which leaves just " only".
                                    fragment.buyPremiumText.setText(premiumPriceText + " only");

                                    String all = "";
                                    for (int count = 1; count <= 18; count++) {
                                        if (fragment.purchasedThemes.get(count))
                                            all += Integer.toString(count) + "_";
                                    }
                                    // Refreshes 17 items starting after the excluded theme
                                    // positions. Payload 2 lets the adapter do a partial rebind.
                                    fragment.themeAdapter.notifyItemRangeChanged(AppLockUtils.excludedThemeIds.size(), 17, new Integer(2));

                                } else {
                                    // A failed or empty details query leaves the existing prices
                                    // and purchase state untouched.
                                    Log.d("FragmentMain", "response: " + billingResult.getResponseCode());
                                }
                            }
                        }
                    });
        } else Log.d("FragmentMain", "billing not ok");
    }

    /**
     * A lost connection is ignored here, and no reconnect is attempted.
     */
    @Override
    public void onBillingServiceDisconnected() {

    }
}
