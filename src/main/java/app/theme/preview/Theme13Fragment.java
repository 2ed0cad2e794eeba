/*
 * Builds the theme 13 preview on the PasswordDotsFragment base, with a font and an app-icon
 * background image. Both come from the theme_13 folder of the app files directory, found through
 * AppLockUtils.getFilesDirPath. The font is the only style set on the config given to
 * setupPasswordDots.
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

public class Theme13Fragment extends PasswordDotsFragment {
    public ImageView appIconBackgroundImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_13_techno, container, false);
        appIconBackgroundImage = (ImageView) rootView.findViewById(R.id.imageAppIconBackground);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The font is read now, so theme_13/righteous.ttf must already be in the files directory
        // when the view is created.
        Typeface typeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_13/righteous.ttf");
        RequestManager requestManager = Glide.with(getActivity());
        File file = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_13/theme_13_01.png");
        RequestBuilder builder = requestManager.load(file);
        // The image load is asynchronous; the returned view may show before the background
        // arrives.
        builder.into(appIconBackgroundImage);
        ThemeConfig config = new ThemeConfig("theme_13", rootView, false);
        config.typeface = typeface;
        setupPasswordDots(config);
        return rootView;
    }
}
