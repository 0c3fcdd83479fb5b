/*
 * Checks the crop output of ClipViewFlip on a fixed 400x200 bitmap, left half red and right half
 * blue, which is built again before each test. Each test changes one setting on the view (ratio,
 * rotation or horizontal flip) and reads the result through GetClipBmp. The assertions therefore
 * depend only on that one setting on top of the default full-image crop.
 */
package com.elnenor.edit.clip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import cn.garmevio.display.ClipView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Crop maths of the clip tool (job 4): the crop box follows the chosen ratio, a quarter turn swaps
 * the output's sides, and a horizontal flip mirrors the pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipViewFlipTest {

    private ClipViewFlip clip;
    private Bitmap source;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both callbacks return null; the tests hand the source bitmap to SetImg and GetClipBmp
        // themselves. 720 by 720 is the view size given to the constructor.
        clip = new ClipViewFlip(activity, 720, 720, new ClipView.Callback() {
            @Override
            public Bitmap MakeShowImg(Object info, int w, int h) {
                return null;
            }

            @Override
            public Bitmap MakeOutputImg(Object info, int w, int h) {
                return null;
            }
        });
        // Red where x < 200 and blue from x = 200 on makes a mirror visible: after a horizontal
        // flip the left edge must read blue.
        source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 400; x++) {
                source.setPixel(x, y, x < 200 ? Color.RED : Color.BLUE);
            }
        }
        clip.SetImg(null, source);
    }

    @Test
    public void freeRatioKeepsTheWholeImage() {
        Bitmap out = clip.GetClipBmp(source);
        assertEquals(400, out.getWidth());
        assertEquals(200, out.getHeight());
    }

    @Test
    public void fixedRatioCropsToThatRatio() {
        // A 1:1 box inside a 400x200 image can be at most 200 high, so the square must come out
        // 200x200.
        clip.SetClipWHScale(1f);
        Bitmap square = clip.GetClipBmp(source);
        assertEquals(square.getWidth(), square.getHeight());
        assertEquals(200, square.getHeight());

        clip.SetClipWHScale(16f / 9f);
        Bitmap wide = clip.GetClipBmp(source);
        // 16/9 is about 1.778, and the 0.02 tolerance allows for sides rounded to whole pixels;
        // for example, 356x200 gives 1.78.
        assertEquals(16f / 9f, wide.getWidth() / (float) wide.getHeight(), 0.02f);
    }

    @Test
    public void quarterTurnSwapsSides() {
        clip.Rotate(90);
        Bitmap turned = clip.GetClipBmp(source);
        // After a quarter turn the 400x200 crop should come out about 200x400, twice as high as
        // wide, and 1.8 leaves room for rounding. The message shows the actual size on failure.
        assertTrue(turned.getWidth() + "x" + turned.getHeight(), turned.getHeight() > 1.8f * turned.getWidth());
    }

    @Test
    public void horizontalFlipMirrors() {
        clip.FlipH();
        Bitmap flipped = clip.GetClipBmp(source);
        // Sampling 10 pixels in from each edge, at mid-height, keeps each check well inside one
        // colour half.
        assertEquals(Color.BLUE, flipped.getPixel(10, flipped.getHeight() / 2));
        assertEquals(Color.RED, flipped.getPixel(flipped.getWidth() - 10, flipped.getHeight() / 2));
    }
}
