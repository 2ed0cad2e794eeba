/*
 * Decides what a theme's unlock button does. An unbought theme listed in suggestedThemeIds opens a
 * WatchVideoDialog for that theme. Any other unbought theme starts a purchase of the product id
 * mapped to its number. A bought theme is downloaded straight away.
 */
package app.theme.settings;

import android.os.Bundle;
import android.view.View;

import app.text.span.AppLockUtils;
import app.ui.dialog.WatchVideoDialog;

import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;

/**
 * Clicklistener for Video or Purchase button.
 */
public class ThemeUnlockClickListener implements View.OnClickListener {
    public final ThemeFragment.ThemeViewHolder holder;

    public ThemeUnlockClickListener(ThemeFragment.ThemeViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ThemeFragment fragment = holder.themeFragment;
        BillingClient billingClient = fragment.billingClient;
        if (!fragment.themeBought) { //theme is not bought
            int themeId = fragment.theme.themeNumber;
            if (AppLockUtils.suggestedThemeIds.contains(themeId)) { //theme is in "suggested themes" category
                FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
                WatchVideoDialog dialog = new WatchVideoDialog();
                Bundle args = new Bundle();
                args.putInt("BUNDLE_THEME", themeId);
                dialog.setArguments(args);
                // The theme number travels under BUNDLE_THEME, and ThemeFragment is set as the
                // dialog's target fragment with request code 3.
                dialog.setTargetFragment(fragment, 3);
                dialog.show(fm, "DialogWatchVideoAd");
            } else { //purchase theme
                // The theme map goes from product id to theme number, so its inverse turns this
                // theme number back into its product id key.
                String productId = (String) AppLockUtils.getThemeMap().inverseBidiMap().get(themeId);
                ThemePurchaseListener purchaseListener =
                        new ThemePurchaseListener(fragment, productId, billingClient);
                billingClient.startConnection(purchaseListener);
            }
        } else { //theme already bought, just download
            // No billing call is made on this path; the fragment downloads the theme by its
            // number.
            fragment.downloadTheme(fragment.theme.themeNumber);
        }
    }
}
