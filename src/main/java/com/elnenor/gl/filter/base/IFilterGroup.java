/*
 * Contract for switching a group's current filter by id, and for sizing, scaling and releasing the
 * group.
 */
package com.elnenor.gl.filter.base;

/**
 * A set of filters of which one, chosen by id, is current.
 */
public interface IFilterGroup {
    boolean changeFilterById(int id);

    DefaultFilter getFilter();

    void setViewSize(int width, int height);

    void setRenderScale(float renderScale);

    void release(boolean all);
}
