/*
 * Checks ScreenRatio's mask rectangles and its ratio snapping against a fixed portrait screen.
 * setUp saves the three shared screen values from ShareData, then overwrites them, and sets
 * ScreenRatio's default ratio, layout mode and rotation before each test. tearDown puts back only
 * the three screen values, so other tests in the same process see the real screen again.
 */
package app.camera;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import cn.garmevio.tianutils.ShareData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The preview masks for the ratios the head bar offers, on a 1080 x 1920 screen without a notch:
 * the preview sits under the top bar and the mask covers the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenRatioTest {

    /**
     * Hold the ShareData values as they were before setUp overwrote them, for tearDown to restore.
     */
    private int width, height;
    private boolean notch;

    @Before
    public void setUp() {
        width = ShareData.m_screenRealWidth;
        height = ShareData.m_screenRealHeight;
        notch = ShareData.m_HasNotch;
        ShareData.m_screenRealWidth = 1080;
        ShareData.m_screenRealHeight = 1920;
        ShareData.m_HasNotch = false;
        // Set after the screen size so that every getMaskRect call below starts from the 4:3
        // default, layout mode 1 and rotation 0.
        ScreenRatio.setDefaultRatio(4.0f / 3);
        ScreenRatio.setLayoutMode(1);
        ScreenRatio.setRotation(0);
    }

    @After
    public void tearDown() {
        ShareData.m_screenRealWidth = width;
        ShareData.m_screenRealHeight = height;
        ShareData.m_HasNotch = notch;
    }

    @Test
    public void threeByFourFillsTheWidthFromTheTop() {
        // 1080 wide times 4/3 gives a height of 1440, and the mask starts at the top edge.
        assertEquals(new Rect(0, 0, 1080, 1440), ScreenRatio.getMaskRect(4.0f / 3));
    }

    @Test
    public void squareIsCentredInTheThreeByFourArea() {
        // (4/3 - 1) / 2 of the width above it: 180 px, then a 1080 px square
        assertEquals(new Rect(0, 180, 1080, 1260), ScreenRatio.getMaskRect(1.0f));
    }

    @Test
    public void nineBySixteenTakesTheWholeScreen() {
        // 1080 times 16/9 is 1920, which is exactly the screen height, so the rectangle covers the
        // whole screen.
        assertEquals(new Rect(0, 0, 1080, 1920), ScreenRatio.getMaskRect(16.0f / 9));
    }

    @Test
    public void ratiosNearNineBySixteenSnapToIt() {
        // A delta of 0 demands exact float equality: 0.5620 is close enough to 9/16 to be replaced
        // by 0.5625, while 0.56 comes back unchanged.
        assertEquals(0.5625f, ScreenRatio.snapRatio(0.5620f), 0f);
        assertEquals(0.56f, ScreenRatio.snapRatio(0.56f), 0f);
    }
}
