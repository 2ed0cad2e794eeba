/*
 * Builds the theme 16 preview on the PasswordDotsFragment base using only packaged content. The
 * font comes from the APK assets and the background from a drawable resource. The config is marked
 * hasButtonImages and fromResources.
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

public class Theme16Fragment extends PasswordDotsFragment {
    public ImageView appIconBackgroundImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_16_butterfly, container, false);
        appIconBackgroundImage = (ImageView) rootView.findViewById(R.id.imageAppIconBackground);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Unlike most previews, this font comes from the assets folder at font/pinyonScript.ttf,
        // not from the files directory.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/pinyonScript.ttf");
        // Loads the bundled drawable into the app-icon background through Glide, asynchronously.
        Glide.with(getActivity()).load(R.drawable.theme_16_01).into(appIconBackgroundImage);
        ThemeConfig config = new ThemeConfig("theme_16", rootView, false);
        config.typeface = typeface;
        config.hasButtonImages = true;
        config.fromResources = true;
        setupPasswordDots(config);
        return rootView;
    }
}
