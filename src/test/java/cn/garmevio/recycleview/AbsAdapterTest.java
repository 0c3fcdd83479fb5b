/*
 * Checks BaseAdapter.UpdateOrder after SetData has swapped in a list shorter than the one the
 * selection was made on. Items are built from plain uris, a selection is left at an index the new
 * list lacks, and the reordered uris are read back by index.
 */
package cn.garmevio.recycleview;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AbsAdapterTest
{
	/**
	 * The smallest ItemInfo subclass: it only sets m_uri, which GetUriByIndex reads back.
	 */
	private static class Item extends AbsDragAdapter.ItemInfo
	{
		Item(int uri) { m_uri = uri; }
	}

	private static List<Item> items(int... uris)
	{
		List<Item> list = new ArrayList<>();
		for(int uri : uris) list.add(new Item(uri));
		return list;
	}

	/** A selection left past the end of a shorter list is not read when the list is reordered. */
	@Test
	public void updateOrderAfterAShorterListKeepsTheNewOrder()
	{
		// The config's hooks are empty and initItem returns null, so no item view is built; only
		// the adapter's list and order logic run.
		BaseAdapter adapter = new BaseAdapter(new AbsConfig()
		{
			@Override public void ClearAll() {}
			@Override public void InitData() {}
		})
		{
			@Override protected BaseItem initItem(Context context) { return null; }
		};
		adapter.SetData(items(1, 2, 3, 4));
		// Index 3 is the last of the four items and is selected without the two flagged side
		// effects.
		adapter.SetSelectByIndex(3, false, false);
		// The new list has two items, so the selection at index 3 is now past its end.
		adapter.SetData(items(5, 6));
		// Moving uri 6 to the front leaves 5 behind it: from [5, 6] the expected order is [6, 5].
		adapter.UpdateOrder(new int[]{6});
		assertEquals(Arrays.asList(6, 5), Arrays.asList(adapter.GetUriByIndex(0), adapter.GetUriByIndex(1)));
	}
}
