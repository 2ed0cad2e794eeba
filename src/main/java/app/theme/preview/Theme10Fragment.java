/*
 * Builds the theme 10 preview on the PasswordDotsFragment base, with digit buttons drawn from
 * bundled drawables. It inflates the layout, loads a drawable into the app-icon background, and
 * hands a config marked fromResources to setupPasswordDots. It then fills the ten button images by
 * looking them up by name.
 */
package app.theme.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.theme.config.ThemeConfig;
import app.theme.settings.PasswordDotsFragment;

import com.velvedex.android.timeapplock.R;

import com.bumptech.glide.Glide;

public class Theme10Fragment extends PasswordDotsFragment {
    public ImageView appIconBackgroundImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_theme_10_gold, container, false);
        appIconBackgroundImage = (ImageView) rootView.findViewById(R.id.imageAppIconBackground);
        // Glide loads the drawable asynchronously and ties the request to the activity's
        // lifecycle.
        Glide.with(getActivity()).load(R.drawable.theme_10_7).into(appIconBackgroundImage);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        ThemeConfig config = new ThemeConfig("theme_10", rootView, false);
        config.fromResources = true;

        // The button loop runs after this call and finds its views through the inherited theme
        // field, not through rootView.
        setupPasswordDots(config);

        //set buttons as images
        for (int i = 0; i <= 9; i++) {
            // For i = 3 this resolves the view id image_button_3 and the drawable theme_10_03;
            // getIdentifier returns 0 when no resource has that name.
            int buttonId = getResources().getIdentifier("image_button_" + Integer.toString(i), "id", getContext().getPackageName());
            ImageView imageView = (ImageView) theme.rootView.findViewById(buttonId);
            int drawableId = getResources().getIdentifier("theme_10_0" + Integer.toString(i), "drawable", getContext().getPackageName());
            Glide.with(getActivity()).load(drawableId).into(imageView);
        }

        return rootView;
    }
}
