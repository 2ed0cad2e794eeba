/*
 * Builds the theme 17 preview on the PasswordDotsFragment base. It inflates the layout and sets a
 * light status bar and the no-limits layout flag on the activity window. It loads two images and a
 * script font from the theme_17 folder of the app files directory, then passes the font with
 * hasButtonImages set to setupPasswordDots.
 */
package app.theme.preview;

import android.graphics.Typeface;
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

public class Theme17Fragment extends PasswordDotsFragment {
    public ImageView appIconBackgroundImage;
    public ImageView floralImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_17_heart, container, false);
        appIconBackgroundImage = (ImageView) rootView.findViewById(R.id.imageAppIconBackground);
        floralImage = (ImageView) rootView.findViewById(R.id.imageTheme17Floral);
        // This single-flag call clears any other system UI visibility flags on the decor view.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        RequestManager requestManager = Glide.with(getActivity());
        File file = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_17/theme_17_01.png");
        RequestBuilder builder = requestManager.load(file);
        builder.into(appIconBackgroundImage);
        RequestManager floralRequestManager = Glide.with(getActivity());
        // theme_17_01.png feeds the app-icon background and theme_17_02.png the floral view; each
        // Glide request loads on its own.
        File floralFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_17/theme_17_02.png");
        RequestBuilder floralBuilder = floralRequestManager.load(floralFile);
        floralBuilder.into(floralImage);
        // The font file is read synchronously on the calling thread, unlike the Glide image loads
        // above.
        Typeface typeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_17/greatVibes.ttf");
        ThemeConfig config = new ThemeConfig("theme_17", rootView, false);
        config.typeface = typeface;
        config.hasButtonImages = true;
        setupPasswordDots(config);
        return rootView;
    }
}
