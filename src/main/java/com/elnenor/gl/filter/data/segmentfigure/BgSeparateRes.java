/*
 * Implements IBgSeparate with public fields that callers set directly and the getters return as
 * stored.
 */
package com.elnenor.gl.filter.data.segmentfigure;

public class BgSeparateRes implements IBgSeparate {
    private static final long serialVersionUID = -4556812993386040199L;

    public Object res;

    /**
     * Starts at -1; strokeWidth starts at 0.5, and res stays null until assigned.
     */
    public int strokeColor = -1;

    public float strokeWidth = 0.5f;

    public BgSeparateRes() {
    }

    @Override
    public Object getRes() {
        return res;
    }

    @Override
    public int getStrokeColor() {
        return strokeColor;
    }

    @Override
    public float getStrokeWidth() {
        return strokeWidth;
    }
}
