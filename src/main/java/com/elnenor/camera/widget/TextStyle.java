/*
 * Holds the settings used to draw a piece of text: alignment with an offset, padding, colour, size
 * and shadow. The constructor fills in defaults through the same setters that callers use.
 * setGravityOffset normalises the gravity so that both masks it tests always carry a value.
 */
package com.elnenor.camera.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * 文字绘制样式:对齐方式、偏移、边距、颜色、字号、阴影
 */
public class TextStyle {
    private int lineWidth;
    private int lineHeight;
    private int lineCount;
    private Typeface typeface;
    private int textColor;
    private int paddingX;//左边距
    private int paddingY;//上边距
    private int gravity;
    private int iconGravity;
    private float textSize;
    private int boxWidth;
    private int offsetX, offsetY;

    private float shadowRadius, shadowDx, shadowDy;
    private int shadowColor;
    private Drawable drawable;

    public TextStyle(int mode) {
        // Defaults are START|TOP with no offset, padding of 1 and 14, black text and a size of
        // 1.0.
        setGravityOffset(Gravity.START | Gravity.TOP, 0, 0);
        setPadding(1, 14);
        setTextColor(Color.BLACK);
        setTextSize(1.0f);
    }

    public void setGravityOffset(int gravity, int offsetX, int offsetY) {
        // If no bit of the first mask is set, START is added, and TOP is added the same way for
        // the second mask; e.g. passing only Gravity.CENTER_VERTICAL stores CENTER_VERTICAL|START.
        if (0 == (gravity & 0x800007)) {
            gravity |= Gravity.START;
        }
        if (0 == (gravity & 0x70)) {
            gravity |= Gravity.TOP;
        }
        this.gravity = gravity;
        // The offsets are stored exactly as given, with no clamping.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int getBoxWidth() {
        return boxWidth;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public float getShadowDx() {
        return shadowDx;
    }

    public float getShadowDy() {
        return shadowDy;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public float getTextSize() {
        return textSize;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getIconGravity() {
        return iconGravity;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getPaddingY() {
        return paddingY;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public int getPaddingX() {
        return paddingX;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Both values are stored as given, without range checks.
     */
    public void setPadding(int paddingX, int paddingY) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * All four shadow values are replaced together, and each one stays 0 until this is called.
     */
    public void setShadow(float radius, float dx, float dy, int color) {
        this.shadowRadius = radius;
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowColor = color;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }


    public int getGravity() {
        return gravity;
    }
}
