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

public class Theme17Fragment extends PasswordDotsFragment {
    public ImageView backgroundImage;
    public ImageView floralImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_17_heart, container, false);
        backgroundImage = (ImageView) rootView.findViewById(R.id.imageAppIconBackground);
        floralImage = (ImageView) rootView.findViewById(R.id.imageTheme17Floral);
        g().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        g().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        RequestManager requestManager = Glide.with(g());
        File file = new File(AppLockUtils.getFilesDirPath(g()) + "/theme_17/theme_17_01.png");
        RequestBuilder builder = requestManager.i();
        builder.G = file;
        builder.J = true;
        builder.into(backgroundImage);
        RequestManager floralRequestManager = Glide.with(g());
        File floralFile = new File(AppLockUtils.getFilesDirPath(g()) + "/theme_17/theme_17_02.png");
        RequestBuilder floralBuilder = floralRequestManager.i();
        floralBuilder.G = floralFile;
        floralBuilder.J = true;
        floralBuilder.into(floralImage);
        Typeface typeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(g()) + "/theme_17/greatVibes.ttf");
        ThemeConfig config = new ThemeConfig("theme_17", rootView, false);
        config.typeface = typeface;
        config.altTextStyle = true;
        setupPasswordDots(config);
        return rootView;
    }
}
