/*
 * Describes an image to render: a byte[] or Bitmap source plus size, scaling, rotation and flip
 * settings. prepare measures an encoded byte[] source when no size is set, and through downscale
 * replaces an oversized source with a scaled Bitmap. getOutputSize then reports the size after
 * rotation and the maxSize fit. clone is the shallow Object copy, so data and source are shared
 * with the copy.
 */
package com.elnenor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageData implements Cloneable
{
    public int type;
    public byte[] data;

    //byte[] 或 Bitmap
    public Object source;
    /**
     * Caps the long side of the source in downscale; 0 or less turns that cap off.
     */
    public int limit = 4096;

    /**
     * 长宽
     */
    public int width;
    public int height;

    /**
     * 如果source长宽太大，可以设置maxSize缩小数据大小
     * 默认使用limit来缩小大小
     * 如果设置了maxSize，则使用maxSize和limit中较小的来缩小
     */
    public int maxSize;

    public int frameIndex = -1;

    /**
     * 缩放
     */
    public float zoom;
    public float offsetX;
    public float offsetY;
    public int quality;

    /**
     * rotation为旋转角度：0,90,180,270
     */
    public int scaleMode;
    public int rotation;
    public int flipMode;

    /**
     * @return 返回输出后的图像宽高，通过这个获取图像输出尺寸
     */
    public final int[] getOutputSize()
    {
        int w = width;
        int h = height;
        // Width and height are swapped by sum and difference when scaleMode is 1 or rotation is 90
        // or 270: 3000x2000 at rotation 90 becomes 2000x3000, and maxSize 1000 then gives
        // 667x1000.
        if (scaleMode == 1 || rotation == 90 || rotation == 270)
        {
            w = w + h;
            h = w - h;
            w = w - h;
        }
        if (maxSize > 0)
        {
            // The longer side is fitted to maxSize; a square image takes the width branch.
            float ratio = h * 1.0f / w;
            if (ratio > 1f)
            {
                if (h > maxSize)
                {
                    h = maxSize;
                    w = Math.round(h / ratio);
                }
            }
            else
            {
                if (w > maxSize)
                {
                    w = maxSize;
                    h = Math.round(w * ratio);
                }
            }
        }
        return new int[]{w, h};
    }

    @Override
    public ImageData clone()
    {
        try
        {
            return (ImageData) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void prepare()
    {
        // Only scaleMode 0 with a source is prepared; a Bitmap source with no width or height set
        // is left as it is.
        if (scaleMode != 0 || source == null) return;
        if (width > 0 && height > 0)
        {
            downscale();
        }
        else if (source instanceof byte[] && ((byte[])source).length > 0)
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Only bounds are decoded here; the pixels are decoded in downscale, and only when the
            // long side exceeds limit.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray((byte[]) source, 0, ((byte[]) source).length, options);
            options.inJustDecodeBounds = false;
            width = options.outWidth;
            height = options.outHeight;
            downscale();
        }
    }

    private void downscale()
    {
        //长边超过limit时才需要进行缩小
        int fixedW = Math.max(width, height);
        if (limit > 0 && fixedW > limit)
        {
            // sampleSize holds the target length of the long side, not a BitmapFactory sample
            // factor.
            int sampleSize;
            if (maxSize > 0)
            {
                //以最大尺寸和limit中较小的为准
                sampleSize = Math.min(maxSize, limit);
            }
            else
            {
                //以limit为准
                sampleSize = limit;
            }
            //计算缩放比例
            float ratio = sampleSize * 1.0f / fixedW;
            int scaledWidth = (int)(width * ratio);
            int scaledHeight = (int)(height * ratio);
            Bitmap bitmap = null;
            // ratio is recomputed from the truncated width so the matrix scale matches
            // scaledWidth: 6000x4000 with limit 4096 and maxSize 2000 gives 2000x1333 and a scale
            // of 1/3.
            ratio = scaledWidth * 1.0f / width;
            if (source instanceof byte[] && ((byte[])source).length > 0)
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                try
                {
                    // The byte[] source is decoded at full size before the matrix scales it.
                    bitmap = BitmapFactory.decodeByteArray((byte[]) source, 0, ((byte[])source).length, options);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (source instanceof Bitmap)
            {
                bitmap = (Bitmap)source;
            }
            if (bitmap != null)
            {
                Matrix matrix = new Matrix();
                matrix.setScale(ratio, ratio);
                try
                {
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    source = bitmap;
                    width = scaledWidth;
                    height = scaledHeight;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // Any failure clears source and zeroes width and height, so a failed downscale
                    // shows as a null source with zero size.
                    source = null;
                    width = 0;
                    height = 0;
                }
            }
            else
            {
                source = null;
                width = 0;
                height = 0;
            }
        }
    }
}
