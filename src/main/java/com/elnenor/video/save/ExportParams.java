package com.elnenor.video.save;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.videosupportlibs.c.a.FrameParams;

import java.util.ArrayList;

public class ExportParams {
    public ArrayList<FrameParams> clips;
    public String musicPath;
    /** Where the music starts, in ms. */
    public int width;
    /** Aspect code: 1 = 9:16, 2 = 16:9, 3 = 2.35, 4 = 1:1, 6/7 = screen ratio. */
    public int ratio;
    public long duration;
    public String outputPath;
    /**
     * Defaults: music volume 0.6, video volume 1.0.
     */
    public float musicVolume = 0.6f;
    public float videoVolume = 1.0f;
    public boolean highQuality;
    /**
     * Either sparse array may be null and must be checked before use.
     */
    @Nullable
    public SparseArray<IBeautyShapeDataImpl> beautyShapes;
    @Nullable
    public SparseArray<IColorFilterRes> colorFilters;
    /** The watermark: a String path or an Integer resource id; null for none. */
    public Object watermark;
    public boolean showWatermark = true;
    public int frameRate;
    public boolean muted;
    public boolean needSave;
}
