/*
 * Decodes JPEG bytes into a bitmap that is downsampled, rotated, optionally mirrored and cropped
 * to a target aspect ratio; encodeJpg re-encodes the result at a given quality. decodeBitmap first
 * reads the image bounds and picks an integer sample size from the longer side and maxSize. It
 * then decodes, applies rotation and the horizontal flip through one matrix, and crops along the
 * longer side starting at offset times that side. Null input, failed decodes and recycled bitmaps
 * give null.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.garmevio.imagecore.ImageUtils;

public class ShapeProvider {
    /**
     * targetSize is passed through as decodeBitmap's maxSize.
     */
    public static byte[] encodeJpg(byte[] jpgData, boolean mirror, int degrees, float ratio, float offset, int targetSize, int quality) {
        Bitmap bitmap = decodeBitmap(jpgData, mirror, degrees, ratio, offset, targetSize);

        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        } else {
            return ImageUtils.JpgEncode(bitmap, quality);
        }
    }

    public static Bitmap decodeBitmap(byte[] jpgData, boolean mirror, int degrees, float ratio, float offset, int maxSize) {
        int sampleDiv;
        int bufferSize;
        if (jpgData == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length, options);
        options.inJustDecodeBounds = false;
        int targetSize = Math.max(options.outWidth, options.outHeight);
        float imageRatio = 1.0f * options.outHeight / options.outWidth;
        if (ratio > (imageRatio < 1.0f ? 1 / imageRatio : imageRatio)) {
            targetSize = Math.max(options.outWidth, options.outHeight);
            if (maxSize == -1) {
                maxSize = targetSize;
            }
            sampleDiv = targetSize / maxSize;
            if(sampleDiv <= 0)
            {
                sampleDiv = 1;
            }
            bufferSize = options.outWidth / sampleDiv * (options.outHeight / sampleDiv) * 4;
            if ((float) bufferSize > Runtime.getRuntime().maxMemory() * 0.25f) {
                targetSize = Math.max(options.outWidth, options.outHeight);
            }
        }
        // -1 keeps full resolution; maxSize must be positive otherwise, since 0 divides by zero
        // below.
        if (maxSize == -1) {
            maxSize = targetSize;
        }
        if (targetSize > maxSize) {
            // Integer division: a longest side of 4000 with maxSize 1500 gives 2 (2000 px, still
            // above maxSize), and with maxSize 3000 gives 1.
            options.inSampleSize = targetSize / maxSize;
        }
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = ImageUtils.DecodeJpg(jpgData, options.inSampleSize);
        if (decoded == null || decoded.isRecycled()) {
            return null;
        }
        {
            Matrix matrix = new Matrix();
                // Rotation comes first, then the flip, so mirroring acts on the rotated image.
                matrix.postRotate(degrees);
                if(mirror)
                {
                    matrix.postScale(-1, 1);
                }
            Bitmap rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
            if (rotated != null && !rotated.isRecycled()) {
                int width = rotated.getWidth();
                int height = rotated.getHeight();
                int x = 0;
                int y = 0;
                targetSize = height;
                int nextWidth = width;
                float aspect = 1;
                // The crop runs along the longer side with length shorter side × ratio. Example:
                // 3000 × 4000 with ratio 1 and offset 0.125 gives y = 500 and a 3000 × 3000 crop.
                if (height > width) {
                    aspect = 1.0f * height / width;
                    y = Math.round((float) height * offset);
                    targetSize = Math.round((float) width * ratio);
                } else if (height < width) {
                    aspect = 1.0f * width / height;
                    x = Math.round((float) width * offset);
                    nextWidth = Math.round((float) height * ratio);
                }
                // An exact aspect match returns the rotated bitmap uncropped.
                if (aspect != ratio) {
                    // Origins past the edge fall back to 0, and sizes are trimmed to stay inside
                    // the bitmap.
                    if (x > rotated.getWidth()) {
                        x = 0;
                    }
                    if (y > rotated.getHeight()) {
                        y = 0;
                    }
                    Bitmap cropped = Bitmap.createBitmap(rotated, x, y,
                            x + nextWidth > rotated.getWidth() ? rotated.getWidth() - x : nextWidth,
                            y + targetSize > rotated.getHeight() ? rotated.getHeight() - y : targetSize);
                    // createBitmap can return its source when the region covers all of it, so the
                    // source is recycled only when a distinct bitmap comes back.
                    if (rotated != null && !rotated.isRecycled() && rotated != cropped) {
                        rotated.recycle();
                    }
                    return cropped;
                }
                return rotated;
            }
        }
        return null;
    }

}
