/*
 * Four GL-thread callbacks: surface creation, size change, drawing one frame and release.
 */
package app.video.play.render.view.core;

/**
 * What a video play view's GL thread calls on its renderer.
 */
public interface Renderer {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onDrawFrame();

    void release();
}
