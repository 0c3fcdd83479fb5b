package com.elnenor.camera.beautyShape;

/**
 * The beauty panel's own receiver of its pagers' events: it takes every kind of panel event and
 * hands the pagers their data (provideData).
 */
public abstract class PanelDataProvider implements PanelCallbackImpl, StyleChangeCallback, MakeupCallback, ItemCallback
{
}
