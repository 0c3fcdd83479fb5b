/*
 * Exposes a glitch effect's type and animation timestamp, the only writable value, plus two flags
 * about how that timestamp is handled.
 */
package com.elnenor.gl.filter.data.specialeffects.glitch;

import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectData;

public interface IGlitchData extends ISpecialEffectData {
    int getGlitchType();
    long getAnimTimeStamp();
    void setAnimTimeStamp(long animTimeStamp);
    boolean isNeedSaveAnimTimeStamp();
    boolean isUseExtAnimTimeStamp();
}
