package app.theme.preview;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.text.span.AppLockUtils;
import app.theme.config.ThemeConfig;
import app.theme.settings.PasswordEntryFragment;

import com.velvedex.android.timeapplock.R;

import d.b.a.b_2;
import d.b.a.g_2;
import d.b.a.h_2;

import java.io.File;

public class Theme6Fragment extends PasswordEntryFragment {
    @Override
    public View L(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.activity_theme_6_turbo, container, false);
        g().getWindow().setFlags(512, 512);

        Typeface productSans = Typeface.createFromFile(AppLockUtils.getFilesDirPath(g()) + "/theme_6/odibee_sans.ttf");

        ThemeConfig themeConfig = new ThemeConfig("theme_6", fragmentView, true);
        themeConfig.buttonBackground = R.drawable.button_ripple_white;
        themeConfig.primaryTypeface = productSans;
        themeConfig.textColor = Color.WHITE;
        themeConfig.textSize = 24.0F;

        setupViews(themeConfig);

        int i = 0;
        while (i <= 9) {
            String buttonId = "image_button_" + Integer.toString(i);
            int resID = s().getIdentifier(buttonId, "id", k().getPackageName());
            ImageView image = ((ImageView) V.d.findViewById(resID));
            h_2 requestManager = b_2.e(g());
            // i is advanced here, so button images are numbered from 1
            File imageFile = new File(AppLockUtils.getFilesDirPath(g()) + "/" + themeConfig.themeName + "/" + themeConfig.themeName + "__0" + Integer.toString(++i) + ".png");
            g_2 requestBuilder = requestManager.i();
            requestBuilder.G = imageFile;
            requestBuilder.J = true;
            requestBuilder.v(image);
        }

        return fragmentView;
    }
}
