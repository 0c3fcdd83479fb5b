/*
 * Checks CameraConfig.computePreviewSize, which takes a height/width ratio, a maximum width and
 * height, a front-camera flag and a model string, and returns {width, height}. The tests set the
 * shared static screen width in ShareData and restore the previous value afterwards.
 */
package app.camera;

import static org.junit.Assert.assertArrayEquals;

import cn.garmevio.tianutils.ShareData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The preview size chosen for a ratio (height / width) and camera on a 1080-wide screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraConfigTest {

    private int width;

    @Before
    public void setUp() {
        width = ShareData.m_screenWidth;
        // Static global state, saved in setUp so tearDown can put it back for other tests.
        ShareData.m_screenWidth = 1080;
    }

    @After
    public void tearDown() {
        ShareData.m_screenWidth = width;
    }

    @Test
    public void backAndFrontCamerasScaleThreeByFourByTheirOwnTables() {
        // back camera, 1080 wide: scale 0.62222 -> 672 x 896
        assertArrayEquals(new int[]{672, 896}, CameraConfig.computePreviewSize(4.0f / 3, 0, 0, false, ""));
        // front camera, 1080 wide: scale 0.66666 -> 720 x 960
        assertArrayEquals(new int[]{720, 960}, CameraConfig.computePreviewSize(4.0f / 3, 0, 0, true, ""));
    }

    @Test
    public void anOtherRatioShrinksToMultiplesOfSixteenWithinTheBucket() {
        // 1:2 on 1080: the 960 bucket, so 960 x 1920 (both multiples of 16)
        assertArrayEquals(new int[]{960, 1920}, CameraConfig.computePreviewSize(2.0f, 0, 0, false, ""));
        // a maximum narrower than the bucket wins: 720 wide gives 720 x 1440
        assertArrayEquals(new int[]{720, 1440}, CameraConfig.computePreviewSize(2.0f, 720, 2000, false, ""));
    }

    @Test
    public void theListedModelGetsItsOwnSixteenByNineSize() {
        ShareData.m_screenWidth = 720;
        // 720 wide is the 600 bucket: 0.75 normally, 0.75555 and ratio 1.7647 for 1501_M02
        assertArrayEquals(new int[]{540, 960}, CameraConfig.computePreviewSize(16.0f / 9, 0, 0, false, ""));
        // 0.75555 x 720 gives 544, and 544 x 1.7647 gives about 960.
        assertArrayEquals(new int[]{544, 960}, CameraConfig.computePreviewSize(16.0f / 9, 0, 0, false, "1501_M02"));
    }
}
