/*
 * Builds the theme 14 preview on the PasswordDotsFragment base, with two images and a sketch font.
 * The path image, the app-icon background image and the font all come from the theme_14 folder of
 * the app files directory. The config then carries the font and hasButtonImages into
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

public class Theme14Fragment extends PasswordDotsFragment {
    public ImageView appIconBackgroundImage;
    public ImageView pathImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_14_scribbles, container, false);
        pathImage = (ImageView) rootView.findViewById(R.id.imagePathTheme14);
        appIconBackgroundImage = (ImageView) rootView.findViewById(R.id.imageAppIconBackground);
        // Replaces every system UI visibility flag with the light status bar flag alone, which
        // gives dark status bar icons.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The font file is read synchronously here, so cabinSketchBold.ttf must be present before
        // the view is created.
        Typeface typeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_14/cabinSketchBold.ttf");
        RequestManager requestManager = Glide.with(getActivity());
        File file = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_14/theme_14_01.png");
        RequestBuilder builder = requestManager.load(file);
        builder.into(appIconBackgroundImage);
        // This is a second RequestManager from Glide.with for the same activity. Each into call
        // starts its own independent load: file 01 goes into the background view and file 02 into
        // the path view.
        RequestManager pathRequestManager = Glide.with(getActivity());
        File pathFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_14/theme_14_02.png");
        RequestBuilder pathBuilder = pathRequestManager.load(pathFile);
        pathBuilder.into(pathImage);

        ThemeConfig config = new ThemeConfig("theme_14", rootView, false);
        config.typeface = typeface;
        config.hasButtonImages = true;

        setupPasswordDots(config);

        return rootView;
    }
}
