/*
 * Decodes camera image bytes into a Bitmap sampled down to a size limit and works out the display
 * aspect ratio for it. Callers chain the setters for data, rotation, orientation, maxSize and
 * fullScreen, then call build, which runs decodeScaled before choosing ratio and the width or
 * height ratio; the results are read back through the getters. decodeScaled drops data after a
 * successful decode, so a second build has nothing to decode unless setData is called again, and
 * release drops both data and the bitmap.
 */
package com.elnenor.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.utils.LogUtils;

public class CameraImageBuilder
{
    private Bitmap bitmap;

    //原始图片的宽高
    private int width;
    private int height;

    //经过采样和旋转后的图片的宽高
    private int scaledWidth;
    private int scaledHeight;

    //图片旋转角度
    private int rotation;
    /**
     * rotation drives the width/height swap in decodeScaled, while orientation decides in build
     * whether ratio is inverted.
     */
    private int orientation;

    //图片的数据，压缩一次数据使用完后会置空
    private byte[] data;

    //图片的比例
    private float ratio;
    private float widthRatio;
    private float heightRatio;

    private int targetSize;

    private boolean keepRatio;

    //是否全屏
    private boolean fullScreen;
    //全屏时使用的是否真实比例
    private boolean screenRatioUsed;
    //是否使用原图
    private boolean keepOriginal;

    //图片的最大尺寸
    private int maxSize;
    //最大纹理尺寸
    private int maxTextureSize = 4096;

    public CameraImageBuilder()
    {
        int max = GlUtil.getMaxTextureSize();
        // Falls back to 4096 when GlUtil.getMaxTextureSize reports zero or less.
        maxTextureSize = max > 0 ? max : maxTextureSize;
    }

    public CameraImageBuilder setData(byte[] data)
    {
        this.data = data;
        return this;
    }

    public int getTargetSize()
    {
        return targetSize;
    }

    public CameraImageBuilder setRotation(int rotation)
    {
        this.rotation = rotation;
        return this;
    }

    public CameraImageBuilder setOrientation(int orientation)
    {
        this.orientation = orientation;
        return this;
    }

    public float getRatio()
    {
        return ratio;
    }

    public int getRotation()
    {
        return rotation;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getScaledHeight()
    {
        return scaledHeight;
    }

    public int getScaledWidth()
    {
        return scaledWidth;
    }

    public float getWidthRatio()
    {
        return widthRatio;
    }

    public float getHeightRatio()
    {
        return heightRatio;
    }

    public boolean isKeepOriginal()
    {
        return keepOriginal;
    }

    public CameraImageBuilder setKeepOriginal(boolean keepOriginal)
    {
        this.keepOriginal = keepOriginal;
        return this;
    }

    public CameraImageBuilder setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
        return this;
    }

    public CameraImageBuilder setKeepRatio(boolean keepRatio)
    {
        this.keepRatio = keepRatio;
        return this;
    }

    public boolean isKeepRatio()
    {
        return keepRatio;
    }

    public void build(int ratioType, int viewWidth, int viewHeight)
    {
        long time = System.currentTimeMillis();

        //压缩图片
        decodeScaled();

        //图片是空的就不需要进行其它操作了
        if (scaledWidth == 0 || scaledHeight == 0)
        {
            // Returning here leaves ratio, widthRatio and heightRatio at their earlier values; the
            // scaled sizes are still 0 on a new builder whose data is missing or fails to decode.
            return;
        }

        //2: 1:1 | 1: 4:3 | 0: 16:9
        if (ratioType == 2)
        {
            ratio = 1.0f;
        }
        else if (ratioType == 1)
        {
            ratio = 4.0f / 3.0f;
        }
        else if (ratioType == 0)
        {
            if (fullScreen)
            {
                //全屏模式使用系统的屏幕比例
                screenRatioUsed = true;
                // The full-screen ratio is screen height over width, for example 2340 / 1080 ≈
                // 2.17, and screenRatioUsed stays true on later calls.
                ratio = ShareData.m_screenRealHeight * 1.0f / ShareData.m_screenRealWidth;
            }
            else
            {
                ratio = 16.0f / 9.0f;
            }
        }
        //如果旋转角度不能被180整除，说明是竖着显示的，因此需要屏幕比例
        if (orientation % 180 != 0)
        {
            // Only one of widthRatio and heightRatio is written per call, both as view width over
            // height. When orientation isn't a multiple of 180, such as 90, the inversion turns
            // the 4:3 ratio of 1.333 into 0.75. A ratioType other than 0, 1 or 2 leaves ratio as
            // it was before this step.
            widthRatio = viewWidth * 1.0f / viewHeight;
            ratio = 1.0f / ratio;
        }
        else
        {
            heightRatio = viewWidth * 1.0f / viewHeight;
        }
        LogUtils.logErrorWithTag("CameraData", "CameraData --> build: " + (System.currentTimeMillis() - time));
    }

