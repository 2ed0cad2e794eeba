/*
 * Opens the full-screen preview of one theme with a shared-element transition from its thumbnail.
 * It passes along the theme's display price, whether it is owned and the premium state, and waits
 * for a result.
 */
package app.settings;

import android.app.ActivityOptions;
import android.content.Intent;
import android.view.View;

import app.text.span.PrefsStore;

import com.velvedex.android.timeapplock.ActivityViewTheme;

public class ThemePreviewClickListener implements View.OnClickListener {
    public final ThemeFragment.ThemeViewHolder holder;
    public final int themeId;

    public ThemePreviewClickListener(ThemeFragment.ThemeViewHolder holder, int themeId) {
        this.holder = holder;
        this.themeId = themeId;
    }


    @Override
    public void onClick(View view) {
        // The flag is set before the fragment hands over to another activity, the same way the
        // other flows that leave the screen set it.
        PrefsStore.putBoolPref("IS_ON_STOP_FLAG", holder.fragment.getActivity(), true);
        // The thumbnail's transition name is passed as the shared element name. The target
        // activity must use the same name for the animation to line up.
        ActivityOptions options = ActivityOptions
                .makeSceneTransitionAnimation(holder.fragment.getActivity(),
                        holder.themeImage,
                        holder.themeImage.getTransitionName());
        // Request code 1 is the value the fragment's result handling sees when the preview
        // returns.
        Intent intent = ActivityViewTheme.createIntent(holder.fragment.getActivity(),
                themeId,
                holder.iconResId,
                holder.fragment.premiumPrices.get(themeId),
                holder.fragment.purchasedThemes.get(themeId), holder.fragment.premiumUnlocked);

        // Call startActivityForResult
        holder.fragment.startActivityForResult(intent, 1,
                options.toBundle());
    }
}
