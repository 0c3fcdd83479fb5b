/*
 * Checks the size rules used for export and transcode. A side is rounded down to a multiple of 16
 * and never goes below 16. A source larger than the encoder's biggest frame is scaled down into
 * it, keeping its orientation and aspect ratio, and is then aligned.
 */
package app.video.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Export and transcode sizes: aligned to 16, scaled into the encoder's largest frame. */
@RunWith(RobolectricTestRunner.class)
public class EncoderSizeSelectorTest {

    @Test
    public void alignSizeRoundsDownToSixteenAndNeverBelowIt() {
        // 540 / 16 is 33.75, so it rounds down to 33 * 16 = 528. 720 is already a multiple of 16,
        // and 5 is raised to the floor of 16.
        assertEquals(528, EncoderSizeSelector.alignSize(540));
        assertEquals(720, EncoderSizeSelector.alignSize(720));
        assertEquals(16, EncoderSizeSelector.alignSize(5));
    }

    @Test
    public void selectScalesLargeSourcesIntoTheEncoderKeepingOrientationAndRatio() {
        // no encoder listed: the largest frame is 1920x1080, either way round
        assertArrayEquals(new int[]{1920, 1072}, EncoderSizeSelector.select(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160, 0));
        // A portrait source, here with rotation 90, keeps the long side vertical, so the same
        // scaling gives 1072x1920.
        assertArrayEquals(new int[]{1072, 1920}, EncoderSizeSelector.select(MediaFormat.MIMETYPE_VIDEO_AVC, 2160, 3840, 90));
        // a source that fits is only aligned
        assertArrayEquals(new int[]{1280, 720}, EncoderSizeSelector.select(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720, 0));
    }
}
