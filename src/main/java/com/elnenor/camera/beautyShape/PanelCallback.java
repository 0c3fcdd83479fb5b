/*
 * Declares the events the beauty panel passes upward and the one query going down, provideData.
 * Every method has an empty default, so a receiver implements only the events it handles.
 */
package com.elnenor.camera.beautyShape;

import app.beauty.shape.ShapeContainer.ShapeEntry;
import app.beauty.shape.ShapeContainer.ShapeSpec;

/**
 * What the beauty panel reports: its pagers (style, shape, makeup) tell the panel, and the panel
 * tells the camera page. A receiver overrides what it handles; the rest does nothing.
 */
public interface PanelCallback
{
    /** A shape slider moved; finished is true when the touch ended. */
    default void onShapeValueChanged(ShapeEntry entry, float value, boolean valueOfTemp, boolean finished) {}

    default void onShapeItemClick(ShapeEntry entry, int position) {}

    /** A style preset was chosen. */
    default void onStyleItemClick(ShapeSpec style, int select, int category) {}

    /** The style strength slider moved. */
    default void onStyleSeekChanged(ShapeSpec spec, float progress, boolean finished) {}

    default void onMakeupItemClick(ShapeEntry entry, int selection, int category) {}

    default void onMakeupValueChanged(ShapeEntry entry, float progress, boolean valueOfTemp, boolean finished) {}

    /** The data a pager (id) shows under key, or null. */
    default Object provideData(int pos, String id, String key, boolean refresh)
    {
        // A receiver that does not override this gives every pager null, so pagers asking for data
        // get nothing.
        return null;
    }

    default void onTouchStateChanged(boolean start) {}

    default void onTabClick(int tab) {}

    default void onResetDialogShow() {}

    default void onResetDialogClose() {}
}
