package com.elnenor.rslibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public class FilterUtil {

    /**
     * Blends top onto src_dst in place and returns src_dst. Null or recycled input comes back
     * untouched, and any failure is only logged.
     */
    public static Bitmap Composite_RS(Bitmap src_dst, Bitmap top, final int mode, final int alphaPercent, Context context) {
        if (src_dst == null || src_dst.isRecycled() || top == null || top.isRecycled()) return src_dst;
        try {
            RenderScript mRs = RenderScript.create(context);
            Allocation dst_Alloc = Allocation.createFromBitmap(mRs, src_dst);
            Allocation src_Alloc = Allocation.createFromBitmap(mRs, top);
            CompositeScript mCompositeIntrinsic = new CompositeScript(mRs);
            // alphaPercent is a percentage; for example, 50 becomes 50 * 255 / 100 = 127 after integer
            // division.
            mCompositeIntrinsic.setTopAllocation(src_Alloc);
            // 百分比透明度转换为 0~255
            mCompositeIntrinsic.setAlpha(alphaPercent * 255 / 100);
            mCompositeIntrinsic.setMode(mode);
            // Input and output are the same allocation, and copyTo then writes the result over
            // src_dst's pixels.
            mCompositeIntrinsic.forEachRoot(dst_Alloc, dst_Alloc);
            dst_Alloc.copyTo(src_dst);
            dst_Alloc.destroy();
            src_Alloc.destroy();
            mCompositeIntrinsic.destroy();
            mRs.destroy();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return src_dst;
    }

    /**
     * Applies map to input in place as a lookup table, with the same null, recycled and failure
     * handling as Composite_RS.
     */
    public static Bitmap LookTable_RS(Bitmap input, Bitmap map, Context context) {
        if (input == null || input.isRecycled() || map == null || map.isRecycled()) return input;
        try {
            RenderScript mRs = RenderScript.create(context);
            Allocation input_Alloc = Allocation.createFromBitmap(mRs, input);
            Allocation map_Alloc = Allocation.createFromBitmap(mRs, map);
            LookTableScript mLookIntrinsic = new LookTableScript(mRs);
            mLookIntrinsic.setMapAllocation(map_Alloc);
            // Runs after setMapAllocation, so the map is already set when prepare is called.
            mLookIntrinsic.prepare();
            mLookIntrinsic.forEachRoot(input_Alloc, input_Alloc);
            input_Alloc.copyTo(input);
            input_Alloc.destroy();
            map_Alloc.destroy();
            mLookIntrinsic.destroy();
            mRs.destroy();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return input;
    }

}
