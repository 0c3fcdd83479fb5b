/*
 * Draws SegmentProgressView into a Robolectric canvas and reads back the lines it drew to check
 * where the segments lie. Progress values are fractions of the bar: on a 900-pixel bar, 0.3 and
 * 0.2 give 270 and 180 pixels, drawn as 0..270 and 270..450. The animated add and remove each get
 * 300 ms of main-looper time before drawing.
 */
package com.elnenor.camera.video.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.time.Duration;

import cn.garmevio.tianutils.ShareData;

/**
 * The segment bar under the shutter: each recorded segment is a stretch of line, its share of the
 * bar's width, laid end to end; a new segment grows in and the deleted one shrinks away.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentProgressViewTest {
    private static final int WIDTH = 900;

    /** The drawn segments as {start, end} x pairs. */
    private static float[] segments(SegmentProgressView view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        ShadowLegacyCanvas shadow = Shadow.extract(canvas);
        // Each recorded line gives its start and stop x, so the array is twice the line count.
        float[] ends = new float[shadow.getLinePaintHistoryCount() * 2];
        for (int i = 0; i < shadow.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent line = shadow.getDrawnLine(i);
            ends[2 * i] = line.startX;
            ends[2 * i + 1] = line.stopX;
        }
        return ends;
    }

    @Test
    public void segmentsAddUpAlongTheBarAndTheLastOneCanBeTakenAway() {
        ShareData.m_screenRealWidth = 1080;
        Context context = RuntimeEnvironment.getApplication();
        SegmentProgressView view = new SegmentProgressView(context, WIDTH, 40);
        // Measured and laid out at 900 by 40 so that draw has a width to split.
        view.measure(0, 0);
        view.layout(0, 0, WIDTH, 40);

        view.addProgress(0.3f, false, 0);
        // The second add is animated; 300 ms of looper time lets it grow to its full 180 pixels.
        view.addProgress(0.2f, true, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        float[] two = segments(view);
        assertEquals(4, two.length);
        assertEquals(0, two[0], 0.5f);
        assertEquals(270, two[1], 0.5f);
        assertEquals(270, two[2], 0.5f);
        assertEquals(450, two[3], 0.5f);

        // The animated removal shrinks 270..450 away, leaving the single 0..270 line.
        view.removeLast(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        float[] one = segments(view);
        assertEquals(2, one.length);
        assertEquals(270, one[1], 0.5f);
    }
}
