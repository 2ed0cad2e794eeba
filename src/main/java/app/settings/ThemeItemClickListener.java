/*
 * Handles a tap on one theme in the list. Theme id 2 is applied at once. A theme with unlock level
 * 3 or below opens the download dialog when a watched video or premium has unlocked it, and the
 * watch-video dialog otherwise. A higher level starts a billing connection handled by
 * ThemePurchaseChecker.
 */
package app.settings;

import android.view.View;
import android.widget.Toast;

import app.text.span.AppLockUtils;
import app.text.span.AppLockUtils.ThemePurchaseChecker;
import app.text.span.PrefsStore;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThemeItemClickListener implements View.OnClickListener {
    public final ThemeFragment.ThemeViewHolder holder;
    public final int themeId;
    public final int unlockLevel;

    public ThemeItemClickListener(ThemeFragment.ThemeViewHolder holder, int themeId, int unlockLevel) {
        this.holder = holder;
        this.themeId = themeId;
        this.unlockLevel = unlockLevel;
    }

    @Override
    public void onClick(View view) {

        if (themeId != 2) {
            if (unlockLevel <= 3) {
                // check if theme is unlocked by watching video
                String themeStr = PrefsStore.getStringPref("STRING_UNLOCKED_THEMES_VIDEO_ADS", holder.fragment.getActivity());
                // The preference holds ids joined by "_". "3_15_" splits to ["3","15"], so
                // contains compares whole ids and "1" does not match "15".
                List<String> themeUnlockList = new ArrayList<>(Arrays.asList(themeStr.split("_")));

                if (themeUnlockList.contains(Integer.toString(themeId)) || holder.fragment.premiumUnlocked) {
                    holder.fragment.showThemeDownloadDialog(themeId);
                } else {
                    // The flag is set before the video dialog, the same way the preview and
                    // purchase flows set it before leaving the screen.
                    PrefsStore.putBoolPref("IS_ON_STOP_FLAG", holder.fragment.getActivity(), true);
                    holder.fragment.showWatchVideoDialog(themeId);
                }
            } else {
                // Reverse lookup in the bidirectional theme map, from theme id back to its product
                // id.
                String inAppId = AppLockUtils.getThemeMap().inverseBidiMap().get(themeId);
                BillingClient billingClient = holder.fragment.billingClient;
                // The product id and the fragment go to ThemePurchaseChecker, which runs when the
                // connection is set up.
                billingClient.startConnection(new ThemePurchaseChecker(billingClient, inAppId, 0, holder.fragment));
            }

        } else {
            // This is the position of the theme applied until now. It is read before INT_THEME is
            // overwritten below, otherwise the old item could not be found.
            int originalPos = holder.fragment.themeOrder.indexOf(PrefsStore.getIntPref("INT_THEME", holder.fragment.getActivity()));
            Toast.makeText(holder.fragment.getActivity(), "Theme setup is done!", Toast.LENGTH_SHORT).show();
            // The old item gets payload 0 and theme 2's item gets payload 1, so the adapter can
            // redraw both partially.
            holder.fragment.themeAdapter.notifyItemChanged(originalPos, new Integer(0));
            holder.fragment.themeAdapter.notifyItemChanged(holder.fragment.themeOrder.indexOf(2), new Integer(1));
            PrefsStore.putIntPref("INT_THEME", holder.fragment.getActivity(), 2);

            // to display more suggestions based on this theme we choose
            AppLockUtils.saveSuggestionIds(holder.fragment.getActivity(), themeId);
            // Stores the last index of the suggestion list, so five suggestions store 4.
            PrefsStore.putIntPref("INT_LAST_THEME_SUGGESTION", holder.fragment.getActivity(), AppLockUtils.getSuggestedThemeIds(themeId).size() - 1);
        }
    }
}
