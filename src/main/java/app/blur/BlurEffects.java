/*
 * Applies a linear or a circular blur to an Android bitmap, using settings held in static fields
 * that every caller shares. The setters store centres and radii as fractions of the image size.
 * Each apply method turns them into pixels at call time, derives a blur size from the longer side
 * and passes the bitmap to GaussBlur2019. Because the settings are static, a set call must come
 * before the matching apply, and it affects every later apply.
 */
package app.blur;

import android.graphics.Bitmap;

import com.elnenor.blur.GaussBlur2019;

public class BlurEffects {
    /**
     * Centre position as fractions of width (X) and height (Y).
     */
    protected static float linearCenterX = 0.5f;
    protected static float linearCenterY = 0.5f;
    /**
     * Fractions of the bitmap height, not of the width.
     */
    protected static float linearInnerRadius = 0.2f;
    protected static float linearOuterRadius = 0.2f;
    protected static float linearAngle = 0.0f;
    /**
     * Radius and feather below are fractions of the shorter side.
     */
    protected static float s_CircleCenterX = 0.5f;
    protected static float s_CircleCenterY = 0.5f;
    protected static float s_CircleRadius = 0.2f;
    protected static float s_CircleFeather = 0.2f;
    protected static int blurScale = 3;
    protected static int blurMode = 2;

    public static void reset(){
         linearInnerRadius = 0.2f;
        linearOuterRadius = 0.2f;
         linearAngle = 0.0f;
         s_CircleCenterX = 0.5f;
         s_CircleCenterY = 0.5f;
         s_CircleRadius = 0.2f;
         s_CircleFeather = 0.2f;
        blurScale = 3;
        blurMode = 2;
    }

    public static void setBlurMode(int blurMode) {
        BlurEffects.blurMode = blurMode;
    }

    public static void setLinearBlur(float centerX, float centerY, float innerRadius, float outerRadius, float angle){
        linearCenterX = centerX;
        linearCenterY = centerY;
        linearInnerRadius = innerRadius;
        linearOuterRadius = outerRadius;
        linearAngle = angle;
    }

    public static Bitmap applyLinearBlur(Bitmap currentBitmap){
        // A null bitmap, or both radii at zero, returns the input unblurred.
        if ((currentBitmap != null) && (linearOuterRadius != 0 || linearInnerRadius != 0)){
            // Input that is immutable or not ARGB_8888 is replaced by a mutable ARGB_8888 copy, so
            // the caller's bitmap stays as it was. Any other input is passed on itself.
            if (!currentBitmap.isMutable() || currentBitmap.getConfig() != Bitmap.Config.ARGB_8888){
                currentBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            int sW = currentBitmap.getWidth();
            int sH = currentBitmap.getHeight();

            // The multiplication comes before the integer division. For 1920x1080 with blurScale 3
            // this gives 3*1920/480 = 12. A longer side under 160 gives 0.
            int blurSize = (sW > sH ? sW : sH);
            // 处理不同分辨率 引入关键参数（blurScale） 来控制
            blurSize = blurScale * blurSize / 480;

            int pointX = (int) (sW * linearCenterX);
            int pointY = (int) (sH * linearCenterY);
            // With height 1080 and 0.2, the radius is 216 pixels.
            int outerRadius = (int) (linearOuterRadius * (sH));
            int innerRadius = (int) (linearInnerRadius * (sH));


            GaussBlur2019.linearBlur(currentBitmap, outerRadius, innerRadius, linearAngle, pointX, pointY, 5, blurSize);
        }

        return currentBitmap;
    }

    public static void setCircleBlur(float centerX, float centerY, float radius, float feather){
        s_CircleCenterX = centerX;
        s_CircleCenterY = centerY;
        s_CircleRadius = radius;
        s_CircleFeather = feather;
    }

    public static void setBlurScale(int scale) {
        blurScale = scale;
    }

    public static Bitmap applyCircleBlur(Bitmap currentBitmap){
        if ((currentBitmap != null) && (s_CircleRadius != 0 || s_CircleFeather != 0)){
            if (!currentBitmap.isMutable() || currentBitmap.getConfig() != Bitmap.Config.ARGB_8888){
                currentBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            int sW = currentBitmap.getWidth();
            int sH = currentBitmap.getHeight();
            int blurSize = sW > sH ? sW : sH;
            // 处理不同分辨率 引入关键参数（blurScale） 来控制
            blurSize = blurScale * blurSize / 480;

            // For 1920x1080 with radius 0.2 and feather 0.2, nBlurRadius is 216 and nLinearRadius
            // is 216+216 = 432.
            float base = (sW < sH ? sW : sH);
            int nBlurRadius = (int)(s_CircleRadius * base);
            int nLinearRadius = nBlurRadius + (int)(s_CircleFeather * base);
            int pointX = (int) (sW * s_CircleCenterX);
            int pointY = (int) (sH * s_CircleCenterY);

            GaussBlur2019.circleBlur(currentBitmap, nBlurRadius, nLinearRadius, pointX, pointY, 5, blurSize);
        }

        return currentBitmap;
    }
}
