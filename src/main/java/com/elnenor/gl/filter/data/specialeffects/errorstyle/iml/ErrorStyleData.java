/*
 * Mutable implementation of the error-style description, whose effect type is fixed at 1. The
 * constructor stamps the current time in milliseconds, which then serves as the id and has no
 * setter. The base filter, rect map and frame map lists and the loop count are filled through
 * setters and stored by reference, so later changes to a caller's list show through the getters.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IBaseFiltersData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IErrorStyleData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IFrameMapData;
import com.elnenor.gl.filter.data.specialeffects.errorstyle.IRectMapData;

import java.util.List;

public class ErrorStyleData implements IErrorStyleData {
    private static final long serialVersionUID = -6053630642809961258L;
    /**
     * Java deserialization does not run this class's constructor, so a restored copy keeps the
     * serialized id instead of taking a new time.
     */
    private long creationTime;
    private List<IBaseFiltersData> baseFiltersData;
    private List<IRectMapData> rectMapsData;
    private List<IFrameMapData> frameMapsData;
    private int framesLoop;

    public ErrorStyleData() {
        this.creationTime = System.currentTimeMillis();
    }

    @Override
    public long getId() {
        return creationTime;
    }

    @Override
    public List<IBaseFiltersData> getBaseFiltersData() {
        return baseFiltersData;
    }

    @Override
    public List<IRectMapData> getRectMapsData() {
        return rectMapsData;
    }

    @Override
    public int getFramesLoop() {
        return framesLoop;
    }

    @Override
    public List<IFrameMapData> getFrameMapsData() {
        return frameMapsData;
    }

    public void setBaseFiltersData(List<IBaseFiltersData> baseFiltersData) {
        this.baseFiltersData = baseFiltersData;
    }

    /**
     * The setter names are singular (setFrameMapData, setRectMapData) while the getters are
     * plural, and each list stays null until its setter is called.
     */
    public void setFrameMapData(List<IFrameMapData> frameMapsData) {
        this.frameMapsData = frameMapsData;
    }

    public void setFramesLoop(int framesLoop) {
        this.framesLoop = framesLoop;
    }

    public void setRectMapData(List<IRectMapData> rectMapsData) {
        this.rectMapsData = rectMapsData;
    }

    /**
     * 获取当前特效的类型
     *
     * @return
     */
    @Override
    public int getEffectType() {
        // This value is constant for every instance and does not depend on the lists.
        return 1;
    }
}
