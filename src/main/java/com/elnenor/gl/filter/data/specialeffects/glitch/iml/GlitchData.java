/*
 * Holds glitch effect settings as plain mutable fields behind IGlitchData. Only the timestamp
 * setter belongs to the interface, so the glitch type and both flags can be changed only through
 * this concrete class, and no setter checks its argument.
 */
package com.elnenor.gl.filter.data.specialeffects.glitch.iml;

import com.elnenor.gl.filter.data.specialeffects.glitch.IGlitchData;

public class GlitchData implements IGlitchData {

    private static final long serialVersionUID = -6914879473809562249L;
    private boolean needSaveAnimTimeStamp;
    private boolean useExtAnimTimeStamp;
    private long animTimeStamp;
    private int glitchType;

    @Override
    public int getEffectType() {
        // Reports effect type 0 for every instance, whatever glitchType holds.
        return 0;
    }

    @Override
    public long getAnimTimeStamp() {
        return animTimeStamp;
    }

    @Override
    public int getGlitchType() {
        return glitchType;
    }

    @Override
    public boolean isNeedSaveAnimTimeStamp() {
        return needSaveAnimTimeStamp;
    }

    @Override
    public boolean isUseExtAnimTimeStamp() {
        return useExtAnimTimeStamp;
    }

    @Override
    public void setAnimTimeStamp(long animTimeStamp) {
        this.animTimeStamp = animTimeStamp;
    }

    public void setGlitchType(int glitchType) {
        this.glitchType = glitchType;
    }

    public void setNeedSaveAnimTimeStamp(boolean needSaveAnimTimeStamp) {
        this.needSaveAnimTimeStamp = needSaveAnimTimeStamp;
    }

    public void setUseExtAnimTimeStamp(boolean useExtAnimTimeStamp) {
        this.useExtAnimTimeStamp = useExtAnimTimeStamp;
    }
}
