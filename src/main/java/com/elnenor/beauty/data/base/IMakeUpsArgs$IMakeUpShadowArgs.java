package com.elnenor.beauty.data.base;

import com.elnenor.gl.filter.data.makeup.IMakeUpShadow;

/**
 * Shadow makeup arguments with setters for the resource, id and type.
 */
public interface IMakeUpsArgs$IMakeUpShadowArgs extends IMakeUpShadow {
    void setShadowRes(Object shadowRes);

    void setShadowId(int shadowId);

    void setShadowType(int shadowType);
}
