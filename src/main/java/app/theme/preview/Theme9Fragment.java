package app.theme.preview;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.text.span.AppLockUtils;
import app.theme.config.ThemeConfig;
import app.theme.settings.PasswordEntryFragment;

import c.j.e.a;

import com.velvedex.android.timeapplock.R;

public class Theme9Fragment extends PasswordEntryFragment {
    @Override
    public View L(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_theme_9_paris, container, false);
        g().getWindow().setFlags(512, 512);

        Typeface patrickHand = Typeface.createFromFile(AppLockUtils.getFilesDirPath(g()) + "/theme_9/patrickHand_regular.ttf");

        ThemeConfig themeConfig = new ThemeConfig("theme_9", fragmentView, false);
        themeConfig.primaryTypeface = patrickHand;
        themeConfig.titleTypeface = patrickHand;
        themeConfig.textColor = a.b(g(), android.R.color.white);
        themeConfig.textSize = 24.0F;

        setupViews(themeConfig);

        return fragmentView;
    }
}
