/*
 * A password screen that shows one dot per typed digit, up to ten, and checks the code on its own
 * once its length equals the stored lock text's length. setupPasswordDots calls applyTheme first,
 * because every view is looked up in theme.rootView. It then binds the dot and dot-background
 * views and wires the keypad and backspace buttons. All of these handlers share enteredCode and
 * dotViews. A correct code reveals suggestions after a short delay, and a wrong one clears the
 * entry and the dots.
 */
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
    /**
     * Maps positions 1 to 10 to the dot view for each digit slot.
     */
    public HashMap<Integer, View> dotViews;

    /**
     * The number of digits that triggers a check, taken from the stored lock text.
     */
    public int passwordLength;

    /**
     * Fades the dot in or out over 200 ms. Any other visibility value is applied with no
     * animation.
     */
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

        // The visibility changes right away, once the fade has been attached.
        dot.setVisibility(visibility);
    }

    public void setupPasswordDots(ThemeConfig config) {
        applyTheme(config);

        enteredCode = "";
        // Background slots at positions beyond this length are hidden below.
        passwordLength = AppLockUtils.getLockDisplayText(getActivity()).length();

        dotViews = new HashMap<>();
        // Layouts name the views text_password_1 to 10 and image_password_1 to 10, so the ids are
        // resolved by name at run time.
        for (int pos = 1; pos <= 10; pos++) {
            String dotName = "text_password_" + Integer.toString(pos);
            int dotId = getResources().getIdentifier(dotName, "id",
                    getContext().getPackageName());
            // A dot can be a TextView styled with the theme font, or an ImageView that shows theme
            // image 2.
            View dotView = theme.rootView.findViewById(dotId);

            if (dotView instanceof TextView) {
                TextView currentDot = (TextView) dotView;
                currentDot.setTypeface(theme.typeface);
            } else if (dotView instanceof ImageView) {
                ImageView currentDotImage = (ImageView) dotView;
                if (!theme.fromResources) {
                    RequestManager themeLoader = Glide.with(getActivity());
                    // Downloaded themes keep their images as <folder>/<folder>_<n>.png under the
                    // files directory, so image 2 of folder "ocean" is "ocean/ocean_2.png".
                    File imageFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName + "/" + theme.folderName + "_" + Integer.toString(2) + ".png");
                    RequestBuilder requestBuilder = themeLoader.load(imageFile);
                    requestBuilder.into(currentDotImage);
                } else {
                    // Built-in themes load the matching drawable resource instead of a file.
                    int drawableId = getThemeDrawableId(2);
                    Glide.with(getActivity()).load(drawableId).into(currentDotImage);
                }
            }

            String dotImageName = "image_password_" + Integer.toString(pos);
            int dotImageId = getResources().getIdentifier(dotImageName, "id", getContext().getPackageName());
            ImageView currentDotImage = (ImageView) theme.rootView.findViewById(dotImageId);

            Log.d("FragmentThemeFixed", "id: " + pos);
            // Every dot starts hidden, and dots appear one by one as digits are typed.
            dotView.setVisibility(View.GONE);

            // A background image is optional in each layout. Hiding positions past passwordLength
            // means a 4-digit password shows exactly slots 1 to 4.
            if (currentDotImage != null) {
                if (pos > passwordLength) {
                    currentDotImage.setVisibility(View.GONE);
                }
                if (!theme.fromResources) {
                    RequestManager themeLoader = Glide.with(getActivity());
                    File imageFile = new File(AppLockUtils.getFilesDirPath(getActivity()) + "/" + theme.folderName + "/" + theme.folderName + "_" + Integer.toString(3) + ".png");
                    RequestBuilder requestBuilder = themeLoader.load(imageFile);
                    requestBuilder.into(currentDotImage);
                } else {
                    int drawableId = getThemeDrawableId(3);
                    Glide.with(getActivity()).load(drawableId).into(currentDotImage);
                }
            }

            dotViews.put(pos, dotView);
        }

        // keypadButtons index b stands for digit b.
        for (int b = 0; b <= 9; b++) {
            final int digit = b;
            keypadButtons.get(b).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (statusText != null) {
                        // The status line goes back to the locked message after a failed try,
                        // except on the first app open.
                        if (!statusText.getText().equals("App is locked.") && !firstAppOpen)
                            statusText.setText("App is locked.");
                    }

                    vibrate(25);
                    enteredCode = enteredCode + Integer.toString(digit);

                    // Shows the dot for the new length, so the third digit of a 4-digit code shows
                    // dot 3.
                    if (enteredCode.length() < passwordLength) {
                        // show correct dot
                        setDotVisibility(dotViews.get(enteredCode.length()), View.VISIBLE);
                    } else if (enteredCode.length() == passwordLength) {
                        // At full length the last dot is shown, then the entry is compared with
                        // the stored text. Digits typed during the 50 ms reset delay make the
                        // entry longer than passwordLength; no branch handles them, and the reset
                        // then discards them.
                        String masterText = AppLockUtils.getLockDisplayText(getActivity());
                        setDotVisibility(dotViews.get(passwordLength), View.VISIBLE);

                        if (masterText.equals(enteredCode)) {
                            // The 200 ms delay lets the last dot's fade-in play before the
                            // suggestions are revealed.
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
                                    // The failure message is not shown on the first app open, but
                                    // the entry is still cleared.
                                    if (statusText != null && !firstAppOpen) {
                                        statusText.setText("Incorrect password.");
                                    }
                                    enteredCode = "";
                                    // Only dots 1 to passwordLength are hidden, because no others
                                    // can be visible.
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
                if (enteredCode.length() >= 1) {
                    // The dot to hide sits at the current length, read before the digit is
                    // removed. With "123", dot 3 hides and the entry becomes "12".
                    int itemPos = enteredCode.length();
                    setDotVisibility(dotViews.get(itemPos), View.GONE);
                    enteredCode = enteredCode.substring(0, enteredCode.length() - 1);
                }
            }
        });

        backspaceButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (enteredCode.length() >= 1) {
                    vibrate(100);
                    // A long press hides every visible dot among all ten. Returning true consumes
                    // the press, so the single-delete click does not fire as well.
                    for (int i = 1; i <= 10; i++) {
                        if (dotViews.get(i).getVisibility() == View.VISIBLE) {
                            setDotVisibility(dotViews.get(i), View.GONE);
                        }
                    }
                    enteredCode = "";
                    return true;
                }
                // On an empty entry the long press is not consumed.
                return false;
            }
        });

    }
}
