/*
 * Builds an EGL context and window surface on a given Surface so that GL drawing lands there, then
 * tags and submits each frame. Lifecycle events are forwarded to an optional callback.
 * attachSurface must come before setPresentationTime, which uses the window surface it creates.
 */
package com.elnenor.video.save;

import android.view.Surface;

import app.render.egl.EglCore;
import app.render.egl.EglWindowSurface;

public class SurfaceRecorder {

    private EglCore encoderCore;
    private EglWindowSurface windowSurface;
    private RecorderCallback callback;

    public SurfaceRecorder(RecorderCallback callback) {
        this.callback = callback;
    }

    public void attachSurface(Surface surface) {
        // The recordable flag asks for a config usable with a video encoder's input surface, and a
        // GLES 3 context is tried first.
        encoderCore = new EglCore(null, EglCore.FLAG_RECORDABLE | EglCore.FLAG_TRY_GLES3);
        windowSurface = new EglWindowSurface(encoderCore, surface, false);
        windowSurface.makeCurrent();
    }

    public void notifyStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    public void notifyFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * The window surface is released before the EGL core it was made from.
     */
    public void release() {
        if (windowSurface != null) {
            windowSurface.release();
        }
        if (encoderCore != null) {
            encoderCore.release();
        }
    }

    public void notifySize(int width, int height) {
        if (callback != null) {
            callback.onSizeChanged(width, height);
        }
    }

    public void notifyStop() {
        if (callback != null) {
            callback.onStop();
        }
    }

    public void setPresentationTime(long presentationTime) {
        // The time is scaled by 1000 before tagging, and the tag must be set before swapBuffers
        // submits the frame.
        windowSurface.setPresentationTime(presentationTime * 1000);
        windowSurface.swapBuffers();
    }


    public interface RecorderCallback {
        void onStart();

        void onSizeChanged(int w, int h);

        void onStop();

        void onFinish();
    }

}
