/*
 * Clone makes a new SpecialFaceData that carries this preset's shape type and each of its
 * arguments cloned.
 */
package com.elnenor.beauty.data;

/**
 * A male face preset (types 45-51); the male feature presets 50 and 51 keep their argument under
 * their own type.
 */
public class SpecialFaceData extends SpecialFace {
    private static final long serialVersionUID = 1L;

    @Override
    public SpecialFaceData Clone() {
        return copyTo(new SpecialFaceData());
    }
}
