/*
 * Applies a fixed typeface to spanned text for both drawing and measuring, and fakes any bold or
 * italic that the paint's current typeface had but the new one lacks, so the text keeps its weight
 * and slant.
 */
package app.text.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;

public class TypefaceStyleSpan extends TypefaceSpan {
    public final Typeface typeface;


    public TypefaceStyleSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    // Simulates the styles of the current paint that the new typeface lacks
    public static void applyTypeface(Paint paint, Typeface typeface) {
        Typeface oldTypeface = paint.getTypeface();
        int oldStyle = oldTypeface == null ? Typeface.NORMAL : oldTypeface.getStyle();
        // These are the styles the old typeface had but the new one lacks; old BOLD_ITALIC (3) and
        // new ITALIC (2) give 3 & ~2 = 1, so only bold is faked.
        int fakeStyle = oldStyle & (~typeface.getStyle());

        if ((fakeStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fakeStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        applyTypeface(paint, typeface);
    }

    /**
     * Measuring applies the same changes as drawing, so measured widths match the drawn text.
     */
    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        applyTypeface(paint, typeface);
    }
}
