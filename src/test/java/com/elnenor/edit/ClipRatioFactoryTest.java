/*
 * Robolectric test of ClipRatioFactory's crop ratio list. The list has 8 entries: the first is
 * "Free" with ratio -1, and each later label "w:h" must give a ratio equal to w/h. Each entry must
 * also have different selected and unselected icons.
 */
package com.elnenor.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elnenor.edit.textstyle.TextStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The crop ratios: each entry's ratio is its label's width / height ("Free" is -1), with a
 * selected and a normal icon of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipRatioFactoryTest {

    @Test
    public void ratiosMatchTheirLabels() {
        ArrayList<TextStyle> ratios = ClipRatioFactory.getClipRatios();
        assertEquals(8, ratios.size());
        assertEquals("Free", ratios.get(0).getLabel());
        assertEquals(-1f, ratios.get(0).getRatio(), 0f);
        // For a label such as "16:9", split gives 16 and 9, so the ratio must be within 1e-4 of
        // 1.7778. A label without a colon would throw ArrayIndexOutOfBoundsException.
        for (TextStyle t : ratios.subList(1, ratios.size())) {
            String[] wh = t.getLabel().split(":");
            assertEquals(t.getLabel(), Float.parseFloat(wh[0]) / Float.parseFloat(wh[1]), t.getRatio(), 1e-4f);
            assertNotEquals(t.getUnselectedIconRes(), t.getSelectedIconRes());
        }
    }
}
