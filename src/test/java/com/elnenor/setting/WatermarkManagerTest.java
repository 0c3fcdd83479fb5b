/*
 * Both tests use the shared instance from getInstance. The first checks indexOfId and findById
 * against the fixed order. The second shows that reset empties the instance it is called on and
 * makes the next getInstance build a new one with all 13 items again.
 */
package com.elnenor.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Watermark ids are not list positions: 12 first, 14, 15, then 3 to 11, and the hidden 13 last. */
public class WatermarkManagerTest
{
	@Test
	public void idsMapToTheirPositionsAndTheHiddenItemStaysFindable()
	{
		WatermarkManager m = WatermarkManager.getInstance();
		assertEquals(13, m.getItems().size());
		assertEquals(0, m.indexOfId(12));
		assertEquals(1, m.indexOfId(14));
		assertEquals(3, m.indexOfId(3));
		assertEquals(11, m.indexOfId(11));
		assertEquals(12, m.indexOfId(13));
		assertFalse(m.findById(13).isVisible());
		assertTrue(m.findById(12).isVisible());
		// Ids not in the list give -1 from indexOfId and null from findById.
		assertEquals(-1, m.indexOfId(1));
		assertNull(m.findById(0));
		// findById returns the very object held in getItems, not an equal copy.
		assertSame(m.getItems().get(m.indexOfId(7)), m.findById(7));
	}

	@Test
	public void resetBuildsAFreshList()
	{
		// After reset a caller still holding the old reference sees an empty list, while
		// getInstance hands out a different, full object.
		WatermarkManager old = WatermarkManager.getInstance();
		old.reset();
		assertTrue(old.getItems().isEmpty());
		WatermarkManager fresh = WatermarkManager.getInstance();
		assertNotSame(old, fresh);
		assertEquals(13, fresh.getItems().size());
	}
}
