/*
 * Checks each ImageEffects operation on a 40x40 solid bitmap, reading one pixel to see which way
 * it moved. The circle blur of BlurEffects is checked on a checkerboard. solid() makes a new
 * bitmap for every call, so no check sees the result of an earlier one.
 */
package com.elnenor.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.blur.BlurEffects;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The adjust tool's operations (job 7), in the order ImageProcessHandler runs them: each slider
 * moves the pixels its way, 0 leaves them, and the radial blur keeps the centre sharp.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageEffectsTest {

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void slidersMovePixelsTheirWay() {
        int grey = Color.rgb(100, 100, 100);
        // Brightness 50 on grey 100 must lift red above 100, while 0 must return the exact grey.
        Bitmap bmp = ImageEffects.applyContrastBrightF(solid(grey), 50f);
        assertTrue(Color.red(bmp.getPixel(5, 5)) > 100);

        bmp = ImageEffects.applyContrastBrightF(solid(grey), 0f);
        assertEquals(grey, bmp.getPixel(5, 5));

        bmp = ImageEffects.applySaturation(solid(Color.rgb(150, 100, 100)), -100);
        int p = bmp.getPixel(5, 5);
        // Saturation -100 on rgb(150,100,100) should give a grey, so red and green must agree
        // within 2 levels of rounding.
        assertEquals(Color.red(p), Color.green(p), 2);

        bmp = ImageEffects.applyWhiteBalance(solid(grey), 50f);
        p = bmp.getPixel(5, 5);
        assertTrue(Color.red(p) > Color.blue(p));

        bmp = ImageEffects.applyDarkenCorner(solid(Color.WHITE), 80f);
        // Corner darkening at 80 on white must leave the corner pixel (0,0) darker than the centre
        // pixel (20,20).
        assertTrue(Color.red(bmp.getPixel(0, 0)) < Color.red(bmp.getPixel(20, 20)));
    }

    @Test
    public void radialBlurKeepsTheCentreSharp() {
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Black and white squares 4 pixels wide: any blur mixes neighbours of opposite
                // colour, so a changed pixel shows that the blur reached it.
                bmp.setPixel(x, y, (x / 4 + y / 4) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        int centre = bmp.getPixel(100, 100);
        int corner = bmp.getPixel(4, 4);
        BlurEffects.setBlurScale(3);
        // The circle is centred at 0.5,0.5, so pixel (100,100) of the 200x200 image sits at its
        // middle and must keep its value, while (4,4) near the corner must change.
        BlurEffects.setCircleBlur(0.5f, 0.5f, 0.2f, 0.1f);
        Bitmap out = BlurEffects.applyCircleBlur(bmp);
        assertEquals(centre, out.getPixel(100, 100));
        assertNotEquals(corner, out.getPixel(4, 4));
    }
}
