/*
 * Builds the theme 15 preview on the PasswordDotsFragment base; its only custom style is a font
 * loaded from the theme_15 folder of the app files directory.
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
import app.theme.settings.PasswordDotsFragment;

import com.velvedex.android.timeapplock.R;

public class Theme15Fragment extends PasswordDotsFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_15_calm, container, false);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The font is read here, so tajawalLight.ttf must already be in place before this fragment
        // creates its view.
        Typeface typeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_15/tajawalLight.ttf");
        ThemeConfig config = new ThemeConfig("theme_15", rootView, false);
        config.typeface = typeface;
        setupPasswordDots(config);
        return rootView;
    }
}
