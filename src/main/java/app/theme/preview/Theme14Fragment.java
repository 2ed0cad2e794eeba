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

public class Theme14Fragment extends PasswordDotsFragment {
    public ImageView backgroundImage;
    public ImageView pathImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_14_scribbles, container, false);
        pathImage = (ImageView) rootView.findViewById(R.id.imagePathTheme14);
        backgroundImage = (ImageView) rootView.findViewById(R.id.imageAppIconBackground);
        g().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        g().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        Typeface typeface = Typeface.createFromFile(AppLockUtils.getFilesDirPath(g()) + "/theme_14/cabinSketchBold.ttf");
        RequestManager requestManager = Glide.with(g());
        File file = new File(AppLockUtils.getFilesDirPath(g()) + "/theme_14/theme_14_01.png");
        RequestBuilder builder = requestManager.i();
        builder.G = file;
        builder.J = true;
        builder.into(backgroundImage);
        RequestManager pathRequestManager = Glide.with(g());
        File pathFile = new File(AppLockUtils.getFilesDirPath(g()) + "/theme_14/theme_14_02.png");
        RequestBuilder pathBuilder = pathRequestManager.i();
        pathBuilder.G = pathFile;
        pathBuilder.J = true;
        pathBuilder.into(pathImage);

        ThemeConfig config = new ThemeConfig("theme_14", rootView, false);
        config.typeface = typeface;
        config.altTextStyle = true;

        setupPasswordDots(config);

        return rootView;
    }
}
