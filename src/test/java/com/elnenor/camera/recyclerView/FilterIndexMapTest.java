/*
 * Builds FilterIndexMap from a hand-made adapter list and checks the flat swipe index. The
 * original sits at position 0 with uri 0, then each theme's filters follow in order; the first uri
 * of every theme is its own entry and gets no position. So theme(7, 21, 22) adds 21 and 22,
 * theme(8) adds nothing, and theme(9, 31) adds 31.
 */
package com.elnenor.camera.recyclerView;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;

/**
 * The swipe order of the filters: the original first, then every filter of every theme, with the
 * dark/blur head, the themes to download and the shop entry left out.
 */
public class FilterIndexMapTest {

    private static FilterAdapter.ItemInfo theme(int... uris) {
        FilterAdapter.ItemInfo info = new FilterAdapter.ItemInfo();
        // The first uri is the theme's own and the rest are its filters; the other arrays are
        // empty but of the same length.
        info.setData(uris, new Object[uris.length], new String[uris.length], null, 0);
        return info;
    }

    private static ArrayList<FilterAdapter.ItemInfo> list() {
        // The head, recommend and download entries carry no filters, so only the original and the
        // three themes add positions.
        ArrayList<FilterAdapter.ItemInfo> items = new ArrayList<>();
        items.add(new FilterAdapter.HeadItemInfo());
        items.add(new FilterAdapter.OriginalItemInfo());
        items.add(new FilterAdapter.RecommendItemInfo());
        items.add(theme(7, 21, 22));
        items.add(theme(8));
        items.add(theme(9, 31));
        items.add(new FilterAdapter.DownloadItemInfo());
        return items;
    }

    @Test
    public void positionsRunOverTheOriginalAndEachThemesFilters() {
        FilterIndexMap map = new FilterIndexMap();
        map.buildIndex(list());
        assertEquals(4, map.size());
        assertEquals(0, map.getUriAt(0));
        assertEquals(21, map.getUriAt(1));
        assertEquals(22, map.getUriAt(2));
        assertEquals(31, map.getUriAt(3));
        // Positions out of range on either side give -1 rather than throwing.
        assertEquals(-1, map.getUriAt(4));
        assertEquals(-1, map.getUriAt(-1));
        assertEquals(2, map.indexOfUri(22));
    }

    @Test
    public void resetForgetsTheOldListAndReleaseEmptiesTheMap() {
        FilterIndexMap map = new FilterIndexMap();
        map.buildIndex(list());
        // After reset the old positions read -1 until buildIndex runs again; release leaves the
        // map at size 0, and positions read -1 there too.
        map.reset();
        assertEquals(-1, map.getUriAt(0));
        map.buildIndex(list());
        assertEquals(4, map.size());
        map.release();
        assertEquals(0, map.size());
        assertEquals(-1, map.getUriAt(0));
    }
}
