package app.beauty.render;

import android.content.Context;

import com.elnenor.gl.filter.base.DefaultFilter;

/**
 * Slot 1: draws the frame unchanged and holds the colour filter strength (0..1) set from the
 * filter panel.
 */
public class StrengthFilter extends DefaultFilter {
    private float strength = 1f;

    public StrengthFilter(Context context) {
        super(context);
    }

    public void setStrength(float strength) {
        this.strength = Math.max(0f, Math.min(1f, strength));
    }

    public float getStrength() {
        return strength;
    }
}
