/*
 * Builds the theme 2 preview on the PasswordDotsFragment base with no custom font or images. It
 * only sets a blue ripple button background and the fromResources flag on the config before
 * calling setupPasswordDots.
 */
package app.theme.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import app.theme.config.ThemeConfig;
import app.theme.settings.PasswordDotsFragment;

import com.velvedex.android.timeapplock.R;

public class Theme2Fragment extends PasswordDotsFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_2_default, container, false);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        ThemeConfig config = new ThemeConfig("theme_2", rootView, true);
        // The background is a drawable resource id, not a file from the theme folder.
        config.buttonBackgroundRes = R.drawable.button_ripple_blue;
        config.fromResources = true;

        setupPasswordDots(config);

        return rootView;
    }
}
