/*
 * Holds the tab set for a beauty selector. A Builder collects flag bits and index values, and
 * build turns each set flag into a TabItem and wraps the Builder in a ShapeTabConfig tied to a
 * user mode. The index, value and item getters read straight through to that Builder and return -1
 * or null when none is attached. The selected index is separate state that lives only on the
 * config.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.elnenor.camera21lite.R;
import com.elnenor.setting.AppUserMode;

import java.util.ArrayList;

public class ShapeTabConfig {
    /**
     * Tab 项
     */
    public static class TabItem {
        /**
         * -1 means the tab has no id, and indexOfId never matches it.
         */
        public int tabId = -1;

        @DrawableRes
        public int iconRes;

        public String title = "";
    }

    /**
     * Holds the Builder itself rather than a copy, so setter calls made on the Builder after build
     * still show through the getters.
     */
    public Builder config;

    private int selectedIndex;

    private AppUserMode userMode;

    /**
     * Scans the items in order and returns the position of the first tab with this id. It returns
     * -1 for id -1, for no builder, for an empty list, or when nothing matches; for example, flags
     * 1 and 2 give items [1, 2], so indexOfId(2) returns 1.
     */
    public int indexOfId(int tabId) {
        ArrayList<TabItem> items = getItems();
        if (tabId == -1 || items == null || items.size() <= 0) {
            return -1;
        }
        for (int i = 0, size = items.size(); i < size; i++) {
            if (items.get(i).tabId == tabId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stored as given, with no range check against the item count.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getDefaultIndex() {
        return config != null ? config.defaultIndex : -1;
    }

    public int getSecondaryIndex() {
        return config != null ? config.secondaryIndex : -1;
    }

    public int getMainIndex() {
        return config != null ? this.config.mainIndex : -1;
    }

    public int getGroupIndex() {
        return config != null ? config.getGroupIndex() : -1;
    }

    public int getActiveIndex() {
        return config != null ? config.activeIndex : -1;
    }

    public float[] getValues() {
        return config != null ? config.getValues() : null;
    }

    public ArrayList<ShapeTabConfig.TabItem> getItems() {
        return config != null ? config.items : null;
    }

    public AppUserMode getUserMode() {
        return userMode;
    }

    private ShapeTabConfig(@NonNull AppUserMode userMode) {
        this.userMode = userMode;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void setConfig(Builder config) {
        this.config = config;
    }

    /**
     * Returns null when no builder is attached or when i is at or past the item count.
     */
    public TabItem getItem(int i) {
        ArrayList<TabItem> items = getItems();
        if (items != null && items.size() > i) {
            return items.get(i);
        } else {
            return null;
        }
    }

    public static class Builder {
        float[] values;

        int flags = 0;

        int defaultIndex = -1;

        int activeIndex = -1;

        int mainIndex = -1;

        int secondaryIndex = -1;

        int groupIndex = -1;

        /**
         * Flags are OR-ed together, so adding the same flag twice has no further effect.
         */
        public Builder addFlag(int flag) {
            this.flags |= flag;
            return this;
        }

        public float[] getValues() {
            return values;
        }

        public void setDefaultIndex(int defaultIndex) {
            this.defaultIndex = defaultIndex;
        }

        public Builder setSecondaryIndex(int secondaryIndex) {
            this.secondaryIndex = secondaryIndex;
            return this;
        }

        public Builder setMainIndex(int mainIndex) {
            this.mainIndex = mainIndex;
            return this;
        }

        public Builder setGroupIndex(int groupIndex) {
            this.groupIndex = groupIndex;
            return this;
        }

        public Builder setActiveIndex(int activeIndex) {
            this.activeIndex = activeIndex;

            return this;
        }

        public void setValues(float[] values) {
            this.values = values;
        }

        public ArrayList<TabItem> items = new ArrayList<>();

        public Builder() {
        }

        /**
         * True when any bit of f is also set in the collected flags.
         */
        public boolean hasFlag(int f) {
            return (f & flags) != 0;
        }

        public int getGroupIndex() {
            return groupIndex;
        }

        /**
         * Tabs are always added in the order 1, 4, 2, whatever order the flags were added in;
         * flags 2 and 4 give [4, 2]. Tabs are appended to this Builder's own list, so calling
         * build again on the same Builder adds the tabs a second time.
         */
        public ShapeTabConfig build(@NonNull Context context, @NonNull AppUserMode userMode) {
            if (hasFlag(1)) {
                TabItem tab = new TabItem();
                tab.tabId = 1;
                tab.title = context.getString(R.string.beauty_selector_view_tab_beauty);
                tab.iconRes = R.drawable.ic_camera_shape;
                items.add(tab);
            }
            if (hasFlag(4)) {
                TabItem tab = new TabItem();
                tab.tabId = 4;
                tab.title = context.getString(R.string.beauty_selector_view_tab_makeups);
                tab.iconRes = R.drawable.ic_camera_makeup;
                items.add(tab);
            }

            if (hasFlag(2)) {
                TabItem tab = new TabItem();
                tab.tabId = 2;
                tab.title = context.getString(R.string.beauty_selector_view_tab_style);
                tab.iconRes = R.drawable.ic_camera_style;
                items.add(tab);
            }
            ShapeTabConfig config = new ShapeTabConfig(userMode);
            config.setConfig(this);
            return config;
        }
    }
}
