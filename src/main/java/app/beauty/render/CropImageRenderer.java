/*
 * Builds a texture matrix at each loadImage from the image's rotation, its flip mode and the
 * output size last given to setSize, and draw applies that matrix to the loaded texture. setSize
 * must come before loadImage; otherwise the sizes are still 0, the matrix stays identity and the
 * image is drawn uncropped.
 */
package app.beauty.render;

import android.content.Context;
import android.opengl.Matrix;

import com.elnenor.image.ImageData;
import com.elnenor.image.TextureFilter;

/**
 * Draws an image so that it fills the output (scale mode 1): the image keeps its aspect ratio and
 * the part that sticks out is cut off evenly on both sides.
 */
public class CropImageRenderer extends TextureFilter {
    private final float[] cropMatrix = new float[16];
    private int outWidth;
    private int outHeight;

    public CropImageRenderer(Context context) {
        super(context);
        Matrix.setIdentityM(cropMatrix, 0);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        outWidth = width;
        outHeight = height;
    }

    @Override
    public void loadImage(ImageData image) {
        super.loadImage(image);
        Matrix.setIdentityM(cropMatrix, 0);
        // A 90 or 270 degree rotation swaps width and height before the ratios are compared.
        boolean sideways = image.rotation % 180 != 0;
        float imageWidth = sideways ? image.height : image.width;
        float imageHeight = sideways ? image.width : image.height;
        if (imageWidth <= 0 || imageHeight <= 0 || outWidth <= 0 || outHeight <= 0) {
            return;
        }
        float imageRatio = imageWidth / imageHeight;
        float outRatio = (float) outWidth / outHeight;
        float scaleX = 1f;
        float scaleY = 1f;
        // Example: a 3000x4000 image drawn into 1080x1920 gives 0.75 against 0.5625, so scaleX =
        // 0.5625 / 0.75 = 0.75 and a quarter of the width is cut, an eighth on each side.
        if (imageRatio > outRatio) {
            scaleX = outRatio / imageRatio;
        } else {
            scaleY = imageRatio / outRatio;
        }
        // Matrix calls post-multiply, so a point is moved by -0.5 first, then flipped, scaled,
        // rotated and moved back; every step therefore happens about the centre (0.5, 0.5).
        Matrix.translateM(cropMatrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(cropMatrix, 0, image.rotation, 0, 0, 1);
        Matrix.scaleM(cropMatrix, 0, scaleX, scaleY, 1f);
        if (image.flipMode == 1 || image.flipMode == 3) {
            Matrix.scaleM(cropMatrix, 0, -1f, 1f, 1f);
        }
        if (image.flipMode == 2 || image.flipMode == 3) {
            Matrix.scaleM(cropMatrix, 0, 1f, -1f, 1f);
        }
        Matrix.translateM(cropMatrix, 0, -0.5f, -0.5f, 0);
    }

    @Override
    public void draw() {
        drawTexture(getTextureId(), cropMatrix);
    }
}
