/*
 * Builds the theme 1 preview on the PasswordEntryFragment base. It inflates the layout and finds
 * the top and callout image views. From the theme_1 folder of the app files directory it loads
 * theme_1_01.png into the callout and theme_1_02.png into the top view. It then styles the screen
 * through setupViews with a marker font, the theme1_background color and size 48.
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

public class Theme1Fragment extends PasswordEntryFragment {
    public ImageView topImage;
    public ImageView calloutImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_1_purple, container, false);
        topImage = (ImageView) rootView.findViewById(R.id.img_design_1_top);
        calloutImage = (ImageView) rootView.findViewById(R.id.image_callout_design_1);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        RequestManager requestManager = Glide.with(getActivity());
        File file = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_1/theme_1_01.png");
        RequestBuilder builder = requestManager.load(file);
        builder.into(calloutImage);
        RequestManager topRequestManager = Glide.with(getActivity());
        File topFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_1/theme_1_02.png");
        RequestBuilder topBuilder = topRequestManager.load(topFile);
        topBuilder.into(topImage);
        // The font is read from theme_1/permanent_marker_regular.ttf at this point, so the theme's
        // files must be present before the view is created.
        Typeface typeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_1/permanent_marker_regular.ttf");
        ThemeConfig config = new ThemeConfig("theme_1", rootView, false);
        config.typeface = typeface;
        // The text color comes from the color resource named theme1_background, resolved against
        // the activity with ContextCompat.
        config.textColor = ContextCompat.getColor(getActivity(), R.color.theme1_background);
        config.textSize = 48.0F;
        setupViews(config);
        return rootView;
    }
}
