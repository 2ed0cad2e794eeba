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

public class Theme7Fragment extends PasswordEntryFragment {
    @Override
    public View L(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_theme_7_modern, container, false);
        g().getWindow().setFlags(512, 512);

        Typeface sora_bold = Typeface.createFromFile(AppLockUtils.getFilesDirPath(g()) + "/theme_7/sora_bold.ttf");
        Typeface sora_regular = Typeface.createFromFile(AppLockUtils.getFilesDirPath(g()) + "/theme_7/sora_regular.ttf");

        g().getWindow().getDecorView().setSystemUiVisibility(8192);

        ThemeConfig themeConfig = new ThemeConfig("theme_7", fragmentView, false);
        themeConfig.primaryTypeface = sora_bold;
        themeConfig.textColor = a.b(g(), R.color.theme7_font);
        themeConfig.textSize = 48;
        themeConfig.bodyTypeface = sora_regular;
        themeConfig.applyBodyTypeface = true;

        setupViews(themeConfig);

        return fragmentView;
    }
}
