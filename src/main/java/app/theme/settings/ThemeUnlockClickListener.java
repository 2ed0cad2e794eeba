package app.theme.settings;

import android.os.Bundle;
import android.view.View;

import app.text.span.AppLockUtils;
import app.ui.dialog.WatchVideoDialog;

import c.n.d.FragmentManager;

import d.a.a.a.BillingClient;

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
            int themeId = fragment.theme.themeId;
            if (AppLockUtils.suggestedThemeIds.contains(themeId)) { //theme is in "suggested themes" category
                FragmentManager fm = fragment.g().m();
                WatchVideoDialog dialog = new WatchVideoDialog();
                Bundle args = new Bundle();
                args.putInt("BUNDLE_THEME", themeId);
                dialog.m0(args);
                dialog.s0(fragment, 3);
                dialog.y0(fm, "DialogWatchVideoAd");
            } else { //purchase theme
                String productId = (String) ((i.a.a.a.b.a) AppLockUtils.getThemeMap()).a().get(themeId);
                ThemePurchaseListener purchaseListener =
                        new ThemePurchaseListener(fragment, productId, billingClient);
                billingClient.startConnection(purchaseListener);
            }
        } else { //theme already bought, just download
            fragment.downloadTheme(fragment.theme.themeId);
        }
    }
}
