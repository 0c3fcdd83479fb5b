package app.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.File;

/**
 * Helper class for display options and information gathering.
 */
public class DisplayUtils {

    // Screen properties as gathered from WindowManager.
    public static int mScreenSize;
    public static float mDensity;

    /**
     * Display size is measured with the smaller side of device
     *
     * @param activity from which to get display information.
     */
    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        int width = display.getWidth();
        int height = display.getHeight();
        // The shorter side is kept so the value does not depend on orientation: a 1080x1920
        // display gives 1080.
        mScreenSize = width < height ? width : height;
        mDensity = metrics.density;
        int densityDpi = metrics.densityDpi;
    }

    /**
     * Get the phone's external storage path
     */
    public static String getExternalPath() {
        File dir = Environment.getExternalStorageDirectory();
        // An empty string is returned instead of null when no external storage directory is
        // reported.
        return dir == null ?  "" : dir.getPath();
    }


    /**
     * This method converts half of the given dp value to pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent px equivalent to half of dp depending on device density
     */
    public static int dpToPx(int dp) {
        // Halves dp, scales by density and rounds to nearest by adding 0.5 before truncating: dp
        // 10 at density 3.0 gives 15. mDensity is 0 until initScreen runs, so every result is 0
        // before that.
        return (int) ((dp/2f) * mDensity + 0.5f);
    }


    /**
     * This method scales given bitmap according measurements into target size while
     * preserving its aspect ratios.
     *
     * @param bitmap to scale
     * @return scaled bitmap image.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetSize) {
        // A bitmap can report no config, so ARGB_8888 is used to give createBitmap a usable one.
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        return scaleBitmap(bitmap, targetSize, config, false);
    }

    /**
     * This method scales given bitmap according measurements into target size while
     * preserving its aspect ratios.
     *
     * @param bitmap to scale
     * @param keepSmaller flag to enable keeping smaller size bitmaps untouched (unscaled)
     * @return scaled bitmap image.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int targetSize, boolean keepSmaller) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        return scaleBitmap(bitmap, targetSize, config, keepSmaller);
    }

    /**
     * This method scales given bitmap according measurements into target size while
     * preserving its aspect ratios.
     *
     * @param bitmap scale
     * @param keepSmaller flag to enable keeping smaller size bitmaps untouched (unscaled)
     * @return scaled bitmap image.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize, Bitmap.Config config, boolean keepSmaller){
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        if (keepSmaller) {
            // Only when both sides are below maxSize; a side equal to maxSize still triggers a
            // redraw.
            if (width < maxSize && height < maxSize) return bitmap;    // Returns non-scaled bitmap
        }

        float initAspect = ((float) width)/ height;


        int targetWidth;
        int targetHeight;
        // The longer side becomes maxSize and the other keeps the ratio, truncated: 3000x2000 with
        // maxSize 1440 gives 1440x960.
        if (initAspect < 1) {   // Vertical aspect
            targetHeight = maxSize;
            targetWidth = (int) (maxSize * initAspect);
        } else {                // Horizontal aspect
            targetHeight = (int) (maxSize / initAspect);
            targetWidth = maxSize;
        }

        return resizeBitmap(bitmap, targetWidth, targetHeight, config);
    }

    public static Bitmap resizeBitmap(Bitmap original, int width, int height, Bitmap.Config config) {
        // Very thin sources can truncate to 0, and createBitmap rejects zero sizes, so both sides
        // are kept at least 1.
        if (width < 1) {
            width = 1;
        }
        if (height < 1) {
            height = 1;
        }
        Bitmap resized = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(resized);
        // Enables anti-aliasing and bitmap filtering for the drawBitmap below, which smooths the
        // rescaled result.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // A null source rect stretches the whole original into the destination, so proportions
        // follow the width and height passed in.
        canvas.drawBitmap(original,
                null,
                new Rect(0, 0, width, height),
                null);
        return resized;
    }



    /**
     * Scales size of elements to current screen size.
     *
     * @param originSize size of a object on view (height or width)
     * @return scaled size to current screen
     */
    public static int scaleSize(int originSize) {
        // Uses dimensions of phone's display
        // as a trigger for scaling
        return originSize * mScreenSize / 480 ;
    }

    /**
     * Shorter screen side in pixels; 0 until initScreen has run.
     */
    public static int getScreenSize() {
        return mScreenSize;
    }

}
