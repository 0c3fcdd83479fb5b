/*
 * Interpolates a Point linearly between start and end for property animations, truncating each
 * offset toward zero; at t = 0.5 from (0,0) to (3,-3) it gives (1,-1).
 */
package com.elnenor.utils;

import android.animation.TypeEvaluator;
import android.graphics.Point;

public class PointEvaluator implements TypeEvaluator<Point> {
    @Override
    public Point evaluate(float t, Point start, Point end) {
        int x=start.x+ (int) (t*(end.x-start.x));
        int y=start.y+ (int) (t*(end.y-start.y));
        return new Point(x,y);
    }
}