    public CameraImageBuilder setFullScreen(boolean fullScreen)
    {
        this.fullScreen = fullScreen;
        return this;
    }

    public boolean isScreenRatioUsed()
    {
        return screenRatioUsed;
    }

    public CameraImageBuilder setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
        return this;
    }

    public CameraImageBuilder setTargetSize(int targetSize) {
        this.targetSize = targetSize;
        return this;
    }

    private void decodeScaled()
    {
        byte[] bytes = data;
        // Without data nothing happens, so bitmap and the scaled sizes keep their previous values.
        if (bytes == null || bytes.length <= 0)
        {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // The first decode only fills options.outWidth and outHeight; clearing the flag makes the
        // second decode produce pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inJustDecodeBounds = false;
        width = options.outWidth;
        height = options.outHeight;
        // maxSize is capped at the texture limit, and an unset maxSize becomes that limit when the
        // long side exceeds it: maxSize 0 with a 5000x3000 image and a limit of 4096 gives maxSize
        // 4096.
        if (maxTextureSize > 0 && (maxSize > maxTextureSize || maxSize <= 0 && Math.max(width, height) > maxTextureSize))
        {
            maxSize = maxTextureSize;
        }
        // An unset maxSize (<= 0) skips sampling. The sample size is the largest power of two
        // within the ratio, as BitmapFactory rounds down, doubled while the bitmap would exceed the
        // texture limit: 4000x3000 at 1920 gives 2, and 5000x3000 at 4096 gives 2 rather than 1.
        if (maxSize > 0 && (width > maxSize || height > maxSize))
        {
            float ratioW = width * 1.0f / maxSize;
            float ratioH = height * 1.0f / maxSize;
            float maxRatio = ratioW > ratioH ? ratioW : ratioH;
            int sampleSize = 1;
            while (sampleSize * 2 <= maxRatio || Math.max(width, height) / sampleSize > maxTextureSize)
            {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
        }
        try
        {
            // Exceptions are printed; a null bitmap afterwards ends the method with data kept and
            // the sizes unchanged.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        //bitmap为空说明解码出问题了
        if (bitmap == null)
        {
            return;
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        int tempWidth = width;
        int tempHeight = height;
        // Width and height are swapped for rotations that aren't a multiple of 180, so the scaled
        // sizes describe the image as it will be shown.
        if (rotation % 180 != 0)
        {
            int temp = tempWidth;
            tempWidth = tempHeight;
            tempHeight = temp;
        }
        if (maxSize > 0 && (width > maxSize || height > maxSize))
        {
            // If the decoded bitmap still exceeds maxSize, the longer rotated side is set to
            // maxSize and the other keeps the aspect: 2000x1500 at maxSize 1920 with rotation 90
            // becomes 1500x2000, then 1440x1920.
            float ratio = tempHeight * 1.0f / tempWidth;
            if (tempWidth < tempHeight)
            {
                tempHeight = maxSize;
                tempWidth = Math.round(tempHeight / ratio);
            }
            else
            {
                tempWidth = maxSize;
                tempHeight = Math.round(tempWidth * ratio);
            }
        }
        scaledWidth = tempWidth;
        scaledHeight = tempHeight;
        // Dropped only after a successful decode, which frees the compressed bytes.
        data = null;
    }

    public void release()
    {
        data = null;
        bitmap = null;
    }

    public CameraImageBuilder setFilterParams(FaceFilterData filterData)
    {
        return this;
    }
}
