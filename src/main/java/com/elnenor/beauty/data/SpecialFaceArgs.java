/*
 * Clone builds a new SpecialFaceArgs and gives it this preset's shape type and cloned arguments.
 */
package com.elnenor.beauty.data;

/**
 * A female face preset (types 39-44); its whole-face argument is type 37.
 */
public class SpecialFaceArgs extends SpecialFace {
    private static final long serialVersionUID = 1L;

    @Override
    public SpecialFaceArgs Clone() {
        return copyTo(new SpecialFaceArgs());
    }
}
