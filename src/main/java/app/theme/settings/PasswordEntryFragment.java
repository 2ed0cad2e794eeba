/*
 * A password screen that shows the typed code in one TextSwitcher, with every digit but the newest
 * masked as a bullet, and checks it only when the check button is pressed. setupViews applies the
 * theme and binds the switcher, the check button and the optional background from config.rootView.
 * It then styles the check button and wires the keypad, check and backspace handlers, which share
 * enteredCode and dotsText.
 */
package app.theme.settings;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.theme.config.ThemeConfig;
import app.text.span.AppLockUtils;

import com.velvedex.android.timeapplock.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class PasswordEntryFragment extends ThemeFragment {
    public TextSwitcher passwordTextSwitcher;
    public TextView textView;

    public ImageButton checkButton;
    public ImageView checkImage;
    /**
     * The masked text currently on screen. It stays in step with enteredCode so that backspace can
     * trim one character from each.
     */
    public String dotsText;

    public ImageView dotBackground;

    public void setupViews(final ThemeConfig config) {
        applyTheme(config);

        passwordTextSwitcher = (TextSwitcher) config.rootView.findViewById(R.id.text_password_dot);

        dotBackground = (ImageView) config.rootView.findViewById(R.id.img_password_dot_bg);

        checkButton = (ImageButton) config.rootView.findViewById(R.id.buttonCheck);
        checkImage = (ImageView) config.rootView.findViewById(R.id.imageCheck);

        // Without a check image the button draws selector 2. Otherwise it takes the theme
        // background, and image 9 is loaded into the separate checkImage.
        if (!config.hasCheckImage) {
            checkButton.setBackground(null);
            checkButton.setImageDrawable(createButtonSelector(2));
        } else {
            checkButton.setBackgroundResource(theme.checkButtonBackground);

            RequestManager themeLoader = Glide.with(getActivity());
            // The image path follows <files>/<folder>/<folder>_<n>.png, here with n = 9.
            File imageFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + config.folderName + "/" + config.folderName + "_" + Integer.toString(9) + ".png");
            RequestBuilder requestBuilder = themeLoader.load(imageFile);
            requestBuilder.into(checkImage);
        }

        // The switcher calls this factory once for each of its two child views, so textView ends
        // up pointing to the last one created.
        passwordTextSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                textView = new TextView(getActivity());
                textView.setTextColor(config.textColor);
                textView.setTypeface(config.typeface);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, config.textSize);
                textView.setMaxLines(1);
                return textView;
            }
        });

        // Declare the animations and initialize them
        Animation in = passwordTextSwitcher.getInAnimation();
        // Only the durations are changed, so the layout must already define in and out animations
        // for the switcher.
        in.setDuration(300);
        passwordTextSwitcher.setInAnimation(in);

        Animation out = passwordTextSwitcher.getOutAnimation();
        out.setDuration(300);
        passwordTextSwitcher.setOutAnimation(out);

        // The dot background is optional and is loaded from theme image 4 only when the layout has
        // one.
        if (dotBackground != null) {
            RequestManager themeLoader = Glide.with(getActivity());
            File imageFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + config.folderName + "/" + config.folderName + "_" + Integer.toString(4) + ".png");
            RequestBuilder requestBuilder = themeLoader.load(imageFile);
            requestBuilder.into(dotBackground);
        }

        enteredCode = "";
        for (int b = 0; b <= 9; b++) {
            final int digit = b;
            keypadButtons.get(b).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vibrate(25);

                    enteredCode = enteredCode + Integer.toString(digit);

                    if (statusText != null) {
                        if (!statusText.getText().toString().equals("App is locked."))
                            statusText.setText("App is locked.");
                    }

                    // The text is rebuilt on every press, so "1234" shows as "•••4" and only the
                    // newest digit can be read.
                    dotsText = "";
                    for (int i = 1; i < enteredCode.length(); i++) {
                        dotsText += "\u2022";
                    }
                    dotsText += Integer.toString(digit);
                    passwordTextSwitcher.setText(dotsText);
                }
            });
        }

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String masterText = AppLockUtils.getLockDisplayText(getActivity());

                // A match calls revealSuggestions at once, with no delay, since no dot animation
                // has to finish.
                if (masterText.equals(enteredCode)) {
                    revealSuggestions();
                } else {
                    // A mismatch clears both the entry and the display before the user tries
                    // again.
                    enteredCode = "";
                    passwordTextSwitcher.setText("");
                    vibrate(50);
                    if (statusText != null) {
                        statusText.setText("Incorrect password.");
                    }
                }
            }
        });

        backspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrate(25);
                if (enteredCode.length() >= 1) {
                    // Any key press sets dotsText, so it is never null here. Both strings lose one
                    // character, and "••3" becomes "••" without showing the previous digit again.
                    enteredCode = enteredCode.substring(0, enteredCode.length() - 1);
                    dotsText = dotsText.substring(0, dotsText.length() - 1);
                    passwordTextSwitcher.setText(dotsText);
                }
            }
        });

        backspaceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press clears everything and returns true so that the single-delete click
                // does not also run. It returns false when there is nothing to clear.
                if (enteredCode.length() >= 1) {
                    vibrate(100);
                    enteredCode = "";
                    dotsText = "";
                    passwordTextSwitcher.setText("");
                    return true;
                }
                return false;
            }
        });
    }
}
