/*
 * Empty marker type with no members; StickerRes holds its split-screen resource through it.
 */
package com.elnenor.gl.filter.data.split;

public interface ISplitScreenRes {
}
