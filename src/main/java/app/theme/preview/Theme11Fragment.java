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

public class Theme11Fragment extends PasswordEntryFragment {
    public ImageView catImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_11_cat, container, false);
        catImage = (ImageView) rootView.findViewById(R.id.imageCatTheme11);
        g().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        g().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        RequestManager requestManager = Glide.with(g());
        File file = new File(AppLockUtils.getFilesDirPath(g()) + "/theme_11/theme_11_01.png");
        RequestBuilder builder = requestManager.i();
        builder.G = file;
        builder.J = true;
        builder.into(catImage);
        Typeface fredTypeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(g()) + "/theme_11/fredoka.ttf");
        ThemeConfig config = new ThemeConfig("theme_11", rootView, false);
        config.typeface = fredTypeface;
        config.textColor = ContextCompat.getColor(g(), android.R.color.white);
        config.textSize = 32.0F;
        setupViews(config);
        return rootView;
    }
}
