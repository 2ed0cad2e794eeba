/*
 * Shows a dialog that unlocks a theme once the user watches a rewarded video ad. Tapping the
 * unlock button hides the controls, starts loading the ad and moves a progress bar forward in
 * shuffled steps. Once the ad loads, the bar jumps to full and the ad is shown. Earning the reward
 * appends the theme id to a stored string, reports it to the target fragment and dismisses the
 * dialog. A failed load, or an ad closed before the reward, brings back the controls through
 * resetVideoLoading. The dismissed and cancelled flags stop pending handler work once the dialog
 * closes or loading is reset.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.velvedex.android.timeapplock.R;

import app.text.span.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class WatchVideoDialog extends DialogFragment {

    /**
     * Progress steps in percent; they sum to 90, so the simulated bar ends at 90% and only a
     * loaded ad takes it to 100%.
     */
    public ArrayList<Integer> delays = new ArrayList<>(Arrays.asList(15, 5, 17, 3, 12, 8, 11, 9, 3, 7));
    public ClipDrawable progressDrawable;
    public ImageView progressBackground;
    public TextView progressText;
    public RewardedAd rewardedAd;
    public Handler handler;

    /**
     * Index into delays of the next progress step; resetVideoLoading sets it back to 0.
     */
    public int stepIndex = 0;

    /**
     * Set in onDismiss and checked by the posted runnables and the ad-closed callback, so none of
     * them work on a closed dialog.
     */
    public boolean dismissed = false;
    /**
     * Set by resetVideoLoading to halt the progress runnable; each new unlock tap clears it.
     */
    public boolean cancelled = false;
    public ImageButton unlockButton;
    public TextView unlockText;
    public ImageView unlockImage;

    public void setControlsVisibility(int visibility){
        unlockButton.setVisibility(visibility);
        unlockImage.setVisibility(visibility);
        unlockText.setVisibility(visibility);

        // The progress views are shown whenever the unlock controls are not visible
        if(visibility == View.VISIBLE){
            progressBackground.setVisibility(View.GONE);
            progressText.setVisibility(View.GONE);
        }else{
            progressBackground.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardedAd  = new RewardedAd(getActivity(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true;
        Log.d("DialogWatchVideo", "dismissed");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_video_ads, null);
        // Shuffling gives each opening of the dialog a different order of step sizes.
        Collections.shuffle(delays);

        unlockButton = view.findViewById(R.id.buttonUnlockTheme);
        unlockImage = view.findViewById(R.id.imgUnlockTheme);
        unlockText = view.findViewById(R.id.textButtonUnlock);
        // The cast relies on the layout giving this image a ClipDrawable, whose level from 0 to
        // 10000 sets how much of it is shown.
        progressDrawable = (ClipDrawable) ((ImageView) view.findViewById(R.id.image_progress_watch_ad)).getDrawable();
        progressBackground = view.findViewById(R.id.image_progress_watch_ad_bg);
        progressText = view.findViewById(R.id.textProgressVideoAd);

        setControlsVisibility(View.VISIBLE);


        RewardedAdCallback rewardedCallback = new RewardedAdCallback() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                // the theme stays unlocked, and the fragment that opened the dialog sets it up
                int themeId = getArguments().getInt("BUNDLE_THEME");
                String unlockedThemes = PrefsStore.getStringPref("STRING_UNLOCKED_THEMES_VIDEO_ADS", getActivity());
                // The stored string keeps ids each followed by an underscore; for theme 4 it gains
                // "4_".
                PrefsStore.putStringPref("STRING_UNLOCKED_THEMES_VIDEO_ADS", getActivity(), unlockedThemes + themeId + "_");
                Intent intent = new Intent();
                intent.putExtra("BUNDLE_THEME", themeId);
                // The result goes straight to the target fragment's onActivityResult with
                // RESULT_OK and the theme id as an extra.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }

            @Override
            public void onRewardedAdClosed() {
                // closed before the reward was earned: the user can try again
                if(!dismissed && getActivity() != null){
                    resetVideoLoading();
                }
            }
        };

        RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback(){

            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
                // Showing waits 500 ms and is skipped if the dialog was dismissed in the meantime.
                new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(dismissed){
                            return;
                        }
                        progressDrawable.setLevel(10000);
                        progressText.setText("Loading video...100%");
                        rewardedAd.show(getActivity(), rewardedCallback);
                    }
                }, 500);
                Log.d("DialogWatchVideo", "loaded ad");
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError errorCode) {
                super.onRewardedAdFailedToLoad(errorCode);
                // getActivity() is null once the fragment is detached, and the reset and toast are
                // skipped then.
                if(getActivity() != null){
                    resetVideoLoading();
                    Toast.makeText(getActivity(), "Failed to load video.", Toast.LENGTH_LONG).show();
                }
            }
        };

        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setControlsVisibility(View.GONE);
                cancelled = false;
                rewardedAd.loadAd(new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build(), loadCallback);
                // A new handler is made on each tap; resetVideoLoading clears this handler's
                // pending steps.
                handler = new Handler(Looper.myLooper());

                // Advances the progress indicator in random steps while the ad is loading
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The run ends once all ten steps are used; because the steps sum to 9000,
                        // the level alone never passes 9000.
                        if(dismissed || cancelled || stepIndex >= delays.size() || progressDrawable.getLevel() > 9000){
                            return;
                        }
                        // A step of 15 adds 1500 to the level, so from 0 the text reads "15%".
                        int level = delays.get(stepIndex) * 100;
                        progressDrawable.setLevel(progressDrawable.getLevel() + level);
                        progressText.setText("Loading video..." + Integer.toString(progressDrawable.getLevel() / 100) + "%");
                        // The next step comes 2000 to 3999 ms later.
                        int delay = 2000 + new Random().nextInt(2000);
                        handler.postDelayed(this, delay);
                        stepIndex += 1;
                    }
                }, 2000);
            }
        });

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity(), R.style.MaterialAlertDialog_Rounded);
        builder.setView(view);
        return builder.create();
    }

    public void resetVideoLoading(){
        setControlsVisibility(View.VISIBLE);
        handler.removeCallbacksAndMessages(null);
        // Setting cancelled also stops a step runnable that is already running when it next
        // checks.
        cancelled = true;
        progressDrawable.setLevel(0);
        progressText.setText("Loading video...");
        stepIndex = 0;
        // Reshuffling gives the next try a new order of steps.
        Collections.shuffle(delays);
    }
}
