package app.theme.preview;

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

import c.j.e.ContextCompat;

import com.velvedex.android.timeapplock.R;

import d.b.a.Glide;
import d.b.a.RequestBuilder;
import d.b.a.RequestManager;

import java.io.File;

public class Theme18Fragment extends PasswordEntryFragment {
    public ImageView backgroundImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_18_nebula, container, false);
        backgroundImage = (ImageView) rootView.findViewById(R.id.imageAppIconBackground);
        RequestManager requestManager = Glide.with(g());
        File file = new File(AppLockUtils.getFilesDirPath(g()) + "/theme_18/theme_18_01.png");
        RequestBuilder builder = requestManager.i();
        builder.G = file;
        builder.J = true;
        builder.into(backgroundImage);
        g().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Typeface montserrat = Typeface.createFromFile(AppLockUtils.getFilesDirPath(g()) + "/theme_18/montserratLight.ttf");
        Typeface montserratThin = Typeface.createFromFile(AppLockUtils.getFilesDirPath(g()) + "/theme_18/montserratThin.ttf");
        ThemeConfig config = new ThemeConfig("theme_18", rootView, false);
        config.typeface = montserrat;
        config.secondaryTypeface = montserratThin;
        config.textColor = ContextCompat.getColor(g(), android.R.color.white);
        config.textSize = 20.0F;
        setupViews(config);
        return rootView;
    }
}
