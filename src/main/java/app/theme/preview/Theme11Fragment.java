/*
 * Builds the theme 11 preview on the PasswordEntryFragment base. It inflates the layout and
 * switches the status bar to dark icons. It loads the first image and the font from the theme_11
 * folder of the app files directory, then passes a white, size-32 text style to setupViews.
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

public class Theme11Fragment extends PasswordEntryFragment {
    public ImageView catImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_11_cat, container, false);
        catImage = (ImageView) rootView.findViewById(R.id.imageCatTheme11);
        // setSystemUiVisibility replaces all visibility flags with this one, so only the
        // light-status-bar flag stays set and the status bar icons turn dark.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        RequestManager requestManager = Glide.with(getActivity());
        File file = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_11/theme_11_01.png");
        RequestBuilder builder = requestManager.load(file);
        builder.into(catImage);
        // createFromFile reads the font at this moment, so theme_11/fredoka.ttf must already exist
        // in the files directory.
        Typeface fredTypeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_11/fredoka.ttf");
        ThemeConfig config = new ThemeConfig("theme_11", rootView, false);
        config.typeface = fredTypeface;
        config.textColor = ContextCompat.getColor(getActivity(), android.R.color.white);
        config.textSize = 32.0F;
        setupViews(config);
        return rootView;
    }
}
