/*
 * A DefaultFilter with nothing of its own; all drawing is inherited.
 */
package app.beauty.render;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * Draws a 2D texture unchanged (first and last slot of a still-image render).
 */
public class PassThroughFilter extends DefaultFilter {
    public PassThroughFilter(Context context) {
        super(context);
    }
}
