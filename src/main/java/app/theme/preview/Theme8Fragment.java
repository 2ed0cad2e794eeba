/*
 * Builds the theme_8 lock screen view on the dots style of PasswordDotsFragment, while the other
 * themes here use the entry style. Glide loads the app icon background from a bundled drawable.
 * The font comes from the APK assets, so no file is read from a downloaded theme_8 folder. The
 * ThemeConfig, marked fromResources, goes to setupPasswordDots.
 */
package app.theme.preview;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.theme.config.ThemeConfig;
import app.theme.settings.PasswordDotsFragment;

import com.velvedex.android.timeapplock.R;

import com.bumptech.glide.Glide;

public class Theme8Fragment extends PasswordDotsFragment {
    public ImageView appIconBackgroundImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_theme_8_hexagon, container, false);

        appIconBackgroundImage = fragmentView.findViewById(R.id.imageAppIconBackground);
        Glide.with(getActivity()).load(R.drawable.theme_8_01).into(appIconBackgroundImage);

        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Typeface orbitron = Typeface.createFromAsset(getActivity().getAssets(), "font/orbitron_bold.ttf");

        ThemeConfig themeConfig = new ThemeConfig("theme_8", fragmentView, false);
        themeConfig.typeface = orbitron;
        themeConfig.fromResources = true;
        setupPasswordDots(themeConfig);

        return fragmentView;
    }

}
