/*
 * Adds two data events to the panel receiver, both empty by default, so an implementor overrides
 * only what it needs.
 */
package com.elnenor.camera.beautyShape;

import androidx.annotation.Nullable;

import com.elnenor.beauty.data.IBeautyShapeDataImpl;

/**
 * A panel receiver that also takes the changed beauty and shape data (type -1: all of it) and
 * the reset of everything.
 */
public interface PanelCallbackImpl extends PanelCallback
{
    default void onShapeDataChanged(int type, @Nullable IBeautyShapeDataImpl data) {}

    default void onAllDataReset() {}
}
