/*
 * Builds solid-fill rounded-rectangle ShapeDrawables of one colour, with each corner either
 * rounded by the given radius or left square.
 */
package com.elnenor.utils;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class ShapeDrawables {
    public static ShapeDrawable createRoundRectDrawable(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight,
                                                        int color, int radius) {
        // RoundRectShape reads x and y radius pairs from this 8-value array; each true flag sets
        // one pair and the rest stay 0, giving square corners. The null inset and inner radii make
        // the shape solid.
        float[] r = new float[8];
        if (topLeft) {
            r[0] = radius;
            r[1] = radius;
        }
        if (topRight) {
            r[2] = radius;
            r[3] = radius;
        }
        if (bottomLeft) {
            r[4] = radius;
            r[5] = radius;
        }
        if (bottomRight) {
            r[6] = radius;
            r[7] = radius;
        }
        RoundRectShape s = new RoundRectShape(r, null, null);
        ShapeDrawable result = new ShapeDrawable(s);
        result.getPaint().setColor(color);
        result.getPaint().setStyle(Paint.Style.FILL);
        return result;
    }

    public static ShapeDrawable createRoundRectDrawable(int color, int radius) {
        return createRoundRectDrawable(true, true, true, true, color, radius);
    }
}
