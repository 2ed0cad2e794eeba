/*
 * Builds the lock screen view for theme_6. It inflates the layout, lets the window draw past the
 * system bar limits and loads a font from the theme_6 folder in the app's files directory. The
 * font, white text, a text size of 24 and a ripple button background go into a ThemeConfig, which
 * setupViews from PasswordEntryFragment applies. Glide then loads a picture into each of the ten
 * image buttons from that same folder.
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

public class Theme6Fragment extends PasswordEntryFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_theme_6_turbo, container, false);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Typeface odibeeSans = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_6/odibee_sans.ttf");

        ThemeConfig themeConfig = new ThemeConfig("theme_6", fragmentView, true);
        themeConfig.buttonBackgroundRes = R.drawable.button_ripple_white;
        themeConfig.typeface = odibeeSans;
        themeConfig.textColor = Color.WHITE;
        themeConfig.textSize = 24.0F;

        setupViews(themeConfig);

        // The view id and the file number differ by one. i=0 fills image_button_0 from
        // theme_6__01.png, i=8 uses __09, and i=9 uses __10 because two digits need no zero
        // padding.
        int i = 0;
        while (i <= 9) {
            String buttonId = "image_button_" + Integer.toString(i);
            int resID = getResources().getIdentifier(buttonId, "id", getContext().getPackageName());
            ImageView image = ((ImageView) theme.rootView.findViewById(resID));
            RequestManager requestManager = Glide.with(getActivity());
            // i is advanced here, so button images are numbered from 1
            File imageFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + themeConfig.folderName + "/" + themeConfig.folderName + (i < 9 ? "__0" : "__") + Integer.toString(++i) + ".png");
            RequestBuilder requestBuilder = requestManager.load(imageFile);
            requestBuilder.into(image);
        }

        return fragmentView;
    }
}
