/*
 * Plain holder of a loaded texture's GL id and its pixel size, stored under a name.
 */
package com.elnenor.gl.filter.base;

/**
 * A loaded texture kept in a filter's cache under its file name.
 */
public class TextureInfo {
    public String name;
    public int textureId;
    public int width;
    public int height;
}
