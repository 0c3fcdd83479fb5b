/*
 * Runs two RenderScript kernels that modify bitmaps in place. One composites a top bitmap over a
 * base using a mode and a percentage opacity; the other remaps an input through a map bitmap. Each
 * call creates its own RenderScript context and wraps the bitmaps in allocations. It then runs the
 * kernel into the input's allocation, copies that back into the original bitmap and destroys the
 * objects it made. Null or recycled bitmaps return the input untouched, and a thrown error is
 * printed and the input returned.
 */
package com.elnenor.rslibs;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;

public class FilterUtil {

    public static Bitmap Composite_RS(Bitmap src_dst, Bitmap top, final int mode, final int alphaPercent, Context context) {
        if (src_dst == null || src_dst.isRecycled() || top == null || top.isRecycled()) return src_dst;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation dst_Alloc = Allocation.createFromBitmap(rs, src_dst);
            Allocation top_Alloc = Allocation.createFromBitmap(rs, top);
            CompositeScript compositeScript = new CompositeScript(rs);
            // alphaPercent is a percentage; for example, 50 becomes 50 * 255 / 100 = 127 after integer
            // division.
            compositeScript.setTopAllocation(top_Alloc);
            // 百分比透明度转换为 0~255
            compositeScript.setAlpha(alphaPercent * 255 / 100);
            compositeScript.setMode(mode);
            // Input and output are the same allocation, so the blend overwrites the base, and
            // copyTo then writes it into src_dst.
            compositeScript.forEachRoot(dst_Alloc, dst_Alloc);
            dst_Alloc.copyTo(src_dst);
            dst_Alloc.destroy();
            top_Alloc.destroy();
            compositeScript.destroy();
            rs.destroy();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return src_dst;
    }

    public static Bitmap LookTable_RS(Bitmap input, Bitmap map, Context context) {
        if (input == null || input.isRecycled() || map == null || map.isRecycled()) return input;
        try {
            RenderScript rs = RenderScript.create(context);
            Allocation input_Alloc = Allocation.createFromBitmap(rs, input);
            Allocation map_Alloc = Allocation.createFromBitmap(rs, map);
            LookTableScript lookTableScript = new LookTableScript(rs);
            lookTableScript.setMapAllocation(map_Alloc);
            lookTableScript.prepare();
            lookTableScript.forEachRoot(input_Alloc, input_Alloc);
            input_Alloc.copyTo(input);
            input_Alloc.destroy();
            map_Alloc.destroy();
            lookTableScript.destroy();
            rs.destroy();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return input;
    }

}
