package com.elnenor.beauty.data.base;

import com.elnenor.gl.filter.data.makeup.IMakeUpEyeBrow;

/**
 * Eyebrow makeup arguments that also let callers set the colour type.
 */
public interface IMakeUpsArgs$IMakeUpEyeBrowArgs extends IMakeUpEyeBrow {
    void setEyeBrowColorType(int type);
}
