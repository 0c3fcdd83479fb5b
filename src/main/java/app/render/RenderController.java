/*
 * A contract for setting a filter and a preview size, and for drawing frames.
 */
package app.render;

public interface RenderController {

    void setFilter(int modId);

    void setPreviewSize(int width, int height);

    boolean isReady();

    boolean drawFrame(TrackRenderer manager, float[] texture, int mode, float[] mvp);

    void clearAll();
}
