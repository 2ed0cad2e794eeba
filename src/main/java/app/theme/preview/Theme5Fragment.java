/*
 * Builds the theme 5 preview on the PasswordEntryFragment base. It reads a light font from the
 * theme_5 folder of the app files directory and fills a config with white text at size 40 and a
 * white ripple button background. It starts loading the mountain image, and calls setupViews last.
 */
package app.theme.preview;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.text.span.AppLockUtils;
import app.theme.config.ThemeConfig;
import app.theme.settings.PasswordEntryFragment;

import com.velvedex.android.timeapplock.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class Theme5Fragment extends PasswordEntryFragment {
    public ImageView mountainImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_5_material, container, false);
        mountainImage = (ImageView) rootView.findViewById(R.id.imageMountainTheme5);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Typeface typeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_5/roboto_light.ttf");
        ThemeConfig config = new ThemeConfig("theme_5", rootView, true);
        config.typeface = typeface;
        // Color.WHITE is used directly as a color int, unlike the themes that resolve colors
        // through ContextCompat.
        config.textColor = Color.WHITE;
        config.textSize = 40.0F;
        config.buttonBackgroundRes = R.drawable.button_ripple_white;
        RequestManager requestManager = Glide.with(getActivity());
        // This file name has a double underscore, theme_5__01.png, unlike the single underscore in
        // most other themes' image names.
        File file = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_5/theme_5__01.png");
        RequestBuilder builder = requestManager.load(file);
        builder.into(mountainImage);
        setupViews(config);
        return rootView;
    }
}
