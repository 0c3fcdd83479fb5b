/*
 * Describes a sticker sound entry with an action code, a start delay, a type string and a writable
 * maximum duration.
 */
package com.elnenor.gl.filter.data.sticker;

public interface ISoundRes {
    int getAction();
    long getDelayDuration();
    String getType();
    void setMaxDuration(long maxDuration);
}
