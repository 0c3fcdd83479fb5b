package com.elnenor.video.save;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.videosupportlibs.c.a.FrameParams;

import java.util.ArrayList;

public class ExportParams {
    public ArrayList<FrameParams> clips;
    public String path;
    public int width;
    public int height;
    public long duration;
    public String name;
    /**
     * Defaults: strength 0.6, ratio 1.0.
     */
    public float strength = 0.6f;
    public float ratio = 1.0f;
    public boolean enabled;
    /**
     * Either sparse array may be null and must be checked before use.
     */
    @Nullable
    public SparseArray<IBeautyShapeDataImpl> beautyShapes;
    @Nullable
    public SparseArray<IColorFilterRes> colorFilters;
    public Object extra;
    public int type;
    public boolean muted;
}
