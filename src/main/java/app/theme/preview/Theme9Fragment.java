/*
 * Builds the theme_9 lock screen view. It inflates the layout, lets the window draw past the
 * system bar limits and loads one font from the theme_9 folder in the files directory. That font
 * serves as both the main typeface and nameTypeface, with white text at size 24.
 * PasswordEntryFragment.setupViews applies the result.
 */
package app.theme.preview;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.text.span.AppLockUtils;
import app.theme.config.ThemeConfig;
import app.theme.settings.PasswordEntryFragment;

import androidx.core.content.ContextCompat;

import com.velvedex.android.timeapplock.R;

public class Theme9Fragment extends PasswordEntryFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_theme_9_paris, container, false);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Typeface patrickHand = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_9/patrickHand_regular.ttf");

        ThemeConfig themeConfig = new ThemeConfig("theme_9", fragmentView, false);
        themeConfig.typeface = patrickHand;
        themeConfig.nameTypeface = patrickHand;
        // Reads the platform white color resource, the same value theme_6 sets through
        // Color.WHITE.
        themeConfig.textColor = ContextCompat.getColor(getActivity(), android.R.color.white);
        themeConfig.textSize = 24.0F;

        setupViews(themeConfig);

        return fragmentView;
    }
}
