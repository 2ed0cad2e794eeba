/*
 * On click, records DID_USER_RATE as true, then opens this app's store page through a market: URI.
 * If no activity handles that scheme, it falls back to the web listing instead.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import app.text.span.PrefsStore;

import com.velvedex.android.timeapplock.ActivityMain;

public class RateAppClickListener2 implements View.OnClickListener {
    public final ActivityMain activity;
    public RateAppClickListener2(ActivityMain activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        // The flag is written before the launch, so it is recorded whichever intent ends up
        // opening.
        PrefsStore.putBoolPref("DID_USER_RATE",activity,true);

        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NO_HISTORY keeps the store screen off the back stack once the user leaves
        // it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(goToMarket);
            Log.d("ActivityMain",activity.getPackageName());
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
