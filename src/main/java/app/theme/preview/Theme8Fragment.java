package app.theme.preview;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.theme.config.ThemeConfig;
import app.theme.settings.PasswordDotsFragment;

import com.velvedex.android.timeapplock.R;

import d.b.a.b_2;

public class Theme8Fragment extends PasswordDotsFragment {
    public ImageView backgroundImage8;

    @Override
    public View L(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_theme_8_hexagon, container, false);

        backgroundImage8 = fragmentView.findViewById(R.id.imageAppIconBackground);
        b_2.e(g()).l(R.drawable.theme_8_01).v(backgroundImage8);

        g().getWindow().setFlags(512, 512);

        Typeface orbitron = Typeface.createFromAsset(g().getAssets(), "font/orbitron_bold.ttf");

        ThemeConfig themeConfig = new ThemeConfig("theme_8", fragmentView, false);
        themeConfig.primaryTypeface = orbitron;
        themeConfig.useAlternateLayout = true;
        setupPasswordDots(themeConfig);

        return fragmentView;
    }

}
