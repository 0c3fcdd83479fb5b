/*
 * Three calls a panel page gets: resume, pause and close.
 */
package com.elnenor.camera.beautyShape;

/**
 * A panel page that follows the panel's life: resumed and paused with the camera, closed with
 * the panel.
 */
public interface LifecycleView
{
    void onResume();

    void onPause();

    void onClose();
}
