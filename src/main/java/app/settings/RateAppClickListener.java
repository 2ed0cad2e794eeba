/*
 * On click, records that the user chose to rate the app, then opens this app's listing in the
 * store app, falling back to a web page when nothing handles the market link.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.text.span.PrefsStore;

public class RateAppClickListener implements View.OnClickListener {
    public final ThemeFragment fragment;

    public RateAppClickListener(ThemeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The flag is written before either launch, so it is already set when both launches fail.
        PrefsStore.putBoolPref("DID_USER_RATE", fragment.getActivity(), true);
        Uri uri = Uri.parse("market://details?id=" + fragment.getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            fragment.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed activity handles the market: scheme; the same listing then
            // opens as an ordinary web address instead.
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + fragment.getActivity().getPackageName())));
        }
    }
}
