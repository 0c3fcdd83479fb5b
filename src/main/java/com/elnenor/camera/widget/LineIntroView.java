/*
 * Inflates the composition-line introduction layout directly into this frame, so callers find its
 * views by id on this view.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.elnenor.camera21lite.R;

/**
 * One page of a composition line's introduction: the line picture, its shooting tips, degree and
 * star rating, and the introduction panel. The line adapters look its views up by id.
 */
public class LineIntroView extends FrameLayout
{
    public LineIntroView(Context context)
    {
        super(context);
        // attachToRoot true makes this FrameLayout the parent of the layout's root view.
        LayoutInflater.from(context).inflate(R.layout.camera_line_intro_view, this, true);
    }
}
