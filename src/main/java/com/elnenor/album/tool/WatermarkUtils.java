/*
 * Sizes a watermark as fractions of an image's short side on a 2048-unit scale and draws it near
 * the bottom-left or bottom-right corner. applyWatermark, the entry used by AlbumTool, decodes the
 * icon of a normal-type item and passes it to drawWatermark, which draws at the left without a
 * frame. The mark is drawn into the source bitmap itself, so that bitmap must be mutable.
 */
package com.elnenor.album.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.imagecore.Utils;

import com.elnenor.setting.WatermarkType;
import com.elnenor.setting.WatermarkManager;

/**
 *
 * 应用水印工具类
 */

public class WatermarkUtils {
    /**
     * 图片的短边
     */
    private static int shortSide(Bitmap bm) {
        return Math.min(bm.getWidth(), bm.getHeight());
    }

    /**
     * 按 67/2048 的比例计算尺寸
     */
    public static float scale67(float dpi){
        // With a 1080 px short side this gives 1080 * 67 / 2048 ≈ 35.3; the other scale methods
        // differ only in the numerator.
        return dpi * 67 / 2048f;
    }

    /**
     * 按 470/2048 的比例计算水印宽度
     */
    public static float scale470(float dpi){
        return dpi * 470 / 2048f;
    }

    /**
     * 按 28/2048 的比例计算尺寸
     */
    public static float scale28(float dpi){
        return dpi * 28 / 2048f;
    }

    /**
     * 计算间距
     */
    public static float scale5(float dpi){
        return dpi * 5 / 2048f;
    }

    /**
     * 计算水印图标的大小，供icon使用
     */
    public static int getIconSize(RectF showRect) {
        int size = 0;
        // An empty rect gives 0; a 1080x1920 rect has short side 1080, so (int) 35.33 = 35.
        if (!showRect.isEmpty()) {
            size = (int) scale67(minSide(showRect));
        }
        return size;
    }

    private static float minSide(RectF showRect) {
        return showRect.width() > showRect.height() ? showRect.height() : showRect.width();
    }

    public static Bitmap scaleToFit(RectF showRect, Bitmap bmp) {
        Bitmap outBmp = null;
        if (!showRect.isEmpty() && bmp != null) {
            // The bitmap is scaled uniformly so its larger side becomes 470/2048 of the rect's
            // short side: a 1080x1920 rect gives 247.85, and a 500x250 bitmap gets min(0.496,
            // 0.991) = 0.496, about 248x124. An empty rect or null bitmap gives null.
            int targetSize = (int) minSide(showRect);
            float fixWidth = scale470(targetSize);
            float scalex = fixWidth / bmp.getWidth();
            float scaley = fixWidth / bmp.getHeight();
            float scale = scalex > scaley ? scaley : scalex;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            outBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        }
        return outBmp;
    }

    private static int calcMarginSize(float minSize) {
        // minSize 1080 gives (int) 26.37 = 26, then 27, then 26; minSize 300 gives 7, raised to
        // the floor of 10, then 11, then 10. The increment plus /2*2 keeps even values and raises
        // odd ones by one.
        int margin = (int) (50f * minSize / 2048f);
        if (margin < 10) {
            margin = 10;
        }
        margin++;
        return margin / 2 * 2; // 奇数转最近的偶数
    }

    public static int calcPaddingSize(float minSize) {
        int padding = (int) (68f * minSize / 2048f);
        if (padding < 10) {
            padding = 10;
        }
        padding++;
        return padding / 2 * 2; // 奇数转最近的偶数
    }

    public static float calcOffset(float minSize, boolean senior) {
        // Distance from the image bottom to the mark's bottom edge; for minSize 1080 the framed
        // case is 35.33 + 26 + 13.71 ≈ 75.0 and the unframed case 35.33.
        return senior ?
                scale67(minSize)+calcMarginSize(minSize)+minSize*26f/2048f: // 白色框
                scale67(minSize); // 无框
    }

    public static float calcBlockSize(float minSize){
        return scale67(minSize)+calcPaddingSize(minSize)+ scale5(minSize);
    }

    /**
     * 应用水印
     *
     * @param bitmap 原图
     * @return 叠加后图片
     */
    public static Bitmap applyWatermark(@NonNull Context context,@Nullable Bitmap bitmap, @Nullable WatermarkManager.WatermarkItem mark) {
        if (bitmap != null && mark != null) {
            WatermarkType type = mark.type;
            // Only an Integer bigIcon is taken as a resource id; anything else becomes 0 and the
            // image is returned untouched. If the icon fails to decode, drawWatermarkAt returns
            // null, so the result is null instead of the original bitmap.
            int watermarkResId = mark.bigIcon instanceof Integer ? (Integer) mark.bigIcon : 0;// 默认资源
            if (type == WatermarkType.normal && watermarkResId != 0) { // 正常图标
                // 不加框 左下角
                bitmap = drawWatermark(bitmap, Utils.DecodeImage(context, watermarkResId, 0, -1, -1, -1), false);
            }
        }
        return bitmap;
    }

    /**
     * 图片叠加水印
     *
     * @param source    原始图片
     * @param watermark 水印
     * @param senior    是否需要阴影框
     */
    public static Bitmap drawWatermark(Bitmap source, Bitmap watermark, boolean senior) {
        return drawWatermarkAt(source, watermark, senior, true);
    }

    /**
     * 在图片底部左侧或右侧绘制水印
     * @param source    原始图片
     * @param watermark 水印
     * @param senior    是否需要阴影框
     * @param isLeft    是否绘制在左侧
     * @return 叠加后图片
     */
    public static Bitmap drawWatermarkAt(Bitmap source, Bitmap watermark, boolean senior, boolean isLeft) {
        if (source != null && source.getWidth() > 0 && source.getHeight() > 0 && watermark != null) {

            // For a 1920x1080 source and a 200x100 mark on the left, unframed: fixWidth 247.85,
            // margin 35.33, centre x 35.33 + 123.93 = 159.26, centre y 1080 - 35.33 = 1044.67,
            // scale min(1.239, 2.478) = 1.239.
            int minSide = shortSide(source); // 强制1:1的边长
            float fixWidth = scale470(minSide);
            float margin = scale67(minSide);
            float centerx;
            if(isLeft) {
                centerx = margin+  fixWidth / 2f;
            }else {
                centerx = source.getWidth() -margin - fixWidth / 2f;
            }
            float offset = calcOffset(minSide, senior); // 中心点距离底部
            float centery = source.getHeight() - offset;

            float scalex = fixWidth / watermark.getWidth();
            float scaley = fixWidth / watermark.getHeight();
            float scale = scalex > scaley ? scaley : scalex;

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            Matrix matrix = new Matrix();
            // The translate puts the mark's bottom-centre on (centerx, centery); scaling about
            // that point then keeps the bottom edge at centery while the larger side grows to
            // fixWidth.
            matrix.postTranslate(centerx - watermark.getWidth() / 2f, centery - watermark.getHeight());
            matrix.postScale(scale, scale, centerx, centery);
            // A Canvas on an immutable bitmap throws, so source must be mutable; it is changed in
            // place and returned, while an invalid source or null mark gives null.
            Canvas canvas = new Canvas(source);
            canvas.drawBitmap(watermark, matrix, paint);
            return source;
        }
        return null;
    }
}
