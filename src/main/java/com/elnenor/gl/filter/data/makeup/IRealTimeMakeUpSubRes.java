/*
 * Empty marker interface, with no members, for real-time makeup sub-resources.
 */
package com.elnenor.gl.filter.data.makeup;

public interface IRealTimeMakeUpSubRes {
}
