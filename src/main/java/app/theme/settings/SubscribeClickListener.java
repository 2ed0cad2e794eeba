/*
 * Starts the in-app purchase of the premium_subscription product when clicked, through the billing
 * client owned by the holder's ThemeFragment.
 */
package app.theme.settings;

import android.view.View;

import com.android.billingclient.api.BillingClient;

/**
 * Handles subscribe button clicks (for premium subscription).
 */

public class SubscribeClickListener implements View.OnClickListener {
    public final ThemeFragment.ThemeViewHolder holder;

    public SubscribeClickListener(ThemeFragment.ThemeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ThemeFragment fragment = holder.themeFragment;
        BillingClient billingClient = fragment.billingClient;
        // Each click builds a fresh PremiumPurchaseFlow, which acts on the result of this
        // startConnection call.
        PremiumPurchaseFlow purchaseFlow =
                new PremiumPurchaseFlow(fragment, "premium_subscription", billingClient);
        billingClient.startConnection(purchaseFlow);
    }

}
