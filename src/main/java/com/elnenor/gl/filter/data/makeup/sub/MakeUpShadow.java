/*
 * Holds one shadow entry in public fields that callers assign and the getters return unchanged.
 */
package com.elnenor.gl.filter.data.makeup.sub;

import com.elnenor.gl.filter.data.makeup.IMakeUpShadow;

public class MakeUpShadow implements IMakeUpShadow {
    private static final long serialVersionUID = -5538054023821562898L;
    public Object shadowRes;
    /**
     * Starts at -1 until a caller assigns an id, while shadowAlpha and shadowType start at 0.
     */
    public int shadowId = -1;
    public float shadowAlpha;
    public int shadowType;

    @Override
    public Object getShadowRes() {
        return shadowRes;
    }

    @Override
    public int getShadowId() {
        return shadowId;
    }

    @Override
    public float getShadowAlpha() {
        return shadowAlpha;
    }

    @Override
    public int getShadowType() {
        return shadowType;
    }
}
