/*
 * Runs BlurEffects' circle and linear blurs on a 96 x 96 bitmap of one-pixel black and white
 * vertical stripes. Any blur there mixes neighbours into grey, while an untouched pixel stays pure
 * black or white. BlurEffects keeps its settings statically, so tearDown resets them after every
 * test.
 */
package app.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's tilt-shift blurs: the area inside the radius stays sharp, the rest is blurred.
 */
@RunWith(RobolectricTestRunner.class)
public class BlurEffectsTest {

    private static Bitmap stripes() {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                // Even columns are black and odd ones are white, so column 48 is black and column
                // 49 white.
                bitmap.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    @After
    public void tearDown() {
        BlurEffects.reset();
    }

    @Test
    public void circleBlurKeepsTheCentreSharpAndBlursTheEdge() {
        // The centre (0.5, 0.5) maps to pixel 48 on a 96-pixel side, which the next two checks
        // sample.
        BlurEffects.setCircleBlur(0.5f, 0.5f, 0.2f, 0.1f);
        Bitmap result = BlurEffects.applyCircleBlur(stripes());
        assertEquals(Color.BLACK, result.getPixel(48, 48));
        assertEquals(Color.WHITE, result.getPixel(49, 48));
        // Far from the centre the stripes melt into grey.
        assertNotEquals(Color.BLACK, result.getPixel(2, 2));
        assertNotEquals(Color.WHITE, result.getPixel(3, 2));
    }

    @Test
    public void linearBlurKeepsTheBandSharp() {
        // The band is centred at y 0.5, so (10, 48) lies inside it and (10, 2) near the top edge
        // lies outside.
        BlurEffects.setLinearBlur(0.5f, 0.5f, 0.1f, 0.1f, 0f);
        Bitmap result = BlurEffects.applyLinearBlur(stripes());
        assertEquals(Color.BLACK, result.getPixel(10, 48));
        assertNotEquals(Color.BLACK, result.getPixel(10, 2));
    }

    @Test
    public void noRadiusLeavesTheBitmapAsItIs() {
        BlurEffects.setCircleBlur(0.5f, 0.5f, 0f, 0f);
        Bitmap source = stripes();
        Bitmap result = BlurEffects.applyCircleBlur(source);
        // With a zero radius the result must equal the source and keep its stripes even at the
        // corner.
        assertEquals(source, result);
        assertEquals(Color.BLACK, result.getPixel(2, 2));
    }
}
