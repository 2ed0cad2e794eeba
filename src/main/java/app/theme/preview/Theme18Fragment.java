/*
 * Builds the theme 18 preview on the PasswordEntryFragment base. It loads the app-icon background
 * image and two weights of one font from the theme_18 folder of the app files directory. It then
 * passes setupViews a config with the light weight as typeface, the thin weight as altTypeface,
 * white text and size 20.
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
import app.theme.settings.PasswordEntryFragment;

import androidx.core.content.ContextCompat;

import com.velvedex.android.timeapplock.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class Theme18Fragment extends PasswordEntryFragment {
    public ImageView appIconBackgroundImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_18_nebula, container, false);
        appIconBackgroundImage = (ImageView) rootView.findViewById(R.id.imageAppIconBackground);
        // The Glide request is bound to the activity lifecycle. The file path is
        // AppLockUtils.getFilesDirPath plus theme_18/theme_18_01.png.
        RequestManager requestManager = Glide.with(getActivity());
        File file = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_18/theme_18_01.png");
        RequestBuilder builder = requestManager.load(file);
        builder.into(appIconBackgroundImage);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Typeface montserrat = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_18/montserratLight.ttf");
        // Both font files are read in turn, synchronously; the light weight becomes typeface and
        // the thin weight becomes altTypeface.
        Typeface montserratThin = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_18/montserratThin.ttf");
        ThemeConfig config = new ThemeConfig("theme_18", rootView, false);
        config.typeface = montserrat;
        config.altTypeface = montserratThin;
        config.textColor = ContextCompat.getColor(getActivity(), android.R.color.white);
        config.textSize = 20.0F;
        setupViews(config);
        return rootView;
    }
}
