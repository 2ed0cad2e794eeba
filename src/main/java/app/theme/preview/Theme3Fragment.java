/*
 * Builds the theme 3 preview on the PasswordDotsFragment base with an orange ripple button
 * background. It then replaces each of the ten digit buttons' images with files from the theme's
 * folder. The button loop reads the inherited theme field and runs after setupPasswordDots.
 */
package app.theme.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.text.span.AppLockUtils;
import app.theme.config.ThemeConfig;
import app.theme.settings.PasswordDotsFragment;

import com.velvedex.android.timeapplock.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class Theme3Fragment extends PasswordDotsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_3_minimal, container, false);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        ThemeConfig config = new ThemeConfig("theme_3", rootView, true);
        config.buttonBackgroundRes = R.drawable.button_ripple_orange;

        setupPasswordDots(config);

        for (int i = 0; i <= 9; i++) {
            // getIdentifier maps i = 4 to the view id named image_button_4.
            int buttonImageResId = getResources().getIdentifier("image_button_" + Integer.toString(i), "id", getContext().getPackageName());
            ImageView imageView = (ImageView) theme.rootView.findViewById(buttonImageResId);
            RequestManager requestManager = Glide.with(getActivity());
            // Button i gets file number i + 1, padded to two digits. For a folder name F, i = 0
            // gives F/F__01.png and i = 9 gives F/F__10.png.
            File file = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName + "/" + theme.folderName + (i + 1 < 10 ? "__0" : "__") + Integer.toString((i + 1)) + ".png");
            RequestBuilder builder = requestManager.load(file);
            builder.into(imageView);
        }
        return rootView;
    }
}
