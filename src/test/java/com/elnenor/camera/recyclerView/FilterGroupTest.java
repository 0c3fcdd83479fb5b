/*
 * Checks that a filter theme's group head marked NEW shows its badge. The item info is built with
 * two uris, no resources, two names and a colour, and then bound to a FilterGroup at position 3.
 * The badge is read from the group's private newBadge field.
 */
package com.elnenor.camera.recyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The head of a filter theme in the camera's filter list. */
@RunWith(RobolectricTestRunner.class)
public class FilterGroupTest {

    @Test
    public void aNewThemeShowsTheNewBadge() {
        FilterAdapter.ItemInfo info = new FilterAdapter.ItemInfo();
        // Two uris with two names, and an Object array of the same length with null entries. The
        // last argument is an ARGB colour.
        info.setData(new int[]{7, 21}, new Object[2], new String[]{"Film", "F1"}, null, 0xFF336699);
        info.m_style = FilterAdapter.ItemInfo.Style.NEW;
        FilterGroup group = new FilterGroup(RuntimeEnvironment.getApplication(), new RecyclerConfig());
        group.SetData(info, 3);
        // newBadge is private, so it is read by reflection.
        ImageView badge = ReflectionHelpers.getField(group, "newBadge");
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge must be visible and must also have an image set.
        assertNotNull(badge.getDrawable());
    }
}
