package com.elnenor.camera.beautyShape;

/**
 * A PanelCallback that wants the makeup item and makeup strength events.
 */
public interface MakeupCallback extends PanelCallback
{
}
