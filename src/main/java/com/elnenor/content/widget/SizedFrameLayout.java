/*
 * Forces fixed sizes from public fields: its height spec is built from parentWidth, and its first
 * child, if any, is measured to childWidth by childHeight.
 */
package com.elnenor.content.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SizedFrameLayout extends FrameLayout {
    public ImageView imageView;
    public int parentWidth;
    public int childWidth;
    public int childHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(this.parentWidth, 1073741824));
        View child = getChildAt(0);
        // Only the first child is resized; other children keep the parent pass's measurement.
        if (child != null)
            child.measure(View.MeasureSpec.makeMeasureSpec(this.childWidth, 1073741824), View.MeasureSpec.makeMeasureSpec(childHeight, 1073741824));
    }

    protected SizedFrameLayout() {
        super(null);
    }
}
