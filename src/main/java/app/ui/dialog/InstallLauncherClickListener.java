/*
 * Handles a tap on one launcher row's install button. It records IS_ON_STOP_FLAG as true, then
 * opens that launcher's store listing by package id, first as a market: link and otherwise as the
 * https page.
 */
package app.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.text.span.PrefsStore;

public class InstallLauncherClickListener implements View.OnClickListener {
    public final HideAppIconDialog.LauncherViewHolder holder;
    public final HideAppIconDialog.LauncherInfo launcher;

    public InstallLauncherClickListener(HideAppIconDialog.LauncherViewHolder holder, HideAppIconDialog.LauncherInfo launcher) {
        this.holder = holder;
        this.launcher = launcher;
    }

    @Override
    public void onClick(View view) {
        PrefsStore.putBoolPref("IS_ON_STOP_FLAG", holder.owner.getActivity(), true);

        // Open the Play Store app, falling back to the web page
        String packName = launcher.packageName;
        try {
            holder.owner.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packName)));
        } catch (ActivityNotFoundException anfe) {
            holder.owner.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packName)));
        }
    }
}
