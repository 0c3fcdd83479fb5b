/*
 * Holds a fixed palette of opaque ARGB colour ints in private static fields. Getters expose them,
 * and two helpers tint an ImageView through ImageUtils2.setImageColorFilter. Nothing assigns these
 * fields after class loading, so every caller sees the same values.
 */
package app.theme;

import android.content.Context;
import android.widget.ImageView;

import com.elnenor.utils.ImageUtils2;

public class ThemeColors {
    /**
     * Same value as colorBlack, but only the black tint helper reads it.
     */
    private static int colorBlackAlt = 0xFF000000;
    private static int colorDarkGray = 0xFF4D4D4D;
    private static int colorMidGray = 0xFF8F78DA;
    private static int colorSoftGray = 0xFFB8A5F2;
    private static int colorPaleGray = 0xFFF4F4F4;
    private static int colorBlack = 0xFF000000;
    private static int colorWhite = 0xFFFFFFFF;

    public static int getPaleGray() {
        return colorPaleGray;
    }

    public static int getDarkGray() {
        return colorDarkGray;
    }

    public static int getWhite() {
        return colorWhite;
    }

    public static int getSoftGray() {
        return colorSoftGray;
    }

    public static int getMidGray() {
        return colorMidGray;
    }

    public static int getBlack() {
        return colorBlack;
    }

    public static void applyBlackTint(Context context, ImageView view) {
        ImageUtils2.setImageColorFilter(context, view, colorBlackAlt);
    }

    public static void applySoftGrayTint(Context context, ImageView view) {
        ImageUtils2.setImageColorFilter(context, view, colorSoftGray);
    }
}
