/*
 * Adds only an empty setStrength to DefaultFilter, so slot 1 draws through the inherited program.
 */
package app.beauty.render;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * Slot 1: draws the frame unchanged. The colour filter strength set from the filter panel is
 * drawn by the colour lookup in slot 10 (RenderManager.setLutStrength), not here.
 */
public class StrengthFilter extends DefaultFilter {
    public StrengthFilter(Context context) {
        super(context);
    }

    /** Holds nothing: the strength (0..1) reaches the colour lookup through setLutStrength. */
    public void setStrength(float strength) {
    }
}
