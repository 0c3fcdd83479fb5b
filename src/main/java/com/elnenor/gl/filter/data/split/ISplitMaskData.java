/*
 * Describes one split cell's mask image and blend settings together with the picture texture id
 * and aspect ratio loaded for it; reset clears that loaded state.
 */
package com.elnenor.gl.filter.data.split;

import java.io.Serializable;

public interface ISplitMaskData extends Serializable {
    float getAlpha();
    int getBlendType();
    String getImg();

    // 宽高比 宽/高
    float getPicRatio();
    int getPicTextureId();
    void reset();
    void setPicRatio(float ratio);
    void setPicTextureId(int picTextureId);
}
