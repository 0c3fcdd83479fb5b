/*
 * Checks that the line panel copes when asked to flip to an index its list does not hold. The
 * panel is sized to a 1080 by 1920 screen and given one line, then flipped to index 1 forward and
 * then backward. Each flip is given a second of main-looper time to end, and index 0 is then
 * flipped to check that the panel still accepts a flip.
 */
package app.line.theme.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elnenor.resource2.BelriNorRes;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garmevio.tianutils.ShareData;

/** The line panel's 3D flip between a line's two faces. */
@RunWith(RobolectricTestRunner.class)
public class BelriNorPanelTest {

    @Test
    public void flipsToAnIndexTheListDoesNotHoldEndAndLeaveTheNextFlipFree() {
        // The static screen size is set before the panel is built, and it matches the exact
        // measure and layout size used below.
        ShareData.m_screenRealWidth = 1080;
        ShareData.m_screenRealHeight = 1920;
        BelriNorPanel panel = new BelriNorPanel(RuntimeEnvironment.getApplication());
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 1920);
        ArrayList<BelriNorRes> lines = new ArrayList<>();
        lines.add(new BelriNorRes());
        // The list holds only index 0, so index 1 below lies one past its end.
        panel.setData(lines);

        // index 1 is past the one line: forward, then backward
        assertTrue(panel.flipTo(1, true));
        // A second of looper time lets the flip's animation run out, so the next flipTo does not
        // start while a flip is still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(panel.flipTo(1, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Index 0 is the one real line, so this flip reaches an existing item after the two flips
        // past the end.
        assertTrue(panel.flipTo(0, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the forward flip the line's mode field reads 1, which shows that the flip ran
        // through to this line.
        assertEquals(1, lines.get(0).mode);
    }
}
