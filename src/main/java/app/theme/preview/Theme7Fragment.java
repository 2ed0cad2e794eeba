/*
 * Builds the theme_7 lock screen view. It inflates the layout, lets the window draw past the
 * system bar limits and loads a bold and a regular font from the theme_7 folder in the files
 * directory. PasswordEntryFragment.setupViews then applies a ThemeConfig with the bold font as the
 * main typeface and the regular one as altTypeface. The config also sets a color resource for the
 * text, a size of 48 and uppercaseName.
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

public class Theme7Fragment extends PasswordEntryFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_theme_7_modern, container, false);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Typeface sora_bold = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_7/sora_bold.ttf");
        Typeface sora_regular = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_7/sora_regular.ttf");

        // Asks for dark status bar icons. This call replaces any other system UI visibility flags
        // already set on the decor view.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        ThemeConfig themeConfig = new ThemeConfig("theme_7", fragmentView, false);
        themeConfig.typeface = sora_bold;
        themeConfig.textColor = ContextCompat.getColor(getActivity(), R.color.theme7_font);
        themeConfig.textSize = 48;
        themeConfig.altTypeface = sora_regular;
        themeConfig.uppercaseName = true;

        setupViews(themeConfig);

        return fragmentView;
    }
}
