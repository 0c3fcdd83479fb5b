/*
 * Keeps a fixed, ordered catalogue of watermark entries behind a lazily created singleton. Each
 * entry pairs a small and a big drawable with a numeric id. Callers look up an entry by id, either
 * its list position through indexOfId or the entry itself through findById, and read getItems for
 * display. reset empties the list and drops the singleton, so the next getInstance builds a fresh
 * catalogue.
 */
package com.elnenor.setting;

import androidx.annotation.Nullable;

import com.elnenor.camera21lite.R;

import java.util.ArrayList;

public class WatermarkManager {

    private ArrayList<WatermarkItem> items = new ArrayList<>();
    private static WatermarkManager instance;

    private WatermarkManager() {
        // Ids do not follow list order: positions 0 to 2 hold ids 12, 14 and 15, positions 3 to 11
        // hold ids 3 to 11, and id 13 comes last. So indexOfId(12) returns 0 and indexOfId(3)
        // returns 3.
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_12, R.drawable.ic_watermark_big_12, -1, 12));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_1, R.drawable.ic_watermark_big_1, -1, 14));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_2, R.drawable.ic_watermark_big_2, -1, 15));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_3, R.drawable.ic_watermark_big_3, -1, 3));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_4, R.drawable.ic_watermark_big_4, -1, 4));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_5, R.drawable.ic_watermark_big_5, -1, 5));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_6, R.drawable.ic_watermark_big_6, -1, 6));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_7, R.drawable.ic_watermark_big_7, -1, 7));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_8, R.drawable.ic_watermark_big_8, -1, 8));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_9, R.drawable.ic_watermark_big_9, -1, 9));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_10, R.drawable.ic_watermark_big_10, -1, 10));
        items.add(new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_11, R.drawable.ic_watermark_big_11, -1, 11));
        WatermarkItem hideWatermark = new WatermarkItem(WatermarkType.normal, R.drawable.ic_watermark_small_13, R.drawable.ic_watermark_big_13, -1, 13);
        // Entry 13 is flagged not visible but stays in the list, so indexOfId and findById still
        // find it.
        hideWatermark.setVisible(false);
        items.add(hideWatermark);

    }

    public static WatermarkManager getInstance() {
        if (instance == null) {
            instance = new WatermarkManager();
        }

        return instance;
    }

    public ArrayList<WatermarkItem> getItems() {
        // This returns the live list, so a caller's changes alter the catalogue itself.
        return items;
    }

    /**
     * A linear scan that skips null entries and returns the position of the first entry with a
     * matching id, or -1 when none matches.
     */
    public int indexOfId(int userId) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                WatermarkItem item = items.get(i);
                if (item != null) {
                    if (item.id == userId) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * This uses the same scan as indexOfId but returns the entry itself, or null when the id is
     * absent.
     */
    @Nullable
    public WatermarkItem findById(int id) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                WatermarkItem item = items.get(i);
                if (item != null) {
                    if (item.id == id) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public void reset() {
        // The list is cleared in place, so any list obtained earlier from getItems is empty
        // afterwards. getInstance then builds a new manager with a new list.
        items.clear();
        instance = null;
    }

    public static class WatermarkItem {
        public WatermarkType type;
        public Object smallIcon;
        public Object bigIcon;
        public int id;
        /**
         * This is true by default. setVisible returns the item, so the call can be chained.
         */
        boolean visible = true;

        /**
         * The icons argument is not stored, and every entry built in this class passes -1 for it.
         */
        public WatermarkItem(WatermarkType type, Object smallIcon, Object bigIcon, int icons, int id) {
            this.type = type;
            this.smallIcon = smallIcon;
            this.bigIcon = bigIcon;
            this.id = id;
        }

        public WatermarkItem setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public boolean isVisible() {
            return visible;
        }
    }
}
