/*
 * Starts the in-app purchase of the turn_off_theme_suggestions product when clicked, reusing the
 * billing client held by the holder's ThemeFragment.
 */
package app.theme.settings;

import android.view.View;

import com.android.billingclient.api.BillingClient;

/**
 * Click listener for disable suggestions button.
 */

public class DisableSuggestionsClickListener implements View.OnClickListener {
    public final ThemeFragment.ThemeViewHolder holder;

    public DisableSuggestionsClickListener(ThemeFragment.ThemeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ThemeFragment fragment = holder.themeFragment;
        BillingClient billingClient = fragment.billingClient;
        PremiumPurchaseFlow purchaseFlow =
                new PremiumPurchaseFlow(fragment, "turn_off_theme_suggestions", billingClient);
        // A new PremiumPurchaseFlow is made for each click, and it receives the result of
        // startConnection through onBillingSetupFinished.
        billingClient.startConnection(purchaseFlow);
    }
}
