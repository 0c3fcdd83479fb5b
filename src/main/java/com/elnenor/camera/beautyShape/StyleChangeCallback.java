package com.elnenor.camera.beautyShape;

/**
 * A PanelCallback that wants the style preset and style strength events.
 */
public interface StyleChangeCallback extends PanelCallback
{
}
