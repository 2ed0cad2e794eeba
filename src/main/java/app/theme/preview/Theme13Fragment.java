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
import app.theme.settings.PasswordDotsFragment;

import com.velvedex.android.timeapplock.R;

import d.b.a.Glide;
import d.b.a.RequestBuilder;
import d.b.a.RequestManager;

import java.io.File;

public class Theme13Fragment extends PasswordDotsFragment {
    public ImageView backgroundImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_13_techno, container, false);
        backgroundImage = (ImageView) rootView.findViewById(R.id.imageAppIconBackground);
        g().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Typeface typeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(g()) + "/theme_13/righteous.ttf");
        RequestManager requestManager = Glide.with(g());
        File file = new File(AppLockUtils.getFilesDirPath(g()) + "/theme_13/theme_13_01.png");
        RequestBuilder builder = requestManager.i();
        builder.G = file;
        builder.J = true;
        builder.into(backgroundImage);
        ThemeConfig config = new ThemeConfig("theme_13", rootView, false);
        config.typeface = typeface;
        setupPasswordDots(config);
        return rootView;
    }
}
