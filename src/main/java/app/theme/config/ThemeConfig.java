/*
 * Holds one lock-screen theme's fixed identity, set in the constructor, plus public font, colour,
 * size and flag fields that callers fill in afterwards.
 */
package app.theme.config;

import android.graphics.Typeface;
import android.view.View;

/**
 * The look of one lock-screen theme, set by its fragment and applied by the lock-screen parent.
 */
public class ThemeConfig {
    public final String folderName;
    public final View rootView;
    public final int themeNumber;
    public final boolean hasButtonBackground;

    public Typeface typeface, altTypeface, nameTypeface;
    public int textColor;
    public float textSize;
    public int buttonBackgroundRes;
    public int checkButtonBackground;
    public boolean hasButtonImages, hasCheckImage, noExitFade, fromResources, uppercaseName;

    public ThemeConfig(String folderName, View rootView, boolean hasButtonBackground) {
        this.folderName = folderName;
        this.rootView = rootView;
        // Strips "theme_" and parses the rest, so "theme_7" gives 7; a name whose remainder is not
        // an integer throws NumberFormatException.
        this.themeNumber = Integer.parseInt(folderName.replace("theme_", ""));
        this.hasButtonBackground = hasButtonBackground;
    }
}
