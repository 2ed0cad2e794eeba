/*
 * Builds the theme 4 preview on the PasswordDotsFragment base using two weights of one font from
 * the theme_4 folder of the app files directory. The regular weight is the typeface, the light
 * weight is altTypeface, and buttons get a white ripple background.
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

public class Theme4Fragment extends PasswordDotsFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_4_dark, container, false);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Both fonts are read synchronously here, so ubuntu_light.ttf and ubuntu_regular.ttf must
        // already exist in that folder.
        Typeface ubuntuLight = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_4/ubuntu_light.ttf");
        Typeface ubuntuRegular = Typeface.createFromFile(AppLockUtils.getFilesDirPath(getActivity()) + "/theme_4/ubuntu_regular.ttf");
        ThemeConfig config = new ThemeConfig("theme_4", rootView, true);
        config.typeface = ubuntuRegular;
        config.altTypeface = ubuntuLight;
        config.buttonBackgroundRes = R.drawable.button_ripple_white;

        setupPasswordDots(config);

        return rootView;
    }
}
