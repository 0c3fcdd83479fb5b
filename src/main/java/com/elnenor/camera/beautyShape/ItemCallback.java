package com.elnenor.camera.beautyShape;

/**
 * A PanelCallback that wants the item clicks of the makeup list.
 */
public interface ItemCallback extends PanelCallback
{
}
