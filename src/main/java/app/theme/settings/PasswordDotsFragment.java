package app.theme.settings;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.theme.config.ThemeConfig;
import app.text.span.AppLockUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.HashMap;

public class PasswordDotsFragment extends ThemeFragment {
    public HashMap<Integer, View> dotViews;

    public int passwordLength;

    public void setDotVisibility(View dot, int visibility) {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);

        fadeIn.setDuration(200);
        fadeOut.setDuration(200);

        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeOut.setInterpolator(new AccelerateInterpolator());

        if (visibility == View.GONE) {
            dot.setAnimation(fadeOut);
            dot.animate();
        } else if (visibility == View.VISIBLE) {
            dot.setAnimation(fadeIn);
            dot.animate();
        }

        dot.setVisibility(visibility);
    }

    public void setupPasswordDots(ThemeConfig config) {
        applyTheme(config);

        themeId = "";
        passwordLength = AppLockUtils.getLockDisplayText(getActivity()).length();

        dotViews = new HashMap<>();
        for (int pos = 1; pos <= 10; pos++) {
            String dot = "text_password_" + Integer.toString(pos);
            int dotId = getResources().getIdentifier(dot, "id",
                    getContext().getPackageName());
            View v_dot = theme.rootView.findViewById(dotId);

            if (v_dot instanceof TextView) {
                TextView currentDot = (TextView) v_dot;
                currentDot.setTypeface(theme.typeface);
            } else if (v_dot instanceof ImageView) {
                ImageView currentDotImage = (ImageView) v_dot;
                if (!theme.fromResources) {
                    RequestManager themeLoader = Glide.with(getActivity());
                    File drawable = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName + "/" + theme.folderName + "_" + Integer.toString(2) + ".png");
                    RequestBuilder thumb = themeLoader.load(drawable);
                    thumb.into(currentDotImage);
                } else {
                    int drawableId = getThemeDrawableId(2);
                    Glide.with(getActivity()).load(drawableId).into(currentDotImage);
                }
            }

            String dotsSpanId = "image_password_" + Integer.toString(pos);
            int dotSpanId = getResources().getIdentifier(dotsSpanId, "id", getContext().getPackageName());
            ImageView currentDotImage = (ImageView) theme.rootView.findViewById(dotSpanId);

            Log.d("FragmentThemeFixed", "id: " + pos);
            v_dot.setVisibility(View.GONE);

            if (currentDotImage != null) {
                if (pos > passwordLength) {
                    currentDotImage.setVisibility(View.GONE);
                }
                if (!theme.fromResources) {
                    RequestManager themeLoader = Glide.with(getActivity());
                    File drawable = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName + "/" + theme.folderName + "_" + Integer.toString(3) + ".png");
                    RequestBuilder thumb = themeLoader.load(drawable);
                    thumb.into(currentDotImage);
                } else {
                    int drawableId = getThemeDrawableId(3);
                    Glide.with(getActivity()).load(drawableId).into(currentDotImage);
                }
            }

            dotViews.put(pos, v_dot);
        }

        for (int b = 0; b <= 9; b++) {
            final int finalB = b;
            keypadButtons.get(b).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusText != null) {
                        if (!statusText.getText().equals("App is locked.") && !firstAppOpen)
                            statusText.setText("App is locked.");
                    }

                    vibrate(25);
                    themeId = themeId + Integer.toString(finalB);

                    if (themeId.length() < passwordLength) {
                        // show correct dot
                        setDotVisibility(dotViews.get(themeId.length()), View.VISIBLE);
                    } else if (themeId.length() == passwordLength) {
                        String masterText = AppLockUtils.getLockDisplayText(getActivity());
                        setDotVisibility(dotViews.get(passwordLength), View.VISIBLE);

                        if (masterText.equals(themeId)) {
                            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    revealSuggestions();
                                }

                            }, 200);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (statusText != null && !firstAppOpen) {
                                        statusText.setText("Incorrect password.");
                                    }
                                    themeId = "";
                                    for (int i = 1; i <= passwordLength; i++) {
                                        setDotVisibility(dotViews.get(i), View.GONE);
                                    }
                                    vibrate(50);
                                }
                            }, 50);
                        }
                    }
                }
            });
        }

        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate(25);
                if (themeId.length() >= 1) {
                    int itemPos = themeId.length();
                    setDotVisibility(dotViews.get(itemPos), View.GONE);
                    themeId = themeId.substring(0, themeId.length() - 1);
                }
            }
        });

        backspaceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (themeId.length() >= 1) {
                    vibrate(100);
                    for (int i = 1; i <= 10; i++) {
                        if (dotViews.get(i).getVisibility() == View.VISIBLE) {
                            setDotVisibility(dotViews.get(i), View.GONE);
                        }
                    }
                    themeId = "";
                    return true;
                }
                return false;
            }
        });

    }
}
